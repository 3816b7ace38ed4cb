// Stand-in for Minecraft's DerivedWorldInfo: the info of a non-overworld dimension, read through to the overworld's.
package net.minecraft.world.storage;

public class DerivedWorldInfo implements IServerWorldInfo {
	private final IServerWorldInfo delegate;

	public DerivedWorldInfo(IServerConfiguration configuration, IServerWorldInfo delegate) {
		this.delegate = delegate;
	}

	@Override
	public int func_76079_c() {
		return delegate.func_76079_c();
	}

	@Override
	public int func_76074_e() {
		return delegate.func_76074_e();
	}

	@Override
	public long func_82573_f() {
		return delegate.func_82573_f();
	}
}
