/*
 * Base class for the mod's screens. It places widgets and text relative to a centre point that is
 * recomputed on every func_231160_c_ call. Each widget factory goes through addRenderable, so
 * every widget is both drawn from renderables and registered with func_230481_d_ for input.
 * Drawing runs in four passes: background, widgets, foreground, tooltips. Tooltips are gathered
 * from listeners and subclasses and shown only after the mouse has rested for the configured
 * delay. A static scissor stack shared by all screens lets nested draws clip to the intersection
 * of their boxes, and static helpers write coloured or textured quads straight to the tessellator.
 */
package velrifen.base.impl;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.MainWindow;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.IRenderable;
import net.minecraft.client.gui.screen.ConfirmScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.item.HangingEntity;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ICharacterConsumer;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.Util;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Vector3f;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.PregenConfig;
import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.comp.CycleButton;
import velrifen.base.impl.comp.PregenButton;
import velrifen.base.impl.comp.PregenCheckBox;
import velrifen.base.impl.comp.PregenList;
import velrifen.base.impl.comp.PregenSlider;
import velrifen.base.impl.comp.PregenText;
import velrifen.base.impl.comp.PregenTreeList;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;

public abstract class BasePregenScreen extends Screen {

    /**
     * These constants refer to the same formatter instances held in TextUtil, so subclasses can
     * use them without importing TextUtil.
     */
    public static final DecimalFormat NUMBERS = TextUtil.NUMBERS;
    public static final DecimalFormat FLOATING_NUMBERS = TextUtil.FLOATING_NUMBERS;
    public static final DecimalFormat FLOATING_NUMBERS_EXTENDED = TextUtil.FLOATING_NUMBERS_EXTENDED;
    /**
     * A single stack shared by every screen. Each pushScissors must be matched by one popScissors
     * before the frame ends, or later draws stay clipped.
     */
    private static final ScissorsStack STACK = new ScissorsStack();

    /**
     * Holds the widgets created through addRenderable. They are drawn before field_230710_m_ and
     * are emptied on every func_231160_c_ call.
     */
    protected List<IRenderable> renderables = new ObjectArrayList<>();

    /**
     * Holds half of field_230708_k_ and field_230709_l_. Every "centre-relative" helper adds these
     * to its x and y.
     */
    protected int centerX;
    protected int centerY;
    /**
     * Increased by one on each func_231023_e_ call and never reset by this class.
     */
    protected int tick;

    /**
     * Holds the mouse position seen when the tooltip timer was last restarted. A change in it
     * restarts the delay only while no tooltip is showing.
     */
    int lastMouseX = 0;
    int lastMouseY = 0;
    /**
     * Holds the System.currentTimeMillis() value at which the mouse was last seen to move or the
     * tooltip list was last empty. The tooltip delay is measured from this time.
     */
    long lastCheck = 0;
    /**
     * Holds the number of tooltip lines drawn in the latest frame, or 0 when nothing was drawn.
     */
    int lastDrawnToolTipAmount = 0;
    /**
     * Becomes true once a tooltip has passed its delay. While it is true, small mouse moves do not
     * hide the tooltip; it is cleared only when a frame yields no tooltip lines.
     */
    boolean renderTooltip = false;

    protected BasePregenScreen(ITextComponent titleIn) {
        super(titleIn);
    }

    @Override
    protected void func_231160_c_() {
        // Clearing all three lists means that running init again after a resize rebuilds the
        // widgets instead of stacking duplicates. Subclasses should call this first and then add
        // their widgets.
        super.func_231160_c_();
        centerX = field_230708_k_ / 2;
        centerY = field_230709_l_ / 2;
        field_230710_m_.clear();
        field_230705_e_.clear();
        renderables.clear();
    }

    @Override
    public void func_231023_e_() {
        // Keeps the parent's per-tick work and adds a tick counter that subclasses can use for
        // timing.
        super.func_231023_e_();
        ++tick;
    }

    @Override
    public void func_230430_a_(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        // The order fixes the layering: later passes draw over earlier ones, so tooltips always
        // end up on top of widgets and foreground text.
        this.renderBackground(matrix, mouseX, mouseY, partialTicks);
        this.renderWidgets(matrix, mouseX, mouseY, partialTicks);
        this.renderForeground(matrix, mouseX, mouseY, partialTicks);
        this.renderTooltips(matrix, mouseX, mouseY, partialTicks);
    }

    public void renderBackground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {

    }

    public void renderWidgets(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        // The widgets in renderables are drawn first, so anything in field_230710_m_ overlaps
        // them.
        for (IRenderable render : renderables) {
            render.func_230430_a_(matrix, mouseX, mouseY, partialTicks);
        }
        for (Widget widget : field_230710_m_) {
            widget.func_230430_a_(matrix, mouseX, mouseY, partialTicks);
        }
    }

    public void renderForeground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {

    }

