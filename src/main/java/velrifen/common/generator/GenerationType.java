/*
 * Lists the chunk generation modes a pregeneration task can run and, for each mode, how its chunks
 * are requested and released through a ChunkProcess. A mode has a main task and may have a
 * subtask. startMainTask requests one chunk status, startSubTask requests field_222617_m and drops
 * the main tickets, and the unload methods release tickets with the same status that started them.
 * RETROGEN replaces the main task with a load of a wide neighbourhood and stores the combined
 * future on the ChunkEntry. createText and createSuggestion give the translated name and
 * description of each mode.
 */
package velrifen.common.generator;

import com.mojang.datafixers.util.Either;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.server.ChunkHolder;

import velrifen.base.api.TextUtil;
import velrifen.common.commands.arguments.ISuggestableEnum;

public enum GenerationType implements ISuggestableEnum{

	/**
	 * Each constant's number is its index and matches its declaration position, 0 to 5. The
	 * boolean, where given, is what requiresAccurateScan returns; it is false otherwise.
	 */
	TERRAIN_ONLY(0){
        // TERRAIN_ONLY never starts a subtask, so it only takes and releases the main-status
        // tickets.
        @Override
        public boolean hasSubTask() {
            return false;
        }
    },FAST_CHECK_GEN(1),NORMAL_GEN(2,true),POST_GEN(3,true),BLOCK_POST(4),RETROGEN(5,true){
        public boolean hasSubTask()
        {
            return false;
        }

        // Requests the chunks with the value 8, then gathers the 17 by 17 square around each
        // chunk, which is 289 futures per chunk and 578 for two chunks, overlaps included. The
        // allOf future completes once every one of them has completed, and it is stored on the
        // entry. The loop is bounded by tasks.length, so chunks must be at least that long.
        public void startMainTask(long[] chunks, CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>>[] tasks, ChunkEntry entry, ChunkProcess process){
            process.startTask(chunks, 8, tasks);

            List<CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>>> list = new ObjectArrayList<>();

            for(int i = 0;i<tasks.length;i++)
            {
                ChunkPos chunkpos = new ChunkPos(chunks[i]);

                for(int k = -8;k<=8;k++)
                {
                    for(int l = -8;l<=8;l++)
                    {
                        list.add(process.getChunk(ChunkPos.func_77272_a(chunkpos.field_77276_a + l, chunkpos.field_77275_b + k)));
                    }
                }
            }
            entry.setRetrogenTask(CompletableFuture.allOf(list.toArray(new CompletableFuture[list.size()])));
        }

        // Releases with the same 8 that startMainTask used. The subtask methods below do nothing,
        // which matches hasSubTask returning false.
        public void unloadMainTask(long[] chunks, int start, int end, ChunkProcess process)
        {
            process.finishTickets(chunks, start, end, 8);
        }

        public void startSubTask(long[] chunks, CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>>[] tasks, ChunkProcess process)
        {
        }

        public void unloadSubTask(long[] chunks, int start, int end, ChunkProcess process)
        {
        }
    };



	int index;
	boolean accurate;
	
	private GenerationType(int i, boolean condition) {
		this.index = i;
		this.accurate = condition;
	}

	private GenerationType(int i) {
		this.index = i;
		this.accurate = false;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	/**
	 * True only for NORMAL_GEN, POST_GEN and RETROGEN.
	 */
	public boolean requiresAccurateScan() {
		return this.accurate;
	}
	
	public IFormattableTextComponent createText() {
		// Every constant has a case, so the literal after the switch is reached only by a constant
		// added without one.
		switch(this) {
		case BLOCK_POST:
			return TextUtil.translate("task.chunk_pregen.gen_type.block_post").func_230531_f_();
		case FAST_CHECK_GEN:
			return TextUtil.translate("task.chunk_pregen.gen_type.fast_check_gen").func_230531_f_();
		case NORMAL_GEN:
			return TextUtil.translate("task.chunk_pregen.gen_type.normal_gen").func_230531_f_();
		case POST_GEN:
			return TextUtil.translate("task.chunk_pregen.gen_type.post_gen").func_230531_f_();
		case RETROGEN:
            return TextUtil.translate("task.chunk_pregen.gen_type.retrogen").func_230531_f_();
		case TERRAIN_ONLY:
			return TextUtil.translate("task.chunk_pregen.gen_type.terrain_only").func_230531_f_();
		}
		return TextUtil.literal("I AM ERROR");
	}

	@Override
	public IFormattableTextComponent createSuggestion() {
		switch(this) {
		case BLOCK_POST:
			return TextUtil.translate("task.chunk_pregen.gen_type.block_post.desc");
		case FAST_CHECK_GEN:
			return TextUtil.translate("task.chunk_pregen.gen_type.fast_check_gen.desc");
		case NORMAL_GEN:
			return TextUtil.translate("task.chunk_pregen.gen_type.normal_gen.desc");
		case POST_GEN:
			return TextUtil.translate("task.chunk_pregen.gen_type.post_gen.desc");
		case RETROGEN:
			return TextUtil.translate("task.chunk_pregen.gen_type.retrogen.desc");
		case TERRAIN_ONLY:
			return TextUtil.translate("task.chunk_pregen.gen_type.terrain_only.desc");
		}
		return TextUtil.literal("I AM ERROR");
	}

       /**
     * Does the main task have a subtask that should be handled?
     */
    public boolean hasSubTask()
    {
        // True unless a constant overrides it, as TERRAIN_ONLY and RETROGEN do.
        return true;
    }

    public void startMainTask(long[] chunks,CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>>[] tasks, ChunkEntry entry, ChunkProcess process)
    {
        // TERRAIN_ONLY and BLOCK_POST use field_222612_h and the other non-overriding modes use
        // field_222613_i. The same condition is repeated in startSubTask and unloadMainTask and
        // must stay identical, so that tickets are released with the status they were taken with.
        process.startTask(chunks, this != TERRAIN_ONLY && this != BLOCK_POST ? ChunkStatus.field_222613_i : ChunkStatus.field_222612_h, tasks);
    }

    public void startSubTask(long[] chunks, CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>>[] tasks, ChunkProcess process)
    {
        process.startTask(chunks, ChunkStatus.field_222617_m, tasks);
        // Passes start as 0 and end as chunks.length, which releases every chunk.
        process.finishTickets(chunks, 0, chunks.length,this != TERRAIN_ONLY && this != BLOCK_POST ? ChunkStatus.field_222613_i : ChunkStatus.field_222612_h);
    }

    public void unloadMainTask(long[] chunks, int start, int end, ChunkProcess process)
    {
        process.finishTickets(chunks, start, end, this != TERRAIN_ONLY && this != BLOCK_POST ? ChunkStatus.field_222613_i : ChunkStatus.field_222612_h);
    }

    public void unloadSubTask(long[] chunks, int start, int end, ChunkProcess process)
    {
        // Uses field_222617_m to match startSubTask. start and end select the slice of chunks to
        // release.
        process.finishTickets(chunks, start, end, ChunkStatus.field_222617_m);
    }
}
