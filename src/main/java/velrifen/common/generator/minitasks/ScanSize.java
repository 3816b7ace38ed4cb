/*
 * Scans a dimension's region files to find how far chunks have been generated, then suggests a
 * radius. update is called repeatedly with a start time and steps through the phases held in step:
 * it lists the region files, reads each file's chunk-presence table within 50 ms per call while
 * widening the totalSize bounding box, grows a 3x3-chunk box outward from that box's center while
 * each edge's outer strip stays surrounded by generated chunks, and finally reports both areas and
 * returns false. Region files with every chunk present are stored as region keys in
 * fullRegionFiles, other files as single chunk keys in generatedChunks, and hasChunk checks both
 * sets.
 */
package velrifen.common.generator.minitasks;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.file.Path;
import java.util.BitSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.RegionFile;

import velrifen.base.api.TextUtil;
import velrifen.common.utils.misc.TrackedRegionFile;

public class ScanSize extends BaseScanTask
{
    /**
     * Bit pattern of a region in which all 32x32 chunk slots exist; a scanned region equal to it
     * is stored as one region key instead of up to 1024 chunk keys.
     */
    private static final BitSet FULL_SET = create();

    List<Path> filesToProcess = new ObjectArrayList<>();
    /**
     * Phase of update: 0 lists files, 1 reads them, 2 grows the box, and any later value reports
     * the results and ends the task.
     */
    int step = 0;
    /**
     * Index of the next file in filesToProcess, which is also the number already read and drives
     * the percentage.
     */
    int processed = 0;
    /**
     * Last percentage announced, so progress messages go out in steps of at least 5.
     */
    int lastFive;
    LongSet fullRegionFiles = new LongOpenHashSet();
    LongSet generatedChunks = new LongOpenHashSet();
    int[] totalSize = new int[4]; //x1, z1, x2, z2 in chunk coordinates
    /**
     * Box grown in step 2, with the same layout as totalSize and inclusive chunk bounds.
     */
    int[] actualSize = new int[4];
    public ScanSize(RegistryKey<World> dimension, UUID source)
    {
        super(dimension, source);
    }
    @Override
    public void interrupt() {
    }

    @Override
    public boolean update(long startTime)
    {
        // Listing the files uses a whole call; reading starts on the next one.
        if(step == 0)
        {
            filesToProcess.addAll(this.getRegionFiles());
            step = 1;
            return true;
        }
        if(step == 1)
        {
            // Reads files until 50 ms have passed since startTime or none are left; processed
            // carries over between calls.
            while(System.currentTimeMillis()-startTime < 50 && processed<filesToProcess.size())
            {
                processRegionFile(filesToProcess.get(processed++));
                // Example: 37 of 200 files gives 18, which sends nothing while lastFive is 15; at
                // 40 files 20 is reached and a message goes out.
                int newProgress = (int) (((float)processed/(float)filesToProcess.size())*100F);
                if (newProgress-lastFive>=5)
                {
                    lastFive=newProgress;
                    this.sendMessage(TextUtil.translate("mini_task.chunk_pregen.age_scan.progress",TextUtil.NUMBERS.format(newProgress)).func_230531_f_().func_240699_a_(TextFormatting.AQUA));
                }
            }
            if(processed == filesToProcess.size())
            {
                step=2;
                //center
                int centerX = totalSize[0]+(totalSize[2]-totalSize[0])/2;
                int centerZ = totalSize[1]+(totalSize[3]-totalSize[1])/2;
                actualSize[0] = centerX-1;//x1
                actualSize[1] = centerZ-1;//z1
                actualSize[2] = centerX+1;//x2
                actualSize[3] = centerZ+1;//z2
            }
            return true;
        }
        if(step == 2)
        {
            // Each pass tests all four edges once; an edge that grows changes the widths and
            // positions the next edges use in the same pass.
            while(System.currentTimeMillis()-startTime < 50 )
            {
                int invalidCount = 0;
                for(int i = 0; i < 4; i++)
                {
                    //0 2 = x; 1 3 = z
                    int width = getWidth(i);
                    boolean invalid = false;
                    // o runs up to width inclusive, so every chunk along the edge is tested
                    // because the bounds are inclusive.
                    for(int o = 0; o <= width; o++)
                    {
                        if (isInvalid(i,o))
                        {
                            invalid=true;
                            break;
                        }
                    }
                    if(invalid)
                        invalidCount++;
                    else
                        grow(i);
                }
                // The phase ends only after a pass in which no edge could grow; otherwise growing
                // continues in the next call once time runs out.
                if(invalidCount==4)
                {
                    step=3;
                    break;
                }
            }
            return true;
        }
        this.sendForceMessage(TextUtil.translate("mini_task.chunk_pregen.size_scan.total_area"));
        this.sendForceMessage(from(totalSize).func_240699_a_(TextFormatting.GOLD));
        this.sendForceMessage(to(totalSize).func_240699_a_(TextFormatting.GOLD));

        this.sendForceMessage(TextUtil.translate("mini_task.chunk_pregen.size_scan.actual_area"));
        this.sendForceMessage(from(actualSize).func_240699_a_(TextFormatting.GOLD));
        this.sendForceMessage(to(actualSize).func_240699_a_(TextFormatting.GOLD));
        // Half the grown box's width minus two chunks, e.g. x1 -10 and x2 10 give 8; the smaller
        // of the x and z values is suggested.
        int radiusX = ((actualSize[2]-actualSize[0])/2)-2;
        int radiusZ = ((actualSize[3]-actualSize[1])/2)-2;
        this.sendForceMessage(TextUtil.translate("mini_task.chunk_pregen.size_scan.suggestion",TextUtil.NUMBERS.format(Math.min(radiusX,radiusZ))));
        return false;
    }

