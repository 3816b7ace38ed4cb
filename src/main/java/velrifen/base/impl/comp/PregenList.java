/*
 * A scrolling list widget whose entries, search text, padding, item sizes and smoothed scroll
 * position are kept in a ListState shared with the caller. The constructor registers the widget as
 * the state's owner and applies the state's current search. Searching lowercases the text and
 * shows only the nodes whose containsSearch accepts it, while the state keeps the full list.
 * Scroll writes set a SmoothDouble target that is advanced on each render. With a positive item
 * width, rendering, hit testing, content height and scroll-to-entry treat entries as a grid of
 * fixed cells; otherwise the superclass behaviour is used.
 */
package velrifen.base.impl.comp;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.text.ITextComponent;

import velrifen.base.impl.BasePregenScreen;
import velrifen.common.utils.misc.SmoothDouble;

public class PregenList<T extends PregenList.ListEntry<T>> extends DynamicPregenList<T> implements BasePregenScreen.ITooltipProvider {

    ListState<T> state;

    public PregenList(Screen owner, int width, int height, int startY, int endY, ListState<T> state) {
        // Item height is read once here for the superclass; the grid paths below read the state's
        // value each time.
        super(owner.getMinecraft(), width, height, startY, endY, state.getItemHeight());
        this.state = state;
        this.state.setOwner(this);
        applySearch(state.getSearch());
        if (this.state.isFramed())
            this.func_230943_a_(true);
    }

    public PregenList(Screen owner, ListState<T> state) {
        // Spans the screen from the top padding down to its height minus the bottom padding; a
        // height of 240 with the default bottom of 36 ends the list at 204.
        this(owner, owner.field_230708_k_, owner.field_230709_l_, state.getTopPadding(), owner.field_230709_l_ - state.getBottomPadding(), state);
    }

    @Override
    public void provideTooltips(Consumer<ITextComponent> tooltips) {
        for (T entry : this.func_231039_at__())
            if (entry instanceof BasePregenScreen.ITooltipProvider)
                ((BasePregenScreen.ITooltipProvider) entry).provideTooltips(tooltips);
    }

    @Override
    public int func_230949_c_() {
        return state.getRowWidth();
    }

    @Override
    protected boolean func_230957_f_(int index) {
        return state.isFramed();
    }

    @Override
    protected int func_230952_d_() {
        // Places the scroll bar 14 pixels right of the centered row; width 400 and row width 220
        // give 200 + 110 + 14 = 324.
        return (this.field_230670_d_ / 2) + (this.state.getRowWidth() / 2) + 14;
    }

    @Override
    public void func_230932_a_(double value) {
        // Clamps to 0..func_230955_e_() and sets only the smoothing target; a negative maximum
        // yields 0.
        this.state.setScrollAmount(Math.max(0, Math.min(value, this.func_230955_e_())));
    }

    @Override
    public double func_230966_l_() {
        return this.state.getScrollAmount();
    }

    @Override
    public void func_230430_a_(MatrixStack stack, int mouseX, int mouseY, float partialTicks) {
        // Advances the eased scroll before the superclass draws, so this frame uses the new value.
        this.state.scrollAmount.update(partialTicks);
        super.func_230430_a_(stack, mouseX, mouseY, partialTicks);
    }

    public void applySearch(String search) {
        // Stores the text without calling back into this method, unlike ListState.search(String).
        this.state.updateSearch(search);
        if (search == null || search.isEmpty()) {
            this.func_230942_a_(this.state.getNodes());
            // Reapplies the scroll so it is clamped against the new, possibly shorter content.
            this.func_230932_a_(func_230966_l_());
            return;
        }
        // Entries receive the text lowercased with the root locale.
        String actualSearch = search.toLowerCase(Locale.ROOT);
        List<T> nodes = new ObjectArrayList<>();
        for (T entry : this.state.getNodes()) {
            if (entry.containsSearch(actualSearch))
                nodes.add(entry);
        }
        this.func_230942_a_(nodes);
        this.func_230932_a_(func_230966_l_());
    }

