/*
 * Counts how long the chunks in a dimension's region files have been inhabited, sorting each
 * chunk's InhabitedTime into five buckets split at four tick thresholds. The base scan passes each
 * readable chunk tag to test on worker threads, and test emits the value. processResult then
 * tallies each region file's batch into the shared counted map. On completion it prints one line
 * per bucket, and each line carries a click that suggests a trim command matching that bucket.
 */
package velrifen.common.generator.minitasks;

import it.unimi.dsi.fastutil.ints.Int2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2LongMaps;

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
import net.minecraft.util.text.event.HoverEvent;
import net.minecraft.world.World;

import velrifen.base.api.TextUtil;

public class AgeScan extends BaseChunkScanTask<Long> {

    /**
     * These are exclusive upper bounds for buckets 0 to 3; any value at or above the last one
     * lands in bucket 4, so KEYS holds one more entry than this array.
     */
    private static final long[] TICKS = {100,1200,12000,36000};
    private static final String[] KEYS = {
            "mini_task.chunk_pregen.age_scan.first",
            "mini_task.chunk_pregen.age_scan.second",
            "mini_task.chunk_pregen.age_scan.third",
            "mini_task.chunk_pregen.age_scan.fourth",
            "mini_task.chunk_pregen.age_scan.fith",
    };
    /**
     * Progress percentage at which the last progress message was sent.
     */
    int lastFive = 0;
    /**
     * processResult writes to this map from worker threads and onCompletion reads it; a bucket
     * that was never hit reads as the map's default of zero.
     */
    Int2LongMap counted = Int2LongMaps.synchronize(new Int2LongLinkedOpenHashMap());

    public AgeScan(RegistryKey<World> dimension, UUID source) {
        super(dimension, source);
    }

    @Override
    public boolean hasClientOverlay() {
        return true;
    }

    @Override
    public byte getClientDataId() {
        return 3;
    }

    @Override
    public void writeData(PacketBuffer buffer) {
        // The field order here is the packet layout for client data id 3: dimension id, then both
        // file counts as var-ints, then both chunk counts as longs.
        buffer.func_192572_a(this.dimension.func_240901_a_());
        buffer.func_150787_b(this.filesScanned);
        buffer.func_150787_b(this.totalFiles);
        buffer.writeLong(this.chunksScanned);
        buffer.writeLong(this.totalChunks);
    }

    @Override
    protected void onInit() {
        this.sendMessage(TextUtil.translate("mini_task.chunk_pregen.age_scan.start",this.totalFiles));
    }

    @Override
    protected void onProgressReached(int progress) {
        // Limits chat to steps of at least five points: after 0, progress 3 and 4 stay silent, 5
        // reports, and the next report needs 10 or more.
        if(progress-lastFive>=5){
            lastFive = progress;
            this.sendMessage(TextUtil.translate("mini_task.chunk_pregen.age_scan.progress", TextUtil.NUMBERS.format(progress)).func_240699_a_(TextFormatting.AQUA));
        }
    }

    @Override
    protected void test(CompoundNBT tag, Consumer<Long> output) {
        // A null tag emits nothing, so that chunk is counted in no bucket.
        if(tag == null)
            return;
        output.accept(tag.func_74775_l("Level").func_74763_f("InhabitedTime"));
    }

    @Override
    protected void onFailure(ChunkPos pos, Consumer<Long> output) {

    }

    @Override
    protected void processResult(List<Long> data) {
        for(Long value:data){
            this.counted.compute(this.findIndex(value),(i,o)->o==null?1:o+1);
        }
    }

    /**
     * Linear search for the first threshold the value is below: 5000 gives 2, and 40000 passes
     * every threshold and gives 4.
     */
    private int findIndex(long value){
        for(int i=0;i< TICKS.length;i++){
            if(value<TICKS[i])
                return i;
        }
        return TICKS.length;
    }

    private Style format(int index){
        HoverEvent hover = new HoverEvent(HoverEvent.Action.field_230550_a_, TextUtil.translate("mini_task.chunk_pregen.age_scan.suggestion"));
        // Bucket 4 has no upper threshold, so it suggests the plain trim; the lower buckets append
        // their threshold, so index 1 ends with 1200.
        ClickEvent click = new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, index>=4?"/pregen start delete trim TrimTaskId 0 0 100": "/pregen start delete timedtrim TrimTaskId 0 0 100 "+TICKS[index]);
        return Style.field_240709_b_.func_240716_a_(hover).func_240715_a_(click).func_240712_a_(TextFormatting.AQUA);
    }

    @Override
    protected void onCompletion() {
        this.sendForceMessage(TextUtil.translate("mini_task.chunk_pregen.age_scan.completed"));
        this.sendForceMessage(TextUtil.translate("mini_task.chunk_pregen.age_scan.found"));

        // The loop runs five times to cover every index findIndex can return.
        for(int i=0;i<5;i++){
            this.sendForceMessage(TextUtil.translate("mini_task.chunk_pregen.age_scan.time", TextUtil.translateStyled(KEYS[i],TextFormatting.GOLD), TextUtil.NUMBERS.format(this.counted.get(i))).func_240703_c_(format(i)));
        }
    }
}
