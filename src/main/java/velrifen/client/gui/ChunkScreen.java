/*
 * Shows one dimension at a time as a sortable, searchable tree of chunk data sent by the server.
 * Each chunk root holds one category node for each non-empty category (tiles, entities, biomes,
 * blocks), and each category holds the individual entries. Choosing a dimension sends a
 * ChunkPacket.Request. The reply arrives in acceptChunkData, which rebuilds every root, while
 * acceptUpdateData swaps in one chunk that is already listed. The sorter, filter, search text and
 * checkboxes are screen state that the nested node classes read while sorting, searching and
 * rendering.
 */
package velrifen.client.gui;

import com.ibm.icu.text.DecimalFormat;
import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.comp.CycleButton;
import velrifen.base.impl.comp.PregenButton;
import velrifen.base.impl.comp.PregenCheckBox;
import velrifen.base.impl.comp.PregenText;
import velrifen.base.impl.comp.PregenTreeList;
import velrifen.client.helpers.IChunkAcceptor;
import velrifen.common.networking.packets.ChunkPacket;
import velrifen.common.tracker.ChunkEntry;
import velrifen.common.tracker.types.BlockEntry;
import velrifen.common.tracker.types.EntityEntry;
import velrifen.common.tracker.types.IWorldEntry;
import velrifen.common.tracker.types.TileEntry;

/**
 * Both IChunkAcceptor callbacks drop data for any dimension other than the one currently selected,
 * so a reply that arrives after the player switches dimension cannot overwrite the list.
 */
public class ChunkScreen extends BasePregenScreen implements IChunkAcceptor {
	
	private static final ITextComponent	TOOLTIP_LAG			= TextUtil.translateStyled("gui.chunk_pregen.dimension_screen.tooltip.no_lag", TextFormatting.RED);
	private static final ITextComponent	TOOLTIP_RNG			= TextUtil.translateStyled("gui.chunk_pregen.dimension_screen.tooltip.rng_tick", TextFormatting.RED);
	private static final ITextComponent	TOOLTIP_DELETE		= TextUtil.translateStyled("gui.chunk_pregen.dimension_screen.tooltip.delete", TextFormatting.DARK_AQUA);
	private static final ITextComponent	SANITY_CHECK_HEADER	= TextUtil.translateStyled("gui.chunk_pregen.check_screen.header", TextFormatting.BOLD, TextFormatting.RED);
	/**
	 * Groups digits with separators, so 1234567 renders as "1,234,567".
	 */
	private static final DecimalFormat	FORMATTER			= new DecimalFormat("###,###");
	/**
	 * Indexed by category number 0 to 3 in createNode, so this order must match the category order
	 * of ChunkEntry.get, getColor and the filter offsets in containsString.
	 */
	private static final String[]		NAMES				= { "gui.chunk_pregen.chunk_screen.types.tiles", "gui.chunk_pregen.chunk_screen.types.entities", "gui.chunk_pregen.chunk_screen.types.biomes", "gui.chunk_pregen.chunk_screen.types.blocks" };
	Screen parent;
	/**
	 * Holds one render entity per entity type, shared by every EntryNode of that type while this
	 * screen lives.
	 */
	Map<EntityType<?>, Entity>			entityCache	= new Object2ObjectOpenHashMap<>();
	/**
	 * The tree's root list, shared by init, the search and frame callbacks and both accept
	 * methods. It is declared before search and showFrame because their initializers bind method
	 * references to it, and binding to a still-null field would throw NullPointerException.
	 */
	PregenTreeList.TreeState<ChunkNode>			elements	= new PregenTreeList.TreeState<>(48).setRowWidth(330).setTopPadding(65).setBottomPadding(35);
	CycleButton.CycleState<RegistryKey<World>>		dimensions	= new CycleButton.CycleState<>(World.field_234918_g_, TextUtil::dimension, dimensions());
	/**
	 * Cycles 0 = distance, 1 = tiles, 2 = entities, matching getEntrySorter and getSorterName.
	 */
	CycleButton.CycleState<Integer>					sorter		= new CycleButton.CycleState<>(0, this::getSorterName, 0, 1, 2);
	/**
	 * Cycles 0 = all categories, or 1 to 4 = category index plus one, as read by containsString.
	 */
	CycleButton.CycleState<Integer>					filterType	= new CycleButton.CycleState<>(0, this::getFilterType, 0, 1, 2, 3, 4);
	PregenText.TextState							search		= new PregenText.TextState("", "Search").setCallback(elements::search);
	PregenCheckBox.CheckboxState						showMods	= new PregenCheckBox.CheckboxState(true, true, TextUtil.translate("gui.chunk_pregen.retrogen_selector.show_mods"));
	PregenCheckBox.CheckboxState						showFrame	= new PregenCheckBox.CheckboxState(true, false, TextUtil.translate("gui.chunk_pregen.retrogen_selector.show_frame")).withStateListener(elements::setFrame);
	ITextComponent						header		= TextUtil.translate("gui.chunk_pregen.chunk_screen.header");
	
