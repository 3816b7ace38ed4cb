/*
 * Records structure starts into per-world saved data whenever a server chunk is saved or loaded,
 * and answers queries for every recorded reference in a dimension. Both event handlers take the
 * same path: get the world's StructureWorld, look up the registry of StructureFeature entries,
 * match each start in the chunk to a configured feature of the chunk's biome, and store the start
 * under that feature's registry name. getTrackers resolves a dimension key through the running
 * server and copies the references of all trackers into a new list. The handlers and the query are
 * synchronized on the one shared INSTANCE, so recording and reading never interleave.
 */
package velrifen.common.structures;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.feature.StructureFeature;
import net.minecraft.world.gen.feature.structure.Structure;
import net.minecraft.world.gen.feature.structure.StructureStart;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.world.ChunkDataEvent;
import net.minecraftforge.event.world.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class StructureManager {

    /**
     * The single shared instance, so every synchronized method here locks on this same object.
     */
    public static final StructureManager INSTANCE = new StructureManager();

    @SubscribeEvent
    public synchronized void onChunkSave(ChunkDataEvent.Save event) {
        // Only server worlds are handled, because StructureWorld.getStructures needs a
        // ServerWorld.
        if (!(event.getWorld() instanceof ServerWorld))
            return;
        ServerWorld serverWorld = (ServerWorld) event.getWorld();
        StructureWorld worldData = StructureWorld.getStructures(serverWorld);
        if (worldData == null)
            return;
        Registry<StructureFeature<?, ?>> regs =
            serverWorld.func_241828_r().func_243612_b(Registry.field_243553_av);

        for (StructureStart<?> start : event.getChunk().func_201609_c().values()) {
            // A start whose structure has no configured feature in the sampled biome gets null and
            // is skipped, so it is not recorded.
            StructureFeature<?, ?> feature = getFeatureForStructure(start, event.getChunk());
            if (feature == null)
                continue;
            // The feature's registry name is the tracker key; a start at a chunk already recorded
            // under that key leaves the set unchanged, since StructureRef equality uses only
            // position.
            worldData.addStructure(regs.func_177774_c(feature), start);
        }
    }

    @SubscribeEvent
    public synchronized void onChunkLoad(ChunkEvent.Load event) {
        IChunk cachedChunk = event.getChunk();
        // Only a full Chunk gives access to its world here; any other IChunk is ignored.
        if (!(cachedChunk instanceof Chunk))
            return;
        World world = ((Chunk) cachedChunk).func_177412_p();
        if (!(world instanceof ServerWorld))
            return;
        ServerWorld plainServerWorld = (ServerWorld) world;
        StructureWorld worldData = StructureWorld.getStructures(plainServerWorld);
        if (worldData == null)
            return;
        Registry<StructureFeature<?, ?>> regs =
            plainServerWorld.func_241828_r().func_243612_b(Registry.field_243553_av);
        // Same matching and recording as onChunkSave, so loading an already generated chunk also
        // fills in its starts.
        for (StructureStart<?> start : cachedChunk.func_201609_c().values()) {
            StructureFeature<?, ?> feature = getFeatureForStructure(start, cachedChunk);
            if (feature == null) {
                continue;
            }
            worldData.addStructure(regs.func_177774_c(feature), start);
        }
    }

    /**
     * Returns a new mutable list, or an immutable empty list when no server is running or the
     * dimension key resolves to no world.
     */
    public synchronized List<StructureRef> getTrackers(RegistryKey<World> world) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return ObjectLists.emptyList();
        }
        ServerWorld serverWorld = server.func_71218_a(world);
        if (serverWorld == null) {
            return ObjectLists.emptyList();
        }
        List<StructureRef> refs = new ObjectArrayList<>();
        StructureWorld worldData = StructureWorld.getStructures(serverWorld);
        // A null name makes StructureWorld gather references from every tracker.
        if (worldData != null)
            worldData.getStructures(null, refs);
        return refs;
    }

    // Finds the configured feature of the chunk's biome that belongs to the start's structure
    private static StructureFeature<?, ?> getFeatureForStructure(StructureStart<?> start,
        IChunk cachedChunk) {
        // Null start yields null, which both handlers treat as no match.
        if (start == null)
            return null;
        ChunkPos pos = cachedChunk.func_76632_l();
        // The biome is sampled 8 blocks into the chunk on x and z, in the 4-block cells the
        // container takes. For example, chunk (2,-1) samples cell x=10, z=-2 (blocks 40, -8), at
        // a height taken from the start.
        Biome biome = cachedChunk.func_225549_i_().func_225526_b_((pos.field_77276_a << 2) + 2,
            start.func_75071_a().func_215126_f().func_177956_o() >> 2, (pos.field_77275_b << 2) + 2);
        // Matching is by identity between the start's structure and each configured feature's
        // structure; the first match in the biome's list wins.
        Structure<?> structure = start.func_214627_k();
        for (Supplier<StructureFeature<?, ?>> feature : biome.func_242440_e().func_242487_a()) {
            StructureFeature<?, ?> entry = feature.get();
            if (entry.field_236268_b_ == structure) {
                return entry;
            }
        }
        // No configured feature in the biome uses this structure.
        return null;
    }
}
