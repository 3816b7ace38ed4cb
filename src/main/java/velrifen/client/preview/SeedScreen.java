/*
 * Edits one seed string per dimension in a scrolling list, where each row has a text field, a
 * reset button and a randomize button. The constructor builds the rows from the dimension list,
 * using the seeds map and falling back to the default seed. Apply sends each row's current text to
 * the output callback, in list order, and then returns to the parent screen. Back returns without
 * calling the callback.
 */
package velrifen.client.preview;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BiConsumer;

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
import velrifen.base.impl.comp.PregenText;

public class SeedScreen extends BasePregenScreen {
    Screen parent;
    PregenList.ListState<SeedEntry> state = (new PregenList.ListState<SeedEntry>()).setRowWidth(350).setTopPadding(35);
    /**
     * The listener forwards the checkbox state to the list's setFrame.
     */
    PregenCheckBox.CheckboxState showFrame = new PregenCheckBox.CheckboxState(true,false, TextUtil.translate("gui.chunk_pregen.retrogen_selector.show_frame")).withStateListener(state::setFrame);
    public SeedScreen(List<RegistryKey<World>> dimensions,Map<RegistryKey<World>,String> seeds, String defaultSeed,BiConsumer<RegistryKey<World>,String> output, Screen parent) {
        super(TextUtil.guiConstructor());
        List<SeedEntry> entries = new ObjectArrayList<>();
        for(RegistryKey<World> dimension : dimensions)
            entries.add(new SeedEntry(dimension,seeds.getOrDefault(dimension,defaultSeed),defaultSeed,output));
        state.add(entries);
        this.parent = parent;
    }

    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        list(state);
        button(2,-28,80,20, Align.CENTER, Align.END, TextUtil.translate("gui.chunk_pregen.retrogen_selector.back"),button->func_231175_as__());
        button(-82,-28,80,20,Align.CENTER,Align.END,TextUtil.translate("gui.chunk_pregen.preview.apply"),this::apply);
        checkbox(85,-25,14,14,Align.CENTER,Align.END,showFrame);
    }

    protected void apply(Button t)
    {
        // Every row is reported, including rows whose text the user never changed.
        state.getNodes().forEach(SeedEntry::apply);
        func_231175_as__();
    }

    @Override
    public void func_231175_as__() {
        // Returns to the parent without sending anything to the output, so unapplied edits are
        // lost.
        setScreen(parent);
    }

    @Override
    public void renderForeground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        drawUnalignedText(matrix,TextUtil.translate("gui.chunk_pregen.preview.seed_header"),centerX,15,Align.CENTER,-1);
    }

    /**
     * One row per dimension. The text field holds the working value, and nothing leaves the row
     * until apply is called.
     */
    public static class SeedEntry extends PregenList.ListEntry<SeedEntry>
    {
        RegistryKey<World> dimension;
        String seed;
        BiConsumer<RegistryKey<World>,String> output;
        /**
         * The text field is 130 wide and 14 high. The buttons are 14x14, and all three are placed
         * on each draw.
         */
        PregenText text = addChild(new PregenText(font,0,0,130,14));
        PregenButton reset = addChild(new PregenButton(0,0,14,14,TextUtil.literal("X"),this::reset).setTooltip(TextUtil.translate("gui.chunk_pregen.preview.tooltip.reset")));
        PregenButton randomize = addChild(new PregenButton(0,0,14,14,TextUtil.literal("R"),this::randomize).setTooltip(TextUtil.translate("gui.chunk_pregen.preview.tooltip.randomize")));
        ITextComponent name;
        public SeedEntry(RegistryKey<World> dimension, String seed, String defaultSeed,BiConsumer<RegistryKey<World>,String> output)
        {
            this.dimension=dimension;
            // The stored seed is the default one, so reset goes back to it
            this.seed=defaultSeed;
            this.output=output;
            text.func_146180_a(seed);
            // The gold dimension name is followed by the blue mod name in parentheses, taken from
            // the namespace of the dimension's key.
            this.name = TextUtil.dimension(dimension).func_230531_f_().func_240699_a_(TextFormatting.GOLD).func_230529_a_(TextUtil.empty().func_240702_b_(" (").func_230529_a_(TextUtil.getModName(dimension.func_240901_a_().func_110624_b())).func_240702_b_(")").func_240699_a_(TextFormatting.BLUE));
        }
        private void reset(Button button)
        {
            text.func_146180_a(seed);
        }
        private void randomize(Button button)
        {
            // Writes the decimal form of a fresh random long, which can be negative, such as
            // -4821.
            text.func_146180_a(Long.toString(new Random().nextLong()));
        }

        public void apply()
        {

            // Sends whatever text is in the field at that moment, without checking it first. An
            // empty or non-numeric string is passed through unchanged.
            output.accept(dimension,text.func_146179_b());
        }

        @Override
        protected boolean containsSearch(String searchString) {
            return false;
        }

        @Override
        public void func_230432_a_(MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
            // The controls are packed from the right edge. With a row width of 350 and 14-wide
            // buttons, reset sits at left+333, randomize at left+318 with a 1-pixel gap, and the
            // text field at left+186 with a 2-pixel gap. Each is centred vertically by subtracting
            // half its height from the row's midpoint.
            reset.field_230690_l_ = left+width-reset.func_230998_h_()-3;
            reset.field_230691_m_ = top+height/2-reset.func_238483_d_()/2;
            reset.func_230430_a_(poseStack,mouseX,mouseY,partialTicks);
            randomize.field_230690_l_ = left+width-reset.func_230998_h_()-randomize.func_230998_h_()-4;
            randomize.field_230691_m_ = top+height/2-randomize.func_238483_d_()/2;
            randomize.func_230430_a_(poseStack,mouseX,mouseY,partialTicks);
            text.field_230690_l_ = left+width-reset.func_230998_h_()-randomize.func_230998_h_()-text.func_230998_h_()-6;
            // The field is centred using the randomize button's height. Both are 14 high, so it
            // lines up with the buttons.
            text.field_230691_m_ = top+height/2-randomize.func_238483_d_()/2;
            text.func_230430_a_(poseStack,mouseX,mouseY,partialTicks);
            // The name is left-aligned from left+5 in a 175-wide area. With a 350 row, the area
            // ends at left+180, before the text field.
            BasePregenScreen.drawScrollingString(poseStack,font,name,left+5,top,175,height,Align.START,-1,dimension.hashCode());
        }
    }
}