    @Override
    protected void func_238478_a_(MatrixStack stack, int left, int top, int mouseX, int mouseY, float partialTicks) {
        if (this.state.getItemWidth() <= 0) {
            super.func_238478_a_(stack, left, top, mouseX, mouseY, partialTicks);
            return;
        }
        // Cells of itemWidth run left to right and wrap to a new row of itemHeight when the next
        // cell would pass the row width; with row width 220 and item width 100, entries 0 and 1
        // sit at x 0 and 100 and entry 2 starts row two.
        boolean hasRendered = false;
        this.hovered = this.func_231047_b_(mouseX, mouseY) ? this.getEntryAtPos(mouseX, mouseY) : null;
        int entryWidth = this.state.getItemWidth();
        int minX = this.func_230968_n_();
        int width = this.func_230949_c_();
        int size = this.func_230965_k_();
        int yOff = this.field_230672_i_ + 4 - (int) this.func_230966_l_() + this.field_230677_n_;
        int xOffset = 0, yOffset = 0;
        // Drawing is clipped to the list area, and the pop after the loop balances this push.
        BasePregenScreen.pushScissors(minX, this.field_230672_i_ + this.field_230677_n_, width, this.field_230673_j_ - this.field_230672_i_);
        for (int i = 0; i < size; i++) {
            if (xOffset + entryWidth > width) {
                yOffset += this.state.itemHeight;
                xOffset = 0;
            }
            int minY = yOffset + yOff;
            int maxY = minY + this.field_230671_e_;
            // Only entries overlapping field_230672_i_..field_230673_j_ are drawn; after a drawn
            // entry, the first one outside ends the loop, since later rows lie lower.
            if (maxY >= this.field_230672_i_ && minY <= this.field_230673_j_) {
                hasRendered = true;
                this.renderItem(stack, mouseX, mouseY, partialTicks, i, minX + xOffset, minY, entryWidth, this.state.itemHeight - 4);
            } else if (hasRendered)
                break;
            xOffset += entryWidth;
        }
        BasePregenScreen.popScissors();
    }

    @Override
    protected void func_230951_c_(T element) {
        if (this.state.getItemWidth() <= 0) {
            super.func_230951_c_(element);
            return;
        }
        int index = this.func_231039_at__().indexOf(element);
        // Index 0, or -1 for an element not in the list, scrolls to the top.
        if (index <= 0) {
            this.func_230932_a_(0.0D);
            return;
        }
        // Turns the index into a row using whole cells per row, then puts that row's bottom at
        // mid-view: with 2 cells per row, index 5 is row 2, and item height 24 with a visible
        // height of 100 gives 72 - 50 = 22.
        index /= this.func_230949_c_() / this.state.getItemWidth();
        this.func_230932_a_(((index + 1) * this.state.getItemHeight()) - (this.field_230673_j_ - this.field_230672_i_) / 2);
    }

    @Override
    protected T getEntryAtPos(double mouseX, double mouseY) {
        if (this.state.getItemWidth() <= 0)
            return super.getEntryAtPos(mouseX, mouseY);
        int centerWidth = this.func_230949_c_() / 2;
        int centerX = this.field_230675_l_ + this.field_230670_d_ / 2;
        int minX = centerX - centerWidth;
        int maxX = minX + this.func_230949_c_() / this.state.getItemWidth() * this.state.getItemWidth();
        // Row from the mouse offset into the scrolled content, less the 4-pixel margin, times
        // cells per row, plus the column; with 2 cells per row and item width 100, row 1 at x
        // offset 150 gives 2 + 1 = 3.
        int position = (MathHelper.func_76128_c(mouseY - this.field_230672_i_) - this.field_230677_n_ + (int) this.func_230966_l_() - 4) / this.state.getItemHeight()
                * (this.func_230949_c_() / this.state.getItemWidth());
        position += (int) ((mouseX - minX) / this.state.getItemWidth());
        // Points at or right of func_230952_d_(), outside the row's whole cells, or past the last
        // entry return null.
        return mouseX < (double) this.func_230952_d_() && mouseX >= (double) minX && mouseX < (double) maxX && position >= 0 && position < this.func_230965_k_() ? this.func_231039_at__().get(position) : null;
    }

    @Override
    public int func_230945_b_() {
        // Grid height: entry count divided by whole cells per row, passed through func_76143_f,
        // times item height; 5 entries at 2 per row give 2.5 before that step.
        return this.state.getItemWidth() <= 0 ? super.func_230945_b_() : MathHelper.func_76143_f(this.func_230965_k_() / Math.floor(this.func_230949_c_() / (double) this.state.getItemWidth())) * this.state.getItemHeight();
    }

    @Override
    public boolean func_231048_c_(double mouseX, double mouseY, int button) {
        // When field_230681_r_ is set, easing is finished at once before the superclass handles
        // the input.
        if (this.field_230681_r_)
            this.state.scrollAmount.forceFinish();
        return super.func_231048_c_(mouseX, mouseY, button);
    }

    /**
     * Base for entries holding child widgets; children added through addChild are returned by
     * func_231039_at__ and asked for tooltips.
     */
    public static abstract class ListEntry<T extends ListEntry<T>> extends DynamicPregenList.DynamicEntry<T> implements BasePregenScreen.ITooltipProvider {

        List<IGuiEventListener> children = new ObjectArrayList<>();
        protected FontRenderer font = Minecraft.func_71410_x().field_71466_p;

        protected <E extends IGuiEventListener> E addChild(E child) {
            children.add(child);
            return child;
        }

        @Override
        public void provideTooltips(Consumer<ITextComponent> tooltips) {
            for (IGuiEventListener listener : this.children)
                if (listener instanceof BasePregenScreen.ITooltipProvider)
                    ((BasePregenScreen.ITooltipProvider) listener).provideTooltips(tooltips);
        }

