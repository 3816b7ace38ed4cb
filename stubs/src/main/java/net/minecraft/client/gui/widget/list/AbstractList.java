// Stand-in for Minecraft's AbstractList: a scrolling column of entries between top and bottom, with selection; drawing only reaches the entries.
package net.minecraft.client.gui.widget.list;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FocusableGui;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.IRenderable;

/**
 * Maps a point to the row under it through the scroll amount and header, clamps scrolling to the
 * content height, and sends clicks to the hit entry and scrollbar drags to the scroll amount.
 */
public abstract class AbstractList<E extends AbstractList.AbstractListEntry<E>> extends FocusableGui implements IRenderable {
	/** itemHeight */
	protected final int field_230669_c_;
	/** width, y0 (top), y1 (bottom), x1 (right), x0 (left) */
	protected int field_230670_d_;
	protected int field_230672_i_;
	protected int field_230673_j_;
	protected int field_230674_k_;
	protected int field_230675_l_;
	/** headerHeight */
	protected int field_230677_n_;
	private final List<E> children = new ArrayList<>();
	private double scrollAmount;
	private boolean scrolling;
	private E selected;

	public AbstractList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
		// The minecraft and height arguments are dropped here, while Minecraft's list keeps both.
		this.field_230670_d_ = width;
		this.field_230672_i_ = top;
		this.field_230673_j_ = bottom;
		this.field_230669_c_ = itemHeight;
		this.field_230675_l_ = 0;
		this.field_230674_k_ = width;
	}

	/** setRenderSelection: the highlight is drawing, which is inert here */
	public void func_230943_a_(boolean value) {
	}

	/** getRowWidth */
	public int func_230949_c_() {
		return 220;
	}

	/** getSelected */
	public E func_230958_g_() {
		return selected;
	}

	/** setSelected */
	public void func_241215_a_(E entry) {
		this.selected = entry;
	}

	@Override
	public List<E> func_231039_at__() {
		return children;
	}

	/** addEntry: returns its index */
	protected int func_230513_b_(E entry) {
		entry.field_230666_a_ = this;
		children.add(entry);
		return children.size() - 1;
	}

	/** getItemCount */
	protected int func_230965_k_() {
		return children.size();
	}

	/** getEntryAtPosition: the entry in the row under the point, or null */
	protected E func_230933_a_(double mouseX, double mouseY) {
		int half = func_230949_c_() / 2;
		int center = field_230675_l_ + field_230670_d_ / 2;
		if (mouseX >= func_230952_d_() || mouseX < center - half || mouseX > center + half)
			return null;
		int y = (int) Math.floor(mouseY - field_230672_i_) - field_230677_n_ + (int) func_230966_l_() - 4;
		return y >= 0 && y / field_230669_c_ < func_230965_k_() ? children.get(y / field_230669_c_) : null;
	}

	/** getMaxPosition */
	protected int func_230945_b_() {
		return func_230965_k_() * field_230669_c_ + field_230677_n_;
	}

	/** getScrollAmount */
	public double func_230966_l_() {
		return scrollAmount;
	}

	/** setScrollAmount: kept between 0 and the max scroll */
	public void func_230932_a_(double value) {
		scrollAmount = Math.max(0, Math.min(value, func_230955_e_()));
	}

	/** getMaxScroll */
	public int func_230955_e_() {
		return Math.max(0, func_230945_b_() - (field_230673_j_ - field_230672_i_ - 4));
	}

	/** getScrollbarPosition */
	protected int func_230952_d_() {
		return field_230670_d_ / 2 + 124;
	}

	/** getRowLeft */
	public int func_230968_n_() {
		return field_230675_l_ + field_230670_d_ / 2 - func_230949_c_() / 2 + 2;
	}

	@Override
	public void func_230430_a_(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
		func_238478_a_(matrix, func_230968_n_(), field_230672_i_ + 4 - (int) func_230966_l_(), mouseX, mouseY, partialTicks);
	}

	/** renderList: renders each entry whose row shows between top and bottom */
	protected void func_238478_a_(MatrixStack matrix, int left, int top, int mouseX, int mouseY, float partialTicks) {
		E hovered = func_231047_b_(mouseX, mouseY) ? func_230933_a_(mouseX, mouseY) : null;
		for (int i = 0; i < func_230965_k_(); i++) {
			int rowTop = top + i * field_230669_c_ + field_230677_n_;
			if (rowTop + field_230669_c_ >= field_230672_i_ && rowTop <= field_230673_j_) {
				E entry = children.get(i);
				entry.func_230432_a_(matrix, i, rowTop, left, func_230949_c_(), field_230669_c_ - 4, mouseX, mouseY, entry == hovered, partialTicks);
			}
		}
	}

	@Override
	public boolean func_231047_b_(double mouseX, double mouseY) {
		return mouseY >= field_230672_i_ && mouseY <= field_230673_j_ && mouseX >= field_230675_l_ && mouseX <= field_230674_k_;
	}

	@Override
	public boolean func_231044_a_(double mouseX, double mouseY, int button) {
		scrolling = button == 0 && mouseX >= func_230952_d_() && mouseX < func_230952_d_() + 6;
		if (!func_231047_b_(mouseX, mouseY))
			return false;
		E entry = func_230933_a_(mouseX, mouseY);
		if (entry != null) {
			if (entry.func_231044_a_(mouseX, mouseY, button)) {
				func_231035_a_(entry);
				func_231037_b__(true);
				return true;
			}
		} else if (button == 0) {
			// A left click on no row returns true without the header-click callback that
			// Minecraft's list makes here.
			return true;
		}
		return scrolling;
	}

	@Override
	public boolean func_231048_c_(double mouseX, double mouseY, int button) {
		scrolling = false;
		func_231037_b__(false);
		IGuiEventListener focused = func_241217_q_();
		if (focused != null)
			focused.func_231048_c_(mouseX, mouseY, button);
		return false;
	}

	@Override
	public boolean func_231045_a_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (super.func_231045_a_(mouseX, mouseY, button, dragX, dragY))
			return true;
		if (button != 0 || !scrolling)
			return false;
		int view = field_230673_j_ - field_230672_i_;
		int bar = Math.max(32, Math.min(view - 8, view * view / Math.max(1, func_230945_b_())));
		// Unlike Minecraft, which sets the scroll to 0 above the top and to the max below the
		// bottom, a drag here always moves by the scaled delta.
		func_230932_a_(func_230966_l_() + dragY * Math.max(1, func_230955_e_()) / Math.max(1, view - bar));
		return true;
	}

	@Override
	public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
		func_230932_a_(func_230966_l_() - delta * field_230669_c_ / 2.0D);
		return true;
	}

	public abstract static class AbstractListEntry<E extends AbstractListEntry<E>> implements IGuiEventListener {
		/** list */
		protected AbstractList<E> field_230666_a_;

		/** render */
		public abstract void func_230432_a_(MatrixStack matrix, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTicks);

		@Override
		public boolean func_231047_b_(double mouseX, double mouseY) {
			return field_230666_a_.func_230933_a_(mouseX, mouseY) == this;
		}
	}
}
