/*
 * Client panel that shows how far an age scan has got. Each call to read decodes one progress
 * snapshot from a packet buffer and rebuilds the list of render objects. render stacks those
 * objects from top to bottom, and onClick passes clicks to them. The task id is set beforehand and
 * handed to the footer's stop button, which asks the server to cancel that task. The header's X
 * button turns the overlay off in the config.
 */
package velrifen.client.info;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.PregenConfig;
import velrifen.base.api.Align;
import velrifen.base.api.IRenderHelper;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.comp.PregenButton;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.packets.ProgressPacket;

public class AgeProcessorInfo implements IProcessorInfo {

    /**
     * Rebuilt from scratch by each read; render and onClick walk it in insertion order, so the
     * header is drawn and hit-tested first.
     */
    List<IRenderObj> objects = new ObjectArrayList<>();
    /**
     * Sum of the object heights from the latest read; it is 0 until read runs, so getHeight then
     * returns 6.
     */
    float height = 0;
    UUID taskId;

    @Override
    public void setTaskId(UUID taskId) {
        // Must run before read, because read copies this value into the new footer; a later change
        // reaches the footer only after the next read.
        this.taskId = taskId;
    }

    @Override
    public void read(PacketBuffer buffer) {
        // Fields come in a fixed order (dimension key, two ints for files, two longs for chunks)
        // that has to match the writer, or every later value is misread.
        RegistryKey<World> dimension = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buffer.func_192575_l());
        int scannedFiles = buffer.func_150792_a();
        int totalFiles = buffer.func_150792_a();
        long scannedChunks = buffer.readLong();
        long totalChunks = buffer.readLong();

        // Clearing first keeps repeated reads from stacking duplicate rows.
        objects.clear();
        objects.add(new HeaderMenu());
        objects.add(IRenderObj.text("ui.chunk_pregen.age_scan.header", Align.CENTER));
        objects.add(IRenderObj.text("ui.chunk_pregen.age_scan.dimension", TextUtil.dimension(dimension)));
        // A zero total gives 0 instead of dividing; otherwise, for example, 30 of 120 files gives
        // a fill of 0.25, and the float cast avoids integer division.
        objects.add(IRenderObj.bar("ui.chunk_pregen.age_scan.files", scannedFiles, totalFiles, totalFiles == 0 ? 0.0f : scannedFiles / (float) totalFiles));
        objects.add(IRenderObj.bar("ui.chunk_pregen.age_scan.chunks", scannedChunks, totalChunks, totalChunks == 0 ? 0.0f : scannedChunks / (float) totalChunks));

        objects.add(new FooterMenu(taskId));

        // Computed once per read and reused by render and getHeight.
        height = IRenderObj.height(objects);
    }

    @Override
    public void render(IRenderHelper renderHelper, int x, int y, float scale) {
        renderHelper.setupCanvasSize(100.0f);
        // The background is 2 units shorter than the summed height while drawing starts 3 units
        // down; getHeight adds 6 to the same sum for the outer layout.
        renderHelper.drawArea(x, y, 100, height - 2f);
        float yOffset = 3;
        for (IRenderObj data : objects) {
            data.render(renderHelper, x + 4, y + yOffset, 100, scale);
            // Each object moves the cursor down by its own height; the header adds 0, so the title
            // text shares the header's row.
            yOffset += data.height();
        }
    }

    @Override
    public boolean onClick(int mouseX, int mouseY) {
        for (IRenderObj obj : objects) {
            // The first object to claim the click ends the search, so one click triggers at most
            // one button.
            if (obj.onClick(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getID() {
        // Must equal the id registered for this class in IProcessorInfo.init, 3, so that create(3)
        // builds this panel.
        return 3;
    }

    @Override
    public int getWidth() {
        return 109;
    }

    @Override
    public int getHeight() {
        // Truncates the float height and then pads it, for example 41.5 becomes 41 and then 47.
        return (int) height + 6;
    }

    @OnlyIn(Dist.CLIENT)
    public class HeaderMenu extends IRenderObj.Interactable {

        PregenButton close;

        public HeaderMenu() {
            close = addChild(new PregenButton(0, 0, 12, 12, TextUtil.literal("X"), this::onClose));
        }

        @Override
        public float height() {
            // Zero height lets the close button sit over the title row instead of taking a line of
            // its own.
            return 0;
        }

        private void onClose(Button button) {
            // Closing hides the whole overlay through the shared config and saves it at once, not
            // just this panel.
            PregenConfig.INSTANCE.pregenOverlay.setEnabled(false);
            PregenConfig.INSTANCE.save();
        }

        @Override
        public void setupInteractables(float x, float y, float width, float scale, float posScale) {
            // Right-aligns the button: panel right edge minus 2, scaled, then shifted left by half
            // the button width times the scale argument.
            close.field_230690_l_ = (int) ((x + width - 2) * posScale) - (int) (close.func_230998_h_() * 0.5f * scale);
            // Placed one unit above the row's y, converted by posScale.
            close.field_230691_m_ = (int) ((y - 1) * posScale);
        }
    }

    public static class FooterMenu extends IRenderObj.Interactable {

        PregenButton remove;
        UUID taskId;

        public FooterMenu(UUID taskId) {
            remove = addChild(new PregenButton(0, 0, 50, 14, TextUtil.translate("ui.chunk_pregen.deleter.stop"), this::onRemove));
            this.taskId = taskId;
        }

        @Override
        public float height() {
            // Reserves 7 units below the last row for the stop button.
            return 7;
        }

        private void onRemove(Button button) {
            // Cancels using the task id captured when this footer was built.
            NetworkManager.INSTANCE.sendToServer(new ProgressPacket.Cancel(taskId));
        }

        @Override
        public void setupInteractables(float x, float y, float width, float scale, float posScale) {
            // The stop button sits at the row's left edge, with both coordinates scaled by
            // posScale.
            remove.field_230690_l_ = (int) (x * posScale);
            remove.field_230691_m_ = (int) (y * posScale);
        }
    }
}