	/**
	 * Requests data for the starting dimension right away; field initializers have already run, so
	 * dimensions holds its default value here.
	 */
	public ChunkScreen (Screen parent) {
		super(TextUtil.guiConstructor());
		this.parent = parent;
		updateDimension();
	}
	
	/**
	 * Places every control relative to the screen centre. Each cycle button's callback applies its
	 * change to the existing tree at once.
	 */
	@Override
	protected void func_231160_c_() {
		super.func_231160_c_();
		tree(elements);
		text(-96, 44, 92, 14, Align.CENTER, Align.START, search);
		// Changing the filter re-runs the current search so the visible nodes match the new
		// category.
		cycleButton(-1, 43, 94, 16, Align.CENTER, Align.START, filterType, cycle -> elements.updateSearch()).setTooltip(TextUtil.translateStyled("gui.chunk_pregen.chunk_screen.search_target"));
		// Re-sorts the nodes already held locally, with no server round-trip.
		cycleButton(-97, 24, 94, 16, Align.CENTER, Align.START, sorter, cycle -> elements.sort(getNodeSorter(cycle.getValue()))).setTooltip(TextUtil.translateStyled("gui.chunk_pregen.dimension_screen.sort", TextFormatting.GOLD));
		// Requests fresh data; the old nodes stay visible until acceptChunkData replaces them.
		cycleButton(-1, 24, 94, 16, Align.CENTER, Align.START, dimensions, cycle -> updateDimension()).withSelectScreen().setTooltip(this::getDimensionTooltip);
		checkbox(96, 25, 14, 14, Align.CENTER, Align.START, showFrame);
		checkbox(96, 43, 14, 14, Align.CENTER, Align.START, showMods);
		button(-60, -28, 120, 20, Align.CENTER, Align.END, TextUtil.translate("gui.chunk_pregen.retrogen_selector.back"), button -> func_231175_as__());
	}
	
	/**
	 * Only sends the request; the answer comes back asynchronously through acceptChunkData.
	 */
	public void updateDimension () {
		sendToServer(new ChunkPacket.Request(dimensions.getValue()));
	}
	
	/**
	 * Returns to the screen that opened this one; the back button also routes here.
	 */
	public void func_231175_as__ () {
		setScreen(parent);
	}
	
	@Override
	public void renderForeground (MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
		drawUnalignedText(matrix, header, centerX, 10, Align.CENTER, -1);
	}
	
	/**
	 * Replaces the root whose packed chunk position matches the update. If no root matches, the
	 * update is dropped, so this never adds chunks. The list is re-sorted afterwards because new
	 * counts can move the chunk.
	 */
	@Override
	public void acceptUpdateData (RegistryKey<World> dimension, ChunkEntry chunk) {
		if (!dimensions.getValue().equals(dimension)) return;
		List<ChunkNode> nodes = elements.getNodes();
		int index = -1;
		long pos = chunk.getPos();
		// Linear scan over the top-level nodes; the instanceof check skips anything that is not a
		// chunk root.
		for (int i = 0, size = nodes.size(); i < size; i++) {
			ChunkNode node = nodes.get(i);
			if (node instanceof ChunkScreen.RootNode && ((ChunkScreen.RootNode) node).getEntry().getPos() == pos) {
				index = i;
				break;
			}
		}
		if (index == -1) return;
		nodes.set(index, createNode(chunk));
		elements.sort(getNodeSorter(sorter.getValue()));
	}
	
