/*
 * Describes stacked rows of an info panel: each object reports its own height, draws itself at a
 * given position and width, and may consume a click. Static factories build text lines, labelled
 * progress bars and blank spacing from translation keys or ready components. height(Iterable) sums
 * a list so a caller can lay rows out top to bottom. Interactable holds widgets drawn at half
 * size, with setupInteractables called before every draw.
 */
package velrifen.client.info;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.base.api.Align;
import velrifen.base.api.IRenderHelper;
import velrifen.base.api.TextUtil;

public interface IRenderObj {
    float height();

    /**
     * Only present on the client. Width is the space the row may use; the text, bar and padding
     * rows here ignore scale.
     */
    @OnlyIn(Dist.CLIENT)
    void render(IRenderHelper renderer, float x, float y, float width, float scale);

    /**
     * Returns true when the click was handled; among the rows here only an Interactable child can
     * report that.
     */
    boolean onClick(int x, int y);

    static IRenderObj text(String text){
        return text(TextUtil.translate(text));
    }

    /**
     * A lone Align argument binds to this overload rather than the varargs one, since Java tries
     * fixed-arity matches first.
     */
    static IRenderObj text(String text, Align align){
        return text(TextUtil.translate(text), align);
    }

    /**
     * Extra arguments fill the translation's format slots; a call with no extras picks the
     * single-argument overload instead.
     */
    static IRenderObj text(String string, Object... data) {
        return text(TextUtil.translate(string, data));
    }

    static IRenderObj text(ITextComponent text) {
        return new Text(text, Align.START);
    }

    static IRenderObj text(ITextComponent text, Align align) {
        return new Text(text, align);
    }

    static IRenderObj text(ITextComponent text, Align align, float height){
        return new Text(text, align, height);
    }

    static IRenderObj bar(String text, float progress){
        return bar(TextUtil.translate(text), progress);
    }

    static IRenderObj bar(String text, Object arg0, float progress){
        return bar(TextUtil.translate(text, arg0), progress);
    }

    static IRenderObj bar(String text, Object arg0, Object arg1, float progress){
        return bar(TextUtil.translate(text, arg0, arg1), progress);
    }

    static IRenderObj bar(String text, Object arg0, Object arg1, Object arg2, float progress){
        return bar(TextUtil.translate(text, arg0, arg1, arg2), progress);
    }

    static IRenderObj bar(ITextComponent text, float progress){
        return new Bar(text, progress);
    }
    static IRenderObj bar(ITextComponent text, float progress, float height){
        return new Bar(text, progress, height);
    }

    static IRenderObj padding(float height){
        return new Padding(height);
    }

    /**
     * Adds the reported heights in iteration order; an empty list gives 0.
     */
    static float height(Iterable<IRenderObj> items){
        float height = 0;
        for(IRenderObj obj : items){
            height += obj.height();
        }
        return height;
    }

    class Text implements IRenderObj{
        ITextComponent text;
        Align align;
        float height;

        public Text(ITextComponent text, Align align){
            // Text rows default to a height of 5.
            this(text, align, 5);
        }

        public Text(ITextComponent text, Align align, float height){
            this.text = text;
            this.align = align;
            this.height = height;
        }

        @Override
        public float height() {
            return this.height;
        }

        @Override
        public void render(IRenderHelper renderer, float x, float y, float width, float scale) {
            // Only position, alignment and text are passed, so width and scale have no effect
            // here.
            renderer.drawText(x, y, this.align, this.text);
        }

        @Override
        public boolean onClick(int x, int y) {
            return false;
        }
    }

    class Bar implements IRenderObj{
        ITextComponent text;
        float progress;
        float height;
        public Bar(ITextComponent text, float progress){
            // Bars default to a height of 6.
            this(text, progress, 6);
        }

        public Bar(ITextComponent text, float progress, float height){
            this.text = text;
            this.progress = progress;
            this.height = height;
        }

        @Override
        public float height() {
            return this.height;
        }

        @Override
        public void render(IRenderHelper renderer, float x, float y, float width, float scale) {
            // The bar spans the full given width at its own height, with the label handed to the
            // helper.
            renderer.drawProgressBar(x, y, width, this.height, this.progress, this.text);
        }

        @Override
        public boolean onClick(int x, int y) {
            return false;
        }
    }

    /**
     * Draws nothing and only adds its height to the layout.
     */
    class Padding implements IRenderObj{
        float height;
        public Padding(float height){
            this.height = height;
        }

        @Override
        public float height() {
            return this.height;
        }

        @Override
        public void render(IRenderHelper renderer, float x, float y, float width, float scale) {

        }

        @Override
        public boolean onClick(int x, int y) {
            return false;
        }
    }

    abstract class Interactable implements IRenderObj{
        /**
         * Factor between the half-size drawing space and panel coordinates, used for click mapping
         * and passed on as posScale.
         */
        private static final float SCALE = 2;
        /**
         * Children in the order added; that order sets both draw order and click priority.
         */
        List<Widget> interactables = new ObjectArrayList<>();

        /**
         * Returns its argument so a subclass can add and keep a widget in one expression.
         */
        protected <T extends  Widget> T addChild(T listener){
            this.interactables.add(listener);
            return listener;
        }

        /**
         * Called on every render before the children are drawn, with SCALE as the posScale argument.
         */
        public abstract void setupInteractables(float x, float y, float width, float scale, float posScale);

        @Override
        public void render(IRenderHelper renderer, float x, float y, float width, float scale) {
            // The scale is halved, and its
            // reciprocal scales the cursor coordinates, e.g. 4 becomes 2 and gives a factor of
            // 0.5. A value of 0 gives an infinite factor.
            scale *= 0.5F;
            float mouseScaling = 1F / scale;
            Minecraft mc = Minecraft.func_71410_x();
            // The cursor position is converted by the ratio between the window's two size readings
            // and then by mouseScaling, so children get coordinates in their own space.
            int mX = (int)((double)mc.field_71417_B.func_198024_e() * mc.func_228018_at_().func_198107_o() / mc.func_228018_at_().func_198105_m() * mouseScaling);
            int mY = (int)((double)mc.field_71417_B.func_198026_f() * mc.func_228018_at_().func_198087_p() / mc.func_228018_at_().func_198083_n() * mouseScaling);
            MatrixStack matrixStack = renderer.getMatrix();
            // The matrix is saved, halved, and restored after the children, so the half size does
            // not carry into later rows.
            matrixStack.func_227860_a_();
            matrixStack.func_227862_a_(0.5F, 0.5F, 0.5F);
            setupInteractables(x, y, width, scale, SCALE);
            for(int a = 0, m = this.interactables.size(); a < m; a++){
                // Each child draws with the computed cursor position and a partial tick of 0.
                this.interactables.get(a).func_230430_a_(matrixStack, mX, mY, 0);
            }
            matrixStack.func_227865_b_();
        }

        @Override
        public boolean onClick(int x, int y) {
            x *= SCALE; //We're rendering at .5 size so we need to increase the coordinates cause well they're at half
            y *= SCALE;
            // Stops at the first child that accepts the click, so earlier children win where they
            // overlap.
            for(int a = 0, m = this.interactables.size(); a < m; a++){
                if(this.interactables.get(a).func_231044_a_(x, y, 0)){
                    return true;
                }
            }
            return false;
        }
    }
}
