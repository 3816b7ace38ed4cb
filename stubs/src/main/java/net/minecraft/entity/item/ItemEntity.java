// Stand-in for Minecraft's ItemEntity: an item stack lying in the world (only its hover and age are kept).
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;

public class ItemEntity extends Entity {
	/** hoverStart */
	public final float field_70290_d = (float) (Math.random() * Math.PI * 2D);
	private int age;

	/** setItem: inert, the stand-in draws no item */
	public void func_92058_a(ItemStack stack) {
	}

	/** getAge */
	public int func_174872_o() {
		// Stays 0 here, as nothing advances it; Minecraft's counts up each tick.
		return age;
	}
}
