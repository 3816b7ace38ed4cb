/*
 * getSuggestions tries one key source after another: the running server first, then, only on the
 * client dist, the local player's connection. Whatever source answers, each key's location is
 * turned into its string form; a null from both leads to a fixed list instead.
 */
package velrifen.common.utils.config.internal;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.common.utils.config.config.ConfigEntry;

/**
 * Suggests the ids of the dimensions there are: those of the running server, else those the
 * connected client knows, else the three vanilla ones.
 */
public class DimensionSuggestion implements ConfigEntry.ISuggestionProvider
{
	public static final DimensionSuggestion INSTANCE = new DimensionSuggestion();
	
	@Override
	public List<String> getSuggestions()
	{
		// Null here means no source answered, as on a dedicated server with no server running, and
		// it sends the method to the fallback below.
		Collection<RegistryKey<World>> keys = null;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if(server != null)
		{
			keys = server.func_240770_D_();
		}
		else if(FMLEnvironment.dist.isClient())
		{
			// Reached only behind the isClient check, so the client-only method is never called on
			// a dedicated server.
			keys = getClientDimensions();
		}
		List<String> result = new ObjectArrayList<>();
		// The fallback list keeps this fixed order and is returned without the sorting applied
		// further down.
		if(keys == null)
		{
			result.add(World.field_234918_g_.func_240901_a_().toString());
			result.add(World.field_234919_h_.func_240901_a_().toString());
			result.add(World.field_234920_i_.func_240901_a_().toString());
			return result;
		}
		for(RegistryKey<World> key : keys)
		{
			result.add(key.func_240901_a_().toString());
		}
		// A null comparator sorts by natural String order, so "a:c" comes after "a:b" whatever
		// order the keys came in.
		result.sort(null);
		return result;
	}
	
	@OnlyIn(Dist.CLIENT)
	private Collection<RegistryKey<World>> getClientDimensions()
	{
		Minecraft minecraft = Minecraft.func_71410_x();
		// Null while there is no client player, for example before joining a world, which makes
		// the caller use the fallback.
		return minecraft.field_71439_g == null ? null : minecraft.field_71439_g.field_71174_a.func_239164_m_();
	}
}
