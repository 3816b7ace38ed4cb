/*
 * Collects server-wide and per-dimension timing figures from Forge events and packs them into a
 * byte array on request. init has to be called for any handler to run. World load and unload
 * events keep one WorldTracker for each loaded server world. The tick handlers drive the server
 * timer and each world's tracker between a tick's START and END phases. The tracker config flag
 * gates the tick handlers and getProfilerData, and toggle writes that flag back to the config
 * file.
 */
package velrifen.common.tracker;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Set;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.IWorld;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.PregenConfig;
import velrifen.common.utils.misc.AverageCounter;
import velrifen.common.utils.misc.TimeTracker;

public class ServerTracker
{
    public static ServerTracker INSTANCE = new ServerTracker();

    TimeTracker timer = new TimeTracker(40);
    AverageCounter packets = new AverageCounter(40);

    /**
     * A linked map, so getProfilerData lists worlds in the order they were loaded.
     */
    Object2ObjectMap<RegistryKey<World>, WorldTracker> trackers = new Object2ObjectLinkedOpenHashMap<>();

    public void init()
    {
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Writes newValue only when it differs from the current flag, because disabled() == newValue
     * means the flag is currently !newValue. Enabling while disabled saves and returns true;
     * enabling while already enabled returns false and leaves the config untouched.
     */
    public boolean toggle(boolean newValue)
    {
        if (this.disabled() == newValue)
        {
            PregenConfig.INSTANCE.tracker.set(newValue);
            PregenConfig.INSTANCE.save();
            return true;
        }
        return false;
    }

    /**
     * Writes, in order: the server tick average; total, max and free memory; the packet counter's
     * average and last value; the world count, then each world's location and average lag; then a
     * flag followed, if set, by the requested world's tracking data. The player argument is not
     * read.
     */
    public byte[] getProfilerData(RegistryKey<World> type, PlayerEntity player)
    {
        if (this.disabled()) return new byte[0];
        PacketBuffer buf = new PacketBuffer(Unpooled.buffer());
        buf.func_179254_b(this.timer.getAverage());

        Runtime runtime = Runtime.getRuntime();
        buf.writeLong(runtime.totalMemory());
        buf.writeLong(runtime.maxMemory());
        buf.writeLong(runtime.freeMemory());

        buf.func_150787_b(this.packets.getAverage());
        buf.func_150787_b(this.packets.getLast());

        buf.func_150787_b(this.trackers.size());
        for (Object2ObjectMap.Entry<RegistryKey<World>, WorldTracker> entry : this.trackers.object2ObjectEntrySet())
        {
            buf.func_192572_a(entry.getKey().func_240901_a_());
            buf.func_179254_b(entry.getValue().getAverageLag());
        }

        WorldTracker tracker = this.trackers.get(type);
        buf.writeBoolean(tracker != null);
        if (tracker != null)
            tracker.writeTrackingData(buf);

        // Copies exactly the written bytes, from reader index zero up to the writer index.
        byte[] data = new byte[buf.writerIndex()];
        buf.readBytes(data);
        return data;
    }

    @SubscribeEvent
    public void onBlockUpdate(BlockEvent.NeighborNotifyEvent event)
    {
        IWorld world = event.getWorld();
        if (!(world instanceof World)) return;
        WorldTracker tracker = this.trackers.get(((World) world).func_234923_W_());
        if (tracker != null)
            tracker.onBlockUpdate();
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event)
    {
        if (this.disabled()) return;
        // The timer spans the whole server tick, from START to END. The packet counter is fed once
        // per tick, at START.
        if (event.phase == TickEvent.Phase.START)
        {
            this.timer.start();
            this.packets.addMore(ServerLifecycleHooks.getCurrentServer().func_223704_be());
            this.packets.onFinished();
        }
        else
        {
            this.timer.finish();
        }
    }

    @SubscribeEvent
    public void onWorldTick(TickEvent.WorldTickEvent event)
    {
        // Only server-side ticks of worlds with a tracker are timed, with START and END calling
        // the tracker's paired start and stop.
        if (!event.side.isClient() && !this.disabled())
        {
            WorldTracker tracker = this.trackers.get(event.world.func_234923_W_());
            if (tracker != null)
            {
                if (event.phase == TickEvent.Phase.START)
                    tracker.start();
                else
                    tracker.stop();
            }
        }
    }

    @SubscribeEvent
    public void onWorldLoad(WorldEvent.Load event)
    {
        IWorld world = event.getWorld();
        // Only server worlds get a tracker; loading the same key again replaces the earlier one.
        if (world instanceof ServerWorld)
        {
            ServerWorld server = (ServerWorld) world;
            this.trackers.put(server.func_234923_W_(), new WorldTracker(server));
        }
    }

    @SubscribeEvent
    public void onWorldUnload(WorldEvent.Unload event)
    {
        // Returns before the cast to World when func_201670_d is true; only the other case removes
        // a tracker.
        if (event.getWorld().func_201670_d()) return;
        this.trackers.remove(((World) event.getWorld()).func_234923_W_());
    }

    protected boolean disabled()
    {
        return !PregenConfig.INSTANCE.tracker.get();
    }

    /**
     * Every dimension key the server holds, whether or not its world has a tracker;
     * getLoadedDimensions gives only the tracked ones.
     */
    public Set<ResourceLocation> getAllDimensions()
    {
        Set<ResourceLocation> locations = new ObjectOpenHashSet<>();
        for (RegistryKey<World> type : ServerLifecycleHooks.getCurrentServer().func_240770_D_())
            locations.add(type.func_240901_a_());
        return locations;
    }

    public Set<ResourceLocation> getLoadedDimensions()
    {
        Set<ResourceLocation> locations = new ObjectOpenHashSet<>();
        for (RegistryKey<World> type : this.trackers.keySet())
            locations.add(type.func_240901_a_());
        return locations;
    }

    public WorldTracker getWorldTracker(RegistryKey<World> dimension)
    {
        return this.trackers.get(dimension);
    }
}
