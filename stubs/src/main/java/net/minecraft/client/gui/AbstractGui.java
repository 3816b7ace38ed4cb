// Stand-in for Minecraft's AbstractGui: the base of screens and widgets.
package net.minecraft.client.gui;

import net.minecraft.util.ResourceLocation;

public abstract class AbstractGui {
	/** GUI_ICONS_LOCATION */
	public static final ResourceLocation field_230665_h_ = new ResourceLocation("textures/gui/icons.png");
}