	/**
	 * Builds a new root for every entry, sorts with the current mode and hands the finished list
	 * to the tree in one step.
	 */
	@Override
	public void acceptChunkData (RegistryKey<World> dimension, List<ChunkEntry> entries) {
		if (!dimensions.getValue().equals(dimension)) return;
		List<ChunkNode> root = new ObjectArrayList<>();
		for (ChunkEntry chunk : entries)
			root.add(createNode(chunk));
		root.sort(getNodeSorter(sorter.getValue()));
		elements.replaceNodes(root);
	}
	
	/**
	 * Adds a category node for each of the four categories that has entries, with children ordered
	 * by count. A chunk with 3 furnaces and 10 chests but no entities, biomes or blocks gets a
	 * single tiles category listing chests before furnaces.
	 */
	private RootNode createNode (ChunkEntry chunk) {
		RootNode node = new RootNode(chunk);
		for (int i = 0; i < 4; i++) {
			// Copies into a new list so the sort below does not reorder whatever collection the
			// chunk returned.
			List<IWorldEntry> list = new ObjectArrayList<>(chunk.get(i, IWorldEntry.class));
			if (list.isEmpty()) continue;
			list.sort(Comparator.comparingInt(IWorldEntry::getCount).reversed());
			CategoryNode cat = new CategoryNode(TextUtil.translate(NAMES[i]), i, list);
			for (IWorldEntry entry : list)
				cat.addChildNode(i == 2 ? new BiomeNode(entry) : new EntryNode(entry, i, chunk.getPos()));
			node.addChildNode(cat);
		}
		return node;
	}
	
	/**
	 * Two lines: a gold heading, then the mod name taken from the namespace of the selected
	 * dimension key.
	 */
	private ITextComponent getDimensionTooltip (CycleButton<RegistryKey<World>> button) {
		IFormattableTextComponent base = TextUtil.empty();
		base.func_230529_a_(TextUtil.translateStyled("gui.chunk_pregen.taskgenerator.tooltip.dimension", TextFormatting.GOLD)).func_240702_b_("\n");
		base.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.mod", TextUtil.getModName(button.getValue().func_240901_a_().func_110624_b())).func_240699_a_(TextFormatting.GRAY));
		return base;
	}
	
	/**
	 * Label for each filter cycle value, in the same order the filter indices map to categories.
	 */
	private ITextComponent getFilterType (int value) {
		switch (value) {
		default:
			return TextUtil.guiConstructor();
		case 0:
			return TextUtil.translate("gui.chunk_pregen.chunk_screen.types.all");
		case 1:
			return TextUtil.translate("gui.chunk_pregen.chunk_screen.types.tiles");
		case 2:
			return TextUtil.translate("gui.chunk_pregen.chunk_screen.types.entities");
		case 3:
			return TextUtil.translate("gui.chunk_pregen.chunk_screen.types.biomes");
		case 4:
			return TextUtil.translate("gui.chunk_pregen.chunk_screen.types.blocks");
		}
	}
	
	/**
	 * Ties in any mode except 2 fall back to entity count, highest first. In tile mode, two chunks
	 * with 5 tiles each and 3 versus 7 entities sort with the 7-entity chunk first. Mode 2 already
	 * sorts by entities and needs no tie-break.
	 */
	protected Comparator<ChunkNode> getNodeSorter (int mode) {
		Comparator<ChunkEntry> sorter = getEntrySorter(mode);
		if (mode != 2) sorter = sorter.thenComparing(getEntrySorter(2));
		// Casts both compared nodes to RootNode, so it must only be applied to lists that hold
		// chunk roots.
		return Comparator.comparing(RootNode.class::cast, Comparator.comparing(RootNode::getEntry, sorter));
	}
	
