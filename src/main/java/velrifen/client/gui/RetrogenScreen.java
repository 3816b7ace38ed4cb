/*
 * Lets the user turn retrogen features on or off per feature, per category or per mod. It asks the
 * server for data at construction, and acceptMapped turns the mod → category → locations map into
 * a tree of nodes. Each node shows Enable and Disable buttons. Leaf FeatureNodes read and write
 * RetrogenManager.CLIENT and report each change with RetrogenPacket.Change. Parent nodes work out
 * their state from their children and pass clicks down to them. The screen's showMods checkbox
 * state is handed to every category and feature node, so toggling it changes their row height and
 * second text line.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;

import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.comp.PregenButton;
import velrifen.base.impl.comp.PregenCheckBox;
import velrifen.base.impl.comp.PregenText;
import velrifen.base.impl.comp.PregenTreeList;
import velrifen.common.generator.RetrogenManager;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.packets.RetrogenPacket;

public class RetrogenScreen extends BasePregenScreen {

    ITextComponent header = TextUtil.translate("gui.chunk_pregen.retrogen_selector.header");
    /**
     * This state object is shared with the category and feature nodes, which read isChecked each
     * frame.
     */
    PregenCheckBox.CheckboxState showMods = new PregenCheckBox.CheckboxState(true, true, TextUtil.translate("gui.chunk_pregen.retrogen_selector.show_mods"));
    PregenTreeList.TreeState<RetrogenNode> selectors = new PregenTreeList.TreeState<RetrogenNode>().setRowWidth(350);
    /**
     * Typing calls selectors.search; only FeatureNode answers containsSearch with a real match.
     */
    PregenText.TextState search = new PregenText.TextState("", "Search").setCallback(selectors::search);
    PregenCheckBox.CheckboxState showFrame = new PregenCheckBox.CheckboxState(true, false, TextUtil.translate("gui.chunk_pregen.retrogen_selector.show_frame")).withStateListener(selectors::setFrame);
    Screen parent;

    public RetrogenScreen(Screen parent) {
        super(TextUtil.guiConstructor());
        this.parent = parent;
        // The request is sent from the constructor, so one request goes out for each
        // RetrogenScreen instance.
        this.sendToServer(new RetrogenPacket.Request());
    }

    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        // The tree spans the full screen width and fills the height below a top offset of 50, with
        // 36 left at the bottom for the back button.
        this.tree(field_230708_k_, field_230709_l_, 50, field_230709_l_ - 36, selectors);
        this.text(-80, 21, 160, 18, Align.CENTER, Align.START, search);
        this.checkbox(85, 15, 14, 14, Align.CENTER, Align.START, showMods);
        this.checkbox(85, 30, 14, 14, Align.CENTER, Align.START, showFrame);
        this.button(-60, -28, 120, 20, Align.CENTER, Align.END, TextUtil.translate("gui.chunk_pregen.retrogen_selector.back"), btn -> func_231175_as__());
    }

    @Override
    public void func_231175_as__() {
        this.setScreen(parent);
    }

    @Override
    public void renderForeground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        this.drawText(matrix, header, 0, -centerY + 6, Align.CENTER, -1);
    }

    public void acceptMapped(Map<String, Map<String, List<ResourceLocation>>> mapped)
    {
        // The whole node list is replaced, not merged, so a second call drops the earlier tree.
        selectors.replaceNodes(createNode(mapped));
    }

    /**
     * Mods are sorted without regard to case, so "abc" and "Abc" sort together. Categories keep
     * the iteration order of the inner map.
     */
    public List<RetrogenNode> createNode(Map<String, Map<String, List<ResourceLocation>>> mapped)
    {
        List<RetrogenNode> nodes = new ObjectArrayList<>();
        List<String> mods = new ObjectArrayList<>(mapped.keySet());
        mods.sort(String.CASE_INSENSITIVE_ORDER);
        for(String mod : mods)
        {
            RetrogenNode modNode = new ModNode(mod);
            for(Map.Entry<String, List<ResourceLocation>> category : mapped.get(mod).entrySet())
            {
                List<ResourceLocation> locations = category.getValue();
                // A category with exactly one location gets no category level; for example
                // {"ores": [a]} puts feature a straight under the mod node, while two or more
                // locations get a CategoryNode parent.
                if(locations.size() > 1)
                {
                    RetrogenNode categoryNode = new CategoryNode(category.getKey(), mod, showMods);
                    for(ResourceLocation feature : category.getValue())
                    {
                        categoryNode.addChildNode(new FeatureNode(feature, showMods));
                    }
                    modNode.addChildNode(categoryNode);
                }
                else
                {
                    modNode.addChildNode(new FeatureNode(locations.get(0), showMods));
                }
                
            }
            nodes.add(modNode);
        }
        return nodes;
    }

    /**
     * getState turns ordinals into bits, so this declaration order decides the bits: ENABLED=1,
     * DISABLED=2, UNKNOWN=4.
     */
    private enum State { ENABLED, DISABLED, UNKNOWN }
    
    public abstract static class RetrogenNode extends PregenTreeList.TreeEntry<RetrogenNode>
    {

        PregenButton enable = addChild(new PregenButton(0, 0, 50, 14, TextUtil.translate("gui.chunk_pregen.retrogen_selector.enable"), btn -> setState(true)));
        PregenButton disable = addChild(new PregenButton(0, 0, 50, 14, TextUtil.translate("gui.chunk_pregen.retrogen_selector.disable"), btn -> setState(false)));

        protected State getState()//combined state of all children
        {
            int state = 0;
            // For example, children ENABLED and ENABLED give 1 (ENABLED), ENABLED and DISABLED
            // give 3 (UNKNOWN), and a child whose result is UNKNOWN gives bit 4 (UNKNOWN).
            for(RetrogenNode node : this.childNodes())
            {
                state |= 1 << node.getState().ordinal();//Bit 0 is enabled and bit 1 is disabled, both means unknow state
            }
            if((state & 4) != 0) return State.UNKNOWN;//AKA 2^2, if any one has an unknow state return that immedately
            int value = state & 3;// Remove all but the enabled and disabled bits
            if(value == 3) return State.UNKNOWN;//Means we have both enabled and disabled child nodes
            return value == 1 ? State.ENABLED : State.DISABLED;//Check which one is 1 if the first is not 1 the second must be true, if we have no nodes this is DISABLED
        }
        
        /**
         * The call goes down recursively; only FeatureNode overrides it to change real state, so a
         * mod or category click reaches every leaf under it.
         */
        protected void setState(boolean value)
        {
            this.childNodes().forEach(node -> node.setState(value));
        }
        
        @Override
        protected boolean containsSearch(String searchString) {
            return false;
        }

        @Override
        public void func_230432_a_(MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
            super.func_230432_a_(poseStack, x, top, left, width, height, mouseX, mouseY, selected, partialTicks);
            State state = getState();
            // Each button's flag is false exactly when the node already holds the state that
            // button would set, so a fully enabled node gets its enable flag cleared.
            enable.field_230693_o_ = state != State.ENABLED;
            // The buttons line up from the right edge. If func_230998_h_ returns 50 for each,
            // enable starts 104 pixels in and ends at 54, and disable starts 53 pixels in, which
            // leaves a 1-pixel gap.
            enable.field_230690_l_ = left + width - (enable.func_230998_h_() + disable.func_230998_h_() + 4);
            enable.field_230691_m_ = top + height / 2 - enable.func_238483_d_() / 2;
            enable.func_230430_a_(poseStack, mouseX, mouseY, partialTicks);

            disable.field_230693_o_ = state != State.DISABLED;
            disable.field_230690_l_ = left + width - (disable.func_230998_h_() + 3);
            disable.field_230691_m_ = top + height / 2 - disable.func_238483_d_() / 2;
            disable.func_230430_a_(poseStack, mouseX, mouseY, partialTicks);
        }
    }
    
    /**
     * This is a non-static inner class because its drawing uses the enclosing screen's
     * drawUnalignedText and font.
     */
    public class ModNode extends RetrogenNode
    {
        ITextComponent text;
        
        public ModNode(String modId)
        {
            this.text = TextUtil.getModName(modId).func_240699_a_(TextFormatting.GOLD);
        }
        
        @Override
        public void func_230432_a_(MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
            super.func_230432_a_(poseStack, x, top, left, width, height, mouseX, mouseY, selected, partialTicks);
            // The text starts 20 pixels in from the left and is centred on the row's middle.
            drawUnalignedText(poseStack, this.text, left + 20, top + height / 2 - font.field_78288_b / 2, Align.START, -1);
        }

        @Override
        public int getItemHeight() {
            return 16;
        }
        
    }
    
    public class CategoryNode extends RetrogenNode
    {

        ITextComponent text;
        ITextComponent modId;
        PregenCheckBox.CheckboxState showMods;

        /**
         * Only the category name is written in Pascal case. The mod name comes from
         * TextUtil.getModName and is styled gray italic for the optional second line.
         */
        public CategoryNode(String category, String mod, PregenCheckBox.CheckboxState showMods)
        {
            this.text = TextUtil.literalPascal(category).func_240699_a_(TextFormatting.GOLD);
            this.modId = TextUtil.getModName(mod).func_240701_a_(TextFormatting.GRAY, TextFormatting.ITALIC);
            this.showMods = showMods;
        }
        
        @Override
        public void func_230432_a_(MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
            super.func_230432_a_(poseStack, x, top, left, width, height, mouseX, mouseY, selected, partialTicks);
            if(showMods.isChecked())
            {
                // With mod names shown, the two lines sit on either side of one third of the row
                // height; for a 24-pixel row that is top + 8, one line above it and one below.
                drawUnalignedText(poseStack, this.text, left + 20, top + height / 3 - font.field_78288_b / 2 - 1, Align.START, -1);
                drawUnalignedText(poseStack, this.modId, left + 20, top + height / 3 + font.field_78288_b / 2 + 1, Align.START, -1);
            }
            else
            {
                drawUnalignedText(poseStack, this.text, left + 20, top + height / 2 - font.field_78288_b / 2, Align.START, -1);
            }
        }

        @Override
        public int getItemHeight() {
            // The row height follows the shared checkbox, so toggling it changes the layout with
            // no rebuild.
            return showMods.isChecked() ? 24 : 16;
        }
        
    }
    
    public class FeatureNode extends RetrogenNode
    {

        ResourceLocation id;
        ITextComponent text;
        ITextComponent modId;
        PregenCheckBox.CheckboxState showMods;

        public FeatureNode(ResourceLocation id, PregenCheckBox.CheckboxState showMods)
        {
            this.id = id;
            // The display name is taken from the location's path part and the mod name from its
            // namespace part.
            this.text = TextUtil.literalPascal(id.func_110623_a()).func_240699_a_(TextFormatting.GOLD);
            this.modId = TextUtil.getModName(id.func_110624_b()).func_240701_a_(TextFormatting.GRAY, TextFormatting.ITALIC);
            this.showMods = showMods;
        }
        
        @Override
        public void func_230432_a_(MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
            super.func_230432_a_(poseStack, x, top, left, width, height, mouseX, mouseY, selected, partialTicks);
            if(showMods.isChecked())
            {
                drawUnalignedText(poseStack, this.text, left + 20, top + height / 3 - font.field_78288_b / 2 - 1, Align.START, -1);
                drawUnalignedText(poseStack, this.modId, left + 20, top + height / 3 + font.field_78288_b / 2 + 1, Align.START, -1);
            }
            else
            {
                drawUnalignedText(poseStack, this.text, left + 20, top + height / 2 - font.field_78288_b / 2, Align.START, -1);
            }
        }

        @Override
        public int getItemHeight() {
            return showMods.isChecked() ? 24 : 16;
        }

        @Override
        protected boolean containsSearch(String searchString) {
            // Matching uses the full location held in id rather than the styled display text.
            return searchResourceLocation(searchString, this.id);
        }

        @Override
        protected State getState() {
            // The state is read from RetrogenManager.CLIENT each time, so parent nodes recompute
            // from it every frame.
            return RetrogenManager.CLIENT.isActive(id) ? State.ENABLED : State.DISABLED;
        }

        @Override
        protected void setState(boolean value) {
            // The client-side record is updated before the packet is sent, so the buttons show the
            // new state at once.
            if(value) RetrogenManager.CLIENT.enableFeature(id);
            else RetrogenManager.CLIENT.disableFeature(id);
            NetworkManager.INSTANCE.sendToServer(new RetrogenPacket.Change(this.id, value));
        }

    }
    
}
