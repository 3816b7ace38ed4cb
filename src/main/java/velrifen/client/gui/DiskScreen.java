/*
 * Shows disk usage as a tree of DiskTracker.DiskEntry nodes, each with a name, size, file count
 * and two progress bars. The constructor sends a DiskPacket.Request, and the tree stays empty
 * until acceptData receives the root entry. acceptData sorts that entry with the largest byte
 * count first and installs it as the only top-level node. Each DiskNode builds nodes for all
 * children of its entry and formats its texts once, so new figures only show after another
 * acceptData call.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.text.DecimalFormat;
import java.util.Comparator;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.text.ITextComponent;

import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.comp.PregenCheckBox;
import velrifen.base.impl.comp.PregenTreeList;
import velrifen.common.networking.packets.DiskPacket;
import velrifen.common.tracker.DiskTracker;

public class DiskScreen extends BasePregenScreen {
    Screen parent;
    PregenTreeList.TreeState<DiskNode> elements = new PregenTreeList.TreeState<>(24).setRowWidth(320).setTopPadding(30);
    PregenCheckBox.CheckboxState showFrame = new PregenCheckBox.CheckboxState(true, false, TextUtil.translate("gui.chunk_pregen.retrogen_selector.show_frame")).withStateListener(elements::setFrame);
    ITextComponent header = TextUtil.translate("gui.chunk_pregen.disk_screen.header");

    public DiskScreen(Screen parent) {
        super(TextUtil.guiConstructor());
        this.parent = parent;
        this.sendToServer(new DiskPacket.Request());
    }

    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        this.tree(this.elements);
        this.checkbox(70, -25, 14, 14, Align.CENTER, Align.END, this.showFrame);
        this.button(-60, -28, 120, 20, Align.CENTER, Align.END, TextUtil.translate("gui.chunk_pregen.retrogen_selector.back"), button -> this.func_231175_as__());
    }

    public void func_231175_as__() {
        this.setScreen(this.parent);
    }

    public void acceptData(DiskTracker.DiskEntry entry) {
        // With reversed(), an entry of 2000 bytes sorts before one of 500.
        Comparator<DiskTracker.DiskEntry> result = Comparator.comparingLong(diskEntry -> diskEntry.getResult().getBytes());
        entry.sort(result.reversed());
        // The root becomes the only top-level node; its descendants come from the DiskNode
        // constructor.
        this.elements.replaceNodes(ObjectLists.singleton(new DiskNode(entry)));
    }

    @Override
    public void renderBackground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    public void renderForeground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.disk_screen.header"), 0, -centerY + 10, Align.CENTER, -1);
    }

    public class DiskNode extends PregenTreeList.TreeEntry<DiskNode> {
        DiskTracker.DiskEntry entry;
        ITextComponent files;
        ITextComponent size;
        ITextComponent progress;
        ITextComponent totalProgress;

        public DiskNode(DiskTracker.DiskEntry entry) {
            this.entry = entry;
            for (DiskTracker.DiskEntry child : entry.getChildren()) {
                // Builds the whole subtree recursively at construction time, one DiskNode per
                // DiskEntry.
                this.addChildNode(new DiskNode(child));
            }
            this.files = TextUtil.translate("gui.chunk_pregen.disk_screen.files", entry.getFiles());
            this.size = TextUtil.literal(TextUtil.findBestMemory(entry.getResult().getBytes(), 5120));
            // Fractions become percents: 0.25 becomes 25.
            float progress = (float) entry.getPercentage() * 100;
            this.progress = TextUtil.literal(this.getFormat(progress).format(progress) + "%");
            progress = (float) (entry.getTotalPercentage() * 100);
            this.totalProgress = TextUtil.translate("gui.chunk_pregen.disk_screen.overall", this.getFormat(progress).format(progress));
        }

        /**
         * Always false, so a search never matches a disk node.
         */
        @Override
        protected boolean containsSearch(String searchString) {
            return false;
        }

        private DecimalFormat getFormat(double value) {
            // Values under 0.01 truncate to 0 and get the extended format: 0.005 gives 0.5, then
            // 0, so extended; 1.5 gives 150, so the normal format.
            int result = (int) (value * 100);
            return result == 0 ? FLOATING_NUMBERS_EXTENDED : FLOATING_NUMBERS;
        }

        @Override
        public void func_230432_a_(MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
            super.func_230432_a_(poseStack, x, top, left, width, height, mouseX, mouseY, selected, partialTicks);
            // Outlines a 100-pixel-wide bar box that ends 2 pixels before the cell's right edge.
            DiskScreen.this.drawSimpleRect(poseStack, left + width - 102, top + 1, left + width - 2, top + height - 1, -7631989, true);
            // Width minus 180 leaves room for the size, file and bar columns on the right.
            DiskScreen.this.drawUnalignedScrollText(poseStack, this.entry.getName(), left + 20, top, width - 180, height, Align.START, -2105377, this.entry.hashCode());
            float progress = (float) (this.entry.getPercentage() * 100);
            // The fill width equals the percent value, so one pixel per percent and 100 fills the
            // box exactly.
            DiskScreen.this.drawColorRegion(poseStack, left + width - 102, top + 1, left + width - 102 + progress, top + height - 1, 0x5500ff00);
            float totalProgress = (float) (this.entry.getTotalPercentage() * 100);
            // The total-progress fill is drawn over the same box after the entry's own fill, so
            // both overlap translucently.
            DiskScreen.this.drawColorRegion(poseStack, left + width - 102, top + 1, left + width - 102 + totalProgress, top + height - 1, 0x550000ff);
            // Right-aligned 2 pixels left of the bar by subtracting the text width; size sits
            // above the middle and the file count below it.
            DiskScreen.this.drawUnalignedText(poseStack, this.size, left + width - 102 - font.func_238414_a_(this.size) - 2, top + height / 2 - 8, Align.START, -2105377);
            DiskScreen.this.drawUnalignedText(poseStack, this.files, left + width - 102 - font.func_238414_a_(this.files) - 2, top + height / 2 + 2, Align.START, -2105377);
            // Both percent texts start 2 pixels inside the bar's left edge.
            DiskScreen.this.drawUnalignedText(poseStack, this.progress, left + width - 100, top + height / 2 - 8, Align.START, -2105377);
            DiskScreen.this.drawUnalignedText(poseStack, this.totalProgress, left + width - 100, top + height / 2 + 1, Align.START, -2105377);
        }
    }
}
