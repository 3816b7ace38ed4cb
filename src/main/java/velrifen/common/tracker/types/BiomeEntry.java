/*
 * Describes a biome tally as a registry id and a count. getChunk counts each cell of a chunk's
 * biome container, read through the BiomeContainerMixin accessor, and wraps each biome with its
 * numeric id. Biome entries are read-only: canDelete is false and both delete methods return 0
 * without touching the world.
 */
package velrifen.common.tracker.types;

import java.util.List;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeContainer;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import velrifen.base.mixins.common.chunk.BiomeContainerMixin;
import velrifen.common.tracker.WorldTracker;

public class BiomeEntry extends BaseWorldEntry {

    public BiomeEntry(PacketBuffer buf){
        super(buf);
    }

    public BiomeEntry(int id, int count){
        super(id,count);
    }

    @Override
    protected ResourceLocation getKey(int id) {
        return ((ForgeRegistry<Biome>)ForgeRegistries.BIOMES).getKey(id).func_240901_a_();
    }

    public static List<IWorldEntry> getChunk(Chunk chunk){
        Counter<Biome> counter = new Counter<>();
        BiomeContainer container = chunk.func_225549_i_();
        // Each array cell adds one, so a count is a number of biome cells, not of blocks.
        for(Biome biome : ((BiomeContainerMixin)container).getBiomes())
            counter.add(biome);
        return counter.map((biome, count)-> new BiomeEntry(getId(ForgeRegistries.BIOMES, biome), count));
    }

    @Override
    public boolean canDelete(boolean chunk) {
        return false;
    }

    @Override
    public int deleteWorld(WorldTracker tacker, PlayerEntity player) {
        return 0;
    }

    @Override
    public int deleteChunk(WorldTracker tracker, long position) {
        return 0;
    }
}
