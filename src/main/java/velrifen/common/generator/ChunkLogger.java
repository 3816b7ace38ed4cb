/*
 * Builds a chunk pregeneration task's status report as chat text. Each enum constant appends one
 * section to a shared IFormattableTextComponent, reading live counters from a ChunkProcessor and
 * its process field. Every section goes through wrap, so all pieces share one translated wrapper.
 * Sections appear in the order the constants are applied to the same component, because each call
 * only appends.
 */
package velrifen.common.generator;

import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerTickList;

import org.apache.commons.lang3.time.DurationFormatUtils;

import velrifen.base.api.TextUtil;
import velrifen.common.manager.IProcess;
import velrifen.common.utils.misc.Area;

public enum ChunkLogger
{
    /**
     * Name and shape are wrapped separately, so they show as two wrapped pieces: the name in red
     * and the shape in gold.
     */
    Task {
        @Override
        public void append(IFormattableTextComponent text, ChunkProcessor processor) {
            ITextComponent name = TextUtil.translate("process.chunk_pregen.name", processor.getTaskName()).func_240699_a_(TextFormatting.RED);
            ITextComponent shape = TextUtil.translate("process.chunk_pregen.shape", processor.getTask().getShapeName()).func_240699_a_(TextFormatting.GOLD);
            text.func_230529_a_(wrap(name)).func_230529_a_(wrap(shape));
        }
    },
    World {
        @Override
        public void append(IFormattableTextComponent text, ChunkProcessor processor) {
            // A literal space is appended after the dimension piece to separate it from the task
            // type piece that follows.
            text.func_230529_a_(wrap(TextUtil.translate("task.chunk_pregen.dimension", TextUtil.dimension(processor.getTask().dimension())).func_240699_a_(TextFormatting.GREEN))).func_240702_b_(" ");
            text.func_230529_a_(wrap(TextUtil.translate("process.chunk_pregen.task_type", processor.process.getTaskType().createText()).func_240699_a_(TextFormatting.DARK_AQUA)));
        }
    },
    TaskInfo {
        @Override
        public void append(IFormattableTextComponent text, ChunkProcessor processor) {
            // These use the last sampled speed values, while ProcessingSpeed reports the total
            // values of the same trackers.
            String terrain = IProcess.NUMBERS.format(processor.gen_speed.getLastValue());
            String light = IProcess.NUMBERS.format(processor.light_speed.getLastValue());
            String total = IProcess.NUMBERS.format(processor.process.getTotalChunks());
            // The multithreaded flag picks the full key or the part key, and both keys receive the
            // same three arguments.
            text.func_230529_a_(wrap(TextUtil.translate(processor.isMultithreaded() ? "process.chunk_pregen.task_full" : "process.chunk_pregen.task_part",
                    terrain, light, total).func_240699_a_(TextFormatting.BLUE)));
            // The split marker and validation counts are added only while the process is
            // validating; otherwise the section ends after the speed line.
            if (!processor.process.isValidating())
                return;
            text.func_230529_a_(TextUtil.translate("process.chunk_pregen.logger_split"));
            long[] progress = processor.process.getValidationProgress();
            // The first two entries of the progress array are formatted as the validation counts,
            // so the array must hold at least two values.
            text.func_230529_a_(wrap(TextUtil.translate("process.chunk_pregen.validation", IProcess.NUMBERS.format(progress[0]), IProcess.NUMBERS.format(progress[1]))));
        }
    },
    ProcessingSpeed {
        @Override
        public void append(IFormattableTextComponent text, ChunkProcessor process) {
            // Main speed drops to 0 only when the main queue is idle and the process is also done.
            // Light speed drops to 0 whenever the light queue is idle.
            String main = IProcess.FLOATING_NUMBERS.format((double) (process.mainQueue.isNotWorking() && process.process.isDone() ? 0 : process.gen_speed.getTotalValue()));
            String light = IProcess.FLOATING_NUMBERS.format((double) (process.lightQueue.isNotWorking() ? 0 : process.light_speed.getTotalValue()));
            text.func_230529_a_(wrap(TextUtil.translate(process.isMultithreaded() ? "process.chunk_pregen.speed_full" : "process.chunk_pregen.speed_part",
                    main, light).func_240699_a_(TextFormatting.AQUA)));
        }
    },
    LoadedFiles {
        @Override
        public void append(IFormattableTextComponent text, ChunkProcessor process) {
            // The three counts are passed unformatted, unlike the NUMBERS-formatted values in the
            // other sections.
            text.func_230529_a_(wrap(TextUtil.translate("process.chunk_pregen.world_loaded_data",
                    process.process.getLoadedChunks(),
                    process.process.getActiveRegionFiles(),
                    process.process.getPointsOfInterest()).func_240699_a_(TextFormatting.GOLD)));
        }
    },
    workingArea {
      @Override
      public void append(IFormattableTextComponent text, ChunkProcessor process) {
          Area area = process.lightQueue.getWorkingArea();
          // A null area is treated as not yet known, and a fetching message is shown instead of
          // coordinates.
          if(area != null)
              text.func_230529_a_(wrap(TextUtil.translate("process.chunk_pregen.working_area", area.getMinX(), area.getMinZ(), area.getMaxX(), area.getMaxZ()).func_240699_a_(TextFormatting.RED)));
          else text.func_230529_a_(wrap(TextUtil.translate("process.chunk_pregen.working_area.fetching").func_230531_f_().func_240699_a_(TextFormatting.RED)));
      }
    },
    ExpectedTime {
        @Override
        public void append(IFormattableTextComponent text, ChunkProcessor process) {
            long total = process.process.getTotalChunks();
            // Remaining chunks divided by the total speed is treated as ticks and scaled by 50 ms
            // per server tick. The cast to long applies before that multiplication. For example,
            // with total 10000, normalDone 4000 and speed 20, the result is 300 ticks, which is
            // 15000 ms and shows as 00:00:15.
            String main = getTime((long) ((total - process.normalDone) / process.gen_speed.getTotalValue()) * 50L);
            String light = getTime((long) ((total - process.lightDone) / process.light_speed.getTotalValue()) * 50L);
            text.func_230529_a_(wrap(TextUtil.translate(process.isMultithreaded() ? "process.chunk_pregen.time_full" : "process.chunk_pregen.time_part", main, light, process.getTime()).func_240699_a_(TextFormatting.GREEN)));
        }
    },
    RamUsage {
        @Override
        public void append(IFormattableTextComponent text, ChunkProcessor process) {
            World level = process.process.getWorld();
            text.func_230529_a_(wrap(TextUtil.ram().func_240699_a_(TextFormatting.LIGHT_PURPLE)));
            // Both tick lists are cast to ServerTickList, so this section expects the process's
            // world to be a server world.
            text.func_230529_a_(wrap(TextUtil.translate("process.chunk_pregen.ticks", ((ServerTickList<?>) level.func_205220_G_()).func_225420_a(), ((ServerTickList<?>) level.func_205219_F_()).func_225420_a()).func_240699_a_(TextFormatting.BLUE)));
        }
    },
    Controls{
        @Override
        public void append(IFormattableTextComponent text, ChunkProcessor process) {
            // Each command is built from the task name, except listen and unlisten. Delete is the
            // stop command with an extra true argument.
            String pause = "/pregen pause " + process.getTaskName();
            String resume = "/pregen resume " + process.getTaskName();
            String unlisten = "/pregen info unlisten";
            String listen = "/pregen info listen";
            String stop = "/pregen stop " + process.getTaskName();
            String cont = "/pregen continue " + process.getTaskName();
            String delete = "/pregen stop " + process.getTaskName() + " true";

            // Each button uses a RUN_COMMAND click event, so clicking the text sends its command
            // from the clicking player's client.
            text.func_230529_a_(wrap(TextUtil.translate("process.chunk_pregen.actions.listen").func_230531_f_().func_240703_c_(Style.field_240709_b_.func_240715_a_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, listen)).func_240712_a_(TextFormatting.GREEN))));
            text.func_230529_a_(wrap(TextUtil.translate("process.chunk_pregen.actions.mute").func_230531_f_().func_240703_c_(Style.field_240709_b_.func_240715_a_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, unlisten)).func_240712_a_(TextFormatting.RED))));

            text.func_230529_a_(wrap(TextUtil.translate("process.chunk_pregen.actions.pause").func_230531_f_().func_240703_c_(Style.field_240709_b_.func_240715_a_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, pause)).func_240712_a_(TextFormatting.AQUA))));
            text.func_230529_a_(wrap(TextUtil.translate("process.chunk_pregen.actions.resume").func_230531_f_().func_240703_c_(Style.field_240709_b_.func_240715_a_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, resume)).func_240712_a_(TextFormatting.BLUE))));
            text.func_230529_a_(wrap(TextUtil.translate("process.chunk_pregen.actions.stop").func_230531_f_().func_240703_c_(Style.field_240709_b_.func_240715_a_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, stop)).func_240712_a_(TextFormatting.YELLOW))));
            text.func_230529_a_(wrap(TextUtil.translate("process.chunk_pregen.actions.continue").func_230531_f_().func_240703_c_(Style.field_240709_b_.func_240715_a_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cont)).func_240712_a_(TextFormatting.DARK_AQUA))));
            text.func_230529_a_(wrap(TextUtil.translate("process.chunk_pregen.actions.remove").func_230531_f_().func_240703_c_(Style.field_240709_b_.func_240715_a_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, delete)).func_240712_a_(TextFormatting.GOLD))));
        }
    };

    /**
     * Every section passes through this one translation key with the component as its argument, so
     * the language file controls the brackets or separators around each section.
     */
    public static IFormattableTextComponent wrap(ITextComponent text){
        return TextUtil.translate("process.chunk_pregen.wrap", text);
    }

    /**
     * Takes the absolute value, so a negative estimate, such as more chunks done than the total,
     * still prints as a positive duration. The pattern has no day field, so hours go past 24
     * instead of wrapping.
     */
    protected String getTime(long time) {
        return DurationFormatUtils.formatDuration(Math.abs(time), "HH:mm:ss");
    }

    /**
     * A default that does nothing. Every constant above overrides it.
     */
    public void append(IFormattableTextComponent text, ChunkProcessor process) {}
}
