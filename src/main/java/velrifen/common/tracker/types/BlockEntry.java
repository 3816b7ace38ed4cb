/*
 * Counts and deletes blocks of one type in a tracked world. countBlocks sums each chunk section's
 * palette counts per block; getChunk uses it directly, while getLevel runs it over every tracked
 * chunk on the common ForkJoinPool through FetchBlocks and merges the results. World-wide deletion
 * of a large recorded count is handed to a DeletionTask that ServerManager advances in
 * time-limited steps, with progress packets sent to the player.
 */
package velrifen.common.tracker.types;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.RecursiveAction;

import net.minecraft.block.Block;
import net.minecraft.block.Blocks;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkSection;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import velrifen.base.api.TextUtil;
import velrifen.common.base.IMiniTask;
import velrifen.common.manager.ServerManager;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.packets.ProgressPacket;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.tracker.WorldTracker;

public class BlockEntry extends BaseWorldEntry {

	
	public BlockEntry(PacketBuffer buf){
		super(buf);
	}
	
	public BlockEntry(Block tile, int count){
		this(getId(ForgeRegistries.BLOCKS, tile), count);
	}
	
	public BlockEntry(int id, int count){
		super(id, count);
	}
	
	public boolean isTicking() {
		return getType().func_176223_P().func_204519_t();
	}
	
	public Block getType() {
		return ((ForgeRegistry<Block>)ForgeRegistries.BLOCKS).getValue(this.id);
	}
	
	@Override
	protected ResourceLocation getKey(int id) {
		return ((ForgeRegistry<Block>)ForgeRegistries.BLOCKS).getKey(id).func_240901_a_();
	}
	
	@Override
	public ITextComponent getName() {
		return getType().func_235333_g_();
	}
	
	public static List<IWorldEntry> getLevel(ServerWorld level){
		return FetchBlocks.fetch(ServerTracker.INSTANCE.getWorldTracker(level.func_234923_W_()));
	}
	
	public static List<IWorldEntry> getChunk(Chunk chunk){
		Counter<Block> counter = countBlocks(chunk);
		counter.remove(b -> b.func_176223_P().func_196958_f());
		return counter.map(BlockEntry::new);
	}
	
	private static Counter<Block> countBlocks(Chunk chunk){
		Counter<Block> counter = new Counter<>();
		for(ChunkSection section : chunk.func_76587_i()) {
			// Null sections and those passing func_76663_a hold nothing to count, so they are
			// skipped.
			if(section == null || section.func_76663_a())
				continue;
			// The palette container reports each state with its count, so different states of the
			// same block add into one tally.
			section.func_186049_g().func_225497_a((block, count) -> {
				counter.add(block.func_177230_c(), count);
			});
		}
		return counter;
	}
	
	@Override
	public boolean canDelete(boolean chunk) {
		return true;
	}
	
	@Override
	public int deleteWorld(WorldTracker tracker, PlayerEntity player) {
		// At or above 100,000 recorded blocks the work goes to a DeletionTask, and the method
		// returns the recorded count at once, not the number actually removed.
		if(getCount() >= 100_000) {
			UUID taskId = UUID.randomUUID();
			LongList list = new LongArrayList();
			for(Chunk chunk : tracker.getChunks())
				list.add(chunk.func_76632_l().func_201841_a());
			NetworkManager.INSTANCE.sendToPlayer(new ProgressPacket.Start(getCount(), taskId, TextUtil.literal("Deleting Blocks")), player);
			ServerManager.INSTANCE.startMiniTask(taskId, new DeletionTask(tracker, list, player, this.getType(),this.getCount()));
			return this.getCount();
		}	
		int count = 0;
		Block block = this.getType();
		for(Chunk chunk : tracker.getChunks()) {
			// Shifting by 4 turns a chunk coordinate into its first block coordinate: chunk x 3
			// gives block x 48.
			int xOff = chunk.func_76632_l().field_77276_a<<4;
			int zOff = chunk.func_76632_l().field_77275_b<<4;
			ChunkSection[] sections = chunk.func_76587_i();
			for(int y = sections.length-1; y >= 0; y--) {
				ChunkSection section = sections[y];
				// Sections failing func_235962_a_ for this block are skipped without scanning
				// their 4096 cells.
				if(section == null || section.func_76663_a() || !section.func_235962_a_(state -> state.func_203425_a(block)))
					continue; //Short Circuit Empty
				for(int i = 0; i < 4096; i++) {
					// Index i walks x fastest, then y, then z: i = 300 gives x 12, y 2 (300/16 =
					// 18, 18 % 16 = 2), z 1, with y raised by the section's base height.
					BlockPos pos = new BlockPos(i%16 + xOff,i/16%16 + section.func_222632_g(), i/256+zOff);
					if(chunk.func_180495_p(pos).func_203425_a(block)) {
						tracker.getWorld().func_175656_a(pos, Blocks.field_150350_a.func_176223_P());
						count++;
					}
				}
			}
		}
		return count;
	}
	
