package velrifen.common.utils.config.impl.internal;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.server.FMLServerStartingEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.ChunkVelrifen;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.utils.config.config.ConfigEntry;
import velrifen.common.utils.config.config.ConfigHandler;
import velrifen.common.utils.config.config.FileSystemWatcher;
import velrifen.common.utils.config.networking.snyc.BulkSyncPacket;
import velrifen.common.utils.config.networking.snyc.SyncPacket;

/**
 * Reloads configs whose file changed, writes entries added after loading, and on a server keeps
 * the players that view a server config up to date.
 */
public class EventHandler implements FileSystemWatcher.IWatchListener
{
	/**
	 * Shared listener and event subscriber; the viewers map lives here once.
	 */
	public static final EventHandler INSTANCE = new EventHandler();
	
	/**
	 * Players with the config screen on a server config, by config name.
	 */
	final Map<String, Set<PlayerEntity>> viewers = new ConcurrentHashMap<>();
	
	/**
	 * With a server running the reload happens on its thread, where the values are read.
	 */
	@Override
	public void onConfigChanged(ConfigHandler handler)
	{
		// Without a server the reload runs right away on the calling thread.
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if(server != null)
		{
			server.execute(() -> reload(handler));
		}
		else
		{
			reload(handler);
		}
	}
	
	private void reload(ConfigHandler handler)
	{
		List<ConfigEntry> changed = handler.reload();
		// No changed value means no log line and no packets.
		if(!changed.isEmpty())
		{
			ChunkVelrifen.FILE_WATCHER.getLogger().info("Reloaded config " + handler.getName() + ", " + changed.size() + " value(s) changed");
			sendChanges(handler, changed);
		}
	}
	
	/**
	 * Writes the configs that got entries after they were loaded (the plugin toggles), so their
	 * files hold every entry.
	 */
	public void onConfigsLoaded()
	{
		for(ConfigHandler handler : ChunkVelrifen.FILE_WATCHER.getAllConfigs())
		{
			// A config with nothing new is left alone and not logged.
			if(handler.flush())
			{
				ChunkVelrifen.FILE_WATCHER.getLogger().info("Added new entries to config " + handler.getName());
			}
		}
	}
	
	@SubscribeEvent
	public void onServerStarting(FMLServerStartingEvent event)
	{
		// Runs again at server start, so configs that only get a folder with a running server are
		// flushed too.
		onConfigsLoaded();
	}
	
	@SubscribeEvent
	public void onServerStopping(FMLServerStoppingEvent event)
	{
		// Player objects of a stopped server must not stay registered or get packets from the next
		// one.
		viewers.clear();
	}
	
	@SubscribeEvent
	public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event)
	{
		// A player is dropped from every config at once, and empty sets stay in the map.
		for(Set<PlayerEntity> players : viewers.values())
		{
			players.remove(event.getPlayer());
		}
	}
	
	public void addViewer(ConfigHandler handler, PlayerEntity player)
	{
		// The set ignores a player added twice, so repeated requests give no duplicate packets.
		viewers.computeIfAbsent(handler.getName(), key -> ConcurrentHashMap.newKeySet()).add(player);
	}
	
	/**
	 * Sends the changed values to the players viewing this config: one SyncPacket for a single
	 * value, else one BulkSyncPacket.
	 */
	public void sendChanges(ConfigHandler handler, List<ConfigEntry> changed)
	{
		Set<PlayerEntity> players = viewers.get(handler.getName());
		// Returns before building a packet when nobody views this config or nothing changed.
		if(changed.isEmpty() || players == null || players.isEmpty())
		{
			return;
		}
		IPregenPacket packet;
		if(changed.size() == 1)
		{
			packet = new SyncPacket(handler.getName(), changed.get(0).getPath(), changed.get(0).serialize());
		}
		else
		{
			// A linked map keeps the values in the order they changed.
			Map<String, String> values = new Object2ObjectLinkedOpenHashMap<>();
			for(ConfigEntry entry : changed)
			{
				values.put(entry.getPath(), entry.serialize());
			}
			packet = new BulkSyncPacket(handler.getName(), values);
		}
		for(PlayerEntity player : players)
		{
			NetworkManager.INSTANCE.sendToPlayer(packet, player);
		}
	}
}
