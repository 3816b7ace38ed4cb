/*
 * A textured toggle widget whose checked flag, label, alignment and change listener live in a
 * separate CheckboxState object shared with the caller. Building the widget registers it as the
 * state's owner, so later state changes such as setLabel reach it. A press toggles the state,
 * which then calls the listener with the widget. Rendering draws a frame and a check mark from one
 * texture, picking the cell from func_230449_g_() and the checked flag, then optionally draws the
 * label.
 */
package velrifen.base.impl.comp;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.fml.client.gui.GuiUtils;

import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;

public class PregenCheckBox extends PregenButton {
    private static final ResourceLocation TEXTURE = new ResourceLocation("chunkpregen", "textures/gui/checkbox.png");
    CheckboxState state;

    public PregenCheckBox(int x, int y, int width, int height, ITextComponent text, boolean isChecked, Button.IPressable handler) {
        // The handler becomes the state's listener, and the label is stored but hidden because
        // showLabel is false.
        this(x, y, width, height, new CheckboxState(false, isChecked, text, handler::onPress));
    }

    public PregenCheckBox(int x, int y, int width, int height, CheckboxState state) {
        // The superclass gets no press handler, so presses reach the listener only through
        // state.toggle(), which needs the owner set on the next line.
        super(x, y, width, height, state.getLabel(), null);
        this.state = state;
        this.state.setOwner(this);
    }

    @Override
    public void func_230930_b_() {
        // Flips the flag first and then calls the listener, so the listener already sees the new
        // value.
        state.toggle();
    }

    public boolean isChecked() {
        return state.isChecked;
    }

    public void setChecked(boolean isChecked) {
        // Changes the flag without calling the listener.
        this.state.setChecked(isChecked);
    }

    @Override
    public void func_230431_b_(MatrixStack poseStack, int mouseX, int mouseY, float partialTick) {
        // The u offset is 20 when func_230449_g_() is true and the v offset is 20 when checked, so
        // four 20 by 20 cells cover the four combinations; the frame is stretched to the widget's
        // size.
        GuiUtils.drawContinuousTexturedBox(poseStack, TEXTURE, this.field_230690_l_, this.field_230691_m_, this.func_230449_g_() ? 20 : 0, this.state.isChecked ? 20 : 0, this.field_230688_j_, this.field_230689_k_, 20, 20, 2, 3, 2, 2, this.func_230927_p_());
        Minecraft.func_71410_x().func_110434_K().func_110577_a(TEXTURE);
        RenderSystem.enableDepthTest();
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, this.field_230695_q_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        BasePregenScreen.drawTextureRegion(poseStack, this.field_230690_l_ + 1, this.field_230691_m_ + 1, this.func_230449_g_() ? 21f : 1f, this.state.isChecked ? 21f : 1f, this.field_230688_j_ - 2, this.field_230689_k_ - 2, 18f, 18f, 256f, 256f);
        if (state.showLabel) {
            FontRenderer font = Minecraft.func_71410_x().field_71466_p;
            // The label is placed by the state's alignments within the widget's size plus two
            // pixels, using the text width and font height; positions are truncated to int.
            float xPos = state.horizontal.align(field_230690_l_, field_230688_j_ + 2, font.func_238414_a_(this.func_230458_i_()));
            float yPos = state.vertical.align(field_230691_m_, field_230689_k_ + 2, font.field_78288_b);
            // field_230695_q_ is scaled to 0..255 and shifted into the top byte, so the label
            // fades with the same value used as the blend alpha above.
            func_238475_b_(poseStack, font, this.func_230458_i_(), (int) xPos, (int) yPos, 14737632 | MathHelper.func_76123_f(this.field_230695_q_ * 255f) << 24);
        }
    }

    /**
     * Holds everything the widget shows or reports, edited through chained methods; by default the
     * label is hidden, end-aligned horizontally and centered vertically.
     */
    public static class CheckboxState {
        boolean showLabel;
        boolean isChecked;
        ITextComponent label = TextUtil.empty();
        PregenCheckBox owner;
        Consumer<PregenCheckBox> listener;
        Align vertical = Align.CENTER;
        Align horizontal = Align.END;

        public CheckboxState() {
        }

        public CheckboxState(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public CheckboxState(boolean showLabel, boolean isChecked) {
            this.showLabel = showLabel;
            this.isChecked = isChecked;
        }

        public CheckboxState(boolean showLabel, boolean isChecked, ITextComponent label) {
            this.showLabel = showLabel;
            this.isChecked = isChecked;
            this.label = label;
        }

        public CheckboxState(boolean showLabel, boolean isChecked, ITextComponent label, Consumer<PregenCheckBox> listener) {
            this.showLabel = showLabel;
            this.isChecked = isChecked;
            this.label = label;
            this.listener = listener;
        }

        public CheckboxState withLabel(boolean value) {
            showLabel = value;
            return this;
        }

        public CheckboxState setChecked(boolean checked) {
            isChecked = checked;
            return this;
        }

        public CheckboxState withListener(Consumer<PregenCheckBox> listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Replaces any earlier listener, since only one is kept; it passes the owner's flag as it
         * is after the toggle.
         */
        public CheckboxState withStateListener(Consumer<Boolean> listener) {
            this.listener = (box) -> listener.accept(box.isChecked());
            return this;
        }

        public CheckboxState vAlign(Align align){
            vertical = align;
            return this;
        }

        public CheckboxState hAlign(Align align){
            horizontal = align;
            return this;
        }

        /**
         * Also pushes the text to a registered owner, so the shown message changes without
         * rebuilding the widget.
         */
        public CheckboxState setLabel(ITextComponent label) {
            this.label = label;
            if (this.owner != null) {
                this.owner.func_238482_a_(label);
            }
            return this;
        }

        void setOwner(PregenCheckBox owner) {
            this.owner = owner;
        }

        public PregenCheckBox getOwner() {
            return owner;
        }

        public ITextComponent getLabel() {
            return label;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public boolean showLabel() {
            return showLabel;
        }

        /**
         * Nothing is notified when no owner is registered, even if a listener is set.
         */
        public void toggle() {
            isChecked = !isChecked;
            if (this.listener != null && this.owner != null) {
                this.listener.accept(owner);
            }
        }
    }
}
