package velrifen.client.gui.commands;

import com.mojang.blaze3d.matrix.MatrixStack;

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
import velrifen.base.impl.comp.PregenButton;
import velrifen.base.impl.comp.PregenText;
import velrifen.common.deleter.tasks.DeletionExcess;
import velrifen.common.deleter.tasks.DeletionTimeOut;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.packets.CommandPacket;
import velrifen.common.networking.packets.MemoryPacket;
import velrifen.common.utils.misc.GenShape;
import velrifen.common.utils.misc.LongEaser;

/**
 * Several field pairs are reused per task type: endX is the radius or minimum radius, and endZ is
 * the maximum radius, the area's far Z corner, or the time amount for type 4.
 */
public class DeleteCommandScreen extends BasePregenScreen implements MemoryPacket.IMemoryReceiver {

    /**
     * Indexed by the time selector value 0 to 3, whose tooltips in getTimeValue read ticks,
     * seconds, days and irl days; for example an input of 5 at index 1 gives 5 * 20 = 100.
     */
    private static final long[] TIME_MULTIPLIERS = new long[]{1, 20, 24000, 24000 * 72};
    Screen parent;
    /**
     * Horizontal shift added to every widget and every drawn position, so the whole layout can be
     * moved at once.
     */
    protected int xOff=0;

    /**
     * Values 0 to 4 select radius, expansion, area, trim excess and trim timed, as getTypeName
     * labels them; createTask, updateValidity and renderForeground all branch on this value.
     */
    protected CycleButton.CycleState<Integer> type = new CycleButton.CycleState<>(0, this::getTypeName, 0, 1, 2,3,4);
    protected CycleButton.CycleState<GenShape> shape = new CycleButton.CycleState<>(GenShape.SQUARE, GenShape::getName, GenShape.values());
    /**
     * Start fields accept negatives and a lone "-" through number(false), because they are
     * coordinates.
     */
    protected PregenText.TextState startX = new PregenText.TextState("0", number(false));
    /**
     * true means the number counts chunks and false means blocks, which getValue shifts down to
     * chunks.
     */
    protected CycleButton.CycleState<Boolean> startXType = new CycleButton.CycleState<>(true, this::getNumberName, true, false);
    /**
     * 0 keeps the number literal, 1 and 2 add an offset from getRelativeLocation.
     */
    protected CycleButton.CycleState<Integer> startXRelation = new CycleButton.CycleState<>(0, this::getRelationName, 0, 1, 2);
    protected PregenText.TextState startZ = new PregenText.TextState("0", number(false));
    protected CycleButton.CycleState<Boolean> startZType = new CycleButton.CycleState<>(true, this::getNumberName, true, false);
    protected CycleButton.CycleState<Integer> startZRelation = new CycleButton.CycleState<>(0, this::getRelationName, 0, 1, 2);

    /**
     * The filter and default text of both end fields are replaced by updateTaskMode when the type
     * changes.
     */
    protected PregenText.TextState endX = new PregenText.TextState("100", number(true));
    protected CycleButton.CycleState<Boolean> endXType = new CycleButton.CycleState<>(true, this::getNumberName, true, false);
    protected CycleButton.CycleState<Integer> endXRelation = new CycleButton.CycleState<>(0, this::getRelationName, 0, 1, 2);
    protected PregenText.TextState endZ = new PregenText.TextState("200", number(true));
    protected CycleButton.CycleState<Boolean> endZType = new CycleButton.CycleState<>(true, this::getNumberName, true, false);
    protected CycleButton.CycleState<Integer> endZRelation = new CycleButton.CycleState<>(0, this::getRelationName, 0, 1, 2);

    protected CycleButton.CycleState<Integer> time = new CycleButton.CycleState<>(0, this::getTimeName, 0, 1, 2,3);
    protected CycleButton.CycleState<RegistryKey<World>> dimension = new CycleButton.CycleState<>(World.field_234918_g_, TextUtil::dimension, dimensions());
    /**
     * Names containing a space are rejected by the filter; an empty name is allowed while typing
     * but blocks the start button.
     */
    protected PregenText.TextState taskName = new PregenText.TextState("", text -> !text.contains(" "), "ExampleTask");

    protected PregenButton startGen;
    protected PregenButton cancel;

    public DeleteCommandScreen(Screen parent) {
        super(TextUtil.guiConstructor());
        this.parent = parent;
        // Asks for the used size of the default dimension at once, so the bar can show before the
        // user touches the dimension selector.
        this.sendToServer(new MemoryPacket.RequestUsed(World.field_234918_g_));
    }

