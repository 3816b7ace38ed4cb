/*
 * Finds chunks in a dimension's region files whose data cannot be read, and offers to delete them.
 * Readable chunks produce nothing in test. onFailure records the packed position of each chunk
 * whose read throws, and processResult merges each file's batch into the shared set. On completion
 * the positions are reported grouped by region and then stored as a named deletion task. If
 * storing succeeds, a clickable message runs that task.
 */
package velrifen.common.generator.minitasks;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.longs.LongListIterator;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.world.World;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.base.api.TextUtil;
import velrifen.common.deleter.tasks.DeletionSpecific;
import velrifen.common.manager.ServerManager;

public class CorruptionScan extends BaseChunkScanTask<Long> {

    /**
     * Worker threads add batches here, so the set is synchronized. A position reported twice is
     * listed once, and the linked set keeps insertion order for the report.
     */
    LongSet values = LongSets.synchronize(new LongLinkedOpenHashSet());

    int lastFive = 0;

    public CorruptionScan(RegistryKey<World> dimension, UUID source) {
        super(dimension, source);
    }

    @Override
    public boolean hasClientOverlay() {
        return true;
    }

    @Override
    public byte getClientDataId() {
        return 4;
    }

    @Override
    public void writeData(PacketBuffer buffer) {
        buffer.func_192572_a(this.dimension.func_240901_a_());
        buffer.func_150787_b(this.filesScanned);
        buffer.func_150787_b(this.totalFiles);
        buffer.writeLong(this.chunksScanned);
        buffer.writeLong(this.totalChunks);
        // Appends the count of unreadable chunks after the same fields AgeScan writes, under data
        // id 4.
        buffer.func_150787_b(this.values.size());
    }

    @Override
    protected void test(CompoundNBT tag, Consumer<Long> output) {}

    @Override
    protected void onFailure(ChunkPos pos, Consumer<Long> output) {
        output.accept(pos.func_201841_a());
    }

    @Override
    protected void onInit() {
    }

    @Override
    protected void onProgressReached(int progress) {
        // Reports in steps of at least five percent and reuses the age scan's progress message
        // key.
        if(progress-lastFive>=5){
            lastFive = progress;
            this.sendMessage(TextUtil.translate("mini_task.chunk_pregen.age_scan.progress", TextUtil.NUMBERS.format(progress)).func_240699_a_(TextFormatting.AQUA));
        }
    }

    @Override
    protected void processResult(List<Long> data) {
        this.values.addAll(data);
    }

    @Override
    protected void onCompletion() {
        if(this.values.isEmpty()){
            this.sendForceMessage(TextUtil.translate("mini_task.chunk_pregen.corrupt_scan.none_found"));
        }else{
            this.sendForceMessage(TextUtil.translate("mini_task.chunk_pregen.corrupt_scan.found",this.values.size()));

            Long2ObjectMap<LongList> regionMapped = new Long2ObjectLinkedOpenHashMap<>();

            for(LongIterator iter = this.values.iterator();iter.hasNext();){
                long value = iter.nextLong();
                // The arithmetic shift floors toward negative infinity, so chunk x -29 lands in
                // region -1, the inverse of the region-to-chunk conversion in process.
                regionMapped.computeIfAbsent(ChunkPos.func_77272_a(ChunkPos.func_212578_a(value)>>5,ChunkPos.func_212579_b(value)>>5), k->new LongArrayList()).add(value);
            }

            for(Iterator<Long2ObjectMap.Entry<LongList>> mapIter = regionMapped.long2ObjectEntrySet().iterator();mapIter.hasNext();) {
                Long2ObjectMap.Entry<LongList> entry = mapIter.next();
                long pos = entry.getLongKey();
                LongList list = entry.getValue();
                this.sendForceMessage(TextUtil.translate("mini_task.chunk_pregen.corrupt_scan.region", TextUtil.NUMBERS.format(list.size()),ChunkPos.func_212578_a(pos),ChunkPos.func_212579_b(pos)));
                LongListIterator chunkIter = list.iterator();
                while (chunkIter.hasNext()){
                    long value = chunkIter.nextLong();
                    // The last two arguments are the low four bits of each coordinate, so -29
                    // gives 3.
                    this.sendForceMessage(TextUtil.translate("mini_task.chunk_pregen.corrupt_scan.chunk",ChunkPos.func_212578_a(value),ChunkPos.func_212579_b(value),ChunkPos.func_212578_a(value)&15,ChunkPos.func_212579_b(value)&15));
                }
                // A blank line separates the region blocks.
                this.sendForceMessage(TextUtil.empty());
            }

            // The deletion task gets its own copy of the positions, under the name that the click
            // command below refers to.
            if(ServerManager.INSTANCE.deletion.storeTask(new DeletionSpecific("corrupt_deletion", this.dimension,new LongArrayList(this.values)),this::sendForceMessage, ServerLifecycleHooks.getCurrentServer())){
                this.sendForceMessage(TextUtil.translateStyled("mini_task.chunk_pregen.corrupt_scan.task",TextFormatting.GREEN).func_240703_c_(this.createStyle()));
            }
        }
    }

    /**
     * Click style that runs the continue command for the stored corrupt_deletion task.
     */
    private Style createStyle(){
        return Style.field_240709_b_
                .func_240715_a_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,"/pregen continue corrupt_deletion"))
                .func_244282_c(true);
    }
}
