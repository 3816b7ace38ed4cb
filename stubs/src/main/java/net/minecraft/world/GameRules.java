// Stand-in for Minecraft's GameRules (only carried between screens here).
package net.minecraft.world;

/**
 * Holds no rules here, unlike Minecraft's GameRules.
 */
public class GameRules {
}
