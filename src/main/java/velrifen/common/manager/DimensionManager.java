/*
 * Turns non-overworld dimensions off and on while the server runs and keeps them off across
 * restarts. disableDimension checks that the dimension may go, records its id in
 * DimensionRegistry, then closes and drops its ServerWorld. enableDimension removes the id and
 * rebuilds a ServerWorld from the server's generator settings. The recorded ids live in saved data
 * on the overworld, and onServerStarting unloads each of them again; status and error messages go
 * to the caller's listener.
 */
package velrifen.common.manager;

import com.google.common.collect.ImmutableList;

import it.unimi.dsi.fastutil.objects.ObjectIterators;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Util;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.Dimension;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeManager;
import net.minecraft.world.border.IBorderListener;
import net.minecraft.world.chunk.listener.IChunkStatusListener;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.DerivedWorldInfo;
import net.minecraft.world.storage.IServerConfiguration;
import net.minecraft.world.storage.SaveFormat;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.event.server.FMLServerStartingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.base.api.TextUtil;
import velrifen.base.mixins.common.server.MinecraftServerMixin;
import velrifen.base.mixins.common.storage.ChunkManagerMixin;

public class DimensionManager
{
    public static final DimensionManager INSTANCE = new DimensionManager();
    
    public void disableDimension(RegistryKey<World> dimension, Consumer<ITextComponent> listener)
    {
        // The checks run before the registry is touched, so a refused request leaves the stored
        // set unchanged.
        if(canUnloadDimension(ServerLifecycleHooks.getCurrentServer(), dimension, listener) == false)
            return;
        
        ITextComponent dim = TextUtil.dimension(dimension);
        
        // A false return here means the id was already recorded, since the overworld was refused
        // above, so nothing is unloaded again.
        if(DimensionRegistry.getRegistry().addDimension(dimension.func_240901_a_()) == false)
        {
            listener.accept(TextUtil.translate("command.chunk_pregen.dimension.already_unloaded", dim).func_240699_a_(TextFormatting.RED));
            return;
        }
        
        listener.accept(TextUtil.translate("command.chunk_pregen.dimension.unloading", dim));
        unloadDimension(ServerLifecycleHooks.getCurrentServer(), dimension);
        listener.accept(TextUtil.translate("command.chunk_pregen.dimension.unloaded", dim));
    }
    
    public void enableDimension(RegistryKey<World> dimension, Consumer<ITextComponent> listener)
    {
        // Only an id recorded as disabled gets a new world; any other id is reported as already
        // loaded.
        if(DimensionRegistry.getRegistry().removeDimension(dimension.func_240901_a_()))
        {
            ITextComponent dim = TextUtil.dimension(dimension);
            listener.accept(TextUtil.translate("command.chunk_pregen.dimension.loading", dim));
            loadDimension(ServerLifecycleHooks.getCurrentServer(), dimension);
            listener.accept(TextUtil.translate("command.chunk_pregen.dimension.loaded", dim));
        }
        else
            listener.accept(TextUtil.translate("command.chunk_pregen.dimension.already_loaded", TextUtil.dimension(dimension)).func_240699_a_(TextFormatting.RED));
    }
    
    public void onServerStarting(FMLServerStartingEvent event)
    {
        MinecraftServer server = event.getServer();
        // getDims fetches the registry again for each iteration; syncTime runs once per recorded
        // dimension and not at all when none are recorded.
        for(ResourceLocation dim : DimensionRegistry.getDims())
        {
            syncTime(server);
            unloadDimension(server, RegistryKey.func_240903_a_(Registry.field_239699_ae_, dim));
        }
    }
    
    private boolean canUnloadDimension(MinecraftServer server, RegistryKey<World> world, Consumer<ITextComponent> listener)
    {
        // Checks run in order: overworld, then no loaded world, then any player present; the first
        // failure sends its message and returns false.
        if(World.field_234918_g_.func_240901_a_().equals(world.func_240901_a_()))
        {
            listener.accept(TextUtil.translate("command.chunk_pregen.dimension.error.overworld"));
            return false;
        }
        
        ServerWorld serverWorld = server.func_71218_a(world);
        if(serverWorld == null)
        {
            listener.accept(TextUtil.translate("command.chunk_pregen.dimension.error.not_exist", TextUtil.dimension(world)).func_240699_a_(TextFormatting.RED));
            return false;
        }
        
        if(serverWorld.func_217369_A().size() > 0)
        {
            listener.accept(TextUtil.translate("command.chunk_pregen.dimension.error.players"));
            return false;
        }
        
        return true;
    }
    
