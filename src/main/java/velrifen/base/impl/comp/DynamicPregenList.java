package velrifen.base.impl.comp;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FocusableGui;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.INestedGuiEventHandler;
import net.minecraft.client.gui.IRenderable;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.math.MathHelper;

import velrifen.base.impl.BasePregenScreen;

/**
 * Scrolling list of entries between field_230672_i_ (top) and field_230673_j_ (bottom), with the
 * rows centred in the list width. Rows are getRowHeight high, 4 pixels of which are the gap to
 * the next row; subclasses may give rows different heights.
 */
public abstract class DynamicPregenList<E extends DynamicPregenList.DynamicEntry<E>> extends FocusableGui implements IRenderable {
	
	protected final Minecraft minecraft;
	protected int itemHeight;
	/** width, height, top, bottom, left and right of the list area */
	protected int field_230670_d_;
	protected int field_230671_e_;
	protected int field_230672_i_;
	protected int field_230673_j_;
	protected int field_230675_l_;
	protected int right;
	/** space above the first row */
	protected int field_230677_n_;
	/** true while the scrollbar is dragged */
	protected boolean field_230681_r_;
	protected E hovered;
	boolean renderSelection = true;
	double scrollAmount;
	List<E> children = new ObjectArrayList<>();
	
	public DynamicPregenList(Minecraft mc, int width, int height, int top, int bottom, int itemHeight) {
		this.minecraft = mc;
		this.field_230670_d_ = width;
		this.field_230671_e_ = height;
		this.field_230672_i_ = top;
		this.field_230673_j_ = bottom;
		this.itemHeight = itemHeight;
		this.field_230675_l_ = 0;
		this.right = width;
	}
	
	/**
	 * Whether rows that func_230957_f_ picks get a frame.
	 */
	public void func_230943_a_(boolean value) {
		this.renderSelection = value;
	}
	
	@Override
	public List<E> func_231039_at__() {
		return this.children;
	}
	
	protected void func_230942_a_(Collection<E> entries) {
		this.children.clear();
		for(E entry : entries) {
			// Each entry is bound to this list so that its hit test can ask the list.
			entry.list = this;
			this.children.add(entry);
		}
	}
	
	protected int func_230965_k_() {
		return this.children.size();
	}
	
	/**
	 * Rows that get a frame when frames are on; none by default.
	 */
	protected boolean func_230957_f_(int index) {
		return false;
	}
	
	protected int getRowHeight(int index) {
		return this.itemHeight;
	}
	
	public int func_230949_c_() {
		return 220;
	}
	
	protected int func_230968_n_() {
		// Left edge of the rows, 2 pixels in from the centred row width: width 400 at left 0 gives
		// 200 - 110 + 2 = 92.
		return this.field_230675_l_ + this.field_230670_d_ / 2 - this.func_230949_c_() / 2 + 2;
	}
	
	protected int func_230952_d_() {
		// With width 400 the scrollbar sits at x 324, past the right end of a 220 wide row.
		return this.field_230670_d_ / 2 + 124;
	}
	
	/**
	 * Height of all rows plus the header.
	 */
	protected int func_230945_b_() {
		int total = this.field_230677_n_;
		for(int i = 0, size = this.func_230965_k_(); i < size; i++) total += this.getRowHeight(i);
		return total;
	}
	
	public int func_230955_e_() {
		// The rows start 4 pixels below the top, so only height minus 4 is shown: 300 pixels of
		// rows in a 200 high list give 104. Never negative when all rows fit.
		return Math.max(0, this.func_230945_b_() - (this.field_230673_j_ - this.field_230672_i_ - 4));
	}
	
	public double func_230966_l_() {
		return this.scrollAmount;
	}
	
	public void func_230932_a_(double value) {
		// Every scroll change goes through this clamp to 0..func_230955_e_; call it again after
		// rows change, as the limit moves with them.
		this.scrollAmount = MathHelper.func_151237_a(value, 0.0D, this.func_230955_e_());
	}
	
	public boolean isScrolling() {
		return this.field_230681_r_;
	}
	
	/**
	 * Scrolls so the entry's row sits in the middle of the list.
	 */
	protected void func_230951_c_(E element) {
		int index = this.children.indexOf(element);
		// An entry not in this list leaves the scroll unchanged.
		if(index < 0) return;
		int top = this.field_230677_n_;
		for(int i = 0; i < index; i++) top += this.getRowHeight(i);
		// The target is clamped, so rows near either end stop short of the middle.
		this.func_230932_a_(top + this.getRowHeight(index) / 2 - (this.field_230673_j_ - this.field_230672_i_) / 2);
	}
	
