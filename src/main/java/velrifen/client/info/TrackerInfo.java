/*
 * Builds a server performance overlay from a tracker packet and draws it as a panel of fixed
 * width. read decodes lag, memory, packet counts, per-dimension lag and an optional detail block
 * in a fixed order, then rebuilds objects and height. render and onClick walk that same list. When
 * minimized, read stops after the memory row and leaves the rest of the packet unread; the
 * header's minimize button flips that flag for the next packet.
 */
package velrifen.client.info;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.PregenConfig;
import velrifen.base.api.Align;
import velrifen.base.api.IRenderHelper;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.comp.PregenButton;

public class TrackerInfo implements IProcessorInfo {

    List<IRenderObj> objects = new ObjectArrayList<>();
    boolean minimized = false;
    float height = 0;

    /**
     * Empties the rows, so render draws only the background and onClick matches nothing. height
     * keeps its last value until the next read.
     */
    public void clear() {
        objects.clear();
    }

    @Override
    public void read(PacketBuffer buffer) {
        objects.clear();
        //Server Lag
        long averageServerLag = buffer.func_179260_f();
        //Header menu
        objects.add(new Menu());
        //Header
        objects.add(IRenderObj.text("ui.chunk_pregen.tracker.header", Align.CENTER));
        // Lag is divided by 1,000,000 for the ms figure and by 1000 for the second label. The bar
        // value is ms passed with bounds 0F and 50F, then divided by 50, so 25,000,000 gives 25
        // and a half-full bar.
        float ms = averageServerLag / 1000000F;
        objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.lag", FLOATING_NUMBERS.format(ms), NUMBERS.format(averageServerLag / 1000F), MathHelper.func_76131_a(ms, 0F, 50F) / 50));
        // TPS is 20 divided by ms/50, capped at 20: 100 ms gives 10, and 25 ms gives 40, which is
        // capped to 20. At 0 ms the float division gives infinity, which the cap also turns into
        // 20.
        float tps = Math.min(20F, 20F / (ms / 50F));
        objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.tps", FLOATING_NUMBERS.format(tps), tps / 20F));
        //System
        long totalMemory = buffer.readLong();
        long maxMemory = buffer.readLong();
        long freeMemory = buffer.readLong();
        // Used memory is (total - free) >> 20 for the label, since subtraction binds first. The
        // bar uses the unshifted ratio and is 0 when max is not positive.
        objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.ram", NUMBERS.format(totalMemory - freeMemory >> 20), NUMBERS.format(maxMemory >> 20), maxMemory <= 0 ? 0 : ((float) (totalMemory - freeMemory)) / (float) maxMemory));
        // When minimized, the method stops here and the remaining packet fields are left unread.
        if (!minimized) {
            objects.add(IRenderObj.padding(1));
            // The average count is read before the exact one, but the text shows the exact count
            // first.
            int averagePackets = buffer.func_150792_a();
            int exactPackets = buffer.func_150792_a();
            objects.add(IRenderObj.text("ui.chunk_pregen.tracker.packets", NUMBERS.format(exactPackets), NUMBERS.format(averagePackets)));
            //Tracker
            int size = buffer.func_150792_a();
            for (int i = 0; i < size; i++) {
                RegistryKey<World> dim = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buffer.func_192575_l());
                long time = buffer.func_179260_f();
                ms = time / 1000000F;
                objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.dimension_lag", TextUtil.dimension(dim), FLOATING_NUMBERS.format(ms), NUMBERS.format(time / 1000F), MathHelper.func_76131_a(ms, 0F, 50F) / 50));
            }
            //Detailed info
            if (buffer.readBoolean()) {
                objects.add(IRenderObj.padding(2));
                objects.add(IRenderObj.text("ui.chunk_pregen.tracker.detail", Align.CENTER));
                objects.add(IRenderObj.text(TextUtil.dimension(RegistryKey.func_240903_a_(Registry.field_239699_ae_, buffer.func_192575_l())), Align.CENTER));
                long time = buffer.func_179260_f();
                ms = time / 1000000F;
                objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.avg_lag", FLOATING_NUMBERS.format(ms), NUMBERS.format(time / 1000F), MathHelper.func_76131_a(ms, 0F, 50F) / 50));
                time = buffer.func_179260_f();
                ms = time / 1000000F;
                objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.exact_lag", FLOATING_NUMBERS.format(ms), NUMBERS.format(time / 1000F), MathHelper.func_76131_a(ms, 0F, 50F) / 50));
                objects.add(IRenderObj.padding(1));
                objects.add(IRenderObj.text("ui.chunk_pregen.tracker.chunks", NUMBERS.format(buffer.func_150792_a())));
                objects.add(IRenderObj.text("ui.chunk_pregen.tracker.pois", NUMBERS.format(buffer.func_150792_a())));
                objects.add(IRenderObj.text("ui.chunk_pregen.tracker.tiles", NUMBERS.format(buffer.func_150792_a()), NUMBERS.format(buffer.func_150792_a())));
                objects.add(IRenderObj.text("ui.chunk_pregen.tracker.entities", NUMBERS.format(buffer.func_150792_a())));
                objects.add(IRenderObj.text("ui.chunk_pregen.tracker.block_updates", NUMBERS.format(buffer.func_150792_a()), NUMBERS.format(buffer.func_150792_a())));
                int exactTicks = buffer.func_150792_a();
                // The queue bar divides the first value by 65536, so 32,768 gives a half-full bar.
                objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.block_queue", NUMBERS.format(exactTicks), NUMBERS.format(buffer.func_150792_a()), exactTicks / 65536F));
                exactTicks = buffer.func_150792_a();
                objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.fluid_queue", NUMBERS.format(exactTicks), NUMBERS.format(buffer.func_150792_a()), exactTicks / 65536F));
            }
        }
        this.height = IRenderObj.height(objects);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(IRenderHelper helper, int x, int y, float scale) {
        helper.setupCanvasSize(100f);
        // Fixed 100 wide, with a height two less than the row total.
        helper.drawArea(x, y, 100, height - 2);
        float yOffset = 3;
        for (IRenderObj obj : objects) {
            obj.render(helper, x + 4, y + yOffset, 100, scale);
            yOffset += obj.height();
        }
    }