    /**
     * Hook for subclasses to add tooltip text that belongs to no widget. Each component passed to
     * the consumer is wrapped like the widget tooltips are.
     */
    public void collectTooltips(MatrixStack matrix, int mouseX, int mouseY, float partialTicks, Consumer<ITextComponent> tooltips) {

    }

    public void renderTooltips(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        List<IReorderingProcessor> tooltips = new ObjectArrayList<>();
        // A mouse coordinate of Integer.MAX_VALUE skips gathering entirely. The list stays empty,
        // so the code below resets the timer and hides any tooltip.
        if (mouseX != Integer.MAX_VALUE && mouseY != Integer.MAX_VALUE) {
            for (IGuiEventListener listener : this.func_231039_at__()) {
                if (listener instanceof ITooltipProvider) {
                    ((ITooltipProvider) listener).provideTooltips(text -> tooltips.addAll(BasePregenScreen.this.field_230712_o_.func_238425_b_(text, Math.max(mouseX, BasePregenScreen.this.field_230708_k_ - mouseX) - 20)));
                }
            }
            // The wrap width is the larger space on either side of the cursor minus 20. For
            // example, with field_230708_k_ 400 and mouseX 100 it is max(100, 300) - 20 = 280
            // pixels.
            this.collectTooltips(matrix, mouseX, mouseY, partialTicks, text -> tooltips.addAll(this.field_230712_o_.func_238425_b_(text, Math.max(mouseX, this.field_230708_k_ - mouseX) - 20)));
        }
        // This reads as (not showing and mouse moved) or no lines. Moving the mouse before the
        // tooltip appears restarts the delay, and an empty list both restarts it and hides the
        // tooltip. Once a tooltip is shown, moving does not restart the delay.
        if (!renderTooltip && (lastMouseX != mouseX || lastMouseY != mouseY) || tooltips.isEmpty()) {
            lastCheck = System.currentTimeMillis();
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            lastDrawnToolTipAmount = 0;
            if (tooltips.isEmpty()) {
                renderTooltip = false;
            }
            return;
        }
        // The tooltip is drawn only when the elapsed milliseconds reach tooltipDelay. Before that,
        // nothing is drawn and the count stays 0.
        if ((System.currentTimeMillis() - lastCheck) >= PregenConfig.INSTANCE.tooltipDelay.get()) {
            renderTooltip = true;
            lastDrawnToolTipAmount = 0;
            this.func_238654_b_(matrix, tooltips, mouseX, mouseY);
            lastDrawnToolTipAmount = tooltips.size();
            return;
        }
        lastDrawnToolTipAmount = 0;
    }

    public boolean func_231177_au__() {
        return false;
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        return super.func_231044_a_(mouseX, mouseY, button);
    }

    @Override
    public boolean func_231048_c_(double mouseX, double mouseY, int button) {
        return super.func_231048_c_(mouseX, mouseY, button);
    }