	/**
	 * Mode 0 (and any unknown mode) sorts nearest chunk first, measured from the player's position
	 * at comparison time. Tiles and entities sort highest count first.
	 */
	protected Comparator<ChunkEntry> getEntrySorter (int mode) {
		switch (mode) {
		default:
			return Comparator.comparingInt(entry -> entry.getDistance(getPlayerPos()));
		case 1:
			return Comparator.comparingInt(ChunkEntry::getTiles).reversed();
		case 2:
			return Comparator.comparingInt(ChunkEntry::getEntities).reversed();
		}
	}
	
	/**
	 * Read fresh on every call, so distance sorting reflects where the player stands when the sort
	 * runs.
	 */
	private BlockPos getPlayerPos () {
		return Minecraft.func_71410_x().field_71439_g.func_233580_cy_();
	}
	
	/**
	 * Label for each sorter value; anything other than 1 or 2 falls to the distance label,
	 * matching getEntrySorter's default.
	 */
	private ITextComponent getSorterName (int id) {
		switch (id) {
		case 1:
			return TextUtil.translate("gui.chunk_pregen.chunk_screen.types.tiles");
		case 2:
			return TextUtil.translate("gui.chunk_pregen.chunk_screen.types.entities");
		default:
			return TextUtil.translate("gui.chunk_pregen.chunk_screen.types.distance");
		}
	}
	
	/**
	 * One row per chunk. Counts and text are snapshotted in the constructor, so new data only
	 * shows up through a freshly built node from acceptChunkData or acceptUpdateData.
	 */
	private class RootNode extends ChunkNode {
		
		ChunkEntry		entry;
		/**
		 * Registered as a child so it receives input; its position is set on every render call.
		 */
		PregenButton	tpButton	= addChild(new PregenButton(0, 0, 20, 14, TextUtil.translate("gui.chunk_pregen.chunk_screen.tp"), this::teleport)).setTooltip(TextUtil.translate("gui.chunk_pregen.chunk_screen.tp.desc"));
		int				entities;
		int				tiles;
		int				ticking;
		
		ITextComponent	chunkInfo;
		ITextComponent	entityInfo;
		ITextComponent	tileInfo;
		
		public RootNode (ChunkEntry entry) {
			this.entry = entry;
			this.entities = entry.getEntities();
			this.tiles = entry.getTiles();
			this.ticking = entry.getTickingTiles();
			IFormattableTextComponent text = TextUtil.empty();
			text.func_230529_a_(TextUtil.translate("gui.chunk_pregen.chunk_screen.entry.chunk.base", FORMATTER.format(entry.getX()), FORMATTER.format(entry.getZ())).func_240699_a_(TextFormatting.YELLOW));
			// The distance is computed once from the player's position when the node is built, so
			// it does not change as the player moves.
			text.func_230529_a_(TextUtil.translate("gui.chunk_pregen.chunk_screen.entry.chunk.dist", FORMATTER.format(entry.getDistance(Minecraft.func_71410_x().field_71439_g.func_233580_cy_()))).func_240699_a_(TextFormatting.AQUA));
			this.chunkInfo = text;
			this.entityInfo = TextUtil.translate("gui.chunk_pregen.chunk_screen.entry.entities", FORMATTER.format(this.entities)).func_240699_a_(TextFormatting.WHITE);
			this.tileInfo = TextUtil.translate("gui.chunk_pregen.chunk_screen.entry.tiles", FORMATTER.format(this.tiles), FORMATTER.format(this.ticking)).func_240699_a_(TextFormatting.WHITE);
		}
		
		/**
		 * Sends the teleport request for this chunk in the selected dimension, then closes the GUI
		 * entirely rather than returning to the parent.
		 */
		private void teleport (Button button) {
			sendToServer(new ChunkPacket.TPAction(dimensions.getValue(), entry.getPos()));
			setScreen(null);
		}
		
