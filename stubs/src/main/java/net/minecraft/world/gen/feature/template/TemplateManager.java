// Stand-in for Minecraft's TemplateManager: where structure templates are read from (the packs and the save's generated folder).
package net.minecraft.world.gen.feature.template;

import javax.annotation.Nullable;

import com.mojang.datafixers.DataFixer;

import net.minecraft.resources.IResourceManager;
import net.minecraft.world.storage.SaveFormat;

public class TemplateManager {
	/** a manager reading templates from nothing */
	public TemplateManager() {
		this(null, null, null);
	}

	/**
	 * The arguments are ignored here; Minecraft's reads templates from the packs and the save.
	 */
	public TemplateManager(@Nullable IResourceManager resourceManager, @Nullable SaveFormat.LevelSave save, @Nullable DataFixer fixer) {
	}
}