    private IFormattableTextComponent from(int[] array)
    {
        // Chunk coordinates times 16 give the block coordinate of the box's first corner.
        return TextUtil.translate("mini_task.chunk_pregen.size_scan.from",TextUtil.NUMBERS.format(array[0]*16), TextUtil.NUMBERS.format(array[1]*16));
    }

    private IFormattableTextComponent to(int[] array)
    {
        // Adding 16 gives the block just past the last chunk because bounds are inclusive, e.g.
        // chunk 9 becomes 160.
        return TextUtil.translate("mini_task.chunk_pregen.size_scan.to",TextUtil.NUMBERS.format(array[2]*16+16), TextUtil.NUMBERS.format(array[3]*16+16));
    }

    @Override
    public boolean hasClientOverlay() {
        return false;
    }

    @Override
    public byte getClientDataId() {
        return 0;
    }

    @Override
    public void writeData(PacketBuffer buffer) { }

    private void processRegionFile(Path regionFile)
    {
        // A file whose region position can't be obtained is skipped.
        ChunkPos pos = this.getRegionPosition(regionFile);
        if (pos==null)
            return;
        // Any failure while opening or reading prints the trace and leaves this file out of both
        // sets and out of the bounding box.
        try(RegionFile file = new TrackedRegionFile(regionFile.toFile(),regionFile.getParent().toFile()))
        {
            BitSet set = new BitSet(1024);
            for(int i = 0; i < 1024; i++)
            {
                // Slot i maps to local chunk x = i % 32, z = i / 32 inside the region.
                if (file.func_222667_d(new ChunkPos(i % 32,i / 32)))
                    set.set(i);
            }
            if (FULL_SET.equals(set))
            {
                fullRegionFiles.add(pos.func_201841_a());
                this.addRegion(pos.field_77276_a << 5,pos.field_77275_b << 5,(pos.field_77276_a << 5)+31, (pos.field_77275_b << 5)+31);
            }
            else
            {
                int minX=31;
                int minZ=31;
                int maxX = 0;
                int maxZ = 0;
                for(int i = 0; i < 1024; ++i) {
                    if (set.get(i))
                    {
                        int x = i % 32;
                        int z = i / 32;
                        // pos << 5 leaves the low five bits zero, even for negative regions, so OR
                        // with the local offset gives the absolute chunk; e.g. region -1 and local
                        // 3 give -32 | 3 = -29.
                        generatedChunks.add(ChunkPos.func_77272_a(pos.field_77276_a << 5 | x, pos.field_77275_b << 5 | z));
                        minX = Math.min(minX,x);
                        minZ = Math.min(minZ,z);
                        maxX = Math.max(maxX,x);
                        maxZ = Math.max(maxZ,z);
                    }
                }
                // Only the span of chunks actually present widens the total box.
                this.addRegion((pos.field_77276_a << 5)+minX,(pos.field_77275_b << 5)+minZ,(pos.field_77276_a << 5)+maxX, (pos.field_77275_b << 5)+maxZ);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    private void addRegion(int minX, int minZ, int maxX, int maxZ)
    {
        // Widens totalSize to cover the given inclusive chunk rectangle.
        totalSize[0] = Math.min(totalSize[0],minX);
        totalSize[1] = Math.min(totalSize[1],minZ);
        totalSize[2] = Math.max(totalSize[2],maxX);
        totalSize[3] = Math.max(totalSize[3],maxZ);
    }

    private int getWidth(int i)
    {
        int offset = i%2;
        // Edges 0 and 2 run along x and edges 1 and 3 along z; the result is the span minus one,
        // so callers loop up to it inclusive.
        return actualSize[2+offset]-actualSize[offset];
    }

    private boolean isInvalid(int axis, int offset)
    {
        // Tests the chunk at position offset along the strip just outside edge axis, numbered as
        // in grow.
        switch(axis)
        {
            case 0: return isUnfinished(actualSize[0]+offset, actualSize[1]-1);
            case 1: return isUnfinished(actualSize[2]+1, actualSize[1]+offset);
            case 2: return isUnfinished(actualSize[0]+offset, actualSize[3]+1);
            case 3: return isUnfinished(actualSize[0]-1, actualSize[1]+offset);
        }
        return false;
    }



    private void grow(int axis)
    {
        // Edge i is the one isInvalid(i) tests: 0 z1, 1 x2, 2 z2, 3 x1. Index / 2 * 2 - 1 gives -1
        // for x1 and z1 and +1 for x2 and z2, so every edge moves outward.
        actualSize[(axis+1)%4]+=(axis+1)%4/2*2-1;
    }
    private boolean isUnfinished(int chunkX, int chunkZ)
    {
        // A chunk counts as finished only when chunks 1 to 12 steps away exist in all four
        // straight directions; diagonals are not checked.
        for(int r = 1; r < 13; r++)
        {
            if (!hasChunk(chunkX+r,chunkZ) || !hasChunk(chunkX-r,chunkZ) || !hasChunk(chunkX,chunkZ+r) || !hasChunk(chunkX,chunkZ-r))
                return true;
        }
        return false;
    }

    private boolean hasChunk(int x, int z)
    {
        // x >> 5 rounds toward negative infinity, so chunk -1 falls in region -1; a full region
        // answers for all its chunks without per-chunk keys.
        if (fullRegionFiles.contains(ChunkPos.func_77272_a(x>>5,z>>5)))
            return true;
        else {
            if (this.generatedChunks.contains(ChunkPos.func_77272_a(x, z)))
                return true;
        }
        return false;
    }

    static BitSet create()
    {
        // Builds FULL_SET with every one of the 1024 slots set.
        BitSet bitset = new BitSet(1024);
        bitset.set(0, 1024);
        return bitset;
    }
}