        public List<? extends IGuiEventListener> func_231039_at__() {
            return children;
        }

        /**
         * Decides whether the entry stays visible for the already lowercased search text.
         */
        protected abstract boolean containsSearch(String search);

        @Override
        public abstract void func_230432_a_(MatrixStack stack, int index, int p_214740_3_, int p_214740_4_, int p_214740_5_, int p_214740_6_, int p_214740_7_, int p_214740_8_, boolean p_214740_9_, float p_214740_10_);

    }

    /**
     * Owns the full entry list and the list's settings, while the widget shows a filtered copy;
     * add changes only this list until search or updateSearch runs.
     */
    public static class ListState<T extends ListEntry<T>> {

        List<T> nodes = new ObjectArrayList<>();
        String search = "";
        /**
         * itemWidth 0 keeps the superclass's single-column layout; a positive value switches to
         * the grid.
         */
        int top = 50;
        int bottom = 36;
        int itemHeight = 24;
        int itemWidth = 0;
        int rowWidth = 220;
        SmoothDouble scrollAmount = new SmoothDouble(0.25);
        boolean frame;
        PregenList<T> owner;

        @SafeVarargs
        public ListState(T... nodes) {
            // Entries are copied into this state's own list, so later changes to the caller's
            // array do not affect it.
            this.nodes.addAll(Arrays.asList(nodes));
        }

        public ListState(List<T> nodes) {
            this.nodes.addAll(nodes);
        }

        @SafeVarargs
        public ListState(int height, T... nodes) {
            this.itemHeight = height;
            this.nodes.addAll(Arrays.asList(nodes));
        }

        public ListState(int height, List<T> nodes) {
            this.nodes.addAll(nodes);
            this.itemHeight = height;
        }

        public ListState<T> add(T... nodes) {
            this.nodes.addAll(Arrays.asList(nodes));
            return this;
        }

        public ListState<T> add(List<T> nodes) {
            this.nodes.addAll(nodes);
            return this;
        }

        public ListState<T> replace(List<T> nodes) {
            this.nodes.clear();
            this.nodes.addAll(nodes);
            // Reruns the current search so the owner's visible entries are rebuilt from the new
            // list.
            return this.search(this.search);
        }

        public boolean isEmpty() {
            return nodes.isEmpty();
        }

        public void sort(Comparator<T> sorter) {
            // Sorts both the full list and the owner's filtered list, so the shown order matches
            // without a new search.
            this.nodes.sort(sorter);
            if (this.owner != null)
                this.owner.func_231039_at__().sort(sorter);
        }

        public ListState<T> setItemHeight(int newHeight) {
            this.itemHeight = newHeight;
            return this;
        }

        public ListState<T> setItemWidth(int newWidth) {
            this.itemWidth = newWidth;
            return this;
        }

        public ListState<T> setRowWidth(int rowWidth) {
            this.rowWidth = rowWidth;
            return this;
        }

        public ListState<T> setFrame(boolean frame) {
            this.frame = frame;
            return this;
        }

        public ListState<T> setTopPadding(int value) {
            this.top = value;
            return this;
        }

        public ListState<T> setBottomPadding(int value) {
            this.bottom = value;
            return this;
        }

        public ListState<T> setScrollAmount(double value) {
            this.scrollAmount.setTarget(value);
            return this;
        }

        public double getScrollAmount() {
            // While the owner reports isScrolling, the target is returned, so reads follow the
            // latest requested position instead of the eased one.
            return this.owner != null && this.owner.isScrolling() ? this.scrollAmount.getTarget() : this.scrollAmount.getValue();
        }

        public int getTopPadding() {
            return top;
        }

        public int getBottomPadding() {
            return bottom;
        }

        public int getRowWidth() {
            return rowWidth;
        }

        public int getItemHeight() {
            return itemHeight;
        }

        public int getItemWidth() {
            return itemWidth;
        }

        public boolean isFramed() {
            return frame;
        }

        void setOwner(PregenList<T> owner) {
            this.owner = owner;
        }

        public PregenList<T> getOwner() {
            return owner;
        }

        public boolean isSearching() {
            return search != null && !search.isEmpty();
        }

        public ListState<T> search(String search) {
            this.search = search;
            if (this.owner != null)
                this.owner.applySearch(search);
            return this;
        }

        public ListState<T> updateSearch() {
            if (this.owner != null)
                this.owner.applySearch(search);
            return this;
        }

        /**
         * Store-only setter used by applySearch, so filtering does not recurse back into the
         * owner.
         */
        void updateSearch(String search) {
            this.search = search;
        }

        public String getSearch() {
            return search;
        }

        /**
         * The live list rather than a copy; changes to it reach the owner only at the next search.
         */
        public List<T> getNodes() {
            return nodes;
        }

    }

}