	@Override
	public int deleteChunk(WorldTracker tracker, long position) {
		final Chunk chunk = tracker.getChunk(position);
		if(chunk == null)
			return 0;
		int xOff = ChunkPos.func_212578_a(position)<<4;
		int zOff = ChunkPos.func_212579_b(position)<<4;
		Block block = this.getType();
		int count = 0;
		BlockPos.Mutable pos = new BlockPos.Mutable();
		for(ChunkSection section : chunk.func_76587_i()) {
			if(section == null || section.func_76663_a() || !section.func_235962_a_(state -> state.func_203425_a(block)))
				continue; //Short Circuit Empty
			for(int i = 0; i < 4096; i++) {
				int x = i%16;
				int y = i/16%16;
				int z = i/256;
				
				// Reads the state at section-local coordinates, then writes through the world at
				// the matching absolute position via func_217377_a(..., false).
				if(section.func_177485_a(x, y, z).func_203425_a(block)) {
					tracker.getWorld().func_217377_a(pos.func_181079_c(x+xOff, y+section.func_222632_g(), z+zOff), false);
					count++;
				}
			}
		}
		return count;
	}
	
	private static class FetchBlocks extends RecursiveAction{
		private static final long serialVersionUID = 7982665640808749376L;
		
		WorldTracker tracker;
		List<IWorldEntry> result = new ObjectArrayList<>();
		
		private FetchBlocks(WorldTracker tracker) {
			this.tracker = tracker;
		}

		@Override
		protected void compute() {
			// Each chunk gets its own task and its own Counter, so no counter is shared across
			// threads; merging happens afterwards on this thread.
			List<ForkJoinTask<Counter<Block>>> tasks = new ObjectArrayList<>();
			for(Chunk chunk : this.tracker.getChunks()) {
				tasks.add(ForkJoinTask.adapt(() -> countBlocks(chunk)));
			}
			// invokeAll returns only after every task has completed, so getRawResult is filled for
			// each.
			invokeAll(tasks);
			Counter<Block> globalCounter = new Counter<>();
			for(ForkJoinTask<Counter<Block>> entry : tasks) {
				globalCounter.merge(entry.getRawResult());
			}
			globalCounter.remove(b -> b.func_176223_P().func_196958_f());
			this.result = globalCounter.map(BlockEntry::new);
		}
		
		public static List<IWorldEntry> fetch(WorldTracker tracker){
			FetchBlocks task = new FetchBlocks(tracker);
			// invoke runs the action and waits for it; result holds the merged list once it
			// returns, and stays empty if no chunks are tracked.
			ForkJoinPool.commonPool().invoke(task);
			task.quietlyJoin();
			return task.result;
		}
		
	}
	
	public static class DeletionTask implements IMiniTask{

		WorldTracker tracker;
		LongList chunks;
		PlayerEntity owner;
		Block block;
		/**
		 * index is the next chunk to process, current counts blocks removed across all steps, and
		 * max is the total recorded at start, used only for progress.
		 */
		int index = 0;
		long current;
		long max;
		
		public DeletionTask(WorldTracker tracker, LongList chunks, PlayerEntity owner, Block block, long max) {
			this.tracker = tracker;
			this.chunks = chunks;
			this.owner = owner;
			this.block = block;
			this.max = max;
		}
		
		@Override
		public void interrupt() {
			NetworkManager.INSTANCE.sendToPlayer(new ProgressPacket.Complete(), this.owner);
		}

		@Override
		public boolean update(long startTime) {
			// Works until 100 ms have passed since startTime or the chunks run out; the check
			// comes before each chunk, so one chunk may overrun the budget.
			while(System.currentTimeMillis() - startTime < 100 && this.index < this.chunks.size()) {
				long position = this.chunks.getLong(this.index);
				// A chunk the tracker no longer returns is skipped but still counted as processed.
				Chunk chunk = this.tracker.getChunk(position);
				if(chunk != null) {
					int xOff = chunk.func_76632_l().field_77276_a<<4;
					int zOff = chunk.func_76632_l().field_77275_b<<4;
					ChunkSection[] sections = chunk.func_76587_i();
					for(int y = sections.length-1; y >= 0; y--) {
						ChunkSection section = sections[y];
						if(section == null || section.func_76663_a() || !section.func_235962_a_(state -> state.func_203425_a(block)))
							continue; //Short Circuit Empty
						for(int i = 0; i < 4096; i++) {
							BlockPos pos = new BlockPos(i%16 + xOff,i/16%16 + section.func_222632_g(), i/256+zOff);
							if(chunk.func_180495_p(pos).func_203425_a(block)) {
								this.tracker.getWorld().func_175656_a(pos, Blocks.field_150350_a.func_176223_P());
								this.current++;
							}
						}
					}
				}
				this.index++;
				// Progress goes out after every chunk; current may differ from max, since max came
				// from the earlier tally.
				NetworkManager.INSTANCE.sendToPlayer(new ProgressPacket.Update(this.current,this.max), this.owner);
			}
			// Returns false once all chunks are done, after sending Complete; true means chunks
			// remain.
			if(this.index >= this.chunks.size()) {
				NetworkManager.INSTANCE.sendToPlayer(new ProgressPacket.Complete(), this.owner);
				return false;
			}
			return true;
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
		public void writeData(PacketBuffer buffer) {}
		
	}
}
