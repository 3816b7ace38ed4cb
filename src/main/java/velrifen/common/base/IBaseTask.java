/*
 * Describes a persistent task that owns a world area in one dimension and can be saved to NBT.
 * createTask builds the running form of type T asynchronously on the given executor, reporting
 * preparation progress to the listener, and that result can be interrupted. Active time is
 * accumulated separately through addActiveTime and getActiveTime.
 */
package velrifen.common.base;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

import velrifen.common.manager.IProcess;
import velrifen.common.utils.misc.Area;

public interface IBaseTask<T extends IInteruptable> {

	boolean isValid();

	byte	getId();

	ITextComponent getShapeName();

	String	getName();

	UUID	getTaskId();

	Area	getArea();

	RegistryKey<World> dimension();

	CompoundNBT write();

	IFormattableTextComponent getTaskDescription();

	long	getTaskSize();

	CompletableFuture<T> createTask(ServerWorld world, Executor executor, IProcess.PrepareProgress listener);

	void	addActiveTime(long time);

	long	getActiveTime();

}
