/*
 * Client screen that lists pregeneration and deletion tasks in a two-root tree and lets the user
 * pause, resume, start, stop or remove them. Whenever the screen is constructed and on every tick
 * where tick % 40 is 0, it sends request packets for free memory, each dimension's used memory,
 * speeds and the task list. The server's replies come back through receivedMemory, acceptSpeedData
 * and acceptTasks, which rewrite the shared maps. Each row reads those maps while rendering to
 * draw its memory bar, ETA and buttons, and each button click sends a TaskPacket.Action carrying a
 * numeric code and the task name.
 */
package velrifen.client.gui.commands;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.objects.Object2BooleanMap;
import it.unimi.dsi.fastutil.objects.Object2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2FloatMap;
import it.unimi.dsi.fastutil.objects.Object2FloatOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.comp.PregenButton;
import velrifen.base.impl.comp.PregenCheckBox;
import velrifen.base.impl.comp.PregenText;
import velrifen.base.impl.comp.PregenTreeList;
import velrifen.common.deleter.tasks.DeletionExcess;
import velrifen.common.deleter.tasks.DeletionTimeOut;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.GenerationType;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.networking.packets.MemoryPacket;
import velrifen.common.networking.packets.TaskPacket;
import velrifen.common.utils.misc.Area;
import velrifen.common.utils.misc.GenShape;

public class TaskScreen extends BasePregenScreen implements MemoryPacket.IMemoryReceiver, TaskPacket.ISpeedReceiver {

	/**
	 * Button label table. Row 0 holds the pause and resume pair, row 1 the start and stop pair,
	 * and row 2 the single delete label. Rows pick a column at render time from the task's state
	 * in activeTasks.
	 */
	public static final ITextComponent[][] TYPES = {
			{ TextUtil.translate("gui.chunk_pregen.task_screen.nodes.pause"), TextUtil.translate("gui.chunk_pregen.task_screen.nodes.resume") },
			{ TextUtil.translate("gui.chunk_pregen.task_screen.nodes.start"), TextUtil.translate("gui.chunk_pregen.task_screen.nodes.stop") },
			{ TextUtil.translate("gui.chunk_pregen.task_screen.nodes.delete") }
	};

	Screen parent;

	/**
	 * Tree shown by the screen. The constructor adds exactly two roots, so index 0 is the
	 * generation root and index 1 the deletion root; acceptTasks depends on that order.
	 */
	PregenTreeList.TreeState<TaskNode> elements = new PregenTreeList.TreeState<TaskNode>().setRowWidth(320).setTopPadding(43);
	PregenCheckBox.CheckboxState showFrame = new PregenCheckBox.CheckboxState(true, false, TextUtil.translate("gui.chunk_pregen.retrogen_selector.show_frame")).withStateListener(elements::setFrame);
	/**
	 * Typing in this field calls elements.search, which filters rows through each node's
	 * containsSearch.
	 */
	PregenText.TextState search = new PregenText.TextState("", "Search").setCallback(elements::search);

	/**
	 * Blocks per tick keyed by dimension, replaced wholesale on every speed reply.
	 */
	Object2FloatMap<RegistryKey<World>> speeds = new Object2FloatOpenHashMap<>();
	/**
	 * Task ids present in the last task reply; a task counts as running when its id is a key, and
	 * the boolean value selects the pause or resume label.
	 */
	Object2BooleanMap<UUID> activeTasks = new Object2BooleanOpenHashMap<>();
	/**
	 * Dimensions that have at least one running task, rebuilt in acceptTasks and used to disable
	 * starting a second task in the same dimension.
	 */
	Set<RegistryKey<World>> activeLevels = new ObjectOpenHashSet<>();

	/**
	 * Used memory per dimension, filled entry by entry from non-free memory replies.
	 */
	Object2LongMap<RegistryKey<World>> usedMemory = new Object2LongLinkedOpenHashMap<>();
	long maxMemory = 1;

	ITextComponent header = TextUtil.translate("gui.chunk_pregen.task_screen.header");

