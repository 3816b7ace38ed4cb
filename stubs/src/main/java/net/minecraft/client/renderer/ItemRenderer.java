// Stand-in for Minecraft's ItemRenderer: draws item icons, inert.
package net.minecraft.client.renderer;

import net.minecraft.item.ItemStack;

public class ItemRenderer {
	/** renderItemAndEffectIntoGUI: inert */
	public void func_180450_b(ItemStack stack, int x, int y) {
	}
}