	/**
	 * The entry whose row is under the point, or null beside the rows or past the last one.
	 */
	protected E getEntryAtPos(double mouseX, double mouseY) {
		int halfWidth = this.func_230949_c_() / 2;
		int center = this.field_230675_l_ + this.field_230670_d_ / 2;
		// Points at or right of the scrollbar's left edge never hit a row, even inside the row
		// width.
		if(mouseX >= this.func_230952_d_() || mouseX < center - halfWidth || mouseX > center + halfWidth) return null;
		// Turns the point into a distance from the first row's top: minus the list top and header,
		// plus the scroll, minus the 4 pixel margin the render adds.
		int y = MathHelper.func_76128_c(mouseY - this.field_230672_i_) - this.field_230677_n_ + (int)this.func_230966_l_() - 4;
		if(y < 0) return null;
		for(int i = 0, size = this.func_230965_k_(); i < size; i++) {
			// The 4 pixel gap below a row counts as part of that row, so a click in the gap hits
			// the row above.
			y -= this.getRowHeight(i);
			if(y < 0) return this.children.get(i);
		}
		return null;
	}
	
	@Override
	public boolean func_231047_b_(double mouseX, double mouseY) {
		return mouseY >= this.field_230672_i_ && mouseY <= this.field_230673_j_ && mouseX >= this.field_230675_l_ && mouseX <= this.right;
	}
	
	@Override
	public void func_230430_a_(MatrixStack stack, int mouseX, int mouseY, float partialTicks) {
		// Rows are clipped to the list area; every push needs this matching pop.
		BasePregenScreen.pushScissors(this.field_230675_l_, this.field_230672_i_, this.field_230670_d_, this.field_230673_j_ - this.field_230672_i_);
		this.func_238478_a_(stack, this.func_230968_n_(), this.field_230672_i_ + 4 - (int)this.func_230966_l_(), mouseX, mouseY, partialTicks);
		BasePregenScreen.popScissors();
		int maxScroll = this.func_230955_e_();
		// No scrollbar when everything fits, which also keeps maxScroll out of the division below.
		if(maxScroll <= 0) return;
		int barX = this.func_230952_d_();
		int height = this.field_230673_j_ - this.field_230672_i_;
		int barHeight = this.getBarHeight(height);
		// Maps 0..maxScroll onto the track from the top to the bottom less the handle height; the
		// scroll is truncated first.
		int barY = (int)this.func_230966_l_() * (height - barHeight) / maxScroll + this.field_230672_i_;
		Tessellator tessellator = Tessellator.func_178181_a();
		BufferBuilder builder = tessellator.func_178180_c();
		// Mode 7 is GL_QUADS.
		builder.func_181668_a(7, DefaultVertexFormats.field_181706_f);
		BasePregenScreen.drawQuadArea(stack, barX, this.field_230672_i_, barX + 6, this.field_230673_j_, builder, 0xFF000000);
		BasePregenScreen.drawQuadArea(stack, barX, barY, barX + 6, barY + barHeight, builder, 0xFF808080);
		// One pixel narrower and shorter than the grey quad, leaving a darker edge on the right
		// and bottom.
		BasePregenScreen.drawQuadArea(stack, barX, barY, barX + 5, barY + barHeight - 1, builder, 0xFFC0C0C0);
		tessellator.func_78381_a();
	}
	
	/**
	 * The scrollbar handle shows the visible share of the rows, 32 pixels at least.
	 */
	private int getBarHeight(int height) {
		// A 200 high list over 400 pixels of rows gives 200 * 200 / 400 = 100; the result is
		// clamped to 32..height-8.
		return MathHelper.func_76125_a((int)((float)(height * height) / (float)this.func_230945_b_()), 32, height - 8);
	}
	
	/**
	 * Draws the rows that overlap the list area; top is the first row's top edge.
	 */
	protected void func_238478_a_(MatrixStack stack, int left, int top, int mouseX, int mouseY, float partialTicks) {
		// Nothing counts as hovered while the mouse is outside the list area, so clipped rows are
		// never hovered.
		this.hovered = this.func_231047_b_(mouseX, mouseY) ? this.getEntryAtPos(mouseX, mouseY) : null;
		int rowTop = top + this.field_230677_n_;
		for(int i = 0, size = this.func_230965_k_(); i < size; i++) {
			int height = this.getRowHeight(i);
			// Rows partly inside are drawn and clipped; once a row starts below the bottom, all
			// later rows do too, so the loop stops.
			if(rowTop + height >= this.field_230672_i_ && rowTop <= this.field_230673_j_) {
				// The 4 pixel gap is left out of the drawn height.
				this.renderItem(stack, mouseX, mouseY, partialTicks, i, left, rowTop, this.func_230949_c_(), height - 4);
			}
			else if(rowTop > this.field_230673_j_) break;
			rowTop += height;
		}
	}
	
