// Stand-in for Minecraft's Items: the items the mod names.
package net.minecraft.item;

public class Items {
	/** the item an item entity is shown holding in the mod's lists */
	public static final Item field_221749_dK = new Item();
}
