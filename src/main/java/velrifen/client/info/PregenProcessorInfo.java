/*
 * Turns a chunk pregeneration status packet into a list of render objects and draws them as an
 * overlay panel, with a minimap beside it when one is available. read decodes the packet in a
 * fixed field order and picks the preparing, paused or running layout, each shortened when
 * minimized. It then rebuilds objects and height, and render and onClick both walk that same list.
 * The header's minimize button flips minimized, which changes the rows only on the next read but
 * hides the minimap on the next frame. Running packets set taskId and preparing packets clear it,
 * and the minimap and the wider panel appear only while it is set.
 */
package velrifen.client.info;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.MainWindow;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHelper;
import net.minecraft.client.gui.screen.ChatScreen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.vector.Vector2f;
import net.minecraft.world.World;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.commons.lang3.time.DurationFormatUtils;

import velrifen.PregenConfig;
import velrifen.base.api.Align;
import velrifen.base.api.IRenderHelper;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.comp.PregenButton;
import velrifen.client.ClientHandler;
import velrifen.common.generator.GenerationType;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.packets.TaskPacket;
import velrifen.common.utils.misc.Area;

public class PregenProcessorInfo implements IProcessorInfo {

    /**
     * Rows in display order, rebuilt from scratch on every read. render stacks them top to bottom,
     * and onClick offers the click to each in turn until one accepts it.
     */
    List<IRenderObj> objects = new ObjectArrayList<>();
    /**
     * Total row height computed at the end of read. render, getHeight and the minimap frame size
     * all derive from it.
     */
    float height = 0;
    /**
     * Flipped by the header button. read checks it to choose the short layout, and render and
     * getHeight check it to hide the minimap.
     */
    boolean minimized = false;
    /**
     * Shown in the full layout. While it is null, the row shows the unknown-dimension text
     * instead.
     */
    RegistryKey<World> dimension;
    /**
     * Key used to look up the minimap texture. It stays null until a running packet supplies one,
     * and while it is null getTexture returns null and no minimap is drawn.
     */
    UUID taskId;
    /**
     * Minimap zoom amount, kept between frames and stepped up or down in render.
     */
    float zoomIn = 0;

    @Override
    public void setDimension(RegistryKey<World> dimension) {
        this.dimension = dimension;
    }

