/*
 * Client panel for a corruption scan. read decodes a progress snapshot, including a count of
 * corrupted chunks, and rebuilds the render object list. render draws that list from top to bottom
 * and onClick hit-tests it in the same order. The footer's stop button sends a cancel for the task
 * id given through setTaskId, and the header X turns off the whole overlay in the config. Apart
 * from its header key, the extra count line and its id, it is laid out like the age scan panel.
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

public class CorruptionProcessorInfo implements IProcessorInfo {

    /**
     * Replaced on every read; the order here is both drawing order and click priority.
     */
    List<IRenderObj> objects = new ObjectArrayList<>();
    float height = 0;
    UUID taskId;

    @Override
    public void setTaskId(UUID taskId) {
        // read has to follow this call, since the footer built in read keeps whatever id it sees
        // at that moment.
        this.taskId = taskId;
    }

    @Override
    public void read(PacketBuffer buffer) {
        // The order is dimension key, scanned and total files, scanned and total chunks as longs,
        // then the corrupted count; it must match the sender or later values are misread.
        RegistryKey<World> dimension = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buffer.func_192575_l());
        int scannedFiles = buffer.func_150792_a();
        int totalFiles = buffer.func_150792_a();
        long scannedChunks = buffer.readLong();
        long totalChunks = buffer.readLong();
        int corruptedChunks = buffer.func_150792_a();

        // Clearing first keeps repeated reads from stacking rows.
        objects.clear();
        objects.add(new HeaderMenu());
        objects.add(IRenderObj.text("ui.chunk_pregen.corruption.header", Align.CENTER));
        // The dimension, files and chunks rows reuse the age scan translation keys.
        objects.add(IRenderObj.text("ui.chunk_pregen.age_scan.dimension", TextUtil.dimension(dimension)));
        objects.add(IRenderObj.bar("ui.chunk_pregen.age_scan.files", scannedFiles, totalFiles, totalFiles == 0 ? 0.0f : scannedFiles / (float) totalFiles));
        // A zero total gives an empty bar; 5,000 of 20,000 chunks gives a fill of 0.25.
        objects.add(IRenderObj.bar("ui.chunk_pregen.age_scan.chunks", scannedChunks, totalChunks, totalChunks == 0 ? 0.0f : scannedChunks / (float) totalChunks));
        // One unit of spacing separates the progress bars from the count line.
        objects.add(IRenderObj.padding(1));
        // The count is grouped with the shared NUMBERS format.
        objects.add(IRenderObj.text("ui.chunk_pregen.corruption.found", NUMBERS.format(corruptedChunks)));

        objects.add(new FooterMenu(taskId));

        // Summed once per read; render and getHeight both use it.
        height = IRenderObj.height(objects);
    }

    @Override
    public void render(IRenderHelper renderHelper, int x, int y, float scale) {
        renderHelper.setupCanvasSize(100.0f);
        // The background is 2 units shorter than the height while rows begin 3 units down;
        // getHeight pads the same height by 6.
        renderHelper.drawArea(x, y, 100, height - 2f);
        float yOffset = 3;
        for (IRenderObj data : objects) {
            data.render(renderHelper, x + 4, y + yOffset, 100, scale);
            // Moves down by each object's height; the header adds 0, so its X sits on the title
            // line.
            yOffset += data.height();
        }
    }

    @Override
    public boolean onClick(int mouseX, int mouseY) {
        for (IRenderObj obj : objects) {
            // The first object that claims the click wins and the loop stops.
            if (obj.onClick(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getID() {
        // Must equal the id 4 registered in IProcessorInfo.init, so that create(4) yields this
        // panel.
        return 4;
    }

    @Override
    public int getWidth() {
        return 109;
    }

    @Override
    public int getHeight() {
        // The float height is truncated and then padded, so 52.5 becomes 58.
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
            // Has no height of its own, so the button overlays the title row.
            return 0;
        }

        private void onClose(Button button) {
            // Closing turns off the overlay setting itself and saves it immediately.
            PregenConfig.INSTANCE.pregenOverlay.setEnabled(false);
            PregenConfig.INSTANCE.save();
        }

        @Override
        public void setupInteractables(float x, float y, float width, float scale, float posScale) {
            // Right-aligned at panel edge minus 2, shifted left by half the button width scaled by
            // the scale argument.
            close.field_230690_l_ = (int) ((x + width - 2) * posScale) - (int) (close.func_230998_h_() * 0.5f * scale);
            // One unit above the row top, scaled by posScale.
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
            // Reserves 7 units under the count line.
            return 7;
        }

        private void onRemove(Button button) {
            // Cancels using the task id captured when this footer was made.
            NetworkManager.INSTANCE.sendToServer(new ProgressPacket.Cancel(taskId));
        }

        @Override
        public void setupInteractables(float x, float y, float width, float scale, float posScale) {
            // Left-aligned at the row origin, scaled by posScale.
            remove.field_230690_l_ = (int) (x * posScale);
            remove.field_230691_m_ = (int) (y * posScale);
        }
    }
}
