/*
 * Lets the user pick which preview screenshots to create: one tile per dimension and render type,
 * each with its own create, slime, structures and spam checkboxes. The constructor fills the
 * shared list state, func_231160_c_ lays out the list, buttons and frame checkbox, and
 * func_231023_e_ refreshes the create button from the tiles on each call. Pressing create turns
 * each checked tile into a ScreenshotEntry, hands the list to the caller's consumer, and returns
 * to the parent screen.
 */
package velrifen.client.preview;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.comp.PregenButton;
import velrifen.base.impl.comp.PregenCheckBox;
import velrifen.base.impl.comp.PregenList;

public class ScreenshotScreen extends BasePregenScreen {
    /**
     * The tile grid is 360 wide with 90x83 tiles. At that width four tiles fit per row, so each
     * dimension's three tiles do not line up in their own row.
     */
    PregenList.ListState<Entry> elements = (new PregenList.ListState<Entry>()).setRowWidth(360).setItemWidth(90).setItemHeight(83).setTopPadding(30).setFrame(true);
    /**
     * The listener forwards every change of this checkbox to the list's setFrame, so the frame
     * shown follows the box.
     */
    PregenCheckBox.CheckboxState showFrame = new PregenCheckBox.CheckboxState(true,true, TextUtil.translate("gui.chunk_pregen.retrogen_selector.show_frame")).withStateListener(elements::setFrame);
    Screen parent;
    PregenButton apply;
    Consumer<List<ScreenshotEntry>> result;
    public ScreenshotScreen(Screen parent, Collection<RegistryKey<World>> dims, RegistryKey<World> currentlyActive,int mode,Consumer<List<ScreenshotEntry>> result) {
        super(TextUtil.creationFailed());
        this.parent = parent;
        this.result = result;
        // One entry per render type (0 = blocks, 1 = biomes, 2 = heights) for every dimension
        for(RegistryKey<World> dim : dims)
        {
            // The tile is pre-checked only when its dimension is the active one and its type
            // equals mode. If mode is outside 0..2 or currentlyActive is not in dims, every tile
            // starts unchecked.
            elements.add(new Entry(dim,0,dim.equals(currentlyActive)&&mode==0));
            elements.add(new Entry(dim,1,dim.equals(currentlyActive)&&mode==1));
            elements.add(new Entry(dim,2,dim.equals(currentlyActive)&&mode==2));
        }
    }

    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        list(elements);
        button(22,-28,80,20,Align.CENTER,Align.END,TextUtil.translate("gui.chunk_pregen.retrogen_selector.back"),button->func_231175_as__());
        apply = button(-102,-28,120,20,Align.CENTER,Align.END,TextUtil.translate("gui.chunk_pregen.preview.screenshot.create"),this::apply);
        checkbox(105,-25,14,14,Align.CENTER,Align.END,showFrame);
    }

    @Override
    public void func_231023_e_() {
        super.func_231023_e_();
        // Sets apply's field_230693_o_ from hasAny on every call, so it tracks the checkboxes as
        // the user toggles them.
        apply.field_230693_o_ = hasAny();
    }

    /**
     * Stops at the first checked tile. With no tiles, or none checked, it returns false.
     */
    protected boolean hasAny()
    {
        for(Entry entry : elements.getNodes())
        {
            if(entry.isApplied())
                return true;
        }
        return false;
    }
    /**
     * Results follow the list's order, and unchecked tiles give null and are dropped. The consumer
     * runs before the screen switches back to the parent.
     */
    protected void apply(Button button)
    {
        List<ScreenshotEntry> entries = new ObjectArrayList<>();
        for(Entry entry : elements.getNodes())
        {
            ScreenshotEntry result = entry.createResult();
            if(result!=null)
                entries.add(result);
        }
        result.accept(entries);
        func_231175_as__();
    }

    @Override
    public void func_231175_as__() {
        // Goes back to the screen given at construction, without calling the result consumer, so
        // the back button discards all choices.
        setScreen(parent);
    }

    @Override
    public void renderForeground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        drawUnalignedText(matrix,TextUtil.translate("gui.chunk_pregen.preview.screenshot.header"),centerX,15,Align.CENTER,-1);
    }

    /**
     * Holds one requested screenshot: the dimension, the render type as stored in Entry, and the
     * three overlay flags as they were when create was pressed.
     */
    public static class ScreenshotEntry
    {
        RegistryKey<World> dim;int type;boolean slimeChunks,structures,showSpam;
        public ScreenshotEntry(RegistryKey<World> dim,int type,boolean slimeChunks,boolean structures,boolean showSpam)
        {
            this.dim = dim;
            this.type = type;
            this.slimeChunks=slimeChunks;
            this.structures=structures;
            this.showSpam=showSpam;
        }

        public RegistryKey<World> getDim() {
            return dim;
        }

        public int getType() {
            return type;
        }

        public boolean showSlimeChunks() { return slimeChunks; }

        public boolean showStructures() { return structures; }

        public boolean showSpam() { return showSpam; }

        /**
         * Only slime chunks and structures count here. The spam flag alone does not make this
         * true.
         */
        public boolean hasOverlays()
        {
            return slimeChunks||structures;
        }
    }

    /**
     * One tile of the grid for a single dimension and render type. Its four child checkboxes start
     * unchecked, and only the create box can be set from the constructor.
     */
    public static class Entry extends PregenList.ListEntry<Entry>
    {
        RegistryKey<World> dim;int type;
        PregenCheckBox enabled = addChild(new PregenCheckBox(0,0,14,14,
                new PregenCheckBox.CheckboxState(true,false,TextUtil.translate("gui.chunk_pregen.preview.screenshot.entry.create"))));
        PregenCheckBox slimeChunks = addChild(new PregenCheckBox(0,0,14,14,
                new PregenCheckBox.CheckboxState(true,false,TextUtil.translate("gui.chunk_pregen.preview.screenshot.entry.slime"))));
        PregenCheckBox structures = addChild(new PregenCheckBox(0,0,14,14,
                new PregenCheckBox.CheckboxState(true,false,TextUtil.translate("gui.chunk_pregen.preview.screenshot.entry.structures"))));
        PregenCheckBox spam = addChild(new PregenCheckBox(0,0,14,14,
                new PregenCheckBox.CheckboxState(true,false,TextUtil.translate("gui.chunk_pregen.preview.screenshot.entry.spam"))));
        ITextComponent dimName,typeName;
        public Entry(RegistryKey<World> dim, int type, boolean enabled)
        {
            this.dim = dim;
            this.type = type;
            this.enabled.setChecked(enabled);
            this.enabled.setTooltip(TextUtil.translate("gui.chunk_pregen.preview.tooltip.screenshot.entry.create"));
            this.slimeChunks.setTooltip(TextUtil.translate("gui.chunk_pregen.preview.tooltip.screenshot.entry.slime"));
            this.structures.setTooltip(TextUtil.translate("gui.chunk_pregen.preview.tooltip.screenshot.entry.structures"));
            this.spam.setTooltip(TextUtil.translate("gui.chunk_pregen.preview.tooltip.screenshot.entry.spam"));
            dimName = TextUtil.dimension(dim).func_230531_f_().func_240699_a_(TextFormatting.GOLD);
            // Types other than 0 and 1 fall through to the heights label, so type 5 would also
            // read as heights.
            typeName = TextUtil.translate(type==0?"gui.chunk_pregen.preview.screenshot.blocks":type==1?"gui.chunk_pregen.preview.screenshot.biomes":"gui.chunk_pregen.preview.screenshot.heights").func_230531_f_().func_240699_a_(TextFormatting.DARK_GREEN);
        }


        @Override
        protected boolean containsSearch(String searchString) {
            // Returns false for any search string, so no tile matches a search.
            return false;
        }

        public boolean isApplied()
        {
            return enabled.isChecked();
        }

        public ScreenshotEntry createResult()
        {
            // Returns null when the create box is unchecked. The overlay boxes are read only for
            // checked tiles, and their state is ignored otherwise.
            return enabled.isChecked()?new ScreenshotEntry(dim,type,slimeChunks.isChecked(),structures.isChecked(),spam.isChecked()):null;
        }

        @Override
        public void func_230432_a_(MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
            // The children are built at 0,0 and get their real coordinates only here, on every
            // draw. The four boxes sit at top+22, 36, 50 and 64, below the two 10-pixel label
            // rows. The last box ends at top+78, inside the 83-pixel tile.
            enabled.field_230690_l_ = left+2;
            enabled.field_230691_m_ = top+22;
            enabled.func_230430_a_(poseStack,mouseX,mouseY,partialTicks);
            slimeChunks.field_230690_l_ = left+2;
            slimeChunks.field_230691_m_ = top+36;
            slimeChunks.func_230430_a_(poseStack,mouseX,mouseY,partialTicks);
            structures.field_230690_l_ = left+2;
            structures.field_230691_m_ = top+50;
            structures.func_230430_a_(poseStack,mouseX,mouseY,partialTicks);
            spam.field_230690_l_ = left+2;
            spam.field_230691_m_ = top+64;
            spam.func_230430_a_(poseStack,mouseX,mouseY,partialTicks);
            // The dimension name and the type label are drawn in two rows 10 pixels high, centred
            // across the tile minus a 2-pixel margin on each side.
            BasePregenScreen.drawScrollingString(poseStack,font,dimName,left+2,top,width-4,10,Align.CENTER,-1,dim.hashCode());
            BasePregenScreen.drawScrollingString(poseStack,font,typeName,left+2,top+10,width-4,10,Align.CENTER,-1,type);

        }
    }
}