    @Override
    public boolean func_231045_a_(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return super.func_231045_a_(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double scroll) {
        return super.func_231043_a_(mouseX, mouseY, scroll);
    }

    /**
     * The widget is added to renderables for drawing and passed to func_230481_d_ for events. The
     * same object is returned so callers can keep it.
     */
    protected <T extends IGuiEventListener & IRenderable> T addRenderable(T widget) {
        renderables.add(widget);
        this.func_230481_d_(widget);
        return widget;
    }

    public PregenButton button(int x, int y, int width, int height, ITextComponent text, Button.IPressable press) {
        return addRenderable(new PregenButton(x, y, width, height, text, press));
    }

    public PregenButton button(int x, int y, int width, int height, Align horizontal, Align vertical, ITextComponent text, Button.IPressable press) {
        // Aligned variants treat x and y as offsets from an anchor. With Align.END horizontally
        // and field_230708_k_ 400, an x of -60 gives an absolute x of 340.
        return addRenderable(new PregenButton(getAlignedX(horizontal) + x, getAlignedY(vertical) + y, width, height, text, press));
    }

    public <T> CycleButton<T> cycleButton(int x, int y, int width, int height, List<T> values, T initial, Function<T, ITextComponent> displayFunction, Consumer<CycleButton<T>> result) {
        return addRenderable(new CycleButton<T>(x, y, width, height, values, initial, displayFunction, result));
    }

    public <T> CycleButton<T> cycleButton(int x, int y, int width, int height, Align horizontal, Align vertical, List<T> values, T initial, Function<T, ITextComponent> displayFunction, Consumer<CycleButton<T>> result) {
        return addRenderable(new CycleButton<T>(getAlignedX(horizontal) + x, getAlignedY(vertical) + y, width, height, values, initial, displayFunction, result));
    }

    public <T> CycleButton<T> cycleButton(int x, int y, int width, int height, CycleButton.CycleState<T> state, Consumer<CycleButton<T>> result) {
        return addRenderable(new CycleButton<T>(x, y, width, height, state, result));
    }

    public <T> CycleButton<T> cycleButton(int x, int y, int width, int height, Align horizontal, Align vertical, CycleButton.CycleState<T> state, Consumer<CycleButton<T>> result) {
        return addRenderable(new CycleButton<T>(getAlignedX(horizontal) + x, getAlignedY(vertical) + y, width, height, state, result));
    }

    public <T extends PregenTreeList.TreeEntry<T>> PregenTreeList<T> tree(int width, int height, int startY, int endY, PregenTreeList.TreeState<T> state) {
        return addRenderable(new PregenTreeList<T>(this, width, height, startY, endY, state));
    }

    public <T extends PregenTreeList.TreeEntry<T>> PregenTreeList<T> tree(PregenTreeList.TreeState<T> state) {
        return addRenderable(new PregenTreeList<T>(this, state));
    }

    public <T extends PregenList.ListEntry<T>> PregenList<T> list(int width, int height, int startY, int endY, PregenList.ListState<T> state) {
        return addRenderable(new PregenList<T>(this, width, height, startY, endY, state));
    }

    public <T extends PregenList.ListEntry<T>> PregenList<T> list(PregenList.ListState<T> state) {
        return addRenderable(new PregenList<T>(this, state));
    }

    public PregenCheckBox checkbox(int x, int y, int width, int height, PregenCheckBox.CheckboxState state) {
        return addRenderable(new PregenCheckBox(x, y, width, height, state));
    }

    public PregenCheckBox checkbox(int x, int y, int width, int height, Align horizontal, Align vertical, PregenCheckBox.CheckboxState state) {
        return addRenderable(new PregenCheckBox(getAlignedX(horizontal) + x, getAlignedY(vertical) + y, width, height, state));
    }

    public PregenText text(int x, int y, int width, int height, PregenText.TextState state) {
        return addRenderable(new PregenText(field_230712_o_, x, y, width, height, state));
    }

    public PregenText text(int x, int y, int width, int height, Align horizontal, Align vertical, PregenText.TextState state) {
        return addRenderable(new PregenText(field_230712_o_, getAlignedX(horizontal) + x, getAlignedY(vertical) + y, width, height, state));
    }


    public PregenSlider slider(int x, int y, int width, int height, PregenSlider.SliderState state) {
        return addRenderable(new PregenSlider(x, y, width, height, state));
    }

    public PregenSlider slider(int x, int y, int width, int height, Align horizontal, Align vertical, PregenSlider.SliderState state) {
        return addRenderable(new PregenSlider(getAlignedX(horizontal) + x, getAlignedY(vertical) + y, width, height, state));
    }

    /**
     * Builds the dialog but does not open it. Pass the result to setScreen to show it.
     */
    public Screen createChoice(ITextComponent mainline, ITextComponent description, BooleanConsumer result) {
        return new ConfirmScreen(result, mainline, description);
    }

    public Screen createChoice(ITextComponent mainline, ITextComponent description, ITextComponent yesButton, ITextComponent noButton, BooleanConsumer result) {
        return new ConfirmScreen(result, mainline, description, yesButton, noButton);
    }


    /**
     * Supplies a press handler that does nothing, for widgets that need a handler but have no
     * action.
     */
    protected Button.IPressable emptyClick() {
        return button -> {
        };
    }

    /**
     * Supplies a consumer that ignores its value, for factory methods that need a result callback.
     */
    protected <T> Consumer<T> emptyAction() {
        return value -> {
        };
    }

    /**
     * A new list is built from the collection, so callers may change the list they receive.
     */
    protected List<RegistryKey<World>> dimensions() {
        return new ObjectArrayList<>(Minecraft.func_71410_x().field_71439_g.field_71174_a.func_239164_m_());
    }

    protected RegistryKey<World> defaultDimension() {
        return Minecraft.func_71410_x().field_71441_e.func_234923_W_();
    }

    protected void setScreen(Screen screen) {
        Minecraft.func_71410_x().func_147108_a(screen);
    }


    /**
     * START gives 0, CENTER gives centerX and END gives the full field_230708_k_.
     */
    protected int getAlignedX(Align align) {
        switch (align) {
            case CENTER:
                return centerX;
            case END:
                return field_230708_k_;
            case START:
                return 0;
        }
        // The switch has no default, so this return is needed to compile. It also covers any Align
        // constant not listed.
        return 0;
    }

    protected int getAlignedY(Align align) {
        switch (align) {
            case CENTER:
                return centerY;
            case END:
                return field_230709_l_;
            case START:
                return 0;
        }
        return 0;
    }

    public void drawText(MatrixStack stack, ITextComponent text, float x, float y, Align align, int color) {
        // The x and y values are relative to the centre point. The horizontal shift comes from
        // align.align applied to the rendered text width, so the same x can mark the text's start,
        // middle or end.
        float offset = align.align(this.field_230712_o_.func_238414_a_(text));
        this.field_230712_o_.func_243248_b(stack, text, centerX + x + offset, centerY + y, color);
    }

    public void drawSplitText(MatrixStack stack, ITextComponent text, float x, float y, Align align, int color, int maxLength) {
        // Each wrapped line is measured and aligned on its own, and y advances by field_78288_b
        // per line. A text that wraps into three lines therefore takes three line heights below y.
        for (IReorderingProcessor line : this.field_230712_o_.func_238425_b_(text, maxLength)) {
            float offset = align.align(this.field_230712_o_.func_243245_a(line));
            this.field_230712_o_.func_238422_b_(stack, line, centerX + x + offset, centerY + y, color);
            y += this.field_230712_o_.field_78288_b;
        }
    }

    /**
     * Same as drawText, but x and y are absolute screen coordinates rather than centre-relative.
     */
    public void drawUnalignedText(MatrixStack stack, ITextComponent text, float x, float y, Align align, int color) {
        float offset = align.align(this.field_230712_o_.func_238414_a_(text));
        this.field_230712_o_.func_243248_b(stack, text, x + offset, y, color);
    }

    public void drawScrollText(MatrixStack stack, ITextComponent text, float x, float y, float width, float height, Align align, int color, int seed) {
        // Moves the box to centre-relative coordinates and hands all scrolling and clipping to
        // drawScrollingString.
        drawScrollingString(stack, this.field_230712_o_, text, x + centerX, y + centerY, width, height, align, color, seed);
    }

    public void drawUnalignedScrollText(MatrixStack stack, ITextComponent text, float x, float y, float width, float height, Align align, int color, int seed) {
        drawScrollingString(stack, this.field_230712_o_, text, x, y, width, height, align, color, seed);
    }


    public static void drawScrollingString(MatrixStack stack, FontRenderer font, ITextComponent text, float x, float y, float width, float height, Align align, int color, int seed) {
        // Text that fits inside width is placed once without clipping. Wider text swings back and
        // forth inside a clipped box.
        int textWidth = font.func_238414_a_(text);
        if (textWidth > width) {
            // diff is the overflow plus 2 pixels of travel. For example, text 150 wide in a box
            // 100 wide gives diff 52.
            float diff = ((textWidth - width) + 2);
            // Adding seed shifts the phase, so several scrolling strings using different seeds do
            // not move in step.
            double timer = (Util.func_211177_b() + seed) / 1000D;
            // The swing period grows with the overflow but never drops below 3. With diff 52 it is
            // 26, so one full back-and-forth cycle takes 26 units of timer.
            double minDiff = Math.max(diff * 0.5D, 3);
            // The cos term lies in [-1, 1], so sin(pi/2 * cos) also lies in [-1, 1] and eases at
            // both ends. After halving, the swing is between -0.5 and 0.5 before the fixed 0.01
            // and align.alignCenter() are added.
            double offset = Math.sin(Math.PI / 2 * Math.cos(Math.PI * 2 * timer / minDiff)) / 2.0 + 0.01F + align.alignCenter();
            // Clipping to the box hides the part of the text outside it. The popScissors below
            // restores whatever clip was active before.
            pushScissors((int) x, (int) y, (int) width, (int) height);
            // The aligned start position is moved by the result of MathHelper.func_219803_d for
            // offset over the range 0 to diff. That result is what makes the text slide.
            float textX = (x - align.align(width) + align.align(textWidth) + (float) MathHelper.func_219803_d(offset, 0.0D, diff));
            font.func_243248_b(stack, text, textX, y + height / 2.0F - font.field_78288_b / 3, color);
            popScissors();
        } else {
            // In the non-scrolling case, the same alignment formula is used with no time-based
            // shift.
            float offset = align.align(textWidth);
            float textX = (x - align.align(width) + offset);
            font.func_243248_b(stack, text, textX, y + height / 2 - font.field_78288_b / 3, color);
        }
    }

    /**
     * Follows exactly the same path as drawScrollingString. The only difference is that it draws
     * with func_243246_a instead of func_243248_b.
     */
    public static void drawScrollingShadowString(MatrixStack stack, FontRenderer font, ITextComponent text, float x, float y, float width, float height, Align align, int color, int seed) {
        int textWidth = font.func_238414_a_(text);
        if (textWidth > width) {
            float diff = ((textWidth - width) + 2);
            double timer = (Util.func_211177_b() + seed) / 1000D;
            double minDiff = Math.max(diff * 0.5D, 3);
            double offset = Math.sin(Math.PI / 2 * Math.cos(Math.PI * 2 * timer / minDiff)) / 2.0 + 0.01F + align.alignCenter();
            pushScissors((int) x, (int) y, (int) width, (int) height);
            float textX = (x - align.align(width) + align.align(textWidth) + (float) MathHelper.func_219803_d(offset, 0.0D, diff));
            font.func_243246_a(stack, text, textX, y + height / 2.0F - font.field_78288_b / 3, color);
            popScissors();
        } else {
            float offset = align.align(textWidth);
            float textX = (x - align.align(width) + offset);
            font.func_243246_a(stack, text, textX, y + height / 2 - font.field_78288_b / 3, color);
        }
    }

    public static void pushScissors(float x, float y, float width, float height) {
        pushScissors(new Rect(x, y, width, height));
    }

    public static void pushScissors(Rect rect) {
        // The rect is first cut down to the current top of the stack, then applied. The Rect
        // passed in is changed in place, so do not reuse it as an unclipped box.
        STACK.push(rect);
        applyScissors(rect);
    }

    public static void popScissors() {
        // After popping, the new top is applied again. When the stack becomes empty, peek returns
        // null and scissoring is turned off. Popping an already empty stack throws from
        // ArrayDeque.pop.
        applyScissors(STACK.pop());
    }

    private static void applyScissors(Rect rect) {
        // A null rect means no clip is active, so the scissor test is disabled rather than set to
        // some default box.
        if (rect == null) {
            RenderSystem.disableScissor();
        } else {
            MainWindow window = Minecraft.func_71410_x().func_228018_at_();
            float bottom = rect.maxY;
            // GUI coordinates are multiplied by the ratio of the window's real size to its scaled
            // size. For example, a ratio of 2 turns a 20-pixel-high rect into 40 real pixels.
            double scaledHeight = (double) window.func_198091_l() / window.func_198087_p();
            double scaledWidth = (double) window.func_198109_k() / window.func_198107_o();
            // OpenGL scissor boxes start at the bottom-left, so the y value is the window height
            // minus the rect's bottom edge. With ratio 2 and a rect from y 10 to 30, the box
            // starts at the window height minus 60 and is 40 high.
            RenderSystem.enableScissor((int) (rect.getX() * scaledWidth), (int) (window.func_198091_l() - bottom * scaledHeight), (int) (rect.getWidth() * scaledWidth), (int) (rect.getHeight() * scaledHeight));
        }
    }

    public static void renderEntityInGui(Entity entity, MatrixStack matrixStack, int xPos, int yPos, float scale, float rotation) {
        // Every transform below sits between this push and the final pop, so the caller's matrix
        // comes back unchanged even when rendering throws.
        matrixStack.func_227860_a_();
        matrixStack.func_227861_a_((double) (xPos + 8), (double) (yPos + 26), 50.0D);
        // The negative x scale mirrors the model, and the 180-degree turn about
        // Vector3f.field_229183_f_ that follows turns it so it faces the viewer.
        matrixStack.func_227862_a_(-scale, scale, scale);
        matrixStack.func_227863_a_(Vector3f.field_229183_f_.func_229187_a_(180.0F));
        if (rotation != 0) {
            matrixStack.func_227863_a_(Vector3f.field_229181_d_.func_229187_a_(rotation));
        }
        net.minecraft.client.renderer.RenderHelper.func_227783_c_();
        // For non-players, the rotation fields of the entity passed in are overwritten with 0 so
        // it always faces the same way. These are changes to the live object, not to a copy.
        if (!(entity instanceof PlayerEntity)) {
            entity.field_70125_A = 0.0F;
            entity.field_70127_C = 0.0F;
            entity.field_70177_z = 0.0F;
            entity.field_70126_B = 0.0F;
            if (entity instanceof LivingEntity) {
                LivingEntity living = (LivingEntity) entity;
                living.field_70760_ar = 0;
                living.field_70761_aq = 0;
                living.field_70759_as = 0;
                living.field_70758_at = 0;
            }
        }
        // A ridden entity is raised by func_70033_W, and hanging entities get an extra 0.5 so they
        // sit within the slot.
        matrixStack.func_227861_a_(0D, (entity.func_184187_bx() == null ? 0 : (float) entity.func_70033_W()) + (entity instanceof HangingEntity ? 0.5F : 0), 0D);
        EntityRendererManager dispatcher = Minecraft.func_71410_x().func_175598_ae();
        // The dispatcher state read here is put back after rendering, so this preview does not
        // change how the world is drawn afterwards.
        boolean prev = dispatcher.func_178634_b();
        try {
            float value = 1;
            float yOff = 0.5F;
            if (entity instanceof ItemEntity) {
                ItemEntity item = (ItemEntity) entity;
                // Item entities get a spin value from func_174872_o and field_70290_d and are
                // drawn lower, with yOff 0.25 instead of 0.5.
                value = -(item.func_174872_o() + item.field_70290_d * 10) - 25;
                yOff = 0.25F;
            }
            IRenderTypeBuffer.Impl buffer = Minecraft.func_71410_x().func_228019_au_().func_228487_b_();
            dispatcher.func_178633_a(false);
            dispatcher.func_178629_b(false);
            dispatcher.func_229084_a_(entity, 0, yOff, 0, 0, value, matrixStack, buffer, 15728880);
            buffer.func_228461_a_();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the catch, so the dispatcher flags are restored and the matrix is popped
        // even when the entity renderer throws. The exception is only printed.
        dispatcher.func_178633_a(true);
        dispatcher.func_178629_b(prev);

        matrixStack.func_227865_b_();
    }


    public void renderTextureWithOffset(MatrixStack stack, float x, float y, float width, float height) {
        // A centre-relative wrapper for the five-argument renderTexture, which maps the whole
        // bound texture from 0 to 1 onto the quad.
        this.renderTexture(stack, x + centerX, y + centerY, width, height);
    }

    public void renderTexture(MatrixStack stack, float x, float y, float width, float height, TextureAtlasSprite texture, BufferBuilder builder) {
        // A null sprite draws nothing. The vertices are appended to the caller's builder, so the
        // caller must have started it in a position-plus-texture format and must finish the draw
        // itself.
        if (texture == null) {
            return;
        }
        Matrix4f matrix = stack.func_227866_c_().func_227870_a_();
        // The four corners are written bottom-left, bottom-right, top-right, top-left, taking
        // their UVs from the sprite's own bounds, at depth func_230927_p_.
        builder.func_227888_a_(matrix, x, y + height, this.func_230927_p_()).func_225583_a_(texture.func_94209_e(), texture.func_94210_h()).func_181675_d();
        builder.func_227888_a_(matrix, x + width, y + height, this.func_230927_p_()).func_225583_a_(texture.func_94212_f(), texture.func_94210_h()).func_181675_d();
        builder.func_227888_a_(matrix, x + width, y, this.func_230927_p_()).func_225583_a_(texture.func_94212_f(), texture.func_94206_g()).func_181675_d();
        builder.func_227888_a_(matrix, x, y, this.func_230927_p_()).func_225583_a_(texture.func_94209_e(), texture.func_94206_g()).func_181675_d();
    }

    public static void drawTextureRegion(MatrixStack stack, float x, float y, float texX, float texY, float width, float height, float texWidth, float texHeight, float textureWidth, float textureHeight) {
        Matrix4f matrix = stack.func_227866_c_().func_227870_a_();
        float maxX = x + width, maxY = y + height;
        // Texture coordinates are pixel positions divided by the texture size. For example, texX
        // 16 with texWidth 32 on a 256-wide texture gives u from 0.0625 to 0.1875.
        float t_minX = texX / textureWidth, t_minY = texY / textureHeight;
        float t_maxX = ((texX) + texWidth) / textureWidth;
        float t_maxY = ((texY) + texHeight) / textureHeight;
        final Tessellator tessellator = Tessellator.func_178181_a();
        final BufferBuilder bufferbuilder = tessellator.func_178180_c();
        bufferbuilder.func_181668_a(7, DefaultVertexFormats.field_181707_g);
        bufferbuilder.func_227888_a_(matrix, x, maxY, 0).func_225583_a_(t_minX, t_maxY).func_181675_d();
        bufferbuilder.func_227888_a_(matrix, maxX, maxY, 0).func_225583_a_(t_maxX, t_maxY).func_181675_d();
        bufferbuilder.func_227888_a_(matrix, maxX, y, 0).func_225583_a_(t_maxX, t_minY).func_181675_d();
        bufferbuilder.func_227888_a_(matrix, x, y, 0).func_225583_a_(t_minX, t_minY).func_181675_d();
        tessellator.func_78381_a();
    }

    public void renderTexture(MatrixStack stack, float x, float y, float width, float height) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder bufferbuilder = tessellator.func_178180_c();
        Matrix4f matrix = stack.func_227866_c_().func_227870_a_();

        bufferbuilder.func_181668_a(7, DefaultVertexFormats.field_181707_g);
        bufferbuilder.func_227888_a_(matrix, x, y + height, this.func_230927_p_()).func_225583_a_(0, 1).func_181675_d();
        bufferbuilder.func_227888_a_(matrix, x + width, y + height, this.func_230927_p_()).func_225583_a_(1, 1).func_181675_d();
        bufferbuilder.func_227888_a_(matrix, x + width, y, this.func_230927_p_()).func_225583_a_(1, 0).func_181675_d();
        bufferbuilder.func_227888_a_(matrix, x, y, this.func_230927_p_()).func_225583_a_(0, 0).func_181675_d();
        tessellator.func_78381_a();
    }

    public static void drawFrame(MatrixStack stack, float minX, float minY, float maxX, float maxY, int color) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder bufferbuilder = tessellator.func_178180_c();
        bufferbuilder.func_181668_a(7, DefaultVertexFormats.field_181706_f);
        // Four 1-pixel strips are drawn along the top, bottom, left and right edges. The bottom
        // and right strips start at maxY and maxX, so the frame reaches one pixel beyond maxX and
        // maxY.
        drawQuadArea(stack, minX, minY, maxX, minY + 1, bufferbuilder, color);
        drawQuadArea(stack, minX, maxY, maxX, maxY + 1, bufferbuilder, color);
        drawQuadArea(stack, minX, minY, minX + 1, maxY, bufferbuilder, color);
        drawQuadArea(stack, maxX, minY, maxX + 1, maxY, bufferbuilder, color);
        // Blending is enabled for the draw and its state is reverted right after, so alpha in the
        // color is honoured without leaving blend state changed for later draws.
        GlStateManager.func_227740_m_();
        GlStateManager.func_227621_I_();
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        tessellator.func_78381_a();
        GlStateManager.func_227619_H_();
        GlStateManager.func_227737_l_();
    }