    private void loadDimension(MinecraftServer server, RegistryKey<World> world)
    {
        IServerConfiguration config = server.func_240793_aU_();
        DimensionGeneratorSettings settings = config.func_230418_z_();
        
        // The world key's location is re-wrapped as a key of another registry before the lookup in
        // the generator settings.
        Dimension dim = settings.func_236224_e_().func_230516_a_(RegistryKey.func_240903_a_(Registry.field_239700_af_, world.func_240901_a_()));
        
        // The new world reuses the server's level save and the overworld's chunk status listener,
        // both reached through mixin casts, and derives its world info from the server
        // configuration.
        ServerWorld serverWorld = new ServerWorld(server, Util.func_215072_e(), getLevelSave(server), new DerivedWorldInfo(config, config.func_230407_G_()), world, dim.func_236063_b_(), getStatusListener(server), dim.func_236064_c_(), settings.func_236227_h_(), BiomeManager.func_235200_a_(settings.func_236221_b_()), ImmutableList.of(), false);
        // Adds a listener to the overworld border that passes its changes on to the new world's
        // border, keeping the two in step.
        server.func_71218_a(World.field_234918_g_).func_175723_af().func_177737_a(new IBorderListener.Impl(serverWorld.func_175723_af()));
        // The world becomes reachable by key only once it is in this map; markWorldsDirty follows
        // every change to the map, here and in unloadDimension.
        server.forgeGetWorldMap().put(world, serverWorld);
        server.markWorldsDirty();
    }
    
    private void unloadDimension(MinecraftServer server, RegistryKey<World> key)
    {
        ServerWorld world = server.func_71218_a(key);
        // A dimension without a loaded world is skipped, so unloading an absent dimension does
        // nothing.
        if(world == null)
        {
            return;
        }
        
        world.func_217445_a(null, true, false);
        
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(world));
        try
        {
            world.close();
        }
        catch (IOException e)
        {
            // A failed close is only printed; the world is still removed from the map below.
            e.printStackTrace();
        }
        
        server.forgeGetWorldMap().remove(key);
        server.markWorldsDirty();
    }
    
    private SaveFormat.LevelSave getLevelSave(MinecraftServer server)
    {
        // Both helpers cast to mixin interfaces and throw ClassCastException if those mixins are
        // not applied.
        return ((MinecraftServerMixin)server).getCurrentSave();
    }
    
    private IChunkStatusListener getStatusListener(MinecraftServer server)
    {
        return ((ChunkManagerMixin)server.func_71218_a(World.field_234918_g_).func_72863_F().field_217237_a).getStatusListener();
    }
    
    /**
     * Sets the server time through the mixin to the Util value plus 100; onServerStarting calls it
     * before each unload.
     */
    public void syncTime(MinecraftServer server)
    {
        ((MinecraftServerMixin)server).setServerTime(Util.func_211177_b() + 100L);
    }
    
    /**
     * Saved data holding the ids of disabled dimensions in a linked set: duplicates are dropped,
     * and reads, writes and iteration keep insertion order.
     */
    public static class DimensionRegistry extends WorldSavedData
    {
        ObjectSet<ResourceLocation> locations = new ObjectLinkedOpenHashSet<>();
        
        public static DimensionRegistry getRegistry()
        {
            // Stored in the overworld's saved-data storage under pregen_dimensions, with the
            // no-argument constructor as factory, so every call needs a running server with an
            // overworld.
            return ServerLifecycleHooks.getCurrentServer().func_71218_a(World.field_234918_g_).func_217481_x().func_215752_a(DimensionRegistry::new, "pregen_dimensions");
        }
        
        public DimensionRegistry()
        {
            super("pregen_dimensions");
        }
        
        @Override
        public void func_76184_a(CompoundNBT nbt)
        {
            this.locations.clear();
            // 8 is the NBT string tag type, so only string entries are read; clearing first makes
            // loading replace the set instead of merging into it.
            ListNBT list = nbt.func_150295_c("dimensions", 8);
            
            for(int i = 0; i < list.size();)
                this.locations.add(new ResourceLocation(list.func_150307_f(i++)));
        }
        
        @Override
        public CompoundNBT func_189551_b(CompoundNBT compound)
        {
            ListNBT list = new ListNBT();
            for(ResourceLocation location : locations)
                list.add(StringNBT.func_229705_a_(location.toString()));
            compound.func_218657_a("dimensions", list);
            return compound;
        }
        
        public boolean addDimension(ResourceLocation location)
        {
            // The overworld is never recorded and a duplicate adds nothing; func_76185_a runs only
            // when the set really changed, as in removeDimension.
            if(!World.field_234918_g_.func_240901_a_().equals(location) && this.locations.add(location))
            {
                this.func_76185_a();
                return true;
            }
            return false;
        }
        
        public boolean removeDimension(ResourceLocation location)
        {
            if(this.locations.remove(location))
            {
                this.func_76185_a();
                return true;
            }
            return false;
        }

        public static Iterable<ResourceLocation> getDims()
        {
            // Each iterator call fetches the current registry, and the iterator is unmodifiable,
            // so callers cannot remove ids through it.
            return () -> ObjectIterators.unmodifiable(getRegistry().locations.iterator());
        }
    }
}