    @Override
    public boolean onClick(int mouseX, int mouseY) {
        for (IRenderObj obj : objects) {
            if (obj.onClick(mouseX, mouseY))
                return true;
        }
        return false;
    }

    @Override
    public int getWidth() {
        return 109;
    }

    @Override
    public int getHeight() {
        // Row total plus 6; unlike the pregen panel, there is no minimap floor.
        return (int) height + 6;
    }

    @Override
    public int getID() {
        // Fixed identifier for this kind of info; PregenProcessorInfo returns 1.
        return 3;
    }

    @OnlyIn(Dist.CLIENT)
    public class Menu extends IRenderObj.Interactable {

        PregenButton close = addChild(new PregenButton(0, 0, 12, 12, TextUtil.literal("X"), this::onClose));
        PregenButton minimize = addChild(new PregenButton(0, 0, 12, 12, TextUtil.literal("_"), this::onMinimize));

        @Override
        public float height() {
            return 0;
        }

        private void onClose(Button button) {
            // Turns the tracker overlay option off and saves the config.
            PregenConfig.INSTANCE.trackerOverlay.setEnabled(false);
            PregenConfig.INSTANCE.save();
        }

        private void onMinimize(Button button) {
            // Only flips the flag, so the short layout appears after the next read.
            TrackerInfo.this.minimized = !TrackerInfo.this.minimized;
        }

        @Override
        public void setupInteractables(float x, float y, float width, float scale, float posScale) {
            // Close is placed from x + width - 3 and minimize from x + width - 9, each pulled left
            // by the close button's width times scale and raised 1 above y.
            close.field_230690_l_ = (int) ((x + width - 3) * posScale) - (int) (close.func_230998_h_() * scale);
            close.field_230691_m_ = (int) ((y - 1) * posScale);
            minimize.field_230690_l_ = (int) ((x + width - 9) * posScale) - (int) (close.func_230998_h_() * scale);
            minimize.field_230691_m_ = (int) ((y - 1) * posScale);
        }
    }

}
