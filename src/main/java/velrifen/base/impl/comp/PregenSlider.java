package velrifen.base.impl.comp;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.function.Consumer;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.fml.client.gui.GuiUtils;

import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;

/**
 * Whole-number slider. Clicking or dragging picks the value under the mouse; the value, range,
 * label and listener live in a SliderState.
 */
public class PregenSlider extends PregenButton {
	
	/**
	 * Width of the handle, which travels over the slider width minus its own.
	 */
	private static final int HANDLE_WIDTH = 8;
	SliderState state;
	
	public PregenSlider(int xPos, int yPos, int width, int height, SliderState state) {
		super(xPos, yPos, width, height, state.getText(), null);
		this.state = state;
		// The state refreshes the label of its owner; a state handed to a newer slider follows
		// that one.
		this.state.setOwner(this);
	}
	
	public int get() {
		return this.state.get();
	}
	
	@Override
	public void func_230982_a_(double mouseX, double mouseY) {
		this.setFromMouse(mouseX);
	}
	
	@Override
	protected void func_230983_a_(double mouseX, double mouseY, double dragX, double dragY) {
		this.setFromMouse(mouseX);
	}
	
	private void setFromMouse(double mouseX) {
		// Clicks and drags do nothing unless field_230693_o_ is set.
		if(!this.field_230693_o_) return;
		// The handle centre follows the mouse: at width 132 the usable track is 124 pixels, so
		// each of 1000 steps is about 0.12 pixels.
		double progress = (mouseX - (this.field_230690_l_ + HANDLE_WIDTH / 2)) / (this.field_230688_j_ - HANDLE_WIDTH);
		progress = Math.max(0D, Math.min(1D, progress));
		// Rounds to the nearest whole value; change notifies only when the value actually moves.
		this.state.change(this.state.min + (int)Math.round(progress * (this.state.max - this.state.min)));
	}
	
	@Override
	public void func_230431_b_(MatrixStack poseStack, int mouseX, int mouseY, float partialTick) {
		Minecraft mc = Minecraft.func_71410_x();
		// The track uses the inactive button row, the handle the normal or hovered one.
		GuiUtils.drawContinuousTexturedBox(poseStack, field_230687_i_, this.field_230690_l_, this.field_230691_m_, 0, 46, this.field_230688_j_, this.field_230689_k_, 200, 20, 2, 3, 2, 2, this.func_230927_p_());
		// The handle's left edge runs from the slider's left to its width less HANDLE_WIDTH.
		int handleX = this.field_230690_l_ + (int)(this.state.getProgress() * (this.field_230688_j_ - HANDLE_WIDTH));
		GuiUtils.drawContinuousTexturedBox(poseStack, field_230687_i_, handleX, this.field_230691_m_, 0, 46 + this.func_230989_a_(this.field_230692_n_) * 20, HANDLE_WIDTH, this.field_230689_k_, 200, 20, 2, 3, 2, 2, this.func_230927_p_());
		BasePregenScreen.drawScrollingShadowString(poseStack, mc.field_71466_p, this.func_230458_i_(), this.field_230690_l_ + 2, this.field_230691_m_, this.field_230688_j_ - 4, this.field_230689_k_ - 2, Align.CENTER, this.getFGColor(), this.hash);
	}
	
	public static class SliderState {
		int value;
		int min;
		int max;
		IntFunction<ITextComponent> label;
		Consumer<PregenSlider> listener;
		PregenSlider owner;
		
		public SliderState(int value, int min, int max, IntFunction<ITextComponent> label) {
			this.min = min;
			this.max = max;
			this.label = label;
			// Clamped only after min and max are set, as clamp reads them.
			this.value = this.clamp(value);
		}
		
		/**
		 * The label reads prefix, value, suffix, for example "Radius 100 Chunks".
		 */
		public SliderState(int value, int min, int max, ITextComponent prefix, ITextComponent suffix) {
			// The label is built from the value each time getText is called.
			this(value, min, max, number -> TextUtil.empty().func_230529_a_(prefix).func_240702_b_(" " + number + " ").func_230529_a_(suffix));
		}
		
		/**
		 * The listener hears changes made with the mouse and by increaseOnce/decreaseOnce, not
		 * those made through set.
		 */
		public SliderState setListener(Consumer<PregenSlider> listener) {
			this.listener = listener;
			return this;
		}
		
		public int get() {
			return this.value;
		}
		
		/**
		 * Clamped to the range.
		 */
		public void set(int value) {
			this.value = this.clamp(value);
			// Keeps the shown label in step with the value.
			if(this.owner != null) this.owner.func_238482_a_(this.getText());
		}
		
		public void increaseOnce() {
			this.change(this.value + 1);
		}
		
		public void decreaseOnce() {
			this.change(this.value - 1);
		}
		
		void change(int value) {
			// Compared after clamping, so pushing past a limit notifies nobody.
			if(this.clamp(value) == this.value) return;
			this.set(value);
			// Without an attached slider the listener is not called.
			if(this.listener != null && this.owner != null) this.listener.accept(this.owner);
		}
		
		public ITextComponent getText() {
			return this.label.apply(this.value);
		}
		
		float getProgress() {
			// An empty range reads 0 instead of dividing by zero.
			return this.max <= this.min ? 0F : (this.value - this.min) / (float)(this.max - this.min);
		}
		
		private int clamp(int value) {
			return Math.max(this.min, Math.min(this.max, value));
		}
		
		void setOwner(PregenSlider owner) {
			this.owner = owner;
		}
		
		public PregenSlider getOwner() {
			return this.owner;
		}
	}
}
