// Stand-in for Minecraft's TemplateManager (structure templates; only handed on here).
package net.minecraft.world.gen.feature.template;

public class TemplateManager {
}