	protected void renderItem(MatrixStack stack, int mouseX, int mouseY, float partialTicks, int index, int x, int y, int width, int height) {
		E entry = this.children.get(index);
		if(this.renderSelection && this.func_230957_f_(index)) {
			BasePregenScreen.drawFrame(stack, x - 2, y - 2, x + width - 3, y + height + 1, 0xFF808080);
		}
		entry.func_230432_a_(stack, index, y, x, width, height, mouseX, mouseY, entry == this.hovered, partialTicks);
	}
	
	@Override
	public boolean func_231044_a_(double mouseX, double mouseY, int button) {
		int barX = this.func_230952_d_();
		// Only a left press on the 6 pixel bar inside the list starts a bar drag; every other
		// press clears it.
		this.field_230681_r_ = button == 0 && mouseX >= barX && mouseX < barX + 6 && this.func_231047_b_(mouseX, mouseY);
		if(!this.func_231047_b_(mouseX, mouseY)) return false;
		E entry = this.getEntryAtPos(mouseX, mouseY);
		// An entry that takes the click becomes focused and starts dragging, so the release and
		// later drags reach it.
		if(entry != null && entry.func_231044_a_(mouseX, mouseY, button)) {
			this.func_231035_a_(entry);
			this.func_231037_b__(true);
			return true;
		}
		// A press on the bar with no entry under it is still used up.
		return this.field_230681_r_;
	}
	
	@Override
	public boolean func_231048_c_(double mouseX, double mouseY, int button) {
		// Release ends both the bar drag and the entry drag, then goes only to the focused entry.
		this.field_230681_r_ = false;
		this.func_231037_b__(false);
		IGuiEventListener focused = this.func_241217_q_();
		return focused != null && focused.func_231048_c_(mouseX, mouseY, button);
	}
	
	@Override
	public boolean func_231045_a_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		// A drag the focused entry takes comes first; the bar moves only otherwise.
		if(super.func_231045_a_(mouseX, mouseY, button, dragX, dragY)) return true;
		if(button != 0 || !this.field_230681_r_) return false;
		int maxScroll = this.func_230955_e_();
		// Dragging above or below the list jumps to the ends.
		if(mouseY < this.field_230672_i_) this.func_230932_a_(0.0D);
		else if(mouseY > this.field_230673_j_) this.func_230932_a_(maxScroll);
		else {
			// One pixel of handle movement scrolls by the hidden height over the free track.
			int height = this.field_230673_j_ - this.field_230672_i_;
			// maxScroll 300 over a 200 track with a 100 handle gives 3 per pixel; never below 1,
			// so a short overflow still scrolls one per pixel.
			double step = Math.max(1.0D, Math.max(1, maxScroll) / (double)(height - this.getBarHeight(height)));
			this.func_230932_a_(this.func_230966_l_() + dragY * step);
		}
		return true;
	}
	
	@Override
	public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
		if(!this.func_231047_b_(mouseX, mouseY)) return false;
		// Each wheel notch scrolls half a row; a positive delta scrolls up.
		this.func_230932_a_(this.func_230966_l_() - delta * this.itemHeight / 2.0D);
		return true;
	}
	
	/**
	 * A list row that passes input on to its child widgets.
	 */
	public static abstract class DynamicEntry<E extends DynamicEntry<E>> implements INestedGuiEventHandler {
		
		DynamicPregenList<E> list;
		IGuiEventListener focused;
		boolean dragging;
		
		public abstract void func_230432_a_(MatrixStack stack, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTicks);
		
		@Override
		public boolean func_231047_b_(double mouseX, double mouseY) {
			// Uses the list's hit test, so an entry not yet in a list is never under the mouse.
			return this.list != null && this.list.getEntryAtPos(mouseX, mouseY) == this;
		}
		
		/**
		 * Whether the point lies in the visible part of the list, so entries clipped by scrolling
		 * are not treated as under the mouse.
		 */
		public boolean isVisible(int mouseX, int mouseY) {
			return this.list != null && this.list.func_231047_b_(mouseX, mouseY);
		}
		
		@Override
		public boolean func_231041_ay__() {
			return this.dragging;
		}
		
		@Override
		public void func_231037_b__(boolean dragging) {
			this.dragging = dragging;
		}
		
		@Override
		public IGuiEventListener func_241217_q_() {
			return this.focused;
		}
		
		@Override
		public void func_231035_a_(IGuiEventListener listener) {
			this.focused = listener;
		}
	}
}
