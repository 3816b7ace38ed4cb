// Stand-in for Minecraft's Widget: a GUI element with a position, size, message and state; clicks are hit-tested on active, visible and bounds.
package net.minecraft.client.gui.widget;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.IRenderable;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;

public abstract class Widget extends AbstractGui implements IRenderable, IGuiEventListener {
	/** WIDGETS_LOCATION */
	public static final ResourceLocation field_230687_i_ = new ResourceLocation("textures/gui/widgets.png");
	/** width, height */
	protected int field_230688_j_;
	protected int field_230689_k_;
	/** x, y */
	public int field_230690_l_;
	public int field_230691_m_;
	/** isHovered */
	protected boolean field_230692_n_;
	/** active, visible */
	public boolean field_230693_o_ = true;
	public boolean field_230694_p_ = true;
	/** alpha */
	protected float field_230695_q_ = 1.0F;
	private boolean focused;
	private ITextComponent message;

	public Widget(int x, int y, int width, int height, ITextComponent message) {
		this.field_230690_l_ = x;
		this.field_230691_m_ = y;
		this.field_230688_j_ = width;
		this.field_230689_k_ = height;
		this.message = message;
	}

	/** getYImage: 0 inactive, 1 normal, 2 hovered */
	protected int func_230989_a_(boolean hovered) {
		return !field_230693_o_ ? 0 : hovered ? 2 : 1;
	}

	@Override
	public void func_230430_a_(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
		if (!field_230694_p_)
			return;
		field_230692_n_ = inside(mouseX, mouseY);
		func_230431_b_(matrix, mouseX, mouseY, partialTicks);
	}

	/** renderButton: the background is inert, the message is drawn centred */
	public void func_230431_b_(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
		Minecraft minecraft = Minecraft.func_71410_x();
		func_230441_a_(matrix, minecraft, mouseX, mouseY);
		// The colour goes out without the alpha bits Minecraft ORs in from the alpha field, so
		// alpha has no effect here.
		func_238472_a_(matrix, minecraft.field_71466_p, message, field_230690_l_ + field_230688_j_ / 2, field_230691_m_ + (field_230689_k_ - 8) / 2, getFGColor());
	}

	/** renderBg: inert */
	protected void func_230441_a_(MatrixStack matrix, Minecraft minecraft, int mouseX, int mouseY) {
	}

	/** onClick */
	public void func_230982_a_(double mouseX, double mouseY) {
	}

	/** onDrag */
	protected void func_230983_a_(double mouseX, double mouseY, double dragX, double dragY) {
	}

	@Override
	public boolean func_231044_a_(double mouseX, double mouseY, int button) {
		if (field_230693_o_ && field_230694_p_ && func_230987_a_(button) && inside(mouseX, mouseY)) {
			// No click sound is played here, unlike Minecraft's widget, which plays the button
			// sound before onClick.
			func_230982_a_(mouseX, mouseY);
			return true;
		}
		return false;
	}

	@Override
	public boolean func_231048_c_(double mouseX, double mouseY, int button) {
		// No release callback runs here; Minecraft's widget calls onRelease before returning true.
		return func_230987_a_(button);
	}

	@Override
	public boolean func_231045_a_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (!func_230987_a_(button))
			return false;
		func_230983_a_(mouseX, mouseY, dragX, dragY);
		return true;
	}

	/** isValidClickButton: the left button */
	protected boolean func_230987_a_(int button) {
		return button == 0;
	}

	@Override
	public boolean func_231047_b_(double mouseX, double mouseY) {
		return field_230693_o_ && field_230694_p_ && inside(mouseX, mouseY);
	}

	private boolean inside(double mouseX, double mouseY) {
		return mouseX >= field_230690_l_ && mouseY >= field_230691_m_ && mouseX < field_230690_l_ + field_230688_j_ && mouseY < field_230691_m_ + field_230689_k_;
	}

	/** isHovered: hovered last frame, or focused */
	public boolean func_230449_g_() {
		return field_230692_n_ || focused;
	}

	/** isFocused */
	public boolean func_230999_j_() {
		return focused;
	}

	/** setFocused */
	protected void func_230996_d_(boolean focused) {
		this.focused = focused;
	}

	/** getMessage */
	public ITextComponent func_230458_i_() {
		return message;
	}

	/** setMessage */
	public void func_238482_a_(ITextComponent message) {
		this.message = message;
	}

	/** getWidth */
	public int func_230998_h_() {
		return field_230688_j_;
	}

	/** getHeight */
	public int func_238483_d_() {
		return field_230689_k_;
	}

	/** Forge: the text colour, white when active and grey when not */
	public int getFGColor() {
		return field_230693_o_ ? 0xFFFFFF : 0xA0A0A0;
	}
}
