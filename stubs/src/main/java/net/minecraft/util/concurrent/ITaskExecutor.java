// Stand-in for Minecraft's ITaskExecutor: something that takes tasks of one type.
package net.minecraft.util.concurrent;

public interface ITaskExecutor<Msg> extends AutoCloseable {
	/** enqueue */
	void func_212871_a_(Msg task);

	@Override
	default void close() {
	}
}
