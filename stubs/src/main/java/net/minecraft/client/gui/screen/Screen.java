// Stand-in for Minecraft's Screen: a full-window GUI that keeps its buttons and children and hands input to them.
package net.minecraft.client.gui.screen;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FocusableGui;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.IRenderable;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.util.InputMappings;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen extends FocusableGui implements IRenderable {
	/** title */
	protected final ITextComponent field_230704_d_;
	/** children: everything that takes input */
	protected final List<IGuiEventListener> field_230705_e_ = new ArrayList<>();
	/** minecraft */
	protected Minecraft field_230706_i_;
	/** width, height */
	public int field_230708_k_;
	public int field_230709_l_;
	/** buttons: the widgets drawn by render */
	protected final List<Widget> field_230710_m_ = new ArrayList<>();
	/** font */
	protected FontRenderer field_230712_o_;

	protected Screen(ITextComponent title) {
		this.field_230704_d_ = title;
	}

	/** Forge: getMinecraft */
	public Minecraft getMinecraft() {
		return field_230706_i_;
	}

	@Override
	public void func_230430_a_(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
		for (Widget button : field_230710_m_)
			button.func_230430_a_(matrix, mouseX, mouseY, partialTicks);
	}

	@Override
	public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256 && func_231178_ax__()) {
			func_231175_as__();
			return true;
		}
		// Unlike Minecraft, Tab does not move focus between children here.
		return super.func_231046_a_(keyCode, scanCode, modifiers);
	}

	/** shouldCloseOnEsc */
	public boolean func_231178_ax__() {
		return true;
	}

	/** onClose: back to no screen */
	public void func_231175_as__() {
		field_230706_i_.func_147108_a(null);
	}

	/** addButton: drawn and given input */
	protected <T extends Widget> T func_230480_a_(T button) {
		field_230710_m_.add(button);
		return func_230481_d_(button);
	}

	/** addListener: given input */
	protected <T extends IGuiEventListener> T func_230481_d_(T listener) {
		field_230705_e_.add(listener);
		return listener;
	}

	/** renderTooltip: the lines are drawn through the font */
	public void func_238654_b_(MatrixStack matrix, List<? extends IReorderingProcessor> lines, int mouseX, int mouseY) {
		int y = mouseY - 12;
		for (IReorderingProcessor line : lines) {
			field_230712_o_.func_238422_b_(matrix, line, mouseX + 12, y, 0xFFFFFF);
			// Every line is 10 px down; Minecraft adds 2 px after the first and keeps the tooltip
			// on screen.
			y += 10;
		}
	}

	/** init(Minecraft, width, height): sets the fields, clears the widgets, runs init() and posts InitGuiEvent.Post */
	public void func_231158_b_(Minecraft minecraft, int width, int height) {
		this.field_230706_i_ = minecraft;
		this.field_230712_o_ = minecraft.field_71466_p;
		this.field_230708_k_ = width;
		this.field_230709_l_ = height;
		// No InitGuiEvent.Pre is posted first, so unlike Forge nothing can cancel this rebuild.
		field_230710_m_.clear();
		field_230705_e_.clear();
		func_231035_a_(null);
		func_231160_c_();
		MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.InitGuiEvent.Post(this, this::func_230480_a_));
	}

	/** init */
	protected void func_231160_c_() {
	}

	@Override
	public List<? extends IGuiEventListener> func_231039_at__() {
		return field_230705_e_;
	}

	/** tick */
	public void func_231023_e_() {
	}

	/** isPauseScreen */
	public boolean func_231177_au__() {
		return true;
	}

	/** renderBackground: inert */
	public void func_230446_a_(MatrixStack matrix) {
	}

	/** renderDirtBackground: inert */
	public void func_231165_f_(int offset) {
	}

	/** hasControlDown */
	public static boolean func_231172_r_() {
		return keyDown(341) || keyDown(345);
	}

	/** hasShiftDown */
	public static boolean func_231173_s_() {
		return keyDown(340) || keyDown(344);
	}

	private static boolean keyDown(int key) {
		return InputMappings.func_216506_a(Minecraft.func_71410_x() == null ? 0L : Minecraft.func_71410_x().func_228018_at_().func_198092_i(), key);
	}
}