		public ChunkEntry getEntry () {
			return this.entry;
		}
		
		/**
		 * Pins the teleport button 3 pixels from the right edge and centres it vertically; for a
		 * 22-high row and the 14-high button, y = top + 11 - 7 = top + 4.
		 */
		@Override
		public void func_230432_a_ (MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
			super.func_230432_a_(poseStack, x, top, left, width, height, mouseX, mouseY, selected, partialTicks);
			tpButton.field_230690_l_ = left + width - tpButton.func_230998_h_() - 3;
			tpButton.field_230691_m_ = top + (height / 2) - (tpButton.func_238483_d_() / 2);
			tpButton.func_230430_a_(poseStack, mouseX, mouseY, partialTicks);
			// Chunks with entities or tiles get a second line of counts; otherwise the single
			// coordinate line is centred in the row. For a 16-high row that gives top + 8 - 4.5 +
			// 0.5 = top + 4.
			if (hasAny()) {
				drawUnalignedText(poseStack, chunkInfo, left + 20, top, Align.START, -1);
				IFormattableTextComponent text = TextUtil.empty();
				if (hasEntities()) {
					text.func_230529_a_(entityInfo);
					// The separator is added only when both parts follow, giving "entities,
					// tiles", "entities" or "tiles".
					if (hasTiles()) text.func_240702_b_(", ");
				}
				if (hasTiles()) text.func_230529_a_(tileInfo);
				drawUnalignedText(poseStack, text, left + 20, top + font.field_78288_b + 1, Align.START, -1);
			} else drawUnalignedText(poseStack, chunkInfo, left + 20, (float) top + ((float) height / 2F) - 9F / 2F + 0.5F, Align.START, -1);
		}
		
		public boolean hasAny () {
			return hasEntities() || hasTiles();
		}
		
		public boolean hasEntities () {
			return entities > 0;
		}
		
		public boolean hasTiles () {
			return tiles > 0;
		}
		
		/**
		 * Matches the render layout: two text lines need 22 pixels, one needs 16.
		 */
		@Override
		public int getItemHeight () {
			return hasAny() ? 22 : 16;
		}
		
	}
	
	/**
	 * Header row for one category of a chunk. Its label shows the total count across all entries
	 * and then how many distinct types there are.
	 */
	public class CategoryNode extends ChunkNode {
		
		ITextComponent		categoryName;
		int					index;
		List<IWorldEntry>	entries;
		
		public CategoryNode (ITextComponent categoryName, int index, List<IWorldEntry> entries) {
			// For entries with counts 5 and 3, the label reads the coloured category name, ": ",
			// "8, " and then the type text for 2.
			this.categoryName = categoryName.func_230531_f_().func_240699_a_(getColor(index)).func_240702_b_(": ").func_230529_a_(TextUtil.literal(IWorldEntry.count(entries) + ", ").func_240699_a_(TextFormatting.WHITE).func_230529_a_(getTypes(entries.size())));
			this.index = index;
			this.entries = entries;
		}
		
		@Override
		public void func_230432_a_ (MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
			super.func_230432_a_(poseStack, x, top, left, width, height, mouseX, mouseY, selected, partialTicks);
			drawUnalignedText(poseStack, categoryName, left + 20, top + height / 2 - font.field_78288_b / 2, Align.START, -1);
		}
		
		public ITextComponent getTypes (int size) {
			return TextUtil.translate("gui.chunk_pregen.chunk_screen.category.type", NUMBERS.format(size));
		}
		
		/**
		 * Colours follow the NAMES order: tiles dark red, entities dark green, biomes blue, blocks
		 * dark purple.
		 */
		public TextFormatting getColor (int index) {
			switch (index) {
			default:
				return TextFormatting.WHITE;
			case 0:
				return TextFormatting.DARK_RED;
			case 1:
				return TextFormatting.DARK_GREEN;
			case 2:
				return TextFormatting.BLUE;
			case 3:
				return TextFormatting.DARK_PURPLE;
			}
		}
		
