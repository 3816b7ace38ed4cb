/*
 * Builds a client screen where the user sets up a chunk generation task and sends it to the server
 * as a CommandPacket.GenTask. The task can be a radius, an expansion between two radii or a
 * rectangular area, with a shape, dimension, name and generation type. Form state lives in
 * CycleState and TextState fields that the widgets built in func_231160_c_ edit, and every tick
 * createTask rebuilds the task from them to refresh the chunk count and disk size estimate. The
 * server answers the constructor's requests through receivedMemory and acceptSpeedData, and speeds
 * are re-requested every 80 ticks. Rendering reads the same state each frame to gate the start
 * button, fill the disk usage bar and show an ETA.
 */
package velrifen.client.gui.commands;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.objects.Object2FloatMap;
import it.unimi.dsi.fastutil.objects.Object2FloatOpenHashMap;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.comp.CycleButton;
import velrifen.base.impl.comp.CycleButton.CycleState;
import velrifen.base.impl.comp.PregenButton;
import velrifen.base.impl.comp.PregenText.TextState;
import velrifen.client.gui.RetrogenScreen;
import velrifen.common.generator.GenerationType;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.packets.CommandPacket;
import velrifen.common.networking.packets.MemoryPacket;
import velrifen.common.networking.packets.MemoryPacket.IMemoryReceiver;
import velrifen.common.networking.packets.TaskPacket;
import velrifen.common.networking.packets.TaskPacket.ISpeedReceiver;
import velrifen.common.utils.misc.GenShape;
import velrifen.common.utils.misc.LongEaser;

public class GenCommandScreen extends BasePregenScreen implements IMemoryReceiver, ISpeedReceiver {

    Screen parent;

    /**
     * Horizontal offset added to every widget and label x position; changing it moves the form
     * sideways but not the outer frame or the title.
     */
    protected int xOff = 0;

    /**
     * Task kind: 0 radius, 1 expansion between two radii, 2 rectangular area, matching getTypeName
     * and the branches in createTask and updateValidity.
     */
    protected CycleState<Integer> type = new CycleState<>(0, this::getTypeName, new Integer[]{0, 1, 2});
    protected CycleState<GenShape> shape = new CycleState<>(GenShape.SQUARE, GenShape::getName, GenShape.values());

    /**
     * Start fields hold the center for types 0 and 1 and the first corner for type 2;
     * number(false) lets them take negative values and a lone minus sign.
     */
    protected TextState startX = new TextState("0", number(false));
    /**
     * true counts the field in chunks (label C), false in blocks (label B), which getValue shifts
     * right by 4 into chunks.
     */
    protected CycleState<Boolean> startXType = new CycleState<>(true, this::getNumberName, new Boolean[]{true, false});
    ///Literal=0, Player=1, Spawn=2
    protected CycleState<Integer> startXRelation = new CycleState<>(0, this::getRelationName, new Integer[]{0, 1, 2});
    protected TextState startZ = new TextState("0", number(false));
    protected CycleState<Boolean> startZType = new CycleState<>(true, this::getNumberName, new Boolean[]{true, false});
    protected CycleState<Integer> startZRelation = new CycleState<>(0, this::getRelationName, new Integer[]{0, 1, 2});

    /**
     * In types 0 and 1, endX is the radius (or minimum radius) and endZ the maximum radius; in
     * type 2 they are the far corner. updateTaskMode swaps their filters when the type changes.
     */
    protected TextState endX = new TextState("100", number(true));
    protected CycleState<Boolean> endXType = new CycleState<>(true, this::getNumberName, new Boolean[]{true, false});
    protected CycleState<Integer> endXRelation = new CycleState<>(0, this::getRelationName, new Integer[]{0, 1, 2});
    protected TextState endZ = new TextState("200", number(true));
    protected CycleState<Boolean> endZType = new CycleState<>(true, this::getNumberName, new Boolean[]{true, false});
    protected CycleState<Integer> endZRelation = new CycleState<>(0, this::getRelationName, new Integer[]{0, 1, 2});

