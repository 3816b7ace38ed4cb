/*
 * Scans every chunk stored in a dimension's region files in parallel and leaves the per-chunk work
 * to subclasses through test, onFailure and processResult. update must be called repeatedly. The
 * first call submits one job per region file to a shared executor and calls onInit. Later calls
 * drain finished jobs within a time budget and advance the counters and progress, and the call
 * after the last file finishes runs onCompletion and returns false. Each job runs process, which
 * reads every present chunk and hands the whole file's results to processResult at once, so
 * subclass state touched there is shared across threads.
 */
package velrifen.common.generator.minitasks;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.DataInputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.RegionFile;

import velrifen.ChunkVelrifen;
import velrifen.common.utils.misc.TrackedRegionFile;

public abstract class BaseChunkScanTask<T> extends BaseScanTask {

    /**
     * chunksScanned counts chunks found present. totalChunks starts at 1024 per file and shrinks
     * as files report, so it ends at the real count.
     */
    protected int chunksScanned = 0;
    protected int totalChunks = 0;
    protected int filesScanned = 0;
    protected int totalFiles = 0;
    boolean started = false;
    int progress = 0;

    ExecutorCompletionService<Integer> service;
    List<Future<Integer>> tasks = new ObjectArrayList<>();

    public BaseChunkScanTask(RegistryKey<World> dimension, UUID source) {
        super(dimension, source);
        this.service = new ExecutorCompletionService<>(ChunkVelrifen.CHUNK_PROCESS_QUEUE);
    }

    @Override
    public void interrupt() {
        for(Future<Integer> entry:this.tasks) {
            if(entry.isDone())
                continue;
            // Passing false lets jobs that are already running finish; only jobs not yet running
            // are stopped.
            entry.cancel(false);
        }
        this.tasks.clear();
    }

    @Override
    public boolean update(long startTime) {
        if(!started){
            started = true;
            for(Path path:this.getRegionFiles()){
                this.tasks.add(this.service.submit(new Task(path)));
                // A region holds at most 32 by 32 chunks, so 1024 is an upper bound that is
                // corrected as each file reports.
                this.totalChunks+=1024;
                this.totalFiles++;
            }
            this.onInit();
            return true;
        }else if(this.filesScanned<this.totalFiles){
            Future<Integer> output;
            // Stops once about 50 ms have passed since startTime or when no finished job is
            // waiting, and leaves the rest for later calls.
            while (System.currentTimeMillis() - startTime < 50 && (output = this.service.poll()) != null) {
                int value = this.getSafe(output);
                this.chunksScanned += value;
                // A file with 300 chunks adds 300 to the scanned count and removes 724 from the
                // estimate; a failed job reports 0 and removes all 1024.
                this.totalChunks -= (1024 - value);
                this.filesScanned++;
                // Whole percent of files finished, truncated: 3 of 7 files gives 42.
                int newProgress = (int) (((float) this.filesScanned / (float) this.totalFiles) * 100f);
                if(newProgress!=progress){
                    progress = newProgress;
                    this.onProgressReached(newProgress);
                }
            }
            return true;
        }
        this.onCompletion();
        return false;
    }

    protected int process(Path regionFile){
        // A file name that does not parse yields null, and that file contributes zero chunks with
        // no processResult call.
        ChunkPos region = getRegionPosition(regionFile);

        if(region ==null)
            return 0;
        int result = 0;
        List<T> list = new ObjectArrayList<>();

        try(RegionFile file = new TrackedRegionFile(regionFile.toFile(), regionFile.getParent().toFile())){
            for(int i=0;i<1024;i++){
                // Walks the region row by row, so i = 33 maps to local position (1, 1).
                ChunkPos pos = new ChunkPos(i%32,i/32);
                if(file.func_222667_d(pos)){
                    try {
                        DataInputStream stream = file.func_222666_a(pos);
                        try {
                            this.test(CompressedStreamTools.func_74794_a(stream), list::add);
                        } finally {
                            if (stream != null)
                                stream.close();
                        }
                    }catch (Exception e){
                        // Converts to world chunk coordinates: region (-1, 2) with local position
                        // (3, 4) gives (-29, 68).
                        this.onFailure(new ChunkPos((region.field_77276_a << 5) + pos.field_77276_a, (region.field_77275_b << 5) + pos.field_77275_b), list::add);
                    }
                    // The chunk is counted whether its read succeeded or failed.
                    result++;
                }
            }
        }catch (Exception e){
            // An error opening or reading the file still falls through, so any results gathered
            // before it are passed on.
            e.printStackTrace();
        }
        this.processResult(list);
        return result;
    }

    protected abstract void test(CompoundNBT tag,Consumer<T> output);

    protected abstract void onFailure(ChunkPos pos, Consumer<T> output);

    protected abstract void onInit();

    protected abstract void onProgressReached(int progress);

    protected abstract void processResult(List<T> data);

    protected abstract void onCompletion();

    /**
     * Any failure, cancellation or interruption counts as zero chunks, so the file still advances
     * the counters.
     */
    protected int getSafe(Future<Integer> output){
        try{
            return output.get();
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Inner class, so call runs the enclosing task's process and feeds that task's state.
     */
    private class Task implements Callable<Integer>{
        Path path;

        public Task(Path path) {
            this.path = path;
        }

        @Override
        public Integer call() throws Exception {
            return process(this.path);
        }
    }

}