		/**
		 * Biomes are shown one per row; every other category lays its children out as a grid of
		 * 55-wide cells.
		 */
		@Override
		protected boolean areGridChildren () {
			return index != 2;
		}
		
		@Override
		protected int getGridWidth () {
			return 55;
		}
		
		@Override
		public int getItemHeight () {
			return 16;
		}
	}
	
	/**
	 * Base for every node in this tree. Roots and categories never match a search on their own;
	 * only leaf subclasses override containsSearch.
	 */
	private class ChunkNode extends PregenTreeList.TreeEntry<ChunkNode> {
		
		@Override
		protected boolean containsSearch (String searchString) {
			return false;
		}
		
		/**
		 * Filter 0 lets any category through; otherwise filter minus one must equal the category
		 * index. For example, filter 3 (biomes) accepts only index 2, so only BiomeNodes can
		 * match.
		 */
		protected boolean containsString (String searchString, int index, ResourceLocation id) {
			int filter = filterType.getValue();
			if (filter != 0 && filter - 1 != index) return false;
			return searchResourceLocation(searchString, id);
		}
		
	}
	
	/**
	 * Full-width row for one biome. It has no click handling, so biomes cannot be removed from
	 * here.
	 */
	public class BiomeNode extends ChunkNode {
		
		IWorldEntry		entry;
		ResourceLocation	id;
		ITextComponent	name;
		ITextComponent	mod;
		
		public BiomeNode (IWorldEntry entry) {
			this.entry = entry;
			this.id = entry.getKey();
			// The name is followed by the count in white, with the rest styled gold.
			this.name = entry.getName().func_230531_f_().func_240702_b_(" ").func_230529_a_(TextUtil.literal(NUMBERS.format(entry.getCount())).func_240699_a_(TextFormatting.WHITE)).func_240699_a_(TextFormatting.GOLD);
			this.mod = TextUtil.getModName(id.func_110624_b()).func_230531_f_().func_240701_a_(TextFormatting.GRAY, TextFormatting.ITALIC);
		}
		
		@Override
		protected boolean containsSearch (String searchString) {
			return containsString(searchString, 2, id);
		}
		
		@Override
		public void func_230432_a_ (MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
			super.func_230432_a_(poseStack, x, top, left, width, height, mouseX, mouseY, selected, partialTicks);
			// With the mod line shown, the name sits at the top; without it, the name is centred
			// vertically in the shorter row.
			drawUnalignedText(poseStack, name, left + 20, showMods.isChecked() ? top : top + height / 2 - font.field_78288_b / 2, Align.START, -1);
			if (!showMods.isChecked()) return;
			drawUnalignedText(poseStack, mod, left + 20, top + font.field_78288_b + 1, Align.START, -1);
		}
		
		/**
		 * 22 fits the name and mod lines; 13 fits the name alone.
		 */
		@Override
		public int getItemHeight () {
			return showMods.isChecked() ? 22 : 13;
		}
		
	}
	
	/**
	 * Grid cell for one tile, entity or block type: an icon, then name, optional mod, count and an
	 * optional ticking line stacked below.
	 */
	public class EntryNode extends ChunkNode {
		
		IWorldEntry			entry;
		ResourceLocation	id;
		int					index;
		long				chunkPos;
		/**
		 * Set by each render call and consumed and cleared by provideTooltips, so tooltips only
		 * appear for a cell that was drawn under the cursor beforehand.
		 */
		boolean				hovered;
		Entity				entity;
		
		ITextComponent		name;
		ITextComponent		mod;
		ITextComponent		found;
		ITextComponent		ticking;
		
		ITextComponent		tooltipName;
		ITextComponent		tooltipMod;
		ITextComponent		tooltipFound;
		
