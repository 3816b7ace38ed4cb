// Stand-in for Minecraft's IServerConfiguration: the settings of a world (its level.dat).
package net.minecraft.world.storage;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;

public interface IServerConfiguration {
	/** getDimensionGeneratorSettings */
	DimensionGeneratorSettings func_230418_z_();

	/** getServerWorldInfo: the overworld's info */
	IServerWorldInfo func_230407_G_();

	/** serialize: the Data compound of level.dat */
	CompoundNBT func_230411_a_(DynamicRegistries registries, @Nullable CompoundNBT hostPlayer);
}