    protected CycleState<RegistryKey<World>> dimension = new CycleState<>(World.field_234918_g_, TextUtil::dimension, dimensions());

    /**
     * Rejects any name containing a space; an empty name passes this filter but fails
     * updateValidity.
     */
    protected TextState taskName = new TextState("", (text)->!text.contains(" "), "ExampleTask");
    protected CycleState<GenerationType> generationType = new CycleState<>(GenerationType.FAST_CHECK_GEN, GenerationType::createText, GenerationType.values());

    protected PregenButton retrogenSelector;
    protected PregenButton startGen;
    protected PregenButton cancel;

    /**
     * Toggled by the advanced button; decides whether the generation type row is drawn and moves
     * the disk usage bar and its text down by 32 pixels.
     */
    boolean advanced = false;

    /**
     * Recomputed every tick from createTask: chunk count of the current form, or 0 when no task
     * can be built.
     */
    long expectedChunks = 0;
    /**
     * World size estimate for expectedChunks in the chosen dimension, from TextUtil.getWorldSize.
     */
    long mb = 0;
    /**
     * Free disk space reported by the server; -1 means no reply yet, which leaves the bar empty,
     * shows the fetching text and fails the mb < free check.
     */
    long free = -1;
    /**
     * Bar fill in millionths of free space, written with set and read with get; 1,000,000 means mb
     * equals free.
     */
    LongEaser progress = new LongEaser(0);

    /**
     * Last speed snapshot per dimension; a dimension missing from it reads as 0 through getFloat.
     */
    Object2FloatMap<RegistryKey<World>> speeds = new Object2FloatOpenHashMap<>();

    public GenCommandScreen(Screen parent) {
        super(TextUtil.guiConstructor());
        this.parent = parent;
        // Both requests go out before any widget exists; the replies land in receivedMemory and
        // acceptSpeedData.
        sendToServer(new MemoryPacket.RequestFree());
        sendToServer(new TaskPacket.RequestSpeeds());
    }

    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();


        // Changing the task type re-runs updateTaskMode so the end field flags and filters follow
        // the new type.
        this.cycleButton(-90 + xOff, -82, 80, 12, Align.CENTER, Align.CENTER, type, button->updateTaskMode());
        this.cycleButton(0 + xOff, -82, 80, 12, Align.CENTER, Align.CENTER, shape, emptyAction());

        this.text(-90 + xOff, -49, 55, 12, Align.CENTER, Align.CENTER, startX);
        this.cycleButton(-33 + xOff, -49, 12, 12, Align.CENTER, Align.CENTER, startXType, emptyAction()).setTooltip(this::getPositionValue);
        this.cycleButton(-20 + xOff, -49, 12, 12, Align.CENTER, Align.CENTER, startXRelation, emptyAction()).setTooltip(this::getRelationValue);

        this.text(-1 + xOff, -49, 55, 12, Align.CENTER, Align.CENTER, startZ);
        this.cycleButton(56 + xOff, -49, 12, 12, Align.CENTER, Align.CENTER, startZType, emptyAction()).setTooltip(this::getPositionValue);
        this.cycleButton(69 + xOff, -49, 12, 12, Align.CENTER, Align.CENTER, startZRelation, emptyAction()).setTooltip(this::getRelationValue);

        this.text(-90 + xOff, -24, 55, 12, Align.CENTER, Align.CENTER, endX);
        this.cycleButton(-33 + xOff, -24, 12, 12, Align.CENTER, Align.CENTER, endXType, emptyAction()).setTooltip(this::getPositionValue);
        this.cycleButton(-20 + xOff, -24, 12, 12, Align.CENTER, Align.CENTER, endXRelation, emptyAction()).setTooltip(this::getRelationValue);

        this.text(-1 + xOff, -24, 55, 12, Align.CENTER, Align.CENTER, endZ);
        this.cycleButton(56 + xOff, -24, 12, 12, Align.CENTER, Align.CENTER, endZType, emptyAction()).setTooltip(this::getPositionValue);
        this.cycleButton(69 + xOff, -24, 12, 12, Align.CENTER, Align.CENTER, endZRelation, emptyAction()).setTooltip(this::getRelationValue);