	public TaskScreen(Screen parent) {
		super(TextUtil.guiConstructor());
		this.parent = parent;

		// Order of these two adds fixes the root indices that acceptTasks reads.
		elements.add(new RootNode(TextUtil.translate("gui.chunk_pregen.task_screen.gen_tasks"), false));
		elements.add(new RootNode(TextUtil.translate("gui.chunk_pregen.task_screen.deletion_tasks"), true));
		// A dimension missing from the reply yields speed 1 instead of 0, so the ETA division in
		// GenNode gets a finite number until real data arrives.
		speeds.defaultReturnValue(1);
		// First request round, so the data does not wait for the first 40-tick refresh.
		updateMemory();
	}

	/**
	 * Builds the widgets: the task tree, the search field and frame checkbox above it, and a back
	 * button at the bottom that runs func_231175_as__.
	 */
	@Override
	protected void func_231160_c_() {
		super.func_231160_c_();
		tree(elements);

		text(-96, 20, 188, 14, Align.CENTER, Align.START, search);

		checkbox(96, 20, 14, 14, Align.CENTER, Align.START, showFrame);

		button(-60, -28, 120, 20, Align.CENTER, Align.END, TextUtil.translate("gui.chunk_pregen.retrogen_selector.back"), b -> func_231175_as__());
	}

	/**
	 * Requests free memory once, used memory once per dimension, then speeds and tasks; the
	 * replies arrive asynchronously through the receiver methods.
	 */
	private void updateMemory() {
		this.sendToServer(new MemoryPacket.RequestFree());
		for (RegistryKey<World> key : dimensions()) {
			this.sendToServer(new MemoryPacket.RequestUsed(key));
		}
		this.sendToServer(new TaskPacket.RequestSpeeds());
		this.sendToServer(new TaskPacket.RequestTasks());
	}

	@Override
	public void func_231023_e_() {
		super.func_231023_e_();

		// Refreshes every 40 ticks; the constructor already sent the first round.
		if (tick % 40 == 0) {
			updateMemory();
		}
	}

	@Override
	public void func_231175_as__() {
		this.setScreen(parent);
	}

	@Override
	public void receivedMemory(RegistryKey<World> dimension, long value, boolean free) {
		if (free) {
			this.maxMemory = value;
		} else {
			this.usedMemory.put(dimension, value);
		}
	}

	/**
	 * Rebuilds both roots from scratch on every task reply: it replaces the running-task map,
	 * clears each root's children, adds one node per task, and records the dimensions of running
	 * tasks.
	 */
	public void acceptTasks(List<ITask> tasks, List<IDeletionTask> deletionTasks, Object2BooleanMap<UUID> activeTasks) {
		this.activeTasks.clear();
		this.activeTasks.putAll(activeTasks);
		this.activeLevels.clear();
		TaskNode node = elements.getNodes().get(0);
		node.clear();

		for (ITask task : tasks) {
			node.addChildNode(new GenNode(task));
			// Uses the passed map, which holds the same keys just copied into this.activeTasks.
			if (activeTasks.containsKey(task.getTaskId()))
				this.activeLevels.add(task.dimension());
		}

		node = elements.getNodes().get(1);
		node.clear();

		for (IDeletionTask task : deletionTasks) {
			node.addChildNode(new DeletionNode(task));
			if (activeTasks.containsKey(task.getTaskId()))
				this.activeLevels.add(task.dimension());
		}

		// Re-applies the current search text so that the new child nodes are filtered like the
		// ones they replaced.
		elements.updateSearch();
	}

	@Override
	public void acceptSpeedData(Object2FloatMap<RegistryKey<World>> speeds) {
		// Clearing first drops dimensions that the new reply no longer lists.
		this.speeds.clear();
		this.speeds.putAll(speeds);
	}