		public EntryNode (IWorldEntry entry, int index, long chunkPos) {
			this.entry = entry;
			this.index = index;
			this.chunkPos = chunkPos;
			this.name = entry.getName().func_230531_f_().func_240699_a_(TextFormatting.GOLD);
			this.id = entry.getKey();
			this.mod = TextUtil.getModName(id.func_110624_b()).func_230531_f_().func_240701_a_(TextFormatting.GRAY, TextFormatting.ITALIC);
			this.found = TextUtil.literal(NUMBERS.format(entry.getCount()));
			// Tiles (index 0) use the ticking label and other categories use the random-tick
			// label; it is drawn only when isTicking or isRandomTicking holds.
			this.ticking = TextUtil.translateStyled(index == 0 ? "gui.chunk_pregen.dimension_screen.ticking" : "gui.chunk_pregen.dimension_screen.rng_tick", TextFormatting.GRAY);
			this.tooltipName = TextUtil.translate(getTranslationKey(index), entry.getName()).func_240699_a_(TextFormatting.GOLD);
			this.tooltipMod = TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.mod", TextUtil.getModName(id.func_110624_b())).func_240699_a_(TextFormatting.GRAY);
			this.tooltipFound = TextUtil.translate("gui.chunk_pregen.dimension_screen.tooltip.found", NUMBERS.format(entry.getCount()));
			// Entity entries reuse the cached instance for their type, so many cells of one type
			// create only one entity.
			if (entry instanceof EntityEntry) this.entity = entityCache.computeIfAbsent(((EntityEntry) entry).getEntity(), type -> create(type));
		}
		
		@Override
		protected boolean containsSearch (String searchString) {
			return containsString(searchString, index, id);
		}
		
		/**
		 * Only tile and block entries yield a block to draw as an item icon; entity entries return
		 * null and draw their entity instead.
		 */
		private Block getBlock () {
			if (entry instanceof TileEntry) return ((TileEntry) entry).getType();
			if (entry instanceof BlockEntry) return ((BlockEntry) entry).getType();
			return null;
		}
		
		public boolean isTicking () {
			return entry instanceof TileEntry && ((TileEntry) entry).isTicking();
		}
		
		public boolean isRandomTicking () {
			return entry instanceof BlockEntry && ((BlockEntry) entry).isTicking();
		}
		
		/**
		 * Tooltip key per category. Index 2 never reaches EntryNode, so biomes have no case here.
		 */
		private String getTranslationKey (int index) {
			switch (index) {
			default:
				return "gui.chunk_pregen.unused_constructor";
			case 0:
				return "gui.chunk_pregen.dimension_screen.tooltip.type.tile";
			case 1:
				return "gui.chunk_pregen.dimension_screen.tooltip.type.entity";
			case 3:
				return "gui.chunk_pregen.dimension_screen.tooltip.type.block";
			}
		}
		
		/**
		 * A click is intercepted only when Screen.func_231173_s_ is true and the entry allows
		 * deletion; otherwise normal tree handling runs. The confirmation screen sends the removal
		 * for this dimension, chunk, category and entry, and returns to this screen whether or not
		 * the player confirms. Returning true marks the click as handled.
		 */
		@Override
		public boolean func_231044_a_ (double mouseX, double mouseY, int button) {
			if (!Screen.func_231173_s_() || !entry.canDelete(true)) return super.func_231044_a_(mouseX, mouseY, button);
			setScreen(createChoice(SANITY_CHECK_HEADER, TextUtil.translate("gui.chunk_pregen.check_screen.body", NUMBERS.format(entry.getCount()), name).func_240699_a_(TextFormatting.GRAY), confirmed -> {
				if (confirmed) sendToServer(new ChunkPacket.RemoveAction(dimensions.getValue(), chunkPos, index, entry));
				setScreen(ChunkScreen.this);
			}));
			return true;
		}
		
