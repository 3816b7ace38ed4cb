// Stand-in for Minecraft's HangingEntity: an entity hung on a block face (painting, item frame).
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;

public abstract class HangingEntity extends Entity {
}