    public void drawSimpleRect(MatrixStack stack, int minX, int minY, int maxX, int maxY, int color, boolean drop) {
        // Two layers, shifted one pixel in opposite directions, are drawn under the fill. Only a
        // 1-pixel edge of each stays visible. With drop, the 0xFF373737 edge shows at the top-left
        // and the 0xFFFFFFFF edge at the bottom-right; without drop, the sides swap.
        if (drop) {
            this.func_238467_a_(stack, minX - 1, minY - 1, maxX, maxY, 0xFF373737);
            this.func_238467_a_(stack, minX, minY, maxX + 1, maxY + 1, 0xFFFFFFFF);
        } else {
            this.func_238467_a_(stack, minX, minY, maxX + 1, maxY + 1, 0xFF373737);
            this.func_238467_a_(stack, minX - 1, minY - 1, maxX, maxY, 0xFFFFFFFF);
        }
        this.func_238467_a_(stack, minX, minY, maxX, maxY, color);
    }

    public void drawRectangle(MatrixStack stack, int xSize, int ySize, int xOffset, int yOffset, int color, boolean drop) {
        // xSize and ySize are half-extents around the centre. For example, centerX 200, xSize 50
        // and xOffset 10 give an x range from 160 to 260. The edge and fill logic then matches
        // drawSimpleRect.
        int minX = this.centerX - xSize + xOffset;
        int minY = this.centerY - ySize + yOffset;
        int maxX = this.centerX + xSize + xOffset;
        int maxY = this.centerY + ySize + yOffset;
        if (drop) {
            this.func_238467_a_(stack, minX - 1, minY - 1, maxX, maxY, 0xFF373737);
            this.func_238467_a_(stack, minX, minY, maxX + 1, maxY + 1, 0xFFFFFFFF);
        } else {
            this.func_238467_a_(stack, minX, minY, maxX + 1, maxY + 1, 0xFF373737);
            this.func_238467_a_(stack, minX - 1, minY - 1, maxX, maxY, 0xFFFFFFFF);
        }
        this.func_238467_a_(stack, minX, minY, maxX, maxY, color);
    }