		@Override
		public void provideTooltips (Consumer<ITextComponent> tooltips) {
			super.provideTooltips(tooltips);
			if (!hovered) return;
			tooltips.accept(tooltipName);
			tooltips.accept(tooltipMod);
			tooltips.accept(tooltipFound);
			// A non-ticking tile gets the lag note; otherwise a random-ticking block gets the
			// random-tick note. At most one of the two is shown.
			if (entry instanceof TileEntry && !((TileEntry) entry).isTicking()) tooltips.accept(TOOLTIP_LAG);
			else if (isRandomTicking()) tooltips.accept(TOOLTIP_RNG);
			if (entry.canDelete(false)) tooltips.accept(TOOLTIP_DELETE);
			// Cleared so the tooltip does not persist into later frames unless the next render
			// sees the cursor over the cell again.
			hovered = false;
		}
		
		@Override
		public void func_230432_a_ (MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
			super.func_230432_a_(poseStack, x, top, left, width, height, mouseX, mouseY, selected, partialTicks);
			// Bounds are half-open and also require isVisible, so a cell scrolled partly out of
			// view only counts as hovered where it is actually shown.
			hovered = mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + height && isVisible(mouseX, mouseY);
			Block block = getBlock();
			if (block != null) {
				// The icon is clipped to a 20 by 20 box centred horizontally at the top of the
				// cell.
				pushScissors(left + width / 2 - 10, top, 20, 20);
				Minecraft.func_71410_x().func_175599_af().func_180450_b(new ItemStack(block), left + width / 2 - 9, top);
				popScissors();
			}
			if (entity != null) {
				float entityHeight = entity.func_213302_cg();
				// Tall entities are shrunk less than linearly. A 1.8-high entity becomes 1 + 0.8 *
				// 0.7 = 1.56, giving scale 11.2 / 1.56 ≈ 7.18, while a 1-high entity gets 11.2.
				entityHeight = 1 + (entityHeight - 1) * 0.7F;
				float s = 1 * (11.2f / entityHeight);
				// Depth testing is turned on only for the entity draw and switched off again
				// straight after it.
				RenderSystem.enableDepthTest();
				pushScissors(left + width / 2 - 10, top, 20, 20);
				renderEntityInGui(entity, poseStack, left + width / 2 - 9, top - 3, s, 0);
				popScissors();
				RenderSystem.disableDepthTest();
			}
			// Text starts 22 pixels below the cell top, under the 20-pixel icon box.
			int y = top + 9 + 13;
			drawUnalignedScrollText(poseStack, name, left + 2, y, width - 4, font.field_78288_b + 1, Align.CENTER, -1, id.func_110623_a().hashCode());
			// y is advanced inside the argument list, so each later line stacks one line height
			// below the previous one, and a hidden mod line leaves no gap.
			if (showMods.isChecked()) drawUnalignedScrollText(poseStack, mod, left + 2, y += font.field_78288_b + 1, width - 4, font.field_78288_b + 1, Align.CENTER, -1, id.func_110624_b().hashCode());
			drawUnalignedScrollText(poseStack, found, left + 2, y += font.field_78288_b + 1, width - 4, font.field_78288_b + 1, Align.CENTER, -1, id.hashCode());
			if (isTicking() || isRandomTicking()) drawUnalignedScrollText(poseStack, ticking, left + 2, y += font.field_78288_b + 1, width - 4, font.field_78288_b + 1, Align.CENTER, -1, id.hashCode());
		}
		
		/**
		 * Must match the lines drawn in render: 45 base plus 10 each for the mod line and the
		 * ticking line. A ticking tile with mods shown is 65.
		 */
		@Override
		public int getItemHeight () {
			return 45 + (showMods.isChecked() ? 10 : 0) + (isRandomTicking() || isTicking() ? 10 : 0);
		}
		
	}
	
	/**
	 * Builds an entity only for drawing in the GUI, in the world held by the Minecraft instance.
	 * Item entities get a fixed item stack so they have something to render.
	 */
	private static Entity create (EntityType<?> type) {
		Entity entity = type.func_200721_a(Minecraft.func_71410_x().field_71441_e);
		if (entity instanceof ItemEntity) {
			((ItemEntity) entity).func_92058_a(new ItemStack(Items.field_221749_dK));
		}
		return entity;
	}
	
}
