// Stand-in for Minecraft's FocusableGui: a nested input handler that remembers its focused child and drag state.
package net.minecraft.client.gui;

public abstract class FocusableGui extends AbstractGui implements INestedGuiEventHandler {
	private IGuiEventListener focused;
	private boolean dragging;

	@Override
	public boolean func_231041_ay__() {
		return dragging;
	}

	@Override
	public void func_231037_b__(boolean dragging) {
		this.dragging = dragging;
	}

	@Override
	public IGuiEventListener func_241217_q_() {
		return focused;
	}

	@Override
	public void func_231035_a_(IGuiEventListener listener) {
		this.focused = listener;
	}
}
