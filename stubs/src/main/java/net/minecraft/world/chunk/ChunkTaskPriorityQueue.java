// Stand-in for Minecraft's ChunkTaskPriorityQueue: chunk tasks by ticket level, lowest level first, with a cap on chunks in work.
package net.minecraft.world.chunk;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Either;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.util.math.ChunkPos;

public class ChunkTaskPriorityQueue<T> {
	/** LEVEL_COUNT */
	public static final int field_219419_a = 33 + ChunkStatus.func_222600_b() + 2;
	private final List<Long2ObjectLinkedOpenHashMap<List<Optional<T>>>> levels = IntStream.range(0, field_219419_a).mapToObj(i -> new Long2ObjectLinkedOpenHashMap<List<Optional<T>>>()).collect(Collectors.toList());
	private final String name;
	private final LongSet acquired = new LongOpenHashSet();
	private final int maxTasks;

	public ChunkTaskPriorityQueue(String name, int maxTasks) {
		this.name = name;
		this.maxTasks = maxTasks;
	}

	/** updateChunkLevel */
	protected void func_219407_a(int oldLevel, ChunkPos pos, int newLevel) {
		if (oldLevel >= field_219419_a)
			return;
		List<Optional<T>> list = levels.get(oldLevel).remove(pos.func_201841_a());
		if (list != null && newLevel < field_219419_a)
			levels.get(newLevel).computeIfAbsent(pos.func_201841_a(), key -> Lists.newArrayList()).addAll(list);
	}

	/** add */
	protected void func_219412_a(Optional<T> task, long pos, int level) {
		levels.get(level).computeIfAbsent(pos, key -> Lists.newArrayList()).add(task);
	}

	/** clearPostion */
	protected void func_219416_a(long pos, boolean clear) {
		for (Long2ObjectMap<List<Optional<T>>> level : levels) {
			List<Optional<T>> list = level.get(pos);
			if (list == null)
				continue;
			if (clear)
				list.clear();
			else
				list.removeIf(task -> !task.isPresent());
			if (list.isEmpty())
				level.remove(pos);
		}
		acquired.remove(pos);
	}

	/** poll: the tasks of the first chunk of the lowest level, or null when none may run */
	@Nullable
	public Stream<Either<T, Runnable>> func_219417_a() {
		if (acquired.size() >= maxTasks)
			return null;
		for (Long2ObjectLinkedOpenHashMap<List<Optional<T>>> level : levels) {
			if (level.isEmpty())
				continue;
			long pos = level.firstLongKey();
			List<Optional<T>> list = level.removeFirst();
			return list.stream().map(task -> task.<Either<T, Runnable>>map(Either::left).orElseGet(() -> Either.right(() -> acquired.add(pos))));
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