    /**
     * expectedChunks and mb hold the latest estimate; mb is the number of bytes the task affects,
     * compared with used.
     */
    long expectedChunks = 0;
    long mb = 0;
    /**
     * -1 means no answer from the server yet; rendering then skips the bar and shows the fetching
     * text.
     */
    long used = -1;
    /**
     * Holds progress in millionths of a full bar, so 500000 fills half of it.
     */
    LongEaser progress = new LongEaser(0L);

    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        // Changing the type also updates which end fields are visible and what they accept.
        this.cycleButton(-90 + xOff, -82, 80, 12, Align.CENTER, Align.CENTER, this.type, value -> updateTaskMode()).setTooltip(this::getTypeValue);
        this.cycleButton(0 + xOff, -82, 80, 12, Align.CENTER, Align.CENTER, this.shape, this.emptyAction());
        this.text(-90 + xOff, -49, 55, 12, Align.CENTER, Align.CENTER, this.startX);
        this.cycleButton(-33 + xOff, -49, 12, 12, Align.CENTER, Align.CENTER, this.startXType, this.emptyAction()).setTooltip(this::getPositionValue);
        this.cycleButton(-20 + xOff, -49, 12, 12, Align.CENTER, Align.CENTER, this.startXRelation, this.emptyAction()).setTooltip(this::getRelationValue);
        this.text(-1 + xOff, -49, 55, 12, Align.CENTER, Align.CENTER, this.startZ);
        this.cycleButton(56 + xOff, -49, 12, 12, Align.CENTER, Align.CENTER, this.startZType, this.emptyAction()).setTooltip(this::getPositionValue);
        this.cycleButton(69 + xOff, -49, 12, 12, Align.CENTER, Align.CENTER, this.startZRelation, this.emptyAction()).setTooltip(this::getRelationValue);
        this.text(-90 + xOff, -24, 55, 12, Align.CENTER, Align.CENTER, this.endX);
        this.cycleButton(-33 + xOff, -24, 12, 12, Align.CENTER, Align.CENTER, this.endXType, this.emptyAction()).setTooltip(this::getPositionValue);
        this.cycleButton(-20 + xOff, -24, 12, 12, Align.CENTER, Align.CENTER, this.endXRelation, this.emptyAction()).setTooltip(this::getRelationValue);
        this.text(-1 + xOff, -24, 55, 12, Align.CENTER, Align.CENTER, this.endZ);
        this.cycleButton(56 + xOff, -24, 12, 12, Align.CENTER, Align.CENTER, this.endZType, this.emptyAction()).setTooltip(this::getPositionValue);
        this.cycleButton(69 + xOff, -24, 12, 12, Align.CENTER, Align.CENTER, this.endZRelation, this.emptyAction()).setTooltip(this::getRelationValue);
        // Shares its position with the endZ chunk/block toggle; updateTaskMode only enables one of
        // them per type.
        this.cycleButton(56+ xOff, -24, 12, 12, Align.CENTER, Align.CENTER, this.time, this.emptyAction()).setTooltip(this::getTimeValue);
        // Picking another dimension asks the server for its used size; until that answer arrives,
        // used keeps the previous dimension's value.
        this.cycleButton(-90 + xOff, 4, 170, 12, Align.CENTER, Align.CENTER, this.dimension, value->sendToServer(new MemoryPacket.RequestUsed(value.getValue()))).withSelectScreen().setTooltip(this::getDimensionTooltip);
        this.text(-90 + xOff, 28, 80, 12, Align.CENTER, Align.CENTER, this.taskName);
        this.startGen = this.button(-90 + xOff, 93, 80, 12, Align.CENTER, Align.CENTER, TextUtil.translate("gui.chunk_pregen.taskgenerator.start"), this::startTask).setTooltip(this::getValidationScan);
        this.cancel = this.button(0 + xOff, 93, 80, 12, Align.CENTER, Align.CENTER, TextUtil.translate("gui.chunk_pregen.taskgenerator.cancel"), value -> this.func_231175_as__());