        this.cycleButton(-90 + xOff, 4, 170, 12, Align.CENTER, Align.CENTER, dimension, emptyAction())
                .withSelectScreen()
                .setTooltip(this::getDimensionTooltip);

        this.text(-90 + xOff, 28, 80, 12, Align.CENTER, Align.CENTER, taskName);
        button(0 + xOff, 28, 80, 12, Align.CENTER, Align.CENTER, TextUtil.translate("gui.chunk_pregen.taskgenerator.adv"), button->{
            // Flipping advanced also sets field_230694_p_ on the generation type widget and
            // re-checks the retrogen selector, which needs both advanced and RETROGEN.
            advanced = !advanced;
            this.generationType.getOwner().field_230694_p_ = advanced;
            this.updateRetrogenMode();
        });

        this.cycleButton(-90 + xOff, 58, 100, 12, Align.CENTER, Align.CENTER, generationType, button->updateRetrogenMode())
                .withSelectScreen()
                .setTooltip(this::getGenerationType);
        this.retrogenSelector = button(20 + xOff, 58, 60, 12, Align.CENTER, Align.CENTER, TextUtil.translate("gui.chunk_pregen.taskgenerator.select"), this::openRetrogen);
        // Copies advanced onto the generation type widget so a rebuilt screen keeps the current
        // toggle.
        this.generationType.getOwner().field_230694_p_ = advanced;

        // The start button's tooltip lists every validation error, or nothing when the form is
        // valid.
        this.startGen = button(-90 + xOff, 93, 80, 12, Align.CENTER, Align.CENTER, TextUtil.translate("gui.chunk_pregen.taskgenerator.start"), this::startTask)
                .setTooltip(this::getValidationScan);
        // Cancel returns to the parent screen, the same as func_231175_as__.
        this.cancel = button(0 + xOff, 93, 80, 12, Align.CENTER, Align.CENTER, TextUtil.translate("gui.chunk_pregen.taskgenerator.cancel"), button->this.func_231175_as__());

