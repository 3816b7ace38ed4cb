/*
 * Packs one chunk's minimap into a byte array: a leading byte of 1, then one byte per column at
 * full resolution, then bytes for 2x2 and 4x4 cell groups. Each byte holds a color value shifted
 * left by two with a 2-bit height-shading code below it. toBytes fills the full-resolution bytes
 * while appendColor tallies colors per coarse cell; pourCompressedData then writes each cell's
 * most frequent color with shading sampled at the cell's corner. When the dimension flag read from
 * the world is set, heights come from downward scans starting at y 64 rather than from heightmaps.
 */
package velrifen.common.utils;

import it.unimi.dsi.fastutil.ints.Int2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.block.BlockState;
import net.minecraft.block.material.MaterialColor;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.IWorldReader;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.server.ServerWorld;

import velrifen.common.MiniMapStorage;

public class MiniMapGenerator
{
    public static byte[] toBytes(ServerWorld world, IChunk chunk)
    {
        boolean roof = world.func_230315_m_().func_236037_d_();
        byte[] colors = new byte[MiniMapStorage.BYTE_OFFSET];
        colors[0] = 1;
        // Index 0 gathers 2x2 cells (64 of them) and index 1 gathers 4x4 cells (16); each cell
        // maps a color to its column count.
        Int2ObjectMap<Int2IntLinkedOpenHashMap>[] scaledColors = new Int2ObjectMap[]{new Int2ObjectLinkedOpenHashMap<>(), new Int2ObjectLinkedOpenHashMap<>()};
        int xPos = chunk.func_76632_l().field_77276_a;
        int zPos = chunk.func_76632_l().field_77275_b;
        for(int x = 0; x < 16; ++x)
        {
            for(int z = 0; z < 16; ++z)
            {
                // Column byte index runs z-major: x 3, z 2 gives 35, stored at 36 after the
                // leading byte.
                int index = z * 16 + x;

                int posX = xPos * 16 + x;
                int posZ = zPos * 16 + z;

                int y = roof ? findLowestBlock(chunk, posX, posZ) : chunk.func_217303_b(Heightmap.Type.WORLD_SURFACE).func_202273_a(x, z); //Find Top

                BlockState state = chunk.func_180495_p(new BlockPos(posX, y - 1, posZ));
                int colorState = state.func_196958_f() ? MaterialColor.field_151660_b.field_76290_q : state.func_185904_a().func_151565_r().field_76290_q;

                int heightState = getHeightState(world, posX, posZ, 1, (roof ? findLowestFluid(chunk, posX, posZ) : chunk.func_217303_b(Heightmap.Type.OCEAN_FLOOR).func_202273_a(x, z)), roof);
                colors[index + 1] = (byte) ((colorState << 2) | (heightState));
                appendColor(x, z, colorState, scaledColors);
            }
        }
        // Full-resolution bytes take 1 to 256, so the 64 half-scale cells start at 257 and end at
        // 320, and the 16 quarter-scale cells fill 321 to 336.
        pourCompressedData(scaledColors[0], world, chunk, xPos * 16, zPos * 16, 1, colors, 257);
        pourCompressedData(scaledColors[1], world, chunk, xPos * 16, zPos * 16, 2, colors, 321);
        return colors;
    }