        // Runs after the widgets are built, because it changes them through each state's
        // getOwner().
        updateTaskMode();

    }

    /**
     * Does nothing when the inputs do not map to a task; otherwise it sends the task and closes
     * the screen without returning to the parent.
     */
    private void startTask(Button button) {
        IDeletionTask task = createTask();
        if (task == null) return;
        NetworkManager.INSTANCE.sendToServer(new CommandPacket.DeletionTask(task));
        setScreen(null);
    }

    /**
     * Goes back to the screen that opened this one; the cancel button calls it.
     */
    public void func_231175_as__() {
        setScreen(parent);
    }

    @Override
    public void func_231023_e_() {
        super.func_231023_e_();
        // Rebuilds the task from the current inputs on every call, so the estimate follows each
        // edit.
        IDeletionTask task = createTask();
        if (task == null) {
            expectedChunks = 0;
            mb = 0;
            updateProgress();
            return;
        }

        // Trim tasks keep the chunks inside their radius, so the estimate is the used size minus
        // the size of the kept square, clamped at 0. For example, with used at 1000 and a kept
        // size of 300, mb becomes 700.
        if (task instanceof DeletionExcess || task instanceof DeletionTimeOut) {
            long chunks = GenShape.SQUARE.calculateRadius(task.getMaxRadius());
            expectedChunks = chunks;
            mb = Math.max(0, used - TextUtil.getWorldSize(chunks, dimension.getValue()));
            updateProgress();
            return;
        }

        // For the other types mb is the size of the chunks the task covers.
        expectedChunks = task.getTaskSize();
        mb = TextUtil.getWorldSize(expectedChunks, dimension.getValue());
        updateProgress();
    }

    /**
     * Turns mb and used into the bar's target value, and leaves the bar alone while used is
     * unknown.
     */
    private void updateProgress() {
        if (used == -1) return;
        // A used size of 0 gives an empty bar instead of dividing by zero.
        if (used == 0) {
            progress.set(0);
            return;
        }
        if (mb<0) {
            // A negative estimate is pushed to the maximum, which the clamp in renderBackground
            // draws as a full bar.
            progress.set(Long.MAX_VALUE);
            return;
        }

        // Divides as double so a smaller mb does not truncate to 0. For example, mb 256 over used
        // 1024 gives 250000, which is a quarter bar.
        progress.set((long) (mb / (double) used * 1000000));
    }

    @Override
    public void receivedMemory(RegistryKey<World> dimension, long value, boolean free) {
        // Only the used figure is stored; answers flagged as free space are ignored. The dimension
        // argument is not compared with the selector.
        if (!free) {
            this.used = value;
            updateProgress();
        }
    }

    protected void renderFrame(MatrixStack matrix) {
        drawSimpleRect(matrix, centerX - 100, centerY - 105, centerX + 90, centerY +110, 0xFFc6c6c6, false);
    }

    @Override
    public void renderBackground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        this.progress.tick(partialTicks);
        // Start button state is recomputed on each background draw from updateValidity.
        this.startGen.field_230693_o_ = updateValidity();
        this.func_230446_a_(matrix);
        this.renderFrame(matrix);
        drawSimpleRect(matrix, centerX - 93 + xOff, centerY - 59, centerX + 83 +xOff, centerY - 9, 0xFFc6c6c6, true);
        drawSimpleRect(matrix, centerX - 93 + xOff, centerY + 44, centerX + 83 +xOff, centerY + 56, 0xFF8B8B8B, true);
        // Frame and empty bar are drawn even while fetching, but the green fill needs a known used
        // value.
        if (used == -1) return;

        // Converts millionths back to a fraction and clamps it to 0..1, since the eased value can
        // be out of range, or Long.MAX_VALUE.
        double value = Math.max(Math.min(progress.get() / 1000000D, 1), 0);
        // Fill width is 176 pixels times the fraction; at 0.25 the right edge moves left by 132,
        // leaving 44 pixels.
        this.func_238467_a_(matrix, centerX - 93 + xOff, centerY + 44, centerX + 83 - (int) (176 - 176 * value)+ xOff, centerY + 56, 0xFF00B200);
    }

    @Override
    public void renderForeground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        drawText(matrix, TextUtil.translate("Deletion Task Creator"), 0, -102, Align.CENTER, 0x404040);
        drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.task_type"), -90 + xOff, -91, Align.START, 0x404040);
        drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.shape"), xOff, -91, Align.START, 0x404040);

        drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.positioning"), -93 + xOff, -68, Align.START, 0x404040);
        // Labels follow the meaning the chosen type gives the same two rows: corners for area, and
        // a center plus radius or limits for the rest.
        if (type.getValue() == 2) {
            drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.from_x"), -90 + xOff, -58, Align.START, 0x404040);
            drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.from_z"), -1 + xOff, -58, Align.START, 0x404040);

            drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.to_x"), -90 + xOff, -33, Align.START, 0x404040);
            drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.to_z"), -1 + xOff, -33, Align.START, 0x404040);
        }
        else {
            drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.center_x"), -90 + xOff, -58, Align.START, 0x404040);
            drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.center_z"), -1 +  xOff, -58, Align.START, 0x404040);

            if (type.getValue() == 1) {
                drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.min_radius"), -90 + xOff, -33, Align.START, 0x404040);
                drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.max_radius"), -1 + xOff, -33, Align.START, 0x404040);
            }
            else {
                if (type.getValue() == 0){
                    drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.radius"), -90 + xOff, -33, Align.START, 0x404040);
                }
                else {
                    drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.min_radius"), -90 + xOff, -33, Align.START, 0x404040);
                    if (type.getValue() == 4) {
                        drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.max_time"), -1 + xOff, -33, Align.START, 0x404040);
                    }
                }
            }
        }

        drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.dimension"), -90 + xOff, -5, Align.START, 0x404040);
        drawText(matrix, TextUtil.translate("gui.chunk_pregen.taskgenerator.task_name"), -90 + xOff, 19, Align.START, 0x404040);

        String key = used == -1 ? "gui.chunk_pregen.taskgenerator.disk_usage.fetching" : "gui.chunk_pregen.taskgenerator.disk_reduction";
        // The reduction shown is capped at the used size, so the first number never exceeds the
        // second.
        drawText(matrix, TextUtil.translate(key, TextUtil.findBestMemory(Math.min(mb, this.used)), TextUtil.findBestMemory(this.used)), -5 + xOff, 46, Align.CENTER, 0x404040);
    }

    /**
     * Types 0 and 1 read the end fields as radii, so they only accept non-negative numbers and get
     * defaults of 100 and 200. Other types allow negatives and reset to "0".
     */
    private void updateTaskMode() {
        boolean value = type.getValue()<2;
        // endZ is shown for expansion, area and trim timed, where it is the maximum radius, the
        // far Z corner and the time amount respectively.
        endZ.getOwner().field_230694_p_ = type.getValue() == 1 || type.getValue() == 2 || type.getValue() == 4;
        endZType.getOwner().field_230694_p_ = type.getValue() == 1 || type.getValue() == 2;
        // Only area mode treats the end fields as positions, so only it shows their relation
        // buttons.
        endZRelation.getOwner().field_230694_p_ = type.getValue() == 2;
        endXRelation.getOwner().field_230694_p_ = type.getValue() == 2;
        time.getOwner().field_230694_p_ = type.getValue() == 4;
        endX.setFilter(number(value), value ? "100" : "0");
        endZ.setFilter(number(value), value ? "200" : "0");
    }

    /**
     * Mirrors the checks in getValidationScan: every type needs a name, and types 3 and 4 need
     * nothing more.
     */
    protected boolean updateValidity() {
        boolean valid = true;

        valid &= !this.taskName.getValue().isEmpty();

        switch (type.getValue()) {
            case 0:
                valid &= getValue(endX, endXType, endXRelation, false, true) > 0;
                break;
            case 1:
                // Requires a strict minimum below maximum, although createTask would reorder them.
                valid &= getValue(endX, endXType, endXRelation, false, true) < getValue(endZ, endZType, endZRelation, false, false);
                break;
            case 2:
                valid &= getValue(startX, startXType, startXRelation, true, true) < getValue(endX, endXType, endXRelation, true, true) &&
                        getValue(startZ, startZType, startZRelation, true, false) < getValue(endZ, endZType, endZRelation, true, false);
        }

        return valid;
    }

    /**
     * Parses the field, converts blocks to chunks when the toggle is false, and adds the relative
     * offset only for positions, never for radii. For example, "100" in blocks gives 100 >> 4 = 6,
     * and "-20" gives -2 because the shift rounds down.
     */
    public int getValue(PregenText.TextState state, CycleButton.CycleState<Boolean> chunks, CycleButton.CycleState<Integer> relative, boolean isPosition, boolean x) {
        int value = parseNumber(state.getValue());
        if (!chunks.getValue()) value >>= 4;
        return value + (!isPosition ? 0 : getRelativeLocation(relative, x));
    }

    /**
     * Widened to long before multiplying, so large counts times the largest multiplier fit.
     */
    public long getTime(PregenText.TextState state, CycleButton.CycleState<Integer> time) {
        long value = parseNumber(state.getValue());
        return value * TIME_MULTIPLIERS[time.getValue()];
    }

    /**
     * Relations 1 and 2 return the chunk coordinate, a block coordinate shifted right by 4, of
     * positions read from the client, matching the player and spawn tooltips. Any other value
     * returns 0.
     */
    private int getRelativeLocation(CycleButton.CycleState<Integer> relative, boolean x) {
        switch (relative.getValue()) {
            default:
                return 0;
            case 1:
                return x ? field_230706_i_.field_71439_g.func_233580_cy_().func_177958_n() >> 4 : field_230706_i_.field_71439_g.func_233580_cy_().func_177952_p() >> 4;
            case 2:
                return x ? field_230706_i_.field_71441_e.func_239140_u_().func_177958_n() >> 4 : field_230706_i_.field_71441_e.func_239140_u_().func_177952_p() >> 4;
        }
    }

    private int parseNumber(String value) {
        // Empty text and a lone "-" are partial input the filters allow, so they count as 0. Any
        // text that fails to parse, such as an overflowing number, gives -1.
        if (value.isEmpty() || "-".equals(value)) return 0;
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns null for a type outside 0 to 4.
     */
    public IDeletionTask createTask() {
        switch (type.getValue()) {
            case 0: {
                int x = getValue(startX, startXType, startXRelation, true, true);
                int z = getValue(startZ, startZType, startZRelation, true, false);
                int radius = getValue(endX, endXType, endXRelation, false, true);
                return shape.getValue().createRadiusDeleteTask(taskName.getValue(), x, z, radius, dimension.getValue());
            }
            case 1: {
                int x = getValue(startX, startXType, startXRelation, true, true);
                int z = getValue(startZ, startZType, startZRelation, true, false);
                int minRadius = getValue(endX, endXType, endXRelation, false, true);
                int maxRadius = getValue(endZ, endZType, endZRelation, false, false);
                // Orders the two radii so a swapped input still builds a valid expansion task.
                return shape.getValue().createExpansionDeleteTask(taskName.getValue(), x, z, Math.min(minRadius, maxRadius), Math.max(minRadius, maxRadius), dimension.getValue());
            }
            case 2: {
                int minX = getValue(startX, startXType, startXRelation, true, true);
                int minZ = getValue(startZ, startZType, startZRelation, true, false);
                int maxX = getValue(endX, endXType, endXRelation, true, true);
                int maxZ = getValue(endZ, endZType, endZRelation, true, false);
                // Corners are normalised so the first ChunkPos always holds the smaller X and Z.
                return shape.getValue().createAreaDeleteTask(taskName.getValue(), new ChunkPos(Math.min(minX, maxX), Math.min(minZ, maxZ)), new ChunkPos(Math.max(minX, maxX), Math.max(minZ, maxZ)), dimension.getValue());
            }
            case 3: {
                int x = getValue(startX, startXType, startXRelation, true, true);
                int z = getValue(startZ, startZType, startZRelation, true, false);
                int radius = getValue(endX, endXType, endXRelation, false, true);
                return new DeletionExcess(taskName.getValue(), dimension.getValue(), new ChunkPos(x, z), radius);
            }
            case 4: {
                int x = getValue(startX, startXType, startXRelation, true, true);
                int z = getValue(startZ, startZType, startZRelation, true, false);
                int radius = getValue(endX, endXType, endXRelation, false, true);
                // Reads the endZ field as a time amount scaled by the time selector, not as a
                // radius.
                long time = getTime(endZ, this.time);
                return new DeletionTimeOut(taskName.getValue(), dimension.getValue(), new ChunkPos(x,z),radius,time);
            }
        }
        return null;
    }

    /**
     * Collects one translated message per failed check, one per line, and returns null when none
     * failed, so the same checks drive the button tooltip.
     */
    private ITextComponent getValidationScan(PregenButton button) {
        IFormattableTextComponent comp = TextUtil.empty();

        if (this.taskName.getValue().isEmpty()) {
            comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.error.task_name"));
        }

        switch (type.getValue()) {
            case 0: {
                int radius = getValue(endX, endXType, endXRelation, false, true);
                if (radius <= 0) {
                    // Adds a line break only when an earlier message exists, so there is no
                    // leading blank line.
                    if (!comp.func_150253_a().isEmpty()) comp.func_240702_b_("\n");
                    comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.error.radius_to_small"));
                }
                break;
            }
            case 1: {
                int minRadius = getValue(endX, endXType, endXRelation, false, true);
                int maxRadius = getValue(endZ, endZType, endZRelation, false, false);
                // Equal radii also count as an error here.
                if (minRadius >= maxRadius) {
                    if (!comp.func_150253_a().isEmpty()) comp.func_240702_b_("\n");
                    comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.error.min_bigger_max"));
                }
                break;
            }
            case 2: {
                int minX = getValue(startX, startXType, startXRelation, true, true);
                int minZ = getValue(startZ, startZType, startZRelation, true, false);
                int maxX = getValue(endX, endXType, endXRelation, true, true);
                int maxZ = getValue(endZ, endZType, endZRelation, true, false);

                if (minX >= maxX) {
                    if (!comp.func_150253_a().isEmpty()) comp.func_240702_b_("\n");
                    comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.error.min_x_bigger_max"));
                }

                if (minZ >= maxZ) {
                    if (!comp.func_150253_a().isEmpty()) comp.func_240702_b_("\n");
                    comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.error.min_z_bigger_max"));
                }
                break;
            }
        }

        // Returns null when no error text was appended.
        return comp.func_150253_a().isEmpty() ? null : comp;
    }

    private ITextComponent getPositionValue(CycleButton<Boolean> value) {
        return TextUtil.translate(value.getValue() ? "gui.chunk_pregen.taskgenerator.tooltip.count_chunks" : "gui.chunk_pregen.taskgenerator.tooltip.count_blocks");
    }

    private ITextComponent getRelationValue(CycleButton<Integer> value) {
        return TextUtil.translate(value.getValue() == 0 ? "gui.chunk_pregen.taskgenerator.tooltip.value_literal" :
                value.getValue() == 1 ? "gui.chunk_pregen.taskgenerator.tooltip.value_player" :
                        "gui.chunk_pregen.taskgenerator.tooltip.value_spawn");
    }

    private ITextComponent getTimeValue(CycleButton<Integer> value) {
        switch (value.getValue()) {
            case 1: {return TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.time.seconds");}
            case 2: {return TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.time.days");}
            case 3: {return TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.time.irl_days");}
            default: {return TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.time.ticks");}
        }
    }

    private ITextComponent getTypeValue(CycleButton<Integer> value) {
        if (value.getValue() == 3) return TextUtil.literal("Deletes all chunks outside of the Minimum Radius");
        if (value.getValue() == 4) return TextUtil.literal("Deletes all chunks outside of the Minimum Radius that haven't existed longer then the desired time");
        // Types 0 to 2 have no type tooltip.
        return null;
    }

    /**
     * With positive set, negative numbers and a lone "-" are rejected; otherwise partial negatives
     * pass. Empty text always passes so fields can be cleared.
     */
    private Predicate<String> number(boolean positive) {
        return text -> {
            if (text.isEmpty() || (!positive && "-".equals(text))) return true;
            try {
                int value = Integer.parseInt(text);
                return !positive || value >= 0;
            } catch (Exception e) {
                return false;
            }
        };
    }

    private ITextComponent getDimensionTooltip(CycleButton<RegistryKey<World>> button) {
        IFormattableTextComponent base = TextUtil.empty();
        // Gold header, then a gray line with the mod name that TextUtil.getModName derives from
        // the dimension key.
        base.func_230529_a_(TextUtil.translateStyled("gui.chunk_pregen.taskgenerator.tooltip.dimension", TextFormatting.GOLD)).func_240702_b_("\n");
        base.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.mod", TextUtil.getModName(button.getValue().func_240901_a_().func_110624_b())).func_240699_a_(TextFormatting.GRAY));
        return base;
    }

    private ITextComponent getNumberName(boolean value) {
        // C for chunks and B for blocks, matching the true/false meaning used in getValue.
        return TextUtil.literal(value ? "C" : "B");
    }

    private ITextComponent getRelationName(int value) {
        return TextUtil.literal(value == 0 ? "L" : value == 1 ? "P" : "S");
    }

    private ITextComponent getTimeName(int value) {

        // Letters follow the TIME_MULTIPLIERS order: ticks, seconds, days, and R for the last
        // entry.
        return TextUtil.literal(value == 0 ? "T" : value == 1 ? "S" : value == 2 ? "D" : "R");
    }

    private ITextComponent getTypeName(int value) {
       switch (value) {
           case 1:{
               return TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.type.expansion");
           }
           case 2: {
               return TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.type.area");
           }
           case 3: {
               return TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.type.trim_excess");
           }
           case 4: {
               return TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.type.trim_timed");
           }
           // Value 0 and any unexpected value show the radius label.
           default: {
               return TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.type.radius");
           }
       }
    }
}
