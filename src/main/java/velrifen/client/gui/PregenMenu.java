/*
 * Builds the main client menu: three tabs (info, server data, commands), each split into sub tabs
 * of widgets. Widget states are loaded from PregenConfig, and each change is written back and
 * saved at once. Server actions go out as CommandPacket.Action codes. The server answers Request
 * and RequestPerms packets through receiveData and receivePermissions, and every frame
 * updatePermissions switches the permission-gated widgets on or off. Visibility is two-level: the
 * outer group picks a Menu through setMenu, and each Menu's own group picks which of its widget
 * lists are shown.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.PregenConfig;
import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.comp.CycleButton;
import velrifen.base.impl.comp.PregenButton;
import velrifen.base.impl.comp.PregenButtonGroup;
import velrifen.base.impl.comp.PregenCheckBox;
import velrifen.base.impl.comp.PregenSlider;
import velrifen.client.biomeView.BiomeViewScreen;
import velrifen.client.biomeView.utils.ExistingWorldProvider;
import velrifen.client.gui.commands.DeleteCommandScreen;
import velrifen.client.gui.commands.GenCommandScreen;
import velrifen.client.gui.commands.TaskScreen;
import velrifen.common.networking.packets.CommandPacket;
import velrifen.common.utils.config.gui.api.IModConfig;
import velrifen.common.utils.config.gui.screen.ConfigSelectorScreen;
import velrifen.common.utils.config.impl.internal.ModConfigs;
import velrifen.common.utils.config.internal.ConfigFeatures;
import velrifen.common.utils.config.internal.PregenOverlay;
import velrifen.common.utils.misc.PregenAction;

public class PregenMenu extends BasePregenScreen{
	/**
	 * Factory used to build a fresh menu; each get() calls the constructor, which sends a data
	 * request.
	 */
	public static Supplier<Screen> MENU = PregenMenu::new;
	/**
	 * Tab bar whose selection calls setMenu, so choosing a tab button shows that Menu and hides
	 * the other two.
	 */
	protected PregenButtonGroup group = new PregenButtonGroup(this::setMenu);
	/**
	 * Indexed by tab: 0 info, 1 server data, 2 commands; the same indices drive
	 * renderMenuBackground and renderMenu.
	 */
	protected Menu[] menus = new Menu[]{new Menu(), new Menu(), new Menu()};
	PregenCheckBox.CheckboxState pregenOverlay = new PregenCheckBox.CheckboxState(false, true).withStateListener(this::togglePregen);
	/**
	 * Poll delay slider ranging from 1 to 20, labelled by ticks() and saved through
	 * setPregenPollRate.
	 */
	PregenSlider.SliderState pregenPollRate = new PregenSlider.SliderState(1, 1, 20, this::ticks).setListener(this::setPregenPollRate);
	/**
	 * Chat listen state cycling through 0, 1, 2; autoListenState labels them active, ignoring and
	 * passive.
	 */
	CycleButton.CycleState<Integer> listenState = new CycleButton.CycleState<>(0, this::autoListenState, new Integer[]{0, 1, 2});
	CycleButton.CycleState<Boolean> listening = new CycleButton.CycleState<>(false, this::listening, new Boolean[]{false, true});
	PregenCheckBox.CheckboxState trackerOverlay = new PregenCheckBox.CheckboxState(false, false).withStateListener(this::toggleTracker);
	PregenSlider.SliderState trackerPollRate = new PregenSlider.SliderState(1, 1, 20, this::ticks).setListener(this::setTrackerPollRate);
	CycleButton.CycleState<RegistryKey<World>> dimension = new CycleButton.CycleState<>(World.field_234918_g_, TextUtil::dimension, dimensions());
	/**
	 * Widgets grouped by the action they need; filled only by permission() and emptied on each
	 * re-init so that stale widgets do not pile up.
	 */
	protected EnumMap<PregenAction, List<Widget>> permissions = new EnumMap<>(PregenAction.class);
	/**
	 * Actions the server allows, replaced as a whole by receivePermissions; while empty, every
	 * gated widget is switched off.
	 */
	protected EnumSet<PregenAction> allowedActions = EnumSet.noneOf(PregenAction.class);
	/**
	 * Set on each init so that the next receiveData refreshes the cycle button texts one time
	 * only.
	 */
	boolean update = true;
	private int totalTasks = 0, runningTasks = 0, pausedTasks = 0;
	public PregenMenu() {
		super(TextUtil.guiConstructor());
		// Asks for task counts and listen state straight away, so the commands tab has data before
		// the first 20-tick poll.
		sendToServer(new CommandPacket.Request());
	}

	/**
	 * Copies the saved overlay flags, poll delays and detail dimension into the widget states, so
	 * widgets built afterwards start from the stored config.
	 */
	protected void loadSettings() {
		PregenConfig config = PregenConfig.INSTANCE;
		PregenOverlay overlay = config.pregenOverlay;
		this.pregenOverlay.setChecked(overlay.isEnabled());
		this.pregenPollRate.set(overlay.getPollDelay());

		overlay = config.trackerOverlay;
		this.trackerOverlay.setChecked(overlay.isEnabled());
		this.trackerPollRate.set(overlay.getPollDelay());
		ResourceLocation location = ResourceLocation.func_208304_a(config.detailDimension.get());
		// When the stored dimension string does not parse, location is null and the default key
		// World.field_234918_g_ is used instead.
		this.dimension.setValue(location == null ? World.field_234918_g_ : RegistryKey.func_240903_a_(Registry.field_239699_ae_, location));
	}

	@Override
	protected void func_231160_c_(){
		// Permissions are requested again on every init; the reply fills allowedActions, which the
		// next frame applies.
		sendToServer(new CommandPacket.RequestPerms());
		this.update = true;
		loadSettings();
		super.func_231160_c_();
		// Both the tab group and the permission map are cleared before the three menus are
		// rebuilt; otherwise a re-init would add a second set of tab buttons and gated widgets.
		this.group.clear();
		this.permissions.clear();
		addInfoMenu();
		addServerDataMenu();
		addCommandMenu();
		this.button(-40, -30, 80, 18, Align.CENTER, Align.END, TextUtil.translate("gui.chunk_pregen.retrogen_selector.back"), button -> this.func_231175_as__());
		// Restores widget visibility for whichever tab the group reports as active after the
		// rebuild.
		this.setMenu(group.getActiveIndex());
	}

	protected void addInfoMenu(){
		// The tab button has an empty click handler because switching is done by the group it is
		// added to.
		this.group.addButton(this.button(15, 15, 40, 16, Align.START, Align.START, TextUtil.translate("gui.chunk_pregen.menu.info"), emptyClick()));
		this.menus[0].clear();
		// Each addMenu call registers a sub tab button and returns the list of widgets shown only
		// while that sub tab is selected.
		List<Widget> list = this.menus[0].addMenu(
				this.button(getX(0), 35, 90, 16, Align.START, Align.START, TextUtil.translate("gui.chunk_pregen.menu.pregen_overlay"), emptyClick())
		);
		// Widgets in different sub menus share coordinates, such as this checkbox and the tracker
		// one at 180,72; this works because only one list is visible at a time.
		list.add(this.checkbox(180, 72, 14, 14, this.pregenOverlay));
		list.add(this.slider(134, 88, 60, 14, this.pregenPollRate));
		list.add(this.button(134, 104, 60, 14, TextUtil.translate("gui.chunk_pregen.menu.open"), this::openPregenConfig));
		list.add(this.button(134, 120, 60, 14, TextUtil.translate("gui.chunk_pregen.menu.open"), this::openMinimapConfig));
		list = this.menus[0].addMenu(
				this.button(110, 35, 95, 16, Align.START, Align.START, TextUtil.translate("gui.chunk_pregen.menu.tracker_overlay"), emptyClick())
		);
		list.add(this.checkbox(180, 72, 14, 14, this.trackerOverlay));
		list.add(this.slider(134, 88, 60, 14, this.trackerPollRate));
		// Picks the detail dimension from the values given by dimensions(); setDetailedDimension
		// stores its id as a string.
		list.add(this.cycleButton(114, 104, 80, 14, this.dimension, this::setDetailedDimension).withSelectScreen());
		list.add(this.button(134, 120, 60, 14, TextUtil.translate("gui.chunk_pregen.menu.open"), this::openTrackerConfig));
		list = this.menus[0].addMenu(
				this.button(getX(1), 35, 40, 16, Align.START, Align.START, TextUtil.translate("gui.chunk_pregen.menu.misc"), emptyClick())
		);
		list.add(this.cycleButton(134, 72, 60, 14, this.listenState, this::setChatListenState));
		list.add(this.cycleButton(134, 88, 60, 14, this.listening, this::setListening));
		list.add(this.button(134, 104, 60, 14, TextUtil.translate("gui.chunk_pregen.menu.open"), this::openConfig));

	}
	protected void addServerDataMenu(){
		this.group.addButton(this.button(60, 15, 75, 16, Align.START, Align.START, TextUtil.translate("gui.chunk_pregen.menu.server_data"), emptyClick()));
		this.menus[1].clear();
		List<Widget> list = this.menus[1].addMenu(
				this.button(15, 35, 75, 16, Align.START, Align.START, TextUtil.translate("gui.chunk_pregen.menu.world_data"), emptyClick())
		);
		// Each viewer button is wrapped in permission(), so it is gated by ALL_SCANNING and shows
		// the permission tooltip while switched off.
		list.add(this.permission(PregenAction.ALL_SCANNING, this.button(104, 72, 60, 14, TextUtil.translate("gui.chunk_pregen.menu.open"), this::openEntityViewer)));
		list.add(this.permission(PregenAction.ALL_SCANNING, this.button(104, 88, 60, 14, TextUtil.translate("gui.chunk_pregen.menu.open"), this::openBlockViewer)));
		list.add(this.permission(PregenAction.ALL_SCANNING, this.button(104, 104, 60, 14, TextUtil.translate("gui.chunk_pregen.menu.open"), this::openTileViewer)));
		list.add(this.permission(PregenAction.CHUNK_SCANNING, this.button(104, 120, 60, 14, TextUtil.translate("gui.chunk_pregen.menu.open"), this::openChunkViewer)));
		list = this.menus[1].addMenu(
				this.button(95, 35, 40, 16, Align.START, Align.START, TextUtil.translate("gui.chunk_pregen.menu.misc"), emptyClick())
		);
		list.add(this.permission(PregenAction.DISK_SCAN, this.button(114, 72, 60, 14, TextUtil.translate("gui.chunk_pregen.menu.open"), this::openDiskViewer)));
		// The biome previewer is not gated by a permission; its flag depends only on whether a
		// server is running in this client, and the biome tooltip explains why it is off.
		PregenButton button = this.button(114, 88, 60, 14, TextUtil.translate("gui.chunk_pregen.menu.open"), this::openBiomePreviewer).setTooltip(this::biome);
		// Evaluated once per init, so the flag reflects server state at the moment the menu was
		// built.
		button.field_230693_o_ = ServerLifecycleHooks.getCurrentServer() != null;
		list.add(button);
	}
	protected void addCommandMenu(){
		this.group.addButton(this.button(getX(2), 15, 60, 16, Align.START, Align.START, TextUtil.translate("gui.chunk_pregen.menu.commands"), emptyClick()));
		this.menus[2].clear();
		List<Widget> list = this.menus[2].addMenu(
				this.button(15, 35, 95, 16, Align.START, Align.START, TextUtil.translate("gui.chunk_pregen.menu.task_generators"), emptyClick())
		);
		list.add(this.permission(PregenAction.COMMANDS, this.button(129, 72, 60, 14, TextUtil.translate("gui.chunk_pregen.menu.create"), this::openGenerationCreator)));
		list.add(this.permission(PregenAction.COMMANDS, this.button(129, 88, 60, 14, TextUtil.translate("gui.chunk_pregen.menu.create"), this::openDeletionCreator)));
		list = this.menus[2].addMenu(
				this.button(115, 35, 60, 16, Align.START, Align.START, TextUtil.translate("gui.chunk_pregen.menu.selectors"), emptyClick())
		);
		list.add(this.permission(PregenAction.COMMANDS, this.button(129, 72, 70, 14, TextUtil.translate("gui.chunk_pregen.menu.view_tasks"), this::openTaskList)));
		// The retrogen selector is the only commands-tab button without a permission gate.
		list.add(this.button(129, 88, 70, 14, TextUtil.translate("gui.chunk_pregen.menu.select"), this::openRetrogen));
		list = this.menus[2].addMenu(
				this.button(180, 35, 50, 16, Align.START, Align.START, TextUtil.translate("gui.chunk_pregen.menu.actions"), emptyClick())
		);
		// The action buttons send fixed codes 0 to 4 (pause, resume, stop, continue, remove)
		// through their handlers.
		list.add(this.permission(PregenAction.COMMANDS, this.button(129, 72, 90, 14, TextUtil.translate("gui.chunk_pregen.menu.pause"), this::pauseAll)));
		list.add(this.permission(PregenAction.COMMANDS, this.button(129, 88, 90, 14, TextUtil.translate("gui.chunk_pregen.menu.resume"), this::resumeAll)));
		list.add(this.permission(PregenAction.COMMANDS, this.button(129, 104, 90, 14, TextUtil.translate("gui.chunk_pregen.menu.stop"), this::stopAll)));
		list.add(this.permission(PregenAction.COMMANDS, this.button(129, 120, 90, 14, TextUtil.translate("gui.chunk_pregen.menu.continue"), this::continueAny)));
		list.add(this.permission(PregenAction.COMMANDS, this.button(129, 136, 90, 14, TextUtil.translate("gui.chunk_pregen.menu.remove"), this::removeAll)));
	}

	/**
	 * Returns x offsets for certain buttons: 0 gives 15, 1 gives 210 and 2 gives 140; other
	 * indices give -1.
	 */
	protected int getX(int index){
		switch(index){
			case 0: return 15;
			case 1: return 210;
			case 2: return 140;
			default: return -1;
		}
	}
	@Override
	public void func_231023_e_() {
		super.func_231023_e_();
		// Polls the server once every 20 ticks so task counts and listen state keep updating while
		// the menu is open.
		if(this.tick % 20 == 0) sendToServer(new CommandPacket.Request());
	}

	/**
	 * Registers the widget under its action for updatePermissions, attaches the permission tooltip
	 * and returns the same widget so it can go straight into list.add.
	 */
	protected <T extends PregenButton> T permission(PregenAction action, T widget){
		// computeIfAbsent creates the list on the first widget for an action; later widgets for
		// that action are appended to it.
		this.permissions.computeIfAbsent(action, key -> new ObjectArrayList<>()).add(widget);
		widget.setTooltip(this::permission);
		return widget;
	}
	/**
	 * Called with the server's answer to a Request; the counts are read by renderMenu on the
	 * actions sub tab.
	 */
	public void receiveData(int listeningState, boolean listening, int totalTasks, int runningTasks, int pausedTasks){
		listenState.setValue(listeningState);
		this.listening.setValue(listening);
		this.totalTasks = totalTasks;
		this.runningTasks = runningTasks;
		this.pausedTasks = pausedTasks;
		// Only the first answer after an init refreshes the two cycle button texts; later polls
		// change only the values.
		if(this.update) {
			this.update = false;
			this.listening.updateText();
			this.listenState.updateText();
		}
	}

	public void receivePermissions(List<PregenAction> actions){
		this.allowedActions.clear();
		this.allowedActions.addAll(actions);
	}

	/**
	 * Runs every frame from renderBackground; each gated widget's field_230693_o_ is set to
	 * whether its action appears in allowedActions.
	 */
	private void updatePermissions(){
		for(Map.Entry<PregenAction, List<Widget>> entry : this.permissions.entrySet()){
			boolean result = this.allowedActions.contains(entry.getKey());
			for(Widget widget : entry.getValue()){
				widget.field_230693_o_ = result;
			}
		}
	}

	@Override
	public void renderBackground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
		this.updatePermissions();
		func_230446_a_(matrix);
		int index = this.group.getActiveIndex();
		// Passes -1 as sub index when the tab index is outside 0..2, so no sub-tab-specific size
		// is matched.
		this.renderMenuBackground(matrix, index, index >= 0 && index < menus.length ? menus[index].getIndex() : -1);
	}

	@Override
	public void renderForeground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
		int index = this.group.getActiveIndex();
		this.renderMenu(matrix, index, index >= 0 && index < menus.length ? menus[index].getIndex() : -1);
	}

	/**
	 * Sizes the tinted panel to fit the selected sub tab. Any index other than 0 or 1 falls into
	 * the commands branch; for example, tab 2 sub 2 gives a panel 225 wide and 155 tall, enough
	 * for the five rows that end at y 136.
	 */
	protected void renderMenuBackground(MatrixStack matrix, int index, int subIndex){
		if(index == 0) {
			drawColorRegion(matrix, 15, 55, 200, subIndex == 2 ? 122 : 138, -905311734);
		}else if(index == 1){
			drawColorRegion(matrix, 15, 55, subIndex == 1 ? 180 : 170, subIndex == 1 ? 107 : 140, -905311734);
		}else{
			drawColorRegion(matrix, 15, 55, subIndex == 1 ? 205 : subIndex == 2 ? 225 : 195, subIndex == 2 ? 155 : 108, -905311734);
		}
	}

	/**
	 * Draws the header and row labels for the selected tab and sub tab; the rows line up with the
	 * widgets placed at y 72, 88, 104, 120 and 136.
	 */
	protected void renderMenu(MatrixStack matrix, int index, int subIndex){
		if(index == 0) {
			if(subIndex == 0){
				drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.menu.pregen_overlay"), 18, 58, Align.START, 0xFFFFFFFF);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.enabled"), 18, 72, 160, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.poll_delay"), 18, 88, 114, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.more_settings"), 18, 104, 114, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.minimap_settings"), 18, 120, 114, 12, Align.START, -1, 52323);
			}else if(subIndex == 1) {
				drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.menu.tracker_overlay"), 18, 58, Align.START, 0xFFFFFFFF);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.enabled"), 18, 72, 160, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.poll_delay"), 18, 88, 114, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.detailed_dim"), 18, 104, 114, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.more_settings"), 18, 120, 114, 12, Align.START, -1, 52323);
			}else{
				drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.menu.misc_entry"), 18, 58, Align.START, 0xFFFFFFFF);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.chat_state"), 18, 72, 114, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.listening"), 18, 88, 114, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.base_config"), 18, 104, 94, 12, Align.START, -1, 52323);
			}
		} else if(index == 1) {
			if (subIndex == 0) {
				drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.menu.world_data"), 18, 58, Align.START, 0xFFFFFFFF);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.entities"), 18, 72, 84, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.blocks"), 18, 88, 84, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.tiles"), 18, 104, 84, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.chunks"), 18, 120, 84, 12, Align.START, -1, 52323);
			} else {
				drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.menu.misc_entry"), 18, 58, Align.START, 0xFFFFFFFF);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.disk_viewer"), 18, 72, 94, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.biome_viewer"), 18, 88, 94, 12, Align.START, -1, 52323);
			}
		}else{
			if(subIndex == 0){
				drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.menu.task_generators"), 18, 58, Align.START, 0xFFFFFFFF);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.generation_tasks"), 18, 72, 109, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.deletion_tasks"), 18, 88, 109, 12, Align.START, -1, 52323);
			}else if(subIndex == 1){
				drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.menu.selectors"), 18, 58, Align.START, 0xFFFFFFFF);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.task_list"), 18, 72, 109, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.retrogen_selector"), 18, 88, 109, 12, Align.START, -1, 52323);
			}else {
				drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.menu.actions"), 18, 58, Align.START, 0xFFFFFFFF);
				// Derived counts, for example total 5, running 3, paused 1: running shows 3 - 1 =
				// 2, paused 1, active 3, queued 5 - 3 = 2 and stored 5.
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.running_tasks", runningTasks - pausedTasks), 18, 72, 109, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.paused_tasks", this.pausedTasks), 18, 88, 109, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.active_tasks", this.runningTasks), 18, 104, 109, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.queued tasks", this.totalTasks - this.runningTasks), 18, 120, 109, 12, Align.START, -1, 52323);
				drawUnalignedScrollText(matrix, TextUtil.translate("gui.chunk_pregen.menu.stored_tasks", this.totalTasks), 18, 136, 109, 12, Align.START, -1, 52323);
			}
		}
	}

	/**
	 * Closes the menu by setting no screen; the back button calls this too.
	 */
	public void func_231175_as__() {
		this.setScreen(null);
	}
	private void togglePregen(boolean value){
		PregenConfig config = PregenConfig.INSTANCE;
		// Each overlay setter changes the config value and saves at once, so settings persist
		// without a separate apply step.
		config.pregenOverlay.setEnabled(value);
		config.save();
	}
	private void setPregenPollRate(PregenSlider slider){
		PregenConfig config = PregenConfig.INSTANCE;
		config.pregenOverlay.setPollRate(slider.get());
		config.save();
	}
	private void openPregenConfig(Button button){
		ConfigFeatures.openLocalConfigFolder(IModConfig.carbon("chunkpregen", PregenConfig.INSTANCE.getHandler()), "client", "pregen-overlay");
	}
	private void setListening(CycleButton<Boolean> state){
		// Sends action 8 when the cycle value is true and 9 when it is false.
		this.sendToServer(new CommandPacket.Action(8 + (state.getValue() ? 0 : 1)));
	}
	private void setChatListenState(CycleButton<Integer> state){
		// Sends the listen state as an action offset from 5, so values 0, 1, 2 become codes 5, 6,
		// 7.
		this.sendToServer(new CommandPacket.Action(5 + state.getValue()));
	}
	private void openConfig(Button button){
		this.setScreen(new ConfigSelectorScreen(ModConfigs.of("chunkpregen", PregenConfig.INSTANCE.getHandler()), this));
	}
	protected void openGenerationCreator(Button button){
		this.setScreen(new GenCommandScreen(this));
	}

	private void openDeletionCreator(Button button){
		this.setScreen(new DeleteCommandScreen(this));
	}

	private void openTaskList(Button button){
		this.setScreen(new TaskScreen(this));
	}

	private void openRetrogen(Button button){
		this.setScreen(new RetrogenScreen(this));
	}
	private void pauseAll(Button button){
		this.sendToServer(new CommandPacket.Action(0));
	}
	private void resumeAll(Button button){
		this.sendToServer(new CommandPacket.Action(1));
	}
	private void stopAll(Button button){
		this.sendToServer(new CommandPacket.Action(2));
	}
	private void continueAny(Button button){
		this.sendToServer(new CommandPacket.Action(3));
	}
	private void removeAll(Button button){
		this.sendToServer(new CommandPacket.Action(4));
	}
	private void toggleTracker(boolean value){
		PregenConfig config = PregenConfig.INSTANCE;
		config.trackerOverlay.setEnabled(value);
		config.save();
	}
	private void setTrackerPollRate(PregenSlider slider){
		PregenConfig config = PregenConfig.INSTANCE;
		config.trackerOverlay.setPollRate(slider.get());
		config.save();
	}
	private void setDetailedDimension(CycleButton<RegistryKey<World>> state){
		PregenConfig config = PregenConfig.INSTANCE;
		// Stores the key's id string; loadSettings parses it back and falls back to the default
		// key if that fails.
		config.detailDimension.set(state.getValue().func_240901_a_().toString());
		config.save();
	}
	private void openMinimapConfig(Button button){
		ConfigFeatures.openLocalConfigFolder(IModConfig.carbon("pregen_expansion", PregenConfig.INSTANCE.getHandler()), "client", "minimap");
	}
	private void openTrackerConfig(Button button){
		ConfigFeatures.openLocalConfigFolder(IModConfig.carbon("pregen_expansion",PregenConfig.INSTANCE.getHandler()), "client", "tracker-overlay");
	}
	private void openEntityViewer(Button button){
		// The viewers open the same DimensionScreen with different mode numbers: 1 for entities, 3
		// for blocks and 0 for tiles.
		this.setScreen(new DimensionScreen(1, this));
	}

	private void openBlockViewer(Button button){
		this.setScreen(new DimensionScreen(3, this));
	}

	private void openTileViewer(Button button){
		this.setScreen(new DimensionScreen(0, this));
	}

	private void openChunkViewer(Button button){
		this.setScreen(new ChunkScreen(this));
	}
	private void openDiskViewer(Button button){
		this.setScreen(new DiskScreen(this));
	}
	private void openBiomePreviewer(Button button){
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		// Checked again on click, since the server may have stopped after the button's flag was
		// set at init.
		if(server != null) {
			this.setScreen(new BiomeViewScreen(new ExistingWorldProvider(server, this)));
		}
	}
	/**
	 * Enables the Menu at index and disables every other one; an out-of-range index disables all
	 * three.
	 */
	public void setMenu(int index){
		for(int i = 0; i < this.menus.length; ++i){
			if(i == index){
				this.menus[i].enable();
			}else{
				this.menus[i].disable();
			}
		}
	}
	private ITextComponent biome(PregenButton button){
		// A tooltip is returned only while the button is switched off; null means no tooltip.
		return button.field_230693_o_ ? null : TextUtil.translate("gui.chunk_pregen.menu.tooltip.previewer_singleplayer");
	}
	private ITextComponent permission(PregenButton button){
		return button.field_230693_o_ ? null : TextUtil.translate("gui.chunk_pregen.menu.tooltip.permission");
	}


	protected ITextComponent ticks(int value){
		// Plural key only above 1; with the slider minimum of 1, the singular key is used only for
		// exactly 1.
		return TextUtil.translate(value > 1 ? "gui.chunk_pregen.menu.ticks" : "gui.chunk_pregen.menu.tick", value);
	}
	private ITextComponent listening(boolean value){
		return TextUtil.translate(value ? "gui.chunk_pregen.menu.yes" : "gui.chunk_pregen.menu.no");
	}

	private ITextComponent autoListenState(int index){
		// Index 0 is active and 2 is passive; any other value, including 1, shows ignoring.
		return TextUtil.translate(index == 0 ? "gui.chunk_pregen.menu.listen_state.active" : index == 2 ? "gui.chunk_pregen.menu.listen_state.passive" : "gui.chunk_pregen.menu.listen_state.ignoring");
	}

	/**
	 * One tab's content: its sub tab buttons, collected in menuItems, and a widget list per sub
	 * tab in the same order, so sub tab i controls widgets.get(i).
	 */
	public static class Menu{
		PregenButtonGroup subMenus = new PregenButtonGroup(this::setMenu);
		List<Widget> menuItems = new ObjectArrayList<>();
		List<List<Widget>> widgets = new ObjectArrayList<>();

		/**
		 * Returns the new, empty list for the caller to fill; its position matches the activator's
		 * position in the sub group.
		 */
		public List<Widget> addMenu(PregenButton activator){
			this.subMenus.addButton(activator);
			this.menuItems.add(activator);
			List<Widget> result = new ObjectArrayList<>();
			this.widgets.add(result);
			return result;
		}

		/**
		 * Called before a tab is rebuilt on init so that sub tabs and widget lists are not
		 * duplicated.
		 */
		public void clear(){
			this.subMenus.clear();
			this.menuItems.clear();
			this.widgets.clear();
		}

		public void disable(){
			// Index -1 matches no list, so every sub menu widget and every sub tab button of this
			// tab is hidden.
			setMenu(-1);
			for(Widget entry : this.menuItems){
				entry.field_230694_p_ = false;
			}
		}

		public void enable(){
			// Shows the sub tab buttons and only the widgets of the sub tab the group already has
			// selected.
			setMenu(this.subMenus.getActiveIndex());
			for(Widget entry : this.menuItems){
				entry.field_230694_p_ = true;
			}
		}

		// Only the widgets of the selected sub menu stay visible
		private void setMenu(int index){
			// Also reached from the subMenus group when a sub tab button is picked, which switches
			// which list is visible.
			for(int i = 0, m = this.widgets.size(); i < m; ++i){
				boolean visible = index == i;
				for(Widget widget : this.widgets.get(i)){
					widget.field_230694_p_ = visible;
				}
			}
		}

		/**
		 * The selected sub tab, used by the outer screen to choose panel size and labels.
		 */
		public int getIndex(){
			return this.subMenus.getActiveIndex();
		}
	}
}