	@Override
	public void renderForeground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
		// Header sits centred 5 pixels below the screen top; -0x202021 is the same 0xFFDFDFDF
		// colour the rows use.
		drawText(matrix, header, 0, -centerY + 5, Align.CENTER, -0x202021);
	}

	/**
	 * Base row type. Its clear removes all children so that acceptTasks can refill a root.
	 */
	public class TaskNode extends PregenTreeList.TreeEntry<TaskNode> {

		@Override
		protected boolean containsSearch(String searchString) {
			// Base and root nodes never match a search text themselves.
			return false;
		}

		public void clear() {
			this.childNodes().clear();
		}

	}

	/**
	 * Header row of one category. The delete flag picks which memory totals getCurrent and getMax
	 * compute.
	 */
	public class RootNode extends TaskNode {
		ITextComponent text;
		boolean delete;

		public RootNode(ITextComponent text, boolean delete) {
			this.text = text;
			this.delete = delete;
		}

		@Override
		public void func_230432_a_(MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
			super.func_230432_a_(poseStack, x, top, left, width, height, mouseX, mouseY, selected, partialTicks);

			long current = getCurrent(), max = getMax();
			// Fraction of max mapped onto the 95 pixel bar. maxMemory starts at 1 so the
			// generation root never divides by zero before the free memory reply arrives; the
			// deletion root's max is 0 while usedMemory is empty, and the float division then
			// gives NaN or infinity rather than throwing. The bar is clamped to 0 to 95 pixels.
			// Example: 300 of 1200 fills 23.75 pixels.
			float progress = Math.max(Math.min((float) current / max * 95, 95), 0);
			drawSimpleRect(poseStack, left + width - 97, top + 1, left + width - 2, top + 10, 0xFF8B8B8B, true);
			drawColorRegion(poseStack, left + width - 97, top + 1, left + width - 97 + progress, top + 10, 0xFF3E7793);

			drawUnalignedText(poseStack, text, left + 20, top + height / 2 - font.field_78288_b / 2, Align.START, 0xFFFFFFFF);

			ITextComponent memory = TextUtil.translate("gui.chunk_pregen.task_screen.memory", TextUtil.findBestMemory(current), TextUtil.findBestMemory(max));

			drawUnalignedScrollText(poseStack, memory, left + width - 97, top, 95, 10, Align.START, 0xFFDFDFDF, hashCode());
			drawUnalignedText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.tasks", childNodes().size()), left + width - 96, top + 13, Align.START, 0xFFDFDFDF);
		}

		/**
		 * Generation root: free memory reported by the server. Deletion root: the sum of all used
		 * memory. Example: dimensions using 400 and 600 give a maximum of 1000.
		 */
		public long getMax() {
			if (delete) {
				long total = 0;
				for (long l : usedMemory.values()) {
					total += l;
				}
				return total;
			}
			return maxMemory;
		}

		/**
		 * Adds up getUsedMemory over child rows that implement ITaskNode. For deletion, the sum is
		 * first grouped by dimension and then capped per dimension.
		 */
		public long getCurrent() {
			long total = 0;
			if (delete) {
				// Per-dimension sums of the children. Default 0 makes dimensions with no deletion
				// task add nothing in the loop below.
				Object2LongLinkedOpenHashMap<RegistryKey<World>> dimensions = new Object2LongLinkedOpenHashMap<>();
				dimensions.defaultReturnValue(0);
				for (TaskNode n : childNodes()) {
					if (n instanceof ITaskNode) {
						ITaskNode node = (ITaskNode) n;
						dimensions.addTo(node.dimension(), node.getUsedMemory());
					}
				}

				// Only the memory a dimension actually uses can be freed
				for (Object2LongMap.Entry<RegistryKey<World>> entry : usedMemory.object2LongEntrySet()) {
					// Example: a dimension using 800 with deletion children summing to 1000 adds
					// 800; dimensions missing from usedMemory are never visited.
					total += Math.min(entry.getLongValue(), dimensions.getLong(entry.getKey()));
				}

			} else {
				// Generation total is the estimated world size of every task, which can exceed
				// maxMemory; the bar then clamps to full width.
				for (TaskNode n : childNodes()) {
					if (n instanceof ITaskNode) {
						ITaskNode node = (ITaskNode) n;
						total += node.getUsedMemory();
					}
				}
			}
			return total;
		}

		@Override
		public int getItemHeight() {
			// Tall enough for the title text, the memory bar and the task count line.
			return 25;
		}
	}

	/**
	 * Row for one generation task, with five text lines on the left, memory, chunks, shape, type
	 * and a running marker on the right, and action buttons along the bottom.
	 */
	public class GenNode extends TaskNode implements ITaskNode {
		ITask task;
		/**
		 * Index 0 pauses or resumes, 1 starts or stops, 2 removes. Each starts at 0,0; render
		 * moves it before drawing it. The start-stop button gets a tooltip from getFailure.
		 */
		PregenButton[] actions = {
				addChild(new PregenButton(0, 0, 60, 14, TYPES[0][0], this::pauseResume)),
				addChild(new PregenButton(0, 0, 60, 14, TYPES[1][1], this::startStop)).setTooltip(this::getFailure),
				addChild(new PregenButton(0, 0, 60, 14, TYPES[2][0], this::remove))
		};

		public GenNode(ITask task) {
			this.task = task;
		}

		private void startStop(Button b) {
			// Sends code 2 when the task id is in activeTasks (the row then shows the TYPES[1][1]
			// label), otherwise code 3.
			sendToServer(new TaskPacket.Action(activeTasks.containsKey(task.getTaskId()) ? 2 : 3, task.getName()));
		}

		private void pauseResume(Button b) {
			// Sends code 0 when the task's value in activeTasks is true (the row then shows the
			// TYPES[0][0] label), otherwise code 1. A missing id reads as false.
			sendToServer(new TaskPacket.Action(activeTasks.getBoolean(task.getTaskId()) ? 0 : 1, task.getName()));
		}

		private void remove(Button b) {
			// Code 4 is sent whatever the task's state.
			sendToServer(new TaskPacket.Action(4, task.getName()));
		}

		@Override
		protected boolean containsSearch(String searchString) {
			return task.getName().toLowerCase().startsWith(searchString) || searchResourceLocation(searchString, task.dimension().func_240901_a_());
		}

		@Override
		public RegistryKey<World> dimension() {
			return task.dimension();
		}

		@Override
		public long getUsedMemory() {
			return TextUtil.getWorldSize(task.getTaskSize(), task.dimension());
		}

		@Override
		public void func_230432_a_(MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
			super.func_230432_a_(poseStack, x, top, left, width, height, mouseX, mouseY, selected, partialTicks);

			long chunks = task.getTaskSize();
			long usage = TextUtil.getWorldSize(chunks, task.dimension());
			float speed = speeds.getFloat(task.dimension());
			// Chunks divided by blocks per tick, times 50. Example: 2000 chunks at speed 4 gives
			// 500 times 50 = 25000, which TextUtil.getTime formats. A reported speed of 0 gives
			// float infinity, and the long cast turns that into Long.MAX_VALUE.
			long time = (long) (chunks / speed * 50);

			drawSimpleRect(poseStack, left + width - 97, top + 1, left + width - 2, top + 10, 0xFF8B8B8B, true);
			// Width of the generation bar is this task's estimated world size over free memory,
			// scaled to 95 pixels and capped there, so a task larger than free memory fills the bar.
			float progress = Math.min((float) usage / maxMemory * 95F, 95F);
			drawColorRegion(poseStack, left + width - 97, top + 1, left + width - 97 + progress, top + 10, 0xFF3E7793);

			int size = 95;
			drawUnalignedScrollText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.nodes.name", task.getName()).func_240699_a_(TextFormatting.RED), left + 2, top - 1, width - size - 7, font.field_78288_b, Align.START, 0xFFDFDFDF, task.hashCode());
			drawUnalignedScrollText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.nodes.dim", TextUtil.dimension(task.dimension())).func_240699_a_(TextFormatting.GOLD), left + 2, top + 10, width - size - 7, font.field_78288_b, Align.START, 0xFFDFDFDF, task.hashCode());
			Area area = task.getArea();
			drawUnalignedScrollText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.nodes.from", NUMBERS.format(area.getMinX()), NUMBERS.format(area.getMinZ())).func_240699_a_(TextFormatting.DARK_AQUA), left + 2, top + 21, width - size - 7, font.field_78288_b, Align.START, 0xFFDFDFDF, task.hashCode());
			drawUnalignedScrollText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.nodes.to", NUMBERS.format(area.getMaxX()), NUMBERS.format(area.getMaxZ())).func_240699_a_(TextFormatting.DARK_AQUA), left + 2, top + 32, width - size - 7, font.field_78288_b, Align.START, 0xFFDFDFDF, task.hashCode());
			drawUnalignedScrollText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.nodes.eta", TextUtil.getTime(time), FLOATING_NUMBERS.format(speed)).func_240699_a_(TextFormatting.DARK_GREEN), left + 2, top + 43, width - size - 7, font.field_78288_b, Align.START, 0xFFDFDFDF, task.hashCode());

			drawUnalignedScrollText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.memory", TextUtil.findBestMemory(usage), TextUtil.findBestMemory(maxMemory)), left + width - size - 2, top, size, 10, Align.START, 0xFFDFDFDF, task.hashCode());
			drawUnalignedScrollText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.nodes.chunks", NUMBERS.format(chunks)).func_240699_a_(TextFormatting.BLUE), left + width - size - 2, top + 10, size, font.field_78288_b + 3, Align.START, 0xFFDFDFDF, task.hashCode());
			drawUnalignedScrollText(poseStack, task.getShapeName().func_230531_f_().func_240699_a_(TextFormatting.GOLD), left + width - size - 2, top + 21, size, font.field_78288_b, Align.START, 0xFFDFDFDF, task.hashCode());
			// The generation type is an index into GenerationType.values(), so it must fall within
			// the enum's ordinal range.
			drawUnalignedScrollText(poseStack, GenerationType.values()[task.getGenType()].createText().func_230531_f_().func_240699_a_(TextFormatting.DARK_AQUA), left + width - size - 2, top + 30, size, font.field_78288_b + 3, Align.START, 0xFFDFDFDF, task.hashCode());

			// A running task shows the pause or resume button and an enabled stop label. An idle
			// task hides that button and shows start, which is disabled if another task in the
			// same dimension is running.
			if (activeTasks.containsKey(task.getTaskId())) {
				drawUnalignedScrollText(poseStack, TextUtil.translateStyled("gui.chunk_pregen.task_screen.nodes.active", TextFormatting.RED), left + width - size - 2, top + 40, size, font.field_78288_b + 3, Align.START, 0xFFDFDFDF, task.hashCode());
				this.actions[0].field_230694_p_ = true;
				this.actions[0].func_238482_a_(TYPES[0][activeTasks.getBoolean(task.getTaskId()) ? 0 : 1]);
				this.actions[1].func_238482_a_(TYPES[1][1]);
				this.actions[1].field_230693_o_ = true;
			} else {
				this.actions[0].field_230694_p_ = false;
				this.actions[1].func_238482_a_(TYPES[1][0]);
				// Clearing field_230693_o_ here makes getFailure return the already-running
				// tooltip.
				this.actions[1].field_230693_o_ = !activeLevels.contains(task.dimension());
			}

			// Lays out the buttons whose field_230694_p_ is set, from left to right, 61 pixels
			// apart (60 wide plus a 1 pixel gap). They are bottom-aligned: top 100, height 70 and
			// a 14 high button give y 157. A hidden first button moves the others left.
			int offset = left + 1;
			for (PregenButton button : actions) {
				if (button.field_230694_p_) {
					button.field_230690_l_ = offset;
					button.field_230691_m_ = top + height - button.func_238483_d_() + 1;
					button.func_230430_a_(poseStack, mouseX, mouseY, partialTicks);
					offset += 61;
				}
			}
		}

		private ITextComponent getFailure(PregenButton button) {
			// Returns null while field_230693_o_ is set, so no tooltip shows; otherwise it names
			// the dimension that already has a running task.
			return button.field_230693_o_ ? null : TextUtil.translate("gui.chunk_pregen.task_screen.nodes.already_running", TextUtil.dimension(task.dimension())).func_240699_a_(TextFormatting.RED);
		}

		@Override
		public int getItemHeight() {
			// Fits the five left text lines, which reach top + 43, plus the button row below them.
			return 70;
		}
	}

	/**
	 * Row for one deletion task. The layout and buttons match GenNode, but there is no ETA and no
	 * generation type, and some tasks have no area lines.
	 */
	public class DeletionNode extends TaskNode implements ITaskNode {
		IDeletionTask task;
		PregenButton[] actions = {
				addChild(new PregenButton(0, 0, 60, 14, TYPES[0][0], this::pauseResume)),
				addChild(new PregenButton(0, 0, 60, 14, TYPES[1][1], this::startStop)).setTooltip(this::getFailure),
				addChild(new PregenButton(0, 0, 60, 14, TYPES[2][0], this::remove))
		};

		public DeletionNode(IDeletionTask task) {
			this.task = task;
		}

		private void startStop(Button b) {
			sendToServer(new TaskPacket.Action(activeTasks.containsKey(task.getTaskId()) ? 2 : 3, task.getName()));
		}

		private void pauseResume(Button b) {
			sendToServer(new TaskPacket.Action(activeTasks.getBoolean(task.getTaskId()) ? 0 : 1, task.getName()));
		}

		private void remove(Button b) {
			sendToServer(new TaskPacket.Action(4, task.getName()));
		}

		@Override
		protected boolean containsSearch(String searchString) {
			return task.getName().toLowerCase().startsWith(searchString) || searchResourceLocation(searchString, task.dimension().func_240901_a_());
		}

		@Override
		public long getUsedMemory() {
			// Excess and timeout tasks free whatever exceeds the square of their maximum radius.
			// Example: 500 used in the dimension minus a kept area of 300 gives 200. The result
			// never drops below 0.
			if (task instanceof DeletionExcess || task instanceof DeletionTimeOut) {
				long chunks = GenShape.SQUARE.calculateRadius(task.getMaxRadius());
				return Math.max(0, usedMemory.getLong(task.dimension()) - TextUtil.getWorldSize(chunks, task.dimension()));
			}
			// Any other deletion task reports the world size of its own chunk count.
			return TextUtil.getWorldSize(task.getTaskSize(), task.dimension());
		}

		@Override
		public RegistryKey<World> dimension() {
			return task.dimension();
		}

		@Override
		public void func_230432_a_(MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
			super.func_230432_a_(poseStack, x, top, left, width, height, mouseX, mouseY, selected, partialTicks);

			long chunks = task.getTaskSize();
			long used = usedMemory.getLong(task.dimension());
			// Capped by the dimension's used memory so that the bar fraction stays at or below 1.
			long deletion = Math.min(getUsedMemory(), used);

			drawSimpleRect(poseStack, left + width - 97, top + 1, left + width - 2, top + 10, 0xFF8B8B8B, true);
			float progress = Math.min((float) deletion / used * 95, 95);
			drawColorRegion(poseStack, left + width - 97, top + 1, left + width - 97 + progress, top + 10, 0xFF3E7793);

			int size = 95;
			drawUnalignedScrollText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.nodes.name", task.getName()).func_240699_a_(TextFormatting.RED), left + 2, top - 1, width - size - 7, font.field_78288_b, Align.START, 0xFFDFDFDF, task.hashCode());
			drawUnalignedScrollText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.nodes.dim", TextUtil.dimension(task.dimension())).func_240699_a_(TextFormatting.GOLD), left + 2, top + 10, width - size - 7, font.field_78288_b, Align.START, 0xFFDFDFDF, task.hashCode());

			// Excess and timeout tasks skip the from and to lines, leaving rows 21 and 32 on the
			// left blank.
			if (!(task instanceof DeletionExcess || task instanceof DeletionTimeOut)) {
				Area area = task.getArea();
				drawUnalignedScrollText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.nodes.from", NUMBERS.format(area.getMinX()), NUMBERS.format(area.getMinZ())).func_240699_a_(TextFormatting.DARK_AQUA), left + 2, top + 21, width - size - 7, font.field_78288_b, Align.START, 0xFFDFDFDF, task.hashCode());
				drawUnalignedScrollText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.nodes.to", NUMBERS.format(area.getMaxX()), NUMBERS.format(area.getMaxZ())).func_240699_a_(TextFormatting.DARK_AQUA), left + 2, top + 32, width - size - 7, font.field_78288_b, Align.START, 0xFFDFDFDF, task.hashCode());
			}
			drawUnalignedScrollText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.memory", TextUtil.findBestMemory(deletion), TextUtil.findBestMemory(used)), left + width - size - 2, top, size, 10, Align.START, 0xFFDFDFDF, task.hashCode());
			drawUnalignedScrollText(poseStack, TextUtil.translate("gui.chunk_pregen.task_screen.nodes.chunks", NUMBERS.format(chunks)).func_240699_a_(TextFormatting.BLUE), left + width - size - 2, top + 10, size, font.field_78288_b + 3, Align.START, 0xFFDFDFDF, task.hashCode());
			drawUnalignedScrollText(poseStack, task.getShapeName().func_230531_f_().func_240699_a_(TextFormatting.GOLD), left + width - size - 2, top + 21, size, font.field_78288_b, Align.START, 0xFFDFDFDF, task.hashCode());

			if (activeTasks.containsKey(task.getTaskId())) {
				// The running marker sits at top + 30, one line higher than in GenNode, because
				// this row has no generation type line.
				drawUnalignedScrollText(poseStack, TextUtil.translateStyled("gui.chunk_pregen.task_screen.nodes.active", TextFormatting.RED), left + width - size - 2, top + 30, size, font.field_78288_b + 3, Align.START, 0xFFDFDFDF, task.hashCode());
				this.actions[0].field_230694_p_ = true;
				this.actions[0].func_238482_a_(TYPES[0][activeTasks.getBoolean(task.getTaskId()) ? 0 : 1]);
				this.actions[1].func_238482_a_(TYPES[1][1]);
				this.actions[1].field_230693_o_ = true;
			} else {
				this.actions[0].field_230694_p_ = false;
				this.actions[1].func_238482_a_(TYPES[1][0]);
				this.actions[1].field_230693_o_ = !activeLevels.contains(task.dimension());
			}

			// Same left-to-right bottom-aligned layout as GenNode, 61 pixels per visible button.
			int offset = left + 1;
			for (PregenButton button : actions) {
				if (button.field_230694_p_) {
					button.field_230690_l_ = offset;
					button.field_230691_m_ = top + height - button.func_238483_d_() + 1;
					button.func_230430_a_(poseStack, mouseX, mouseY, partialTicks);
					offset += 61;
				}
			}

		}

		private ITextComponent getFailure(PregenButton button) {
			return button.field_230693_o_ ? null : TextUtil.translate("gui.chunk_pregen.task_screen.nodes.already_running", TextUtil.dimension(task.dimension())).func_240699_a_(TextFormatting.RED);
		}

		@Override
		public int getItemHeight() {
			// Shorter than GenNode's 70 because this row has one fewer right-hand line and no ETA.
			return 59;
		}
	}

	/**
	 * Rows that RootNode.getCurrent counts: each gives a memory estimate and the dimension that
	 * its deletion total is capped against.
	 */
	public interface ITaskNode {

		long getUsedMemory();

		RegistryKey<World> dimension();
	}
}
