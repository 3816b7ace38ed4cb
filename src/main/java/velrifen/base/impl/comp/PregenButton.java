/*
 * A vanilla-style button that draws its label as scrolling shadow text through BasePregenScreen,
 * can offer a hover tooltip, and reports presses to an optional PregenButtonGroup. The group sets
 * and clears the group field itself. A press runs the handler first and then makes this button the
 * group's active one.
 */
package velrifen.base.impl.comp;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.fml.client.gui.GuiUtils;

import velrifen.base.api.Align;
import velrifen.base.impl.BasePregenScreen;

public class PregenButton extends Button implements BasePregenScreen.ITooltipProvider {

	protected Function<PregenButton, ITextComponent> tooltip;
	protected PregenButtonGroup group;
	
	//Hash of the initial display string, passed to the scrolling text renderer
	int hash;
	
	public PregenButton(int xPos, int yPos, int width, int height, ITextComponent displayString, IPressable handler) {
		super(xPos, yPos, width, height, displayString, handler);
		this.hash = displayString.getString().hashCode();
	}
	
	public PregenButton setTooltip(ITextComponent tooltip) {
		// A fixed text becomes a function that ignores the button, and null removes the tooltip.
		return this.setTooltip(tooltip == null ? (Function<PregenButton, ITextComponent>)null : t -> tooltip);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends PregenButton> PregenButton setTooltip(Function<T, ITextComponent> tooltip) {
		this.tooltip = (Function<PregenButton, ITextComponent>) tooltip;
		return this;
	}

	public void func_230930_b_() {
		if(this.field_230697_t_ != null)
			this.field_230697_t_.onPress(this);
		if(this.group != null)
			this.group.setActive(this);
	}
	
	@Override
	public void func_230431_b_(MatrixStack poseStack, int mouseX, int mouseY, float partialTick) {
		Minecraft mc = Minecraft.func_71410_x();
		int yImage = this.func_230989_a_(this.field_230692_n_);
        // The texture row starts at 46 and moves 20 down for each value returned by
        // func_230989_a_. The borders (top 2, bottom 3, left 2, right 2) are kept unstretched.
        GuiUtils.drawContinuousTexturedBox(poseStack, field_230687_i_, this.field_230690_l_, this.field_230691_m_, 0, 46 + yImage * 20, this.field_230688_j_, this.field_230689_k_, 200, 20, 2, 3, 2, 2, this.func_230927_p_());
        this.func_230441_a_(poseStack, mc, mouseX, mouseY);
		// The label is inset 2 on each side, so it scrolls within width - 4.
		BasePregenScreen.drawScrollingShadowString(poseStack, mc.field_71466_p, this.func_230458_i_(), this.field_230690_l_+2, this.field_230691_m_, this.field_230688_j_-4, this.field_230689_k_-2, Align.CENTER, this.getFGColor(), this.hash);
	}
	
	@Override
	public void provideTooltips(Consumer<ITextComponent> tooltips) {
		if(this.tooltip != null)
			if(this.func_230449_g_()) {
				ITextComponent result = this.tooltip.apply(this);
				if(result == null) return;
				tooltips.accept(result);
				//Clear the hover state once the tooltip was handed over
				this.field_230692_n_ = false;
			}
	}
	
}
