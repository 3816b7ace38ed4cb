/*
 * Deletion task that looks for chunks outside a square around a center. It marks those whose saved
 * data shows a proto chunk or an inhabited time no longer than a limit. createTask scans each
 * region file not wholly inside the square on a thread pool, collecting per-region bitsets of
 * matching chunk slots into a map that goes to a ChunkDeleter. The count of matched chunks then
 * replaces cachedSize. Before that, getTaskSize fills cachedSize lazily from calculateCacheSize,
 * which counts present chunks outside the square regardless of time.
 */
package velrifen.common.deleter.tasks;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.DataInputStream;
import java.nio.file.Path;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.storage.ChunkSerializer;
import net.minecraft.world.chunk.storage.RegionFile;
import net.minecraft.world.server.ServerWorld;

import velrifen.base.api.TextUtil;
import velrifen.common.deleter.ChunkDeleter;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.IProcess;

public class DeletionTimeOut extends BaseDeletionTask {

	ChunkPos center;
	int radius;
	long timeOut;
	/**
	 * -1 marks the size as not yet computed. write omits the "cache" key in that case, and the NBT
	 * constructor restores -1 when the key is absent.
	 */
	long cachedSize = -1;
	
	public DeletionTimeOut(CompoundNBT nbt) {
		super(nbt);
		this.center = new ChunkPos(nbt.func_74763_f("center"));
		this.radius = nbt.func_74762_e("radius");
		this.timeOut = nbt.func_74763_f("time");
		this.cachedSize = nbt.func_74764_b("cache") ? nbt.func_74763_f("cache") : -1;
	}

	public DeletionTimeOut(String name, RegistryKey<World> type, ChunkPos center, int radius, long timeOut) {
		super(name, type);
		this.center = center;
		this.radius = radius;
		this.timeOut = timeOut;
	}
	
	@Override
	public CompoundNBT write() {
		CompoundNBT nbt = super.write();
		nbt.func_74768_a("radius", this.radius);
		nbt.func_74772_a("time", this.timeOut);
		nbt.func_74772_a("center", center.func_201841_a());
		if(this.cachedSize != -1)
			nbt.func_74772_a("cache", this.cachedSize);
		return nbt;
	}

	@Override
	public byte getId() {
		return 6;
	}
	
	@Override
	public int getMaxRadius() {
		return this.radius;
	}
	
	@Override
	public ChunkPos getCenter() {
		return this.center;
	}
	
	@Override
	public ITextComponent getShapeName() {
		return TextUtil.translate("task.chunk_pregen.shape_type.timeout");
	}
	
	@Override
	public long getTaskSize() {
		// Computes on the first call and stores the result, so later calls and writes reuse it.
		// The first call opens each region file outside the square on the calling thread.
		return this.cachedSize == -1 ? (this.cachedSize = this.calculateCacheSize()) : this.cachedSize;
	}

	@Override
	public void append(IFormattableTextComponent builder) {
		ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.timeout"), builder, TextFormatting.DARK_PURPLE);
		ITask.insert("task.chunk_pregen.timeout", this.timeOut, builder, TextFormatting.DARK_PURPLE);
		ITask.insert("task.chunk_pregen.x_coord", center.field_77276_a, builder, TextFormatting.YELLOW);
		ITask.insert("task.chunk_pregen.z_coord", center.field_77275_b, builder, TextFormatting.YELLOW);
		ITask.insert("task.chunk_pregen.min_radius", this.radius, builder, TextFormatting.BLUE);
	}
	