    private static void pourCompressedData(Int2ObjectMap<Int2IntLinkedOpenHashMap> map, ServerWorld world, IChunk chunk, int xPos, int zPos, int scale, byte[] colors, int offset)
    {
        boolean roof = world.func_230315_m_().func_236037_d_();
        // Cells per row at this scale: 8 for scale 1, 4 for scale 2.
        int mod = 16 >> scale;
        for(Int2ObjectMap.Entry<Int2IntLinkedOpenHashMap> entry : map.int2ObjectEntrySet())
        {
            int index = entry.getIntKey();
            // Turns a cell index back into its corner column: scale 1, index 10 gives x 2 shl 1 =
            // 4 and z 1 shl 1 = 2, plus the chunk origin.
            int x = ((index % mod) << scale) + xPos;
            int z = ((index / mod) << scale) + zPos;
            Int2IntLinkedOpenHashMap value = entry.getValue();
            int count = 0;
            int colorState = 0;
            for(Int2IntMap.Entry subEntry : value.int2IntEntrySet())
            {
                int entryCount = subEntry.getIntValue();
                // Strict comparison means the color inserted first wins a tie between equal
                // counts.
                if(entryCount > count)
                {
                    count = entryCount;
                    colorState = subEntry.getIntKey();
                }
            }
            // Neighbours are sampled one cell width away, 2 or 4 columns, so shading compares
            // adjacent cells.
            int heightState = getHeightState(world, x, z, 1 << scale, roof ?
                    findLowestFluid(chunk, x, z) : chunk.func_201576_a(Heightmap.Type.OCEAN_FLOOR, x, z) + 1, roof);
            colors[index + offset] = (byte) ((colorState << 2) | (heightState));
        }
    }

    private static void appendColor(int x, int z, int colorState, Int2ObjectMap<Int2IntLinkedOpenHashMap>[] colors)
    {
        for(int i = 1; i < 3; i++)
        {
            // Column x 5, z 3 falls into 2x2 cell 1*8+2 = 10 and 4x4 cell 0*4+1 = 1.
            colors[i-1].computeIfAbsent((((z >> i) * (16 >> i)) + (x >> i)), k -> new Int2IntLinkedOpenHashMap())
                    .addTo(colorState, 1);
        }
    }

    /**
     * Returns 1 if either the +x or +z neighbour is 1 to 3 lower, else 2 if either is 1 to 3
     * higher, else 0; equal heights and gaps above 3 both give 0, and a lower neighbour takes
     * precedence over a higher one.
     */
    private static int getHeightState(ServerWorld world, int x, int z, int offset, int base, boolean roof)
    {
        int left = getHeight(world, x + offset, z, roof, base);
        int bottom = getHeight(world, x, z + offset, roof, base);
        if(isEnoughSmaller(base, bottom) || isEnoughSmaller(base, left))
            return 0x1;
        if(isEnoughBigger(base, bottom) || isEnoughBigger(base, left))
            return 0x2;
        return 0;
    }

    private static int getHeight(IWorldReader reader, int x, int z, boolean roof, int defaultValue)
    {
        // The chunk is requested without loading it; when absent the base height comes back, so
        // that side shades as level.
        IChunk chunk = reader.func_217353_a(x >> 4, z >> 4, ChunkStatus.field_223226_a_, false);
        return chunk == null ? defaultValue : roof ? findLowestFluid(chunk, x, z) : chunk.func_201576_a(Heightmap.Type.OCEAN_FLOOR, x, z) + 1;
    }

    protected static boolean isEnoughBigger(int base, int other)
    {
        return base < other && (other - base) <= 3;
    }

    protected static boolean isEnoughSmaller(int base, int other)
    {
        return base > other && (base - other) <= 3;
    }

    /**
     * Walks down from y 64 while the state check holds and y stays above 0, then returns one above
     * where it stopped.
     */
    private static int findLowestBlock(IBlockReader chunk, int x, int z)
    {
        BlockPos.Mutable mutable = new BlockPos.Mutable(x, 64, z);
        while(chunk.func_180495_p(mutable).func_196958_f() && mutable.func_177956_o() > 0)
        {
            mutable.func_189536_c(Direction.DOWN);
        }
        return mutable.func_177956_o() + 1;
    }

    /**
     * Walks down from y 64 until a block passes both state checks, returning that block's y, or 0
     * if none is found.
     */
    private static int findLowestFluid(IBlockReader chunk, int x, int z)
    {
        BlockPos.Mutable mutable = new BlockPos.Mutable(x, 64, z);
        while(mutable.func_177956_o() > 0)
        {
            BlockState state = chunk.func_180495_p(mutable);
            if(!state.func_196958_f() && state.func_185904_a().func_76230_c())
                break;
            mutable.func_189536_c(Direction.DOWN);
        }
        return mutable.func_177956_o();
    }
}
