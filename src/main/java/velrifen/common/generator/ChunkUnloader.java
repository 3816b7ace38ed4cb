/*
 * Holds chunk entries waiting to be unloaded and polls them on each call to process.
 * chunksToUnload sums the generation size of the queued entries. process drops entries that report
 * themselves unloaded and forwards those whose task is not finished to the given queue. It also
 * records in tempUnloaded the progress of the entries still waiting, and getChunksToUnload
 * subtracts that.
 */
package velrifen.common.generator;

import it.unimi.dsi.fastutil.PriorityQueue;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

public class ChunkUnloader
{
  List<ChunkEntry> queue = new ObjectArrayList<ChunkEntry>();
  List<ChunkEntry> finishedSaved = new ObjectArrayList<ChunkEntry>();
  int chunksToUnload = 0, tempUnloaded = 0;

  public void enqueue(ChunkEntry file)
  {
    this.queue.add(file);
    this.chunksToUnload += file.getGenerationSize();
  }

  public long process(PriorityQueue<ChunkEntry> chunksToProcess)
  {
    if(this.queue.isEmpty()) return 0;
    long value = 0;
    IntArrayList list = new IntArrayList();
    for(int i = 0; i < this.queue.size(); i++)
    {
      ChunkEntry file = this.queue.get(i);
      int temp = file.trackUnloading();
      if(file.isUnloaded())
      {
        this.chunksToUnload -= file.getGenerationSize();
        if(!file.isTaskFinished())
        {
          chunksToProcess.enqueue(file);
          // The summed total sizes are returned so the caller can add them to its count of chunks
          // waiting for work.
          value += file.getTotalSize();
        }
        // Decrementing i keeps the entry that shifts into this slot from being skipped.
        this.queue.remove(i--);
      }
      else list.add(temp);
    }
    this.tempUnloaded = 0;
    for(int i = 0; i < list.size(); i++)
      this.tempUnloaded += list.getInt(i);
    return value;
  }

  /**
   * Interrupts every pending entry and resets both counts, so isFinished becomes true at once.
   */
  public void forceFinish(ChunkProcess process)
  {
    for(int i = 0; i < this.queue.size(); i++)
    {
      ChunkEntry file = this.queue.get(i);
      file.interrupt();
    }
    this.queue.clear();
    this.tempUnloaded = this.chunksToUnload = 0;
  }

  public boolean isFinished()
  {
    return this.chunksToUnload <= 0;
  }

  public int getChunksToUnload()
  {
    return this.chunksToUnload - this.tempUnloaded;
  }
}