    @Override
    public void read(PacketBuffer buffer) {
        //Prepare
        boolean preparing = buffer.readBoolean();
        // Every read below must follow the order in which the sender wrote the fields. Reading one
        // field out of place shifts every later value.
        String taskName = buffer.func_218666_n();
        int modeValue = buffer.readByte();
        // A negative byte means no generation type: for example, -1 leaves type null and the task
        // type row is skipped. Otherwise the byte indexes GenerationType.values(), so the enum
        // order must match the sender's.
        GenerationType type = modeValue < 0 ? null : GenerationType.values()[modeValue];
        //System
        long totalMemory = buffer.readLong();
        long maxMemory = buffer.readLong();
        long freeMemory = buffer.readLong();

        //Prep
        long prepValue = 0;
        // The defaults stay in place for fields the chosen branch does not read, so the layout
        // code below can use every variable whichever branch ran.
        long prepMax = 0;
        boolean running = false;
        boolean validating = false;
        long validationProgress = 0;
        long validationTotal = 0;
        boolean multithreaded = false;
        long duration = 0;
        long totalChunks = 0;
        long terrainDone = 0;
        float speed_terrain = 0;
        long lightDone = 0;
        float speed_light = 0;
        int pointsOfInterest = 0;
        int chunksLoaded = 0;
        long lightQueue = 0;
        int chunksToUnload = 0;
        Area area = null;
        if (preparing) {
            //Prepping
            prepValue = buffer.readLong();
            prepMax = buffer.readLong();
            // Clearing the id while preparing makes getTexture return null, so the panel shrinks
            // to its narrow width with no minimap.
            taskId = null;
        } else {
            //Running
            running = buffer.readBoolean();
            validating = buffer.readBoolean();
            // The validation counters are present in the packet only when this flag is set.
            if (validating) {
                validationProgress = buffer.readLong();
                validationTotal = buffer.readLong();
            }
            multithreaded = buffer.readBoolean();
            duration = buffer.readLong();
            totalChunks = buffer.readLong();
            terrainDone = buffer.readLong();
            speed_terrain = buffer.readFloat();
            lightDone = buffer.readLong();
            speed_light = buffer.readFloat();
            pointsOfInterest = buffer.readInt();
            chunksLoaded = buffer.readInt();
            lightQueue = buffer.readLong();
            chunksToUnload = buffer.readInt();
            // A boolean says whether an area follows. Without one, area stays null and the full
            // running layout shows the fetching text.
            if (buffer.readBoolean()) {
                area = new Area(buffer);
            }
            taskId = buffer.func_179253_g();

        }
        // The rows are rebuilt whole, so the previous packet's header and footer buttons are
        // discarded as well.
        objects.clear();
        //Add header
        objects.add(new HeaderMenu(taskName));
        objects.add(IRenderObj.text("ui.chunk_pregen.generator.header", Align.CENTER));
        objects.add(IRenderObj.padding(1));
        objects.add(IRenderObj.text("ui.chunk_pregen.deleter.name", taskName));
        // Joins the translated label, a space and the type's own text into one component.
        if (type != null)
            objects.add(IRenderObj.text(TextUtil.translate("gui.chunk_pregen.taskgenerator.task_type").func_230531_f_().func_240702_b_(" ").func_230529_a_(type.createText())));
        if (minimized) {
            if (preparing) {
                //Prepping
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.prep"));
                // The fraction is guarded against a zero maximum: 250 of 1000 gives 0.25, and 0 of
                // 0 gives 0.
                objects.add(IRenderObj.bar("ui.chunk_pregen.deleter.prep.progress", NUMBERS.format(prepValue), NUMBERS.format(prepMax), prepMax == 0 ? 0 : (float) prepValue / (float) prepMax));
                objects.add(IRenderObj.padding(1));
            } else if (!running) {
                //Not running
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.paused"));
            } else {
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.running_time", getTime(duration)));
                // The minimized running view shows lit chunks only and caps the fraction at 1, so
                // 1200 of 1000 draws a full bar.
                objects.add(IRenderObj.bar("ui.chunk_pregen.deleter.progress", NUMBERS.format(lightDone), NUMBERS.format(totalChunks), Math.min(1F, (float) lightDone / (float) totalChunks)));
                objects.add(IRenderObj.padding(1));
            }
        } else {
            //Dimension
            objects.add(IRenderObj.text("ui.chunk_pregen.deleter.dimension", dimension == null ? TextUtil.translate("ui.chunk_pregen.deleter.dimension.unknown") : TextUtil.dimension(dimension)));
            if (preparing) {
                //Prepping
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.prep"));
                // Subtraction binds tighter than the shift, so the label is (total - free) >> 20:
                // 3,221,225,472 used gives 3072. The bar uses the unshifted ratio and is 0 when
                // max is not positive.
                objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.ram", NUMBERS.format(totalMemory - freeMemory >> 20), NUMBERS.format(maxMemory >> 20), maxMemory <= 0 ? 0 : ((float) (totalMemory - freeMemory)) / (float) maxMemory));
                objects.add(IRenderObj.bar("ui.chunk_pregen.deleter.prep.progress", NUMBERS.format(prepValue), NUMBERS.format(prepMax), prepMax == 0 ? 0 : (float) prepValue / (float) prepMax));
            } else if (!running) {
                //Not running
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.paused"));
                //System
                objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.ram", NUMBERS.format(totalMemory - freeMemory >> 20), NUMBERS.format(maxMemory >> 20), maxMemory <= 0 ? 0 : ((float) (totalMemory - freeMemory)) / (float) maxMemory));
                objects.add(IRenderObj.padding(1));
            } else {
                //Running
                objects.add(IRenderObj.text("ui.chunk_pregen.deleter.running_time", DurationFormatUtils.formatDuration(duration, "HH:mm:ss")));
                if (area != null) {
                    objects.add(IRenderObj.text("ui.chunk_pregen.generator.working_area"));
                    objects.add(IRenderObj.text("ui.chunk_pregen.generator.working_area.from", area.getMinX(), area.getMinZ()));
                    objects.add(IRenderObj.text("ui.chunk_pregen.generator.working_area.to", area.getMaxX(), area.getMaxZ()));
                } else
                    objects.add(IRenderObj.text("ui.chunk_pregen.generator.working_area.fetching"));
                //ETA
                objects.add(IRenderObj.text(multithreaded ? "ui.chunk_pregen.generator.eta_full" : "ui.chunk_pregen.generator.eta_small", getTime((long) ((totalChunks - terrainDone) / speed_terrain) * 50), getTime((long) ((totalChunks - lightDone) / speed_light) * 50)));
                //System
                objects.add(IRenderObj.bar("ui.chunk_pregen.tracker.ram", NUMBERS.format(totalMemory - freeMemory >> 20), NUMBERS.format(maxMemory >> 20), maxMemory <= 0 ? 0 : ((float) (totalMemory - freeMemory)) / (float) maxMemory));
                objects.add(IRenderObj.padding(2));
                // Separate terrain rows appear only in multithreaded mode. Otherwise the lighting
                // row alone shows overall progress, under the plain progress label.
                if (multithreaded) {
                    //Terrain
                    objects.add(IRenderObj.text("ui.chunk_pregen.generator.terrain_progress", FLOATING_NUMBERS.format(speed_terrain)));
                    objects.add(IRenderObj.bar("ui.chunk_pregen.deleter.progress", NUMBERS.format(terrainDone), NUMBERS.format(totalChunks), totalChunks == 0 ? 0 : (float) terrainDone / (float) totalChunks));
                    objects.add(IRenderObj.padding(2));
                }
                //Lights
                objects.add(IRenderObj.text(multithreaded ? "ui.chunk_pregen.generator.light_progress" : "ui.chunk_pregen.generator.progress", FLOATING_NUMBERS.format(speed_light)));
                objects.add(IRenderObj.bar("ui.chunk_pregen.deleter.progress", NUMBERS.format(lightDone), NUMBERS.format(totalChunks), totalChunks == 0 ? 0 : (float) lightDone / (float) totalChunks));
                objects.add(IRenderObj.padding(2));
                //Validation
                if (validating) {
                    objects.add(IRenderObj.text("ui.chunk_pregen.generator.validating"));
                    objects.add(IRenderObj.bar("ui.chunk_pregen.deleter.progress", NUMBERS.format(validationProgress), NUMBERS.format(validationTotal), validationTotal == 0 ? 0 : (float) validationProgress / (float) validationTotal));
                }
                objects.add(IRenderObj.text(multithreaded ? "ui.chunk_pregen.generator.queue_full" : "ui.chunk_pregen.generator.queue_small", NUMBERS.format(lightQueue), NUMBERS.format(chunksToUnload)));
                objects.add(IRenderObj.text("ui.chunk_pregen.generator.vanilla_info", NUMBERS.format(chunksLoaded), NUMBERS.format(pointsOfInterest)));
            }
        }
        //Footer
        objects.add(new FooterMenu(running, taskName));
        this.height = IRenderObj.height(objects);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(IRenderHelper helper, int x, int y, float scale) {
        helper.setupCanvasSize(100f);
        MiniMapTexture miniMap = getTexture();
        // While the minimap shows, the panel is at least 67 tall and 173 wide so the map fits
        // beside the rows. Otherwise the panel follows the row height and is 100 wide.
        float maxY = Math.max(height - 2, miniMap != null && !minimized ? 67 : 0);
        helper.drawArea(x, y, miniMap != null && !minimized ? 173 : 100, maxY);
        // Rows start 3 below the top and are inset by 4, each placed below the previous one by
        // that row's height. Zero-height rows such as the header share their position with the
        // next row.
        float yOffset = 3;
        for (IRenderObj obj : objects) {
            obj.render(helper, x + 4, y + yOffset, 100f, scale);
            yOffset += obj.height();
        }
        if (miniMap != null && !minimized) {
            Vector2f pos = getMousePosition();
            Minecraft mc = Minecraft.func_71410_x();
            MainWindow window = mc.func_228018_at_();
            // bounds is one window dimension minus 40 and sets the map's size when it is fully
            // zoomed.
            double bounds = window.func_198087_p() - 40;
            // Zoom in while the chat is open and the mouse hovers over the minimap
            float change = ((mc.field_71462_r instanceof ChatScreen && pos.field_189982_i >= x + 106 && pos.field_189982_i <= x + 106 + 69 && pos.field_189983_j >= y + 2 && pos.field_189983_j <= y + 2 + 69) ? 0.15F : -0.15F) * mc.func_184121_ak();
            // The step is 0.15 up or down, scaled by the factor from the Minecraft call, and 0F
            // and 1F are passed as the limits for zoomIn.
            zoomIn = MathHelper.func_76131_a(zoomIn + change, 0F, 1F);
            // Each layout value is computed from zoomIn and two endpoints. The docked endpoint
            // sits beside the panel at x+108, y+2, 70 wide and maxY+7 tall; the expanded one is
            // centered horizontally, 10 from the top, with both sizes set to bounds.
            int xPos = (int) MathHelper.func_219799_g(zoomIn, x + 106 + 2, (int) ((window.func_198107_o() * 0.5) - (bounds * 0.5)));
            int yPos = (int) MathHelper.func_219799_g(zoomIn, y + 2, 10f);
            int boundsX = (int) MathHelper.func_219799_g(zoomIn, 70, (int) bounds);
            int boundsY = (int) MathHelper.func_219799_g(zoomIn, maxY + 5 + 2, (int) bounds);
            MatrixStack matrix = helper.getMatrix();
            // The matrix calls wrap only the frame draw, so its offset and 0.5 factors do not
            // reach the minimap texture drawn afterwards. The frame sizes are doubled to offset
            // those factors.
            matrix.func_227860_a_();
            matrix.func_227861_a_(xPos - 0.5F, yPos - 0.5F, 0);
            matrix.func_227862_a_(0.5F, 0.5F, 1);
            BasePregenScreen.drawFrame(matrix, 0, 0, (boundsX * 2) + 1.5F, (boundsY * 2) - 2 - 5, 0xFFAAAAAA);
            matrix.func_227865_b_();
            // The map is drawn 4 shorter than boundsY so that it stays inside the frame drawn
            // above.
            miniMap.render(xPos, yPos, boundsX, boundsY - 4, helper::drawTexture);
        }
    }

    @Override
    public boolean onClick(int mouseX, int mouseY) {
        // The first row that accepts the click ends the search, so where buttons overlap, the row
        // added earlier wins.
        for (IRenderObj obj : objects) {
            if (obj.onClick(mouseX, mouseY))
                return true;
        }
        return false;
    }

    @OnlyIn(Dist.CLIENT)
    private Vector2f getMousePosition() {
        // When the hover option is off, a fixed Vector2f constant is returned instead of the real
        // mouse position.
        if (!PregenConfig.INSTANCE.miniMapHover.get())
            return Vector2f.field_189977_d;
        MainWindow window = Minecraft.func_71410_x().func_228018_at_();
        MouseHelper helper = Minecraft.func_71410_x().field_71417_B;
        // On each axis, the mouse helper's coordinate is multiplied by one window dimension and
        // divided by another, so it can be compared with the panel coordinates in render.
        double x = helper.func_198024_e() * window.func_198107_o() / window.func_198105_m();
        double y = helper.func_198026_f() * window.func_198087_p() / window.func_198083_n();
        return new Vector2f((float) x, (float) y);
    }

    @OnlyIn(Dist.CLIENT)
    private MiniMapTexture getTexture() {
        // Needs both a task id and the minimap option. The client handler looks the texture up by
        // id, and the result can still be null.
        return taskId != null && PregenConfig.INSTANCE.miniMap.get() ? ClientHandler.INSTANCE.miniMap.getTexture(taskId) : null;
    }

    @Override
    public int getID() {
        // Fixed identifier for this kind of info; TrackerInfo returns 3.
        return 1;
    }

    @Override
    public int getWidth() {
        // The panel is wide enough for the minimap whenever a texture exists, even when minimized.
        // getHeight, in contrast, drops the minimap's height floor when minimized.
        return getTexture() != null ? 178 : 109;
    }

    @Override
    public int getHeight() {
        // Row height plus 6, raised to 69 while the minimap shows.
        return Math.max((int) height + 6, getTexture() != null && !minimized ? 69 : 0);
    }

    @OnlyIn(Dist.CLIENT)
    public class HeaderMenu extends IRenderObj.Interactable {

        PregenButton close = addChild(new PregenButton(0, 0, 12, 12, TextUtil.literal("X"), this::onClose));
        PregenButton minimize = addChild(new PregenButton(0, 0, 12, 12, TextUtil.literal("_"), this::onMinimize));

        String taskName;

        public HeaderMenu(String taskName) {
            this.taskName = taskName;
        }

        @Override
        public float height() {
            // Zero height lets the buttons overlay the title row instead of pushing it down.
            return 0;
        }

        private void onClose(Button button) {
            // Closing turns the overlay option off and saves the config. Nothing is removed from
            // this object.
            PregenConfig.INSTANCE.pregenOverlay.setEnabled(false);
            PregenConfig.INSTANCE.save();
        }

        private void onMinimize(Button button) {
            // Only flips the flag. The row layout changes when the next packet is read, while the
            // minimap hides on the next frame.
            PregenProcessorInfo.this.minimized = !PregenProcessorInfo.this.minimized;
        }

        @Override
        public void setupInteractables(float x, float y, float width, float scale, float posScale) {
            // Both buttons sit at the top right, raised 1 above y: close is centered on x + width
            // - 2 and minimize 6 units to its left. Each is shifted left by half its width times
            // scale.
            close.field_230690_l_ = (int) ((x + width - 2) * posScale) - (int) (close.func_230998_h_() * 0.5F * scale);
            close.field_230691_m_ = (int) ((y - 1) * posScale);
            minimize.field_230690_l_ = (int) ((x + width - 8) * posScale) - (int) (minimize.func_230998_h_() * 0.5F * scale);
            minimize.field_230691_m_ = (int) ((y - 1) * posScale);
        }
    }

    /**
     * Static, because it needs only the running flag and the task name it was built with.
     */
    public static class FooterMenu extends IRenderObj.Interactable {

        PregenButton remove = addChild(new PregenButton(0, 0, 50, 14, TextUtil.translate("ui.chunk_pregen.deleter.remove"), this::onRemove));
        PregenButton stop = addChild(new PregenButton(0, 0, 50, 14, TextUtil.translate("ui.chunk_pregen.deleter.stop"), this::onStop));
        PregenButton pause;

        boolean running;
        String taskName;

        /**
         * running is the task's running flag. When it is true, the button reads "pause" and
         * sends action 0. Otherwise it reads "resume" and sends action 1.
         */
        public FooterMenu(boolean running, String taskName) {
            this.running = running;
            this.taskName = taskName;
            pause = addChild(new PregenButton(0, 0, 50, 14, TextUtil.translate(running ? "ui.chunk_pregen.deleter.pause" : "ui.chunk_pregen.deleter.resume"), this::onPause));
        }

        @Override
        public float height() {
            return 7;
        }

        private void onRemove(Button button) {
            // The action codes are interpreted by the server: 4 is remove and 2 is stop. taskName is
            // the task name here, not the UUID.
            NetworkManager.INSTANCE.sendToServer(new TaskPacket.Action(4, taskName));
        }

        private void onStop(Button button) {
            NetworkManager.INSTANCE.sendToServer(new TaskPacket.Action(2, taskName));
        }

        private void onPause(Button button) {
            NetworkManager.INSTANCE.sendToServer(new TaskPacket.Action(running ? 0 : 1, taskName));
        }

        @Override
        public void setupInteractables(float x, float y, float width, float scale, float posScale) {
            // The buttons are placed left to right at 0, 25 and 50 units from x, with each offset
            // scaled by posScale separately.
            remove.field_230690_l_ = (int) (x * posScale);
            remove.field_230691_m_ = (int) (y * posScale);
            stop.field_230690_l_ = (int) (x * posScale) + (int) (25 * posScale);
            stop.field_230691_m_ = (int) (y * posScale);
            pause.field_230690_l_ = (int) (x * posScale) + (int) (50 * posScale);
            pause.field_230691_m_ = (int) (y * posScale);
        }
    }

}