	@Override
	public ChunkDeleter createTask(ServerWorld world, IProcess.PrepareProgress progress) {
		List<Future<ScanResult>> list = new ObjectArrayList<>();
		ExecutorService service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
		// Each region counts 1024 units, one per chunk slot, whether it is scanned or skipped.
		progress.setMax(this.getRegionFiles().size() * 1024L);
		for(Path subFile : this.getRegionFiles()) {
			String[] name = subFile.getFileName().toString().split("\\.");
			// The file name is split on dots, and parts 1 and 2 are read as region coordinates.
			// Shifting by 5 multiplies by 32 to give the region's first chunk, and subtracting the
			// center makes it relative. For parts 1 and -2 with center (0,0), minX = 32 and minZ =
			// -64.
			int minX = (Integer.parseInt(name[1]) << 5) - center.field_77276_a, minZ = (Integer.parseInt(name[2]) << 5) - center.field_77275_b;
			// Only regions reaching past the square are scanned. With radius 100, the example
			// region spans 32..63 and -64..-33, all inside, so it is skipped and credited 1024 at
			// once.
			if(minX < -this.radius || minX + 32 > this.radius || minZ < -this.radius || minZ + 32 > this.radius) {
				list.add(service.submit(() -> {
					if(!progress.isAlive()) {
						// If the process stopped before this job ran, an empty set is returned so
						// the result loop still sees a completed future.
						return new ScanResult(ChunkPos.func_77272_a(Integer.parseInt(name[1]), Integer.parseInt(name[2])), new BitSet());
					}
					
					long regionPos = ChunkPos.func_77272_a(Integer.parseInt(name[1]), Integer.parseInt(name[2]));
					BitSet set = new BitSet(1024);
					
					try {
						try(RegionFile region = new RegionFile(subFile.toFile(), subFile.getParent().toFile(), false)) {
							for(int i = 0; i < 1024 && progress.isAlive(); i++) {
								// Slot i maps to local chunk (i % 32, i / 32) in the region.
								// Adding minX and minZ gives the offset from the center used for
								// the radius test, so slot 33 is local (1, 1).
								int x = (i % 32) + minX, z = (i / 32) + minZ;
								ChunkPos pos = new ChunkPos(i % 32, i / 32);
								// A slot is marked only when it lies outside the square, the
								// region check on its local position passes, and canBeDeleted
								// accepts its data.
								if((x > this.radius || x < -this.radius || z > this.radius || z < -this.radius) && region.func_222662_b(pos) && this.canBeDeleted(region, pos)) {
									set.set(i);
								}
								progress.growValue(1);
							}
						}
					}catch(Exception e) {
						// A failure opening or reading the region is printed, and any bits set
						// before it are still returned.
						e.printStackTrace();
					}
					
					return new ScanResult(regionPos, set);
				}));
				continue;
			}
			progress.growValue(1024);
		}
		
		service.shutdown();
		
		Long2ObjectMap<BitSet> toDelete = new Long2ObjectOpenHashMap<>();
		long total = 0;
		while(progress.isAlive() && list.size() > 0) {
			// Finished futures are removed as they are found. The i-- keeps the index on the
			// element that slid into the removed slot.
			for(int i = 0; i < list.size(); i++) {
				if(list.get(i).isDone())
					try {
						total += list.remove(i--).get().apply(toDelete);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			try {
				// Polls every 5 ms rather than blocking on one future, so a stopped process is
				// noticed between checks.
				Thread.sleep(5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		service.shutdown();
		// When the process was stopped, pending scans are cancelled and the pool is interrupted,
		// and their chunks stay out of toDelete.
		if(!progress.isAlive() && list.size() > 0) {
			for(Future<ScanResult> entry : list) {
				entry.cancel(true);
			}
			service.shutdownNow();
		}
		// Replaces the estimate with the number of chunks actually selected, which write then
		// persists.
		this.cachedSize = total;
		return new ChunkDeleter(this.dimension, this.getSaveFile(), world).init(toDelete, this.center, progress);
	}
	
	public boolean canBeDeleted(RegionFile file, ChunkPos pos) {
		try(DataInputStream stream = file.func_222666_a(pos)){
			if (stream == null) {
				return false;
			}
			
			CompoundNBT nbt = CompressedStreamTools.func_74794_a(stream);
			
			// A chunk qualifies if its status type is PROTOCHUNK or the InhabitedTime in its Level
			// tag is at most timeOut. A missing stream and any read error both count as not
			// deletable.
			return nbt != null && (ChunkSerializer.func_222651_a(nbt) == ChunkStatus.Type.PROTOCHUNK || nbt.func_74775_l("Level").func_74763_f("InhabitedTime") <= this.timeOut);
		}catch(Exception e) {
			return false;
		}
	}

	private long calculateCacheSize() {
		long total = 0;
		for(Path subFile : this.getRegionFiles()) {
			String[] name = subFile.getFileName().toString().split("\\.");
			int minX = (Integer.parseInt(name[1]) << 5) - center.field_77276_a, minZ = (Integer.parseInt(name[2]) << 5) - center.field_77275_b;
			if(minX < -this.radius || minX + 32 > this.radius || minZ < -this.radius || minZ + 32 > this.radius) {
				try(RegionFile region = new RegionFile(subFile.toFile(), subFile.getParent().toFile(), false)) {
					for(int i = 0; i < 1024; i++) {
						int x = (i % 32) + minX, z = (i / 32) + minZ;
						// Counts chunks outside the square that pass the region check, without
						// reading their data, so this can exceed what createTask later selects.
						if((x <= this.radius && x >= -this.radius && z <= this.radius && z >= -this.radius) || !region.func_222662_b(new ChunkPos(i % 32, i / 32))) 
							continue;
						total++;
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return total;
	}

	/**
	 * Result of scanning one region: its packed region coordinates and the bitset of chunk slots
	 * to delete.
	 */
	static class ScanResult {
		long pos;
		BitSet set;
		public ScanResult(long pos, BitSet set) {
			this.pos = pos;
			this.set = set;
		}
		
		public long apply(Long2ObjectMap<BitSet> map) {
			// Empty sets stay out of the map, so only regions with chunks to delete reach the
			// deleter. The returned count adds to createTask's total.
			if(!set.isEmpty()) {
				map.put(pos, set);
				return set.cardinality();
			}
			return 0;
		}
	}
}