    public boolean isInsideBox(int mouseX, int mouseY, int minX, int minY, int maxX, int maxY) {
        // The box is centre-relative. The right edge is exclusive but the bottom edge is
        // inclusive, so mouseY equal to maxY counts as inside while mouseX equal to maxX does not.
        return mouseX >= this.centerX + minX && mouseX < this.centerX + maxX && mouseY >= this.centerY + minY && mouseY <= this.centerY + maxY;
    }

    public void drawColorRegion(MatrixStack stack, float minX, float minY, float maxX, float maxY, int color) {
        // The swaps make minX and minY the larger values. This fixes the vertex order whichever
        // corners the caller passes.
        if (minX < maxX) {
            float i = minX;
            minX = maxX;
            maxX = i;
        }

        if (minY < maxY) {
            float j = minY;
            minY = maxY;
            maxY = j;
        }

        // The color is read as ARGB. For example, 0x80FF0000 gives alpha 128/255, about 0.502, red
        // 1, and green and blue 0.
        float alpha = (float) (color >> 24 & 255) / 255.0F;
        float red = (float) (color >> 16 & 255) / 255.0F;
        float green = (float) (color >> 8 & 255) / 255.0F;
        float blue = (float) (color & 255) / 255.0F;
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder bufferbuilder = tessellator.func_178180_c();
        GlStateManager.func_227740_m_();
        GlStateManager.func_227621_I_();
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        bufferbuilder.func_181668_a(7, DefaultVertexFormats.field_181706_f);
        Matrix4f matrix = stack.func_227866_c_().func_227870_a_();
        bufferbuilder.func_227888_a_(matrix, minX, maxY, 0).func_227885_a_(red, green, blue, alpha).func_181675_d();
        bufferbuilder.func_227888_a_(matrix, maxX, maxY, 0).func_227885_a_(red, green, blue, alpha).func_181675_d();
        bufferbuilder.func_227888_a_(matrix, maxX, minY, 0).func_227885_a_(red, green, blue, alpha).func_181675_d();
        bufferbuilder.func_227888_a_(matrix, minX, minY, 0).func_227885_a_(red, green, blue, alpha).func_181675_d();
        tessellator.func_78381_a();
        GlStateManager.func_227619_H_();
        GlStateManager.func_227737_l_();
    }

