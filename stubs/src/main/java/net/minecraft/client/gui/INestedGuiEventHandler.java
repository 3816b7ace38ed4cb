// Stand-in for Minecraft's INestedGuiEventHandler: hands input on to its children (clicks in order, keys and chars to the focused one).
package net.minecraft.client.gui;

import java.util.List;

public interface INestedGuiEventHandler extends IGuiEventListener {
	/** children */
	List<? extends IGuiEventListener> func_231039_at__();

	/** isDragging */
	boolean func_231041_ay__();

	/** setDragging */
	void func_231037_b__(boolean dragging);

	/** getListener: the focused child */
	IGuiEventListener func_241217_q_();

	/** setListener */
	void func_231035_a_(IGuiEventListener listener);

	/** getEventListenerForPos: the first child under the point, or null */
	default IGuiEventListener func_212930_a_(double mouseX, double mouseY) {
		for (IGuiEventListener child : func_231039_at__())
			if (child.func_231047_b_(mouseX, mouseY))
				return child;
		// No child under the point gives null in this stub, where Minecraft's
		// getEventListenerForPos returns an empty Optional instead.
		return null;
	}

	@Override
	default boolean func_231044_a_(double mouseX, double mouseY, int button) {
		for (IGuiEventListener child : func_231039_at__()) {
			if (child.func_231044_a_(mouseX, mouseY, button)) {
				func_231035_a_(child);
				if (button == 0)
					func_231037_b__(true);
				return true;
			}
		}
		return false;
	}

	@Override
	default boolean func_231048_c_(double mouseX, double mouseY, int button) {
		func_231037_b__(false);
		IGuiEventListener child = func_212930_a_(mouseX, mouseY);
		return child != null && child.func_231048_c_(mouseX, mouseY, button);
	}

	@Override
	default boolean func_231045_a_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		IGuiEventListener focused = func_241217_q_();
		return focused != null && func_231041_ay__() && button == 0 && focused.func_231045_a_(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	default boolean func_231043_a_(double mouseX, double mouseY, double delta) {
		IGuiEventListener child = func_212930_a_(mouseX, mouseY);
		return child != null && child.func_231043_a_(mouseX, mouseY, delta);
	}

	@Override
	default boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
		IGuiEventListener focused = func_241217_q_();
		return focused != null && focused.func_231046_a_(keyCode, scanCode, modifiers);
	}

	@Override
	default boolean func_231042_a_(char character, int modifiers) {
		IGuiEventListener focused = func_241217_q_();
		return focused != null && focused.func_231042_a_(character, modifiers);
	}
}
