/*
 * Holds the chunk entries being generated and limits how many run at once, both by entry count and
 * by total chunk count. Entries come in through enqueue, which starts their task, and leave in
 * tick once finished, when they are passed to the listener. activeChunks is the summed generation
 * size of the held entries. done is the progress counted in the last tick, so their difference is
 * the work still outstanding.
 */
package velrifen.common.generator;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Consumer;

import velrifen.common.utils.misc.Area;

public class GeneratorQueue {
	
	int maxActive;
	int maxActiveFiles;
	final boolean main;
	Consumer<ChunkEntry> listener;
	List<ChunkEntry> chunkFiles = new ObjectArrayList<>();
	int activeChunks = 0;
	int done = 0;
	
	public GeneratorQueue(int active, int activeFiles,boolean main, Consumer<ChunkEntry> listener) {
		maxActive = active;
		maxActiveFiles = activeFiles;
		this.main = main;
		this.listener = listener;
	}
	
	public void setActiveFiles(int files) {
		this.maxActiveFiles = files;
	}
	
	public void setMaxActive(int max) {
		this.maxActive = max;
	}
	
	public int getSubProgress() {
		return done;
	}

	public int getStoredChunks() {
		return activeChunks;
	}
	
	public int getActiveChunks() {
		return activeChunks-done;
	}
	
	public boolean isNotWorking() {
		return activeChunks == 0;
	}
	
	public Area getWorkingArea() {
		if(chunkFiles.isEmpty()) return null;
		return chunkFiles.get(0).getBoundingBox();
	}
	
	public boolean enqueue(ChunkEntry file) {
		if(file == null) return false;
		if(file.isValidating())return false;
		// The limits are checked before adding, so the total can overshoot. With maxActive 100,
		// 120 stored and 30 done, the outstanding 90 is below the limit, so a 50-chunk entry is
		// still accepted.
		if(activeChunks-done >= maxActive ||  chunkFiles.size()>=maxActiveFiles) return false;
		// On a main queue, a skipped entry goes straight to the listener without being counted or
		// started.
		if(main && file.isSkipped()) {
			listener.accept(file);
			return true;
		}
		file.startTask(main);
		chunkFiles.add(file);
		activeChunks += file.getGenerationSize();
		return true;
	}

	public void interrupt() {
		for(int i = 0,m=chunkFiles.size();i<m;i++) {
			chunkFiles.get(i).interrupt();
		}
		chunkFiles.clear();
		done = 0;
		activeChunks = 0;
	}
	
	public void attemptUnstucking() {
		for(int i = 0;i<chunkFiles.size();i++) {
			ChunkEntry entry = chunkFiles.get(i);
			if(!entry.isValidating()) {
				entry.interrupt();
				entry.startTask(main);
			}
		}
	}
	
	public void tick() {
		done = 0;
		for(int i = 0;i<chunkFiles.size();i++) {
			ChunkEntry file = chunkFiles.get(i);
			int progress = file.trackProgress();
			// Subtracting the size assumes it still equals what enqueue added. Stepping i back
			// keeps the element that moves into this slot from being skipped.
			if(file.isFinished() || file.getGenerationSize() <=0) {
				activeChunks -=file.getGenerationSize();
				chunkFiles.remove(i--);
				listener.accept(file);
				continue;
			}else {
				done+=progress;
			}
		}
	}
}
