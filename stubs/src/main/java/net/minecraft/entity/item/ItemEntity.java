// Stand-in for Minecraft's ItemEntity: an item stack lying in the world.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;

public class ItemEntity extends Entity {
	/** hoverStart */
	public final float field_70290_d = (float) (Math.random() * Math.PI * 2D);
	private ItemStack item = ItemStack.field_190927_a;
	private int age;

	/** setItem */
	public void func_92058_a(ItemStack stack) {
		this.item = stack;
	}

	/** getAge */
	public int func_174872_o() {
		return age;
	}
}
