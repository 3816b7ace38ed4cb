/*
 * Pairs a dimension key with a float speed and supplies the config serializer for the semicolon
 * text. getDefaultValues gives the starting list, and parse returns null for any line it can't
 * turn into a valid entry.
 */
package velrifen.common.utils.config.internal;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;

import velrifen.common.utils.config.config.ConfigEntry;

/**
 * The last recorded generation speed of one dimension, in chunks per tick. Written as
 * dimension;speed, for example minecraft:overworld;1.0.
 */
public class SpeedEntry
{
	final RegistryKey<World> dimension;
	final float speed;
	
	public SpeedEntry(RegistryKey<World> dimension, float speed)
	{
		this.dimension = dimension;
		this.speed = speed;
	}
	
	public RegistryKey<World> getDimension()
	{
		return dimension;
	}
	
	public float getSpeed()
	{
		return speed;
	}
	
	/**
	 * One chunk a tick for each of the three vanilla dimensions.
	 */
	public static List<SpeedEntry> getDefaultValues()
	{
		// A new list on every call, so a caller can change it without affecting later defaults.
		List<SpeedEntry> result = new ObjectArrayList<>();
		result.add(new SpeedEntry(World.field_234918_g_, 1F));
		result.add(new SpeedEntry(World.field_234919_h_, 1F));
		result.add(new SpeedEntry(World.field_234920_i_, 1F));
		return result;
	}
	
	public static ConfigEntry.Serializer<SpeedEntry> getSerializer()
	{
		return new ConfigEntry.Serializer<SpeedEntry>()
		{
			@Override
			public SpeedEntry parse(String text)
			{
				String[] parts = text.split(";");
				// Exactly two parts are needed, so "minecraft:overworld" alone or "a;1;2" gives
				// null.
				if(parts.length != 2)
				{
					return null;
				}
				// A null location here is caught in the check below instead of throwing.
				ResourceLocation location = ResourceLocation.func_208304_a(parts[0].trim());
				try
				{
					float speed = Float.parseFloat(parts[1].trim());
					// !(speed >= 0F) rejects negatives and also NaN, since any comparison with NaN
					// is false; infinity passes that test, so it is checked apart. For example
					// "x;NaN" parses but gives null.
					return location == null || !(speed >= 0F) || Float.isInfinite(speed) ? null : new SpeedEntry(RegistryKey.func_240903_a_(Registry.field_239699_ae_, location), speed);
				}
				catch(NumberFormatException e)
				{
					return null;
				}
			}
			
			@Override
			public String serialize(SpeedEntry value)
			{
				// Float to string writes 1F as "1.0", so default entries come out as in the class
				// example.
				return value.dimension.func_240901_a_() + ";" + value.speed;
			}
			
			@Override
			public String getFormat()
			{
				return "dimension;chunks-per-tick";
			}
		};
	}
}
