/*
 * Builds the set of chunks a pregeneration task covers: a square, a square ring, a circle, a
 * circle ring, an ellipse in a box, or an explicit list. Each builder walks candidate chunks and
 * calls progress.growValue(1) once per candidate, kept or not. Kept chunks go to create, which
 * groups them into 32x32 regions. The result maps each region position to a 1024-bit BitSet of
 * chunks inside it, in the order the regions were first touched.
 */
package velrifen.common.generator;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongCollection;
import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.BitSet;

import net.minecraft.util.math.ChunkPos;

import velrifen.common.manager.IProcess;

public class ChunkShapeBuilder
{
  /**
   * Offsets run from -radius to radius-1 on both axes, so radius 2 gives a 4x4 square of 16
   * chunks.
   */
  public static Long2ObjectMap<BitSet> getSquareShape(int xPos, int zPos, int radius, IProcess.PrepareProgress progress)
  {
    Long2ObjectMap<BitSet> result = new Long2ObjectLinkedOpenHashMap<BitSet>();
    for(int x = -radius; x < radius; ++x)
      for(int z = -radius; z < radius; ++z)
      {
        create(x + xPos, z + zPos, result);
        progress.growValue(1);
      }
    return result;
  }

  public static Long2ObjectMap<BitSet> getSquareExspansionShape(int xPos, int zPos, int minRadius, int maxRadius, IProcess.PrepareProgress progress)
  {
    Long2ObjectMap<BitSet> result = new Long2ObjectLinkedOpenHashMap<BitSet>();
    for(int x = -maxRadius; x < maxRadius; ++x)
      for(int z = -maxRadius; z < maxRadius; ++z)
      {
        progress.growValue(1);
        // The hole is the square of radius minRadius, -minRadius to minRadius-1. For example,
        // minRadius 1 leaves out x and z in {-1, 0}, which is 4 chunks.
        if(x >= -minRadius && x < minRadius && z >= -minRadius && z < minRadius) continue;
        create(x + xPos, z + zPos, result);
      }
    return result;
  }

  /**
   * Keeps offsets with x*x + z*z below radius*radius; with radius 2, (1, 1) stays (2 < 4) and (-2,
   * 0) is dropped (4 is not below 4).
   */
  public static Long2ObjectMap<BitSet> getCircleShape(int xPos, int zPos, int radius, IProcess.PrepareProgress progress)
  {
    Long2ObjectMap<BitSet> result = new Long2ObjectLinkedOpenHashMap<BitSet>();
    for(int x = -radius; x < radius; ++x)
      for(int z = -radius; z < radius; ++z)
      {
        progress.growValue(1);
        if(isNotInReach(x, z, radius)) continue;
        create(x + xPos, z + zPos, result);
      }
    return result;
  }

  /**
   * Keeps a ring: squared distance at least minRadius squared and below maxRadius squared.
   */
  public static Long2ObjectMap<BitSet> getCircleExpansionShape(int xPos, int zPos, int minRadius, int maxRadius, IProcess.PrepareProgress progress)
  {
    Long2ObjectMap<BitSet> result = new Long2ObjectLinkedOpenHashMap<BitSet>();
    for(int x = -maxRadius; x < maxRadius; ++x)
      for(int z = -maxRadius; z < maxRadius; ++z)
      {
        progress.growValue(1);
        if(isNotInRange(x, z, minRadius, maxRadius)) continue;
        create(x + xPos, z + zPos, result);
      }
    return result;
  }

  /**
   * The max bounds are exclusive: minX 0 and maxX 3 cover x 0, 1 and 2.
   */
  public static Long2ObjectMap<BitSet> genSquareArea(int minX, int minZ, int maxX, int maxZ, IProcess.PrepareProgress progress)
  {
    Long2ObjectMap<BitSet> result = new Long2ObjectLinkedOpenHashMap<BitSet>();
    for(int x = minX; x < maxX; ++x)
      for(int z = minZ; z < maxZ; ++z)
      {
        create(x, z, result);
        progress.growValue(1);
      }
    return result;
  }

  public static Long2ObjectMap<BitSet> genCircleArea(int minX, int minZ, int maxX, int maxZ, IProcess.PrepareProgress progress)
  {
    Long2ObjectMap<BitSet> result = new Long2ObjectLinkedOpenHashMap<BitSet>();
    // xRadius and zRadius hold the box's full width and depth, and offsets run from the min
    // corner.
    int xRadius = maxX - minX;
    int zRadius = maxZ - minZ;
    for(int x = 0; x < xRadius; ++x)
      for(int z = 0; z < zRadius; ++z)
      {
        progress.growValue(1);
        if(isNotInReachEllipse(x, z, xRadius, zRadius)) continue;
        create(x + minX, z + minZ, result);
      }
    return result;
  }

  /**
   * Each long is unpacked into its two chunk coordinates; a duplicate sets the same bit again.
   */
  public static Long2ObjectMap<BitSet> genSpecific(LongCollection chunks, IProcess.PrepareProgress progress)
  {
    Long2ObjectMap<BitSet> result = new Long2ObjectLinkedOpenHashMap<BitSet>();
    LongIterator iter = chunks.iterator();
    while(iter.hasNext())
    {
      progress.growValue(1);
      long value = iter.nextLong();
      create(ChunkPos.func_212578_a(value), ChunkPos.func_212579_b(value), result);
    }
    return result;
  }

  /**
   * The region key uses x >> 5 and z >> 5, which floor for negatives, and the bit is (z & 31) * 32
   * + (x & 31); chunk (-1, 33) goes to region (-1, 1) at bit 1 * 32 + 31 = 63.
   */
  static void create(int x, int z, Long2ObjectMap<BitSet> map)
  {
    long value = ChunkPos.func_77272_a(x >> 5, z >> 5);
    BitSet set = map.get(value);
    if(set == null)
    {
      set = new BitSet(1024);//32x32
      map.put(value, set);
    }
    set.set(((z & 31)) * 32 + (x & 31));
  }

  static boolean isNotInRange(int x, int y, int minRadius, int maxRadius)
  {
    long distance = x * x + y * y;
    return distance >= maxRadius * maxRadius || distance < minRadius * minRadius;
  }

  /**
   * Scales the offset into a unit box and keeps points closer than 0.5 to its centre; for width
   * 10, offset (0, 5) gives X = -0.5 and Y = 0, and 0.25 is not below 0.25, so it is left out.
   */
  static boolean isNotInReachEllipse(int x, int y, int w, int h)
  {
    double X = (double) x / w - 0.5D;
    double Y = (double) y / h - 0.5D;
    return X * X + Y * Y >= 0.5D * 0.5D;
  }

  static boolean isNotInReach(int x, int y, int radius)
  {
    return x * x + y * y >= radius * radius;
  }
}
