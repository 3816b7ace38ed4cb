// Stand-in for Minecraft's ClientPlayerEntity: the local player.
package net.minecraft.client.entity.player;

import net.minecraft.entity.LivingEntity;

public class ClientPlayerEntity extends LivingEntity {
}
