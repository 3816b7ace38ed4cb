/*
 * Client panel for a chunk deletion task, shown in one of three states (preparing, paused,
 * running) and in either full or minimized form. read decodes the server's snapshot and rebuilds
 * the render objects. The minimized flag, flipped by the header's underscore button, is only
 * checked inside read, so a toggle becomes visible after the next read. The dimension comes in
 * separately through setDimension and appears only in the full form. Footer buttons send numbered
 * TaskPacket actions that name the task by its string name.
 */
package velrifen.client.info;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.commons.lang3.time.DurationFormatUtils;

import velrifen.PregenConfig;
import velrifen.base.api.Align;
import velrifen.base.api.IRenderHelper;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.comp.PregenButton;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.packets.TaskPacket;

public class DeletionProcessorInfo implements IProcessorInfo {

    List<IRenderObj> objects = new ObjectArrayList<>();
    /**
     * Starts expanded; only read consults it when building rows.
     */
    boolean minimized = false;
    float height;

    /**
     * Stays null until setDimension is called, and read then shows the unknown-dimension text.
     */
    RegistryKey<World> dimension;

    @Override
    public void setDimension(RegistryKey<World> dimension) {
        this.dimension = dimension;
    }

    /**
     * Fields are read in a fixed order: preparing flag, name, three memory longs, then either two
     * preparation longs or a running flag and four longs. The branch must mirror the server's
     * writer or every later value shifts.
     */
    @Override
    public void read(PacketBuffer buffer) {
        boolean preparing = buffer.readBoolean();
        String name = buffer.func_218666_n();
        long totalMem = buffer.readLong();
        long maxMem = buffer.readLong();
        long freeMem = buffer.readLong();

        // These defaults stand in for the fields the other branch does not send, so every state
        // starts from zeros and a false running flag.
        long prepProgress = 0;
        long prepTotal = 0;
        boolean running = false;
        long runningTicks = 0;
        long remaining = 0;
        long deleted = 0;
        long corrupted = 0;

        if (preparing) {
            prepProgress = buffer.readLong();
            prepTotal = buffer.readLong();
        } else {
            running = buffer.readBoolean();
            runningTicks = buffer.readLong();
            remaining = buffer.readLong();
            deleted = buffer.readLong();
            corrupted = buffer.readLong();
        }


        objects.clear();
        // The name read from the buffer is also passed to the footer, which uses it to address
        // server actions.
        objects.add(new HeaderMenu(name));
        objects.add(IRenderObj.text("ui.chunk_pregen.deleter.header", Align.CENTER));
        objects.add(IRenderObj.padding(1));
        objects.add(IRenderObj.text("ui.chunk_pregen.deleter.name", name));
        // The minimized form keeps only the state line and one progress bar, dropping the
        // dimension, memory and failure count rows.
        if (minimized) {
            if (preparing) {
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.prep"));
                // Counts are grouped by NUMBERS, and the fill is 0 when prepTotal is 0; for
                // example 250 of 1,000 fills 0.25.
                objects.add(IRenderObj.bar("ui.chunk_pregen.deleter.prep.progress", NUMBERS.format(prepProgress), NUMBERS.format(prepTotal), prepTotal == 0 ? 0 : prepProgress / (float) prepTotal));
            } else if (!running) {
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.paused"));
            } else {
                // formatDuration treats the value as milliseconds, so 3,723,000 renders as
                // 01:02:03.
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.running_time", DurationFormatUtils.formatDuration(runningTicks, "HH:mm:ss")));
                // The fill is deleted divided by remaining, capped at 1.0; 300 deleted with 1,200
                // remaining gives 0.25, and 1,500 with 1,200 is capped at 1.0.
                objects.add(IRenderObj.bar("ui.chunk_pregen.deleter.progress", NUMBERS.format(deleted), NUMBERS.format(remaining), Math.min(1.0f, (float) deleted / remaining)));
            }
        } else {
            // A null dimension falls back to a translated unknown label.
            objects.add(IRenderObj.text("ui.chunk_pregen.deleter.dimension", dimension == null ? TextUtil.translate("ui.chunk_pregen.deleter.dimension.unknown") : TextUtil.dimension(dimension)));
            if (preparing) {
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.prep"));
                // Shift binds looser than subtraction, so used bytes (total minus free) are
                // shifted by 20 into MiB, and 2,147,483,648 bytes shows as 2,048; the fill is used
                // over max, or 0 when max is not positive.
                objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.ram", NUMBERS.format(totalMem - freeMem >> 20), NUMBERS.format(maxMem >> 20), maxMem <= 0 ? 0 : (float) (totalMem - freeMem) / maxMem));
                objects.add(IRenderObj.bar("ui.chunk_pregen.deleter.prep.progress", NUMBERS.format(prepProgress), NUMBERS.format(prepTotal), prepTotal == 0 ? 0 : prepProgress / (float) prepTotal));
                objects.add(IRenderObj.padding(1));
            } else if (!running) {
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.paused"));
                objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.ram", NUMBERS.format(totalMem - freeMem >> 20), NUMBERS.format(maxMem >> 20), maxMem <= 0 ? 0 : (float) (totalMem - freeMem) / maxMem));
                objects.add(IRenderObj.padding(1));
            } else {
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.running_time", DurationFormatUtils.formatDuration(runningTicks, "HH:mm:ss")));
                objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.ram", NUMBERS.format(totalMem - freeMem >> 20), NUMBERS.format(maxMem >> 20), maxMem <= 0 ? 0 : (float) (totalMem - freeMem) / maxMem));
                // Padding and a centered header set the deletion progress block apart from the
                // memory bar.
                objects.add(IRenderObj.padding(3));
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.progress.header", Align.CENTER));
                objects.add(IRenderObj.padding(0.5f));
                objects.add(IRenderObj.bar("ui.chunk_pregen.deleter.progress", NUMBERS.format(deleted), NUMBERS.format(remaining), Math.min(1.0f, (float) deleted / remaining)));
                objects.add(IRenderObj.padding(1.5f));
                // The corrupted count is shown under the failed label.
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.failed", NUMBERS.format(corrupted)));
            }
        }
        // The running flag is passed as the footer's running argument and picks the pause or resume
        // label and action.
        objects.add(new FooterMenu(running, name));

        // Recomputed on every read, because the set of objects changes with the state and the
        // minimized form.
        height = IRenderObj.height(objects);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void render(IRenderHelper renderHelper, int x, int y, float scale) {
        renderHelper.setupCanvasSize(100.0f);
        // The background is 2 units shorter than the height while rows start 3 units down;
        // getHeight adds 6.
        renderHelper.drawArea(x, y, 100, height - 2f);
        float yOffset = 3;
        for (IRenderObj data : objects) {
            data.render(renderHelper, x + 4, y + yOffset, 100, scale);
            // The header adds 0 height, so its two buttons share the title's row.
            yOffset += data.height();
        }
    }

    @Override
    public boolean onClick(int mouseX, int mouseY) {
        for (IRenderObj obj : objects) {
            // The first object that claims the click ends the loop.
            if (obj.onClick(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getID() {
        // Matches the id 2 registered in IProcessorInfo.init.
        return 2;
    }

    @Override
    public int getWidth() {
        return 109;
    }

    @Override
    public int getHeight() {
        // The float height is truncated and then padded by 6.
        return (int) height + 6;
    }

    @OnlyIn(Dist.CLIENT)
    public class HeaderMenu extends IRenderObj.Interactable {

        PregenButton close;
        PregenButton minimize;
        String taskName;

        public HeaderMenu(String taskName) {
            close = addChild(new PregenButton(0, 0, 12, 12, TextUtil.literal("X"), this::onClose));
            // Both header buttons are 12 by 12 and sit side by side at the top right.
            minimize = addChild(new PregenButton(0, 0, 12, 12, TextUtil.literal("_"), this::onMinimize));
            this.taskName = taskName;
        }

        @Override
        public float height() {
            return 0;
        }

        private void onClose(Button button) {
            PregenConfig.INSTANCE.pregenOverlay.setEnabled(false);
            PregenConfig.INSTANCE.save();
        }

        private void onMinimize(Button button) {
            // Only flips the flag; the list is rebuilt in the new form on the next read.
            minimized = !minimized;
        }

        @Override
        public void setupInteractables(float x, float y, float width, float scale, float posScale) {
            // Close is right-aligned 2 units in from the panel edge and minimize 8 units in, both
            // shifted left by half their width times scale and raised one unit.
            close.field_230690_l_ = (int) ((x + width - 2) * posScale) - (int) (close.func_230998_h_() * 0.5f * scale);
            close.field_230691_m_ = (int) ((y - 1) * posScale);
            minimize.field_230690_l_ = (int) ((x + width - 8) * posScale) - (int) (minimize.func_230998_h_() * 0.5f * scale);
            minimize.field_230691_m_ = (int) ((y - 1) * posScale);
        }
    }

    public static class FooterMenu extends IRenderObj.Interactable {

        PregenButton remove;
        PregenButton stop;
        PregenButton pause;
        boolean running;
        String taskName;

        public FooterMenu(boolean running, String taskName) {
            remove = addChild(new PregenButton(0, 0, 50, 14, TextUtil.translate("ui.chunk_pregen.deleter.remove"), this::onRemove));
            stop = addChild(new PregenButton(0, 0, 50, 14, TextUtil.translate("ui.chunk_pregen.deleter.stop"), this::onStop));
            // running is fixed when the footer is built, so the label and the action the pause
            // button sends both reflect the last read.
            this.running = running;
            this.taskName = taskName;
            // The label is chosen once from running: pause while running, resume otherwise.
            pause = addChild(new PregenButton(0, 0, 50, 14, TextUtil.translate(running ? "ui.chunk_pregen.deleter.pause" : "ui.chunk_pregen.deleter.resume"), this::onPause));
        }

        @Override
        public float height() {
            return 7;
        }

        private void onRemove(Button button) {
            // Action codes are 4 for remove, 2 for stop, and 0 or 1 for pause, each naming the
            // task by its name.
            NetworkManager.INSTANCE.sendToServer(new TaskPacket.Action(4, taskName));
        }

        private void onStop(Button button) {
            NetworkManager.INSTANCE.sendToServer(new TaskPacket.Action(2, taskName));
        }

        private void onPause(Button button) {
            // Sends 0 when the snapshot showed the task running, and 1 when it showed it paused or
            // preparing.
            NetworkManager.INSTANCE.sendToServer(new TaskPacket.Action(running ? 0 : 1, taskName));
        }

        @Override
        public void setupInteractables(float x, float y, float width, float scale, float posScale) {
            remove.field_230690_l_ = (int) (x * posScale);
            remove.field_230691_m_ = (int) (y * posScale);

            // Buttons are offset 25 units apart from x, with each offset scaled separately from x;
            // x 10 with posScale 2 puts them at 20, 70 and 120.
            stop.field_230690_l_ = (int) (x * posScale) + (int) (25 * posScale);
            stop.field_230691_m_ = (int) (y * posScale);

            pause.field_230690_l_ = (int) (x * posScale) + (int) (50 * posScale);
            pause.field_230691_m_ = (int) (y * posScale);
        }
    }
}