    public static void drawQuadArea(MatrixStack matrix, float left, float top, float right, float bottom, BufferBuilder builder, int color) {
        // Uses the same corner swap and ARGB split as drawColorRegion, but only appends vertices.
        // The caller must begin the builder in a position-plus-color format and draw it, as
        // drawFrame does.
        if (left < right) {
            float i = left;
            left = right;
            right = i;
        }

        if (top < bottom) {
            float j = top;
            top = bottom;
            bottom = j;
        }
        Matrix4f transform = matrix.func_227866_c_().func_227870_a_();
        float alpha = (color >> 24 & 255) / 255.0F;
        float red = (color >> 16 & 255) / 255.0F;
        float green = (color >> 8 & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;
        builder.func_227888_a_(transform, left, bottom, 0).func_227885_a_(red, green, blue, alpha).func_181675_d();
        builder.func_227888_a_(transform, right, bottom, 0).func_227885_a_(red, green, blue, alpha).func_181675_d();
        builder.func_227888_a_(transform, right, top, 0).func_227885_a_(red, green, blue, alpha).func_181675_d();
        builder.func_227888_a_(transform, left, top, 0).func_227885_a_(red, green, blue, alpha).func_181675_d();
    }

    public void sendToServer(IPregenPacket packet) {
        NetworkManager.INSTANCE.sendToServer(packet);
    }

    /**
     * Flattens a component into a plain string. A TextFormatting code is inserted each time the
     * color-based format changes from one character to the next.
     */
    public static String convertText(ITextComponent component) {
        StringConsumer consumer = new StringConsumer();
        component.func_241878_f().accept(consumer);
        return consumer.getBuilder().toString();
    }

    public static class ScissorsStack {

        Deque<Rect> stack = new ArrayDeque<>();

        /**
         * The first rect is stored as given. Each later rect is first cut to the current top, so
         * the top is always the intersection of every active clip.
         */
        public void push(Rect owner) {
            if (stack.isEmpty()) {
                stack.push(owner);
            } else {
                owner.limit(stack.peek());
                stack.push(owner);
            }
        }

        public Rect pop() {
            // Returns the rect that becomes active after removing the top, or null when none is
            // left.
            stack.pop();
            return stack.peek();
        }
    }

    public static class Rect {

        float minX, minY;
        float maxX, maxY;

        /**
         * The rect is stored as edges. Width and height are derived, so limit can shrink it
         * without tracking sizes separately.
         */
        public Rect(float x, float y, float width, float height) {
            this.minX = x;
            this.minY = y;
            this.maxX = x + width;
            this.maxY = y + height;
        }

        public void limit(Rect rect) {
            // The new minimum is the larger of the two boxes' minimums and never below 0. For
            // example, a child at x 80 inside a parent from 0 to 100 keeps minX 80.
            this.minX = Math.max(0, Math.max(rect.minX, this.minX));
            this.minY = Math.max(0, Math.max(rect.minY, this.minY));

            // The maximum is the smaller of the two but never below the new minimum. For example,
            // the child from x 80 to 130 ends at 100 (width 20). A child starting at 150 ends at
            // 150, giving width 0 instead of a negative width.
            this.maxX = Math.max(this.minX, Math.min(rect.maxX, this.maxX));
            this.maxY = Math.max(this.minY, Math.min(rect.maxY, this.maxY));
        }

        public float getX() {
            return minX;
        }

        public float getY() {
            return minY;
        }

        public float getWidth() {
            return maxX - minX;
        }

        public float getHeight() {
            return maxY - minY;
        }
    }

    public interface ITooltipProvider {

        /**
         * Implemented by event listeners that want tooltips. Each component passed to the consumer
         * is wrapped to the width around the cursor and collected by renderTooltips.
         */
        void provideTooltips(Consumer<ITextComponent> consumer);
    }

    @OnlyIn(Dist.CLIENT)
    public static class StringConsumer implements ICharacterConsumer {


        StringBuilder builder = new StringBuilder();
        TextFormatting formatting = TextFormatting.RESET;

        @Override
        public boolean accept(int index, Style style, int character) {
            TextFormatting format = this.getFormat(style);
            if (format != formatting) {
                this.formatting = format;
                // The format is written only when it differs from the last one written. Since
                // tracking starts at RESET, plain text gets no leading code.
                this.builder.append(format.toString());
            }
            this.builder.append((char) character);
            return true;
        }

        protected TextFormatting getFormat(Style style) {
            // A style with no color, or a color that TextFormatting.func_96300_b cannot match,
            // becomes RESET.
            TextFormatting format = style.func_240711_a_() == null ? null : TextFormatting.func_96300_b(style.func_240711_a_().func_240747_b_());
            return format == null ? TextFormatting.RESET : format;
        }

        public StringBuilder getBuilder() {
            return builder;
        }
    }
}