        // Both updates run after all widgets exist because they write to retrogenSelector and to
        // the end field owners.
        updateTaskMode();
        updateRetrogenMode();
    }

    private void startTask(Button button) {
        ITask task = createTask();

        // createTask returns null only for a type outside 0 to 2, and then nothing is sent.
        if(task == null) return;

        NetworkManager.INSTANCE.sendToServer(new CommandPacket.GenTask(task));
        // After sending, the screen is closed outright rather than returning to parent.
        setScreen(null);
    }

    void openRetrogen(Button button) {
        setScreen(new RetrogenScreen(this));
    }

    @Override
    public void func_231175_as__() {
        // Leaving this screen goes back to parent instead of closing every screen.
        setScreen(parent);
    }

    @Override
    public void func_231023_e_() {
        super.func_231023_e_();

        // A fresh task is built every tick only to size it; only its chunk count is kept.
        ITask task = createTask();

        expectedChunks = task == null ? 0 : task.getTaskSize();
        mb = TextUtil.getWorldSize(expectedChunks, dimension.getValue());

        this.updateProgress();

        // Speeds refresh every 80 ticks of the inherited tick counter.
        if(tick % 80 == 0)
            sendToServer(new TaskPacket.RequestSpeeds());
    }

    /**
     * Turns mb and free into the bar target. Example: mb 50 and free 200 give 1000*1000*0.25 =
     * 250000, a quarter-full bar.
     */
    private void updateProgress() {
        // With no free-space reply yet, progress keeps its previous value.
        if(free == -1)
            return;

        // Zero free space sets an empty bar and also avoids dividing by zero.
        if(free == 0) {
            this.progress.set(0);
            return;
        }

        // A negative size estimate drives the target to Long.MAX_VALUE, which the renderer clamps
        // to a full bar.
        if(mb < 0) {
            this.progress.set(Long.MAX_VALUE);
            return;
        }

        this.progress.set((long)(1000*1000*((double)mb/free)));
    }

    @Override
    public void acceptSpeedData(Object2FloatMap<RegistryKey<World>> speeds) {
        // Replaces rather than merges, so dimensions missing from the newest reply drop out and
        // read as speed 0.
        this.speeds.clear();
        this.speeds.putAll(speeds);
    }

    @Override
    public void receivedMemory(RegistryKey<World> dimension, long value, boolean free) {
        // Only free-space replies are kept, and the dimension argument is ignored, so free is one
        // figure for every dimension.
        if(free){
            this.free = value;
        }
    }

    protected void renderFrame(MatrixStack matrix){
        // Outer panel at fixed offsets from the center, unaffected by xOff.
        this.drawSimpleRect(matrix, centerX - 100, centerY - 105, centerX + 90, centerY + 110, 0xFFC6C6C6, false);
    }

    @Override
    public void renderBackground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {

        // Ticks progress with partialTicks before it is read for the bar below.
        progress.tick(partialTicks);

        // The start button's field_230693_o_ flag is recomputed every frame from updateValidity.
        this.startGen.field_230693_o_ = this.updateValidity();

        this.func_230446_a_(matrix);
        this.renderFrame(matrix);

        // Inset box behind the positioning fields.
        this.drawSimpleRect(matrix, centerX - 93 + xOff, centerY - 59, centerX + 83 + xOff, centerY - 9, 0xFFC6C6C6, true);

        if(advanced)
            this.drawSimpleRect(matrix, centerX - 93 + xOff, centerY + 54, centerX + 83 + xOff, centerY + 73, 0xFFC6C6C6, true);

        // Disk bar row: 76 with the generation type row shown, 44 without.
        int y = advanced ? 76 : 44;
        this.drawSimpleRect(matrix, centerX - 93 + xOff, centerY + y, centerX + 83 + xOff, centerY + y + 12, 0xFF8B8B8B, true);

        // In simple mode an extra dark row at 58 holds the ETA line drawn by renderForeground.
        if(!advanced)
            this.drawSimpleRect(matrix, centerX - 93 + xOff, centerY + 58, centerX + 83 + xOff, centerY + 58 + 12, 0xFF8B8B8B, true);

        // Without a free-space figure the bar stays unfilled.
        if(free == -1)
            return;

        // Converts millionths back to a fraction clamped to 0..1, then shrinks the 176-pixel bar
        // from the right. Example: value 0.25 leaves 44 pixels, with the right edge at centerX -
        // 49 + xOff.
        double value = Math.max(Math.min(progress.get() / (double)(1000*1000), 1), 0);
        this.func_238467_a_(matrix, centerX - 93 + xOff, centerY + y, centerX + 83 - (int)(176 - (176 * value)) + xOff, centerY + y + 12, 0xFF00B200);
    }

    @Override
    public void renderForeground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {

        this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.title"), 0, -102, Align.CENTER, 0x404040);
        this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.task_type"), -90 + xOff, -91, Align.START, 0x404040);
        this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.shape"), 0 + xOff, -91, Align.START, 0x404040);
        this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.positioning"), -93 + xOff, -68, Align.START, 0x404040);
        // Area mode labels the four fields as corners; the other modes label the start fields as a
        // center and the end fields as one radius or a min/max pair.
        if(type.getValue() == 2) {
            this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.from_x"), -90 + xOff, -58, Align.START, 0x404040);
            this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.from_z"), -1 + xOff, -58, Align.START, 0x404040);
            this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.to_x"), -90 + xOff, -33, Align.START, 0x404040);
            this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.to_z"), -1 + xOff, -33, Align.START, 0x404040);
        } else {
            this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.center_x"), -90 + xOff, -58, Align.START, 0x404040);
            this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.center_z"), -1 + xOff, -58, Align.START, 0x404040);
            if(type.getValue() == 1) {
                this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.min_radius"), -90 + xOff, -33, Align.START, 0x404040);
                this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.max_radius"), -1 + xOff, -33, Align.START, 0x404040);
            } else {
                this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.radius"), -90 + xOff, -33, Align.START, 0x404040);
            }
        }

        this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.dimension"), -90 + xOff, -5, Align.START, 0x404040);
        this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.task_name"), -90 + xOff, 19, Align.START, 0x404040);

        if(advanced)
            this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.gen_type"), -93 + xOff, 44, Align.START, 0x404040);



        // Text sits 2 pixels below the top of the bar row chosen in renderBackground.
        int y = advanced ? 78 : 46;
        // The fetching key is shown until receivedMemory supplies free.
        String key = free == -1 ? "gui.chunk_pregen.taskgenerator.disk_usage.fetching" : "gui.chunk_pregen.taskgenerator.disk_usage";

        this.drawText(matrix, TextUtil.translate(key, TextUtil.findBestMemory(mb), TextUtil.findBestMemory(free)), -5 + xOff, y, Align.CENTER, 0x404040);

        if(!advanced) {
            // Speed is 0 for a dimension absent from the snapshot; the division then gives
            // infinity (or NaN for 0 chunks), which the long cast turns into Long.MAX_VALUE (or
            // 0).
            float speed = this.speeds.getFloat(dimension.getValue());
            // expectedChunks divided by speed, scaled by 50, is the value handed to
            // TextUtil.getTime.
            long time = (long)((expectedChunks / speed) * 50);

            this.drawText(matrix, TextUtil.translate("gui.chunk_pregen.task_screen.nodes.eta",
                    TextUtil.getTime(time), FLOATING_NUMBERS.format(speed)), -5 + xOff, 60, Align.CENTER, 0x404040);
        }
    }

    private void updateRetrogenMode() {
        // The select button's flag is true only with advanced on and RETROGEN chosen.
        this.retrogenSelector.field_230694_p_ = this.advanced && this.generationType.getValue() == GenerationType.RETROGEN;
    }

    private void updateTaskMode() {
        // value is true for the radius-based types 0 and 1.
        boolean value = this.type.getValue() < 2;

        // endZ and its unit button are used from type 1 up (max radius or corner Z). The end row's
        // relation buttons apply only in type 2, where the end values are positions rather than
        // radii.
        this.endZ.getOwner().field_230694_p_ = type.getValue() >= 1;
        this.endZType.getOwner().field_230694_p_ = type.getValue() >= 1;
        this.endZRelation.getOwner().field_230694_p_ = type.getValue() >= 2;
        this.endXRelation.getOwner().field_230694_p_ = type.getValue() >= 2;

        // Radius modes accept only non-negative numbers, passing 100 and 200 as text; area mode
        // accepts negatives, passing 0.
        this.endX.setFilter(number(value), value ? "100" : "0");
        this.endZ.setFilter(number(value), value ? "200" : "0");
    }

    /**
     * Same checks as getValidationScan, reduced to one boolean.
     */
    protected boolean updateValidity(){
        boolean valid = true;

        // Non-short-circuit & runs every check; the result turns false if any check fails.
        valid = valid & !taskName.getValue().isEmpty();
        switch (type.getValue()) {
            case 0:{
                // The radius in chunks must be positive; for example, 15 blocks becomes 0 chunks
                // and fails.
                valid = valid & getValue(endX, endXType, endXRelation, false, true) > 0;
            } break;
            case 1:{
                // Expansion needs min strictly below max, even though createTask would accept them
                // in either order.
                valid = valid & (getValue(endX, endXType, endXRelation, false, true) <
                                getValue(endZ, endZType, endZRelation, false, false));
            } break;
            case 2:{
                // Area needs the start corner strictly below the end corner on both axes, after
                // relation offsets are added.
                valid = valid & ((getValue(startX, startXType, startXRelation, true, true) <
                                getValue(endX, endXType, endXRelation, true, true)) &&
                                (getValue(startZ, startZType, startZRelation, true, false) <
                                getValue(endZ, endZType, endZRelation, true, false)));
            } break;
        }

        // Blocks starting while free is -1 or below the estimate.
        valid = valid & mb < free;

        return valid;
    }

    /**
     * Converts one field to chunks. It parses the text, then shifts blocks right by 4 (floor
     * division, so block -1 becomes chunk -1 and block 100 becomes chunk 6). For positions it adds
     * the chunk of the selected reference point on axis x or z; radii pass isPosition false and
     * ignore relative.
     */
    public int getValue(TextState state, CycleState<Boolean> chunks, CycleState<Integer> relative, boolean isPosition, boolean x) {
        int value = parseNumber(state.getValue());
        if(!chunks.getValue())
            value = value >> 4;
        return value + (!isPosition?0:getRelativeLocation(relative, x));
    }

    /**
     * Relation 0 adds nothing; 1 and 2 take the block position from field_71439_g or field_71441_e
     * and shift it to chunk coordinates on the requested axis.
     */
    private int getRelativeLocation(CycleState<Integer> relative, boolean x) {
        switch (relative.getValue()) {
            case 1:{
                return x ? (field_230706_i_.field_71439_g.func_233580_cy_().func_177958_n() >> 4) : (field_230706_i_.field_71439_g.func_233580_cy_().func_177952_p() >> 4);
            }
            case 2:{
                return x ? (field_230706_i_.field_71441_e.func_239140_u_().func_177958_n() >> 4) : (field_230706_i_.field_71441_e.func_239140_u_().func_177952_p() >> 4);
            }
            default:{
                return 0;
            }
        }
    }

    private int parseNumber(String value) {
        // Partial input that the filters allow (empty or a lone minus) counts as 0.
        if(value.isEmpty() || "-".equals(value))
            return 0;

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            // Text that does not parse as an int yields -1.
            return -1;
        }
    }

    /**
     * Builds the task from the current fields, all in chunk units; returns null for a type other
     * than 0, 1 or 2.
     */
    public ITask createTask() {
        switch (type.getValue()) {
            case 0:{
                int x = getValue(startX, startXType, startXRelation, true, true);
                int z = getValue(startZ, startZType, startZRelation, true, false);
                int radius = getValue(endX, endXType, endXRelation, false, true);
                return shape.getValue().createRadiusGenTask(taskName.getValue(), x, z, radius, generationType.getValue(), dimension.getValue());
            }
            case 1:{
                int x = getValue(startX, startXType, startXRelation, true, true);
                int z = getValue(startZ, startZType, startZRelation, true, false);
                int minRadius = getValue(endX, endXType, endXRelation, false, true);
                int maxRadius = getValue(endZ, endZType, endZRelation, false, false);
                // Radii are passed smaller first, whichever fields they came from.
                return shape.getValue().createExpansionGenTask(taskName.getValue(), x, z, Math.min(minRadius, maxRadius), Math.max(minRadius, maxRadius), generationType.getValue(), dimension.getValue());
            }
            case 2:{
                int minX = getValue(startX, startXType, startXRelation, true, true);
                int minZ = getValue(startZ, startZType, startZRelation, true, false);
                int maxX = getValue(endX, endXType, endXRelation, true, true);
                int maxZ = getValue(endZ, endZType, endZRelation, true, false);
                // Corners are reordered per axis so the first ChunkPos holds both minimums.
                // Example: X from 10 to -5 and Z from 3 to 8 give corners (-5, 3) and (10, 8).
                return shape.getValue().createAreaGenTask(taskName.getValue(), new ChunkPos(Math.min(minX, maxX), Math.min(minZ, maxZ)), new ChunkPos(Math.max(minX, maxX), Math.max(minZ, maxZ)), generationType.getValue(), dimension.getValue());
            }
        }

        return null;
    }

    /**
     * Collects one message per failed check, joined by newlines, using the same conditions as
     * updateValidity; returns null when nothing failed.
     */
    private ITextComponent getValidationScan(PregenButton button) {
        IFormattableTextComponent comp = TextUtil.empty();

        if(taskName.getValue().isEmpty())
            comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.error.task_name"));

        switch (type.getValue()) {
            case 0:{
                int radius = getValue(endX, endXType, endXRelation, false, true);
                if(radius <= 0) {
                    // A newline is added only after earlier text, so the first message has no
                    // leading break.
                    if(!comp.func_150253_a().isEmpty())
                        comp.func_240702_b_("\n");
                    comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.error.radius_to_small"));
                }
            } break;
            case 1:{
                int minRadius = getValue(endX, endXType, endXRelation, false, true);
                int maxRadius = getValue(endZ, endZType, endZRelation, false, false);

                if(minRadius >= maxRadius) {
                    if(!comp.func_150253_a().isEmpty())
                        comp.func_240702_b_("\n");
                    comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.error.min_bigger_max"));
                }
            } break;
            case 2:{
                int minX = getValue(startX, startXType, startXRelation, true, true);
                int minZ = getValue(startZ, startZType, startZRelation, true, false);
                int maxX = getValue(endX, endXType, endXRelation, true, true);
                int maxZ = getValue(endZ, endZType, endZRelation, true, false);

                if(minX >= maxX) {
                    if(!comp.func_150253_a().isEmpty())
                        comp.func_240702_b_("\n");
                    comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.error.min_x_bigger_max"));
                }

                if(minZ >= maxZ) {
                    if(!comp.func_150253_a().isEmpty())
                        comp.func_240702_b_("\n");
                    comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.error.min_z_bigger_max"));
                }
            } break;
        }

        // Also fires while free is still -1, since any mb of -1 or more meets this test.
        if(mb >= free) {
            if(!comp.func_150253_a().isEmpty())
                comp.func_240702_b_("\n");
            comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.error.out_of_storage"));
        }

        return comp.func_150253_a().isEmpty() ? null : comp;
    }

    private ITextComponent getDimensionTooltip(CycleButton<RegistryKey<World>> button) {
        // A gold heading, then on a new line the gray mod name that TextUtil.getModName looks up
        // from the selected key.
        IFormattableTextComponent base = TextUtil.empty();

        base.func_230529_a_(TextUtil.translateStyled("gui.chunk_pregen.taskgenerator.tooltip.dimension", TextFormatting.GOLD)).func_240702_b_("\n");

        base.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.mod",
                TextUtil.getModName(button.getValue().func_240901_a_().func_110624_b())).func_240699_a_(TextFormatting.GRAY));

        return base;
    }

    private ITextComponent getGenerationType(CycleButton<GenerationType> value) {
        return value.getValue().createSuggestion();
    }

    private ITextComponent getPositionValue(CycleButton<Boolean> value) {
        // Tooltip for the unit buttons: true means chunks, false means blocks.
        return TextUtil.translate(value.getValue() ? "gui.chunk_pregen.taskgenerator.tooltip.count_chunks" : "gui.chunk_pregen.taskgenerator.tooltip.count_blocks");
    }

    private ITextComponent getRelationValue(CycleButton<Integer> value) {
        return TextUtil.translate(value.getValue() == 0 ? "gui.chunk_pregen.taskgenerator.tooltip.value_literal" : value.getValue() == 1 ? "gui.chunk_pregen.taskgenerator.tooltip.value_player" : "gui.chunk_pregen.taskgenerator.tooltip.value_spawn");
    }

    /**
     * Input filter for numeric fields. Empty text always passes, and a lone minus passes only when
     * negatives are allowed. Anything else must parse as an int and, when positive is set, be 0 or
     * more. Text beyond int range fails the parse and is rejected.
     */
    private Predicate<String> number(boolean positive) {
        return text->{
            if(text.isEmpty() || !positive && "-".equals(text))
                return true;

            try {
                int value = Integer.parseInt(text);

                return !positive || value >= 0;
            } catch (Exception e) {
                return false;
            }
        };
    }

    private ITextComponent getNumberName(boolean value) {
        // Short C/B label for the chunk/block toggle.
        return TextUtil.literal(value?"C":"B");
    }

    private ITextComponent getRelationName(int value) {
        // L, P or S label for relation 0, 1 or any other value.
        return TextUtil.literal(value == 0 ? "L" : value == 1 ? "P" : "S");
    }

    private ITextComponent getTypeName(int value) {
        // Any value other than 1 or 2 falls back to the radius label.
        switch (value) {
            case 1:{
                return TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.type.expansion");
            }
            case 2:{
                return TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.type.area");
            }
            default:{
                return TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.type.radius");
            }
        }
    }

}
