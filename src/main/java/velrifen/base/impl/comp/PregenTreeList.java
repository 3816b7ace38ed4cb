package velrifen.base.impl.comp;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.INestedGuiEventHandler;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;

import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;

/**
 * Scrolling tree. Every node is a row whose first 20 pixels hold the toggle that opens or closes
 * it; open nodes show their child nodes below, indented, or as a grid of cells when the node asks
 * for that. Rows are laid out again every frame, so heights that change at run time are picked up
 * at once. While searching, only nodes that match or lead to a match are shown, opened.
 */
public class PregenTreeList<T extends PregenTreeList.TreeEntry<T>> extends DynamicPregenList<PregenTreeList.TreeRow<T>> implements BasePregenScreen.ITooltipProvider {
	
	/**
	 * Indent per tree level.
	 */
	private static final int INDENT = 10;
	TreeState<T> state;
	
	public PregenTreeList(Screen owner, int width, int height, int startY, int endY, TreeState<T> state) {
		super(owner.getMinecraft(), width, height, startY, endY, state.getItemHeight());
		this.state = state;
		this.state.setOwner(this);
		// Laid out at once so that rows exist for input before the first frame.
		this.layout();
	}
	
	public PregenTreeList(Screen owner, TreeState<T> state) {
		// Spans the whole screen, from the top padding to the screen height less the bottom
		// padding.
		this(owner, owner.field_230708_k_, owner.field_230709_l_, state.getTopPadding(), owner.field_230709_l_ - state.getBottomPadding(), state);
	}
	
	/**
	 * Turns the shown part of the tree into rows.
	 */
	void layout() {
		List<TreeRow<T>> rows = new ObjectArrayList<>();
		// Lower-cased with Locale.ROOT, so containsSearch always gets lower-case text whatever the
		// system locale.
		String search = this.state.getSearch().toLowerCase(Locale.ROOT);
		this.addRows(rows, this.state.getNodes(), 0, search);
		this.func_230942_a_(rows);
		// Clamps the stored scroll again, as the rows may have shrunk.
		this.func_230932_a_(this.func_230966_l_());
	}
	
	private void addRows(List<TreeRow<T>> rows, List<T> nodes, int depth, String search) {
		for(T node : nodes) {
			// Nodes that neither match nor lead to a match are left out together with everything
			// below them.
			if(!search.isEmpty() && !node.matches(search)) continue;
			node.tree = this;
			// Reset, since the node may have been a grid cell in an earlier layout.
			node.gridCell = false;
			rows.add(new TreeRow<>(depth, node));
			// Searching opens the way to the matches; a node that matches itself shows its
			// children as they are.
			boolean searching = !search.isEmpty() && !node.containsSearch(search);
			// Leaves and closed nodes end here, unless a search has to reach into them.
			if(node.childNodes().isEmpty() || !(node.expanded || searching)) continue;
			// Below a node that matches itself, the children are shown unfiltered.
			String childSearch = searching ? search : "";
			if(!node.areGridChildren()) {
				this.addRows(rows, node.childNodes(), depth + 1, childSearch);
				continue;
			}
			// Cells that fit beside the indent, at least one: row width 220 at depth 0 with 50
			// wide cells gives (220 - 10) / 50 = 4.
			int columns = Math.max(1, (this.func_230949_c_() - (depth + 1) * INDENT) / node.getGridWidth());
			TreeRow<T> row = null;
			for(T child : node.childNodes()) {
				if(!childSearch.isEmpty() && !child.matches(childSearch)) continue;
				child.tree = this;
				child.gridCell = true;
				// A new row starts when the current one is full; its first child goes in through
				// the constructor.
				if(row == null || row.cells.size() >= columns) {
					row = new TreeRow<>(depth + 1, child);
					row.cellWidth = node.getGridWidth();
					rows.add(row);
				}
				else row.cells.add(child);
			}
		}
	}
	
	@Override
	protected int getRowHeight(int index) {
		// Adds back the 4 pixel gap that getItemHeight leaves out.
		return this.func_231039_at__().get(index).getHeight() + 4;
	}
	
	@Override
	public int func_230949_c_() {
		return this.state.getRowWidth();
	}
	
	@Override
	protected boolean func_230957_f_(int index) {
		return this.state.isFramed();
	}
	
	@Override
	protected int func_230952_d_() {
		// Keeps the scrollbar 14 pixels past the row's right end: width 400 and row width 220 give
		// 324.
		return (this.field_230670_d_ / 2) + (this.state.getRowWidth() / 2) + 14;
	}
	
	@Override
	public void func_230932_a_(double value) {
		// The scroll lives in the state so it outlasts a rebuilt widget; same clamp as the base
		// list.
		this.state.scroll = Math.max(0, Math.min(value, this.func_230955_e_()));
	}
	
	@Override
	public double func_230966_l_() {
		return this.state.scroll;
	}
	
	@Override
	public void func_230430_a_(MatrixStack stack, int mouseX, int mouseY, float partialTicks) {
		// Laid out again every frame, so toggles and node changes show without a call to
		// updateSearch; this walks the whole tree each frame.
		this.layout();
		super.func_230430_a_(stack, mouseX, mouseY, partialTicks);
	}
	
	@Override
	public void provideTooltips(Consumer<ITextComponent> tooltips) {
		for(TreeRow<T> row : this.func_231039_at__()) {
			// Every laid-out node is asked, including rows scrolled out of view; their widgets
			// decide whether to add anything.
			for(T node : row.cells) node.provideTooltips(tooltips);
		}
	}
	
	/**
	 * One line of the tree: a single node, or cells of a grid.
	 */
	static class TreeRow<T extends TreeEntry<T>> extends DynamicPregenList.DynamicEntry<TreeRow<T>> {
		
		final int depth;
		final List<T> cells = new ObjectArrayList<>();
		int cellWidth = 0;
		
		TreeRow(int depth, T first) {
			this.depth = depth;
			this.cells.add(first);
		}
		
		int getHeight() {
			int height = 0;
			// A grid row is as tall as its tallest cell.
			for(T node : this.cells) height = Math.max(height, node.getItemHeight());
			return height;
		}
		
		@Override
		public List<T> func_231039_at__() {
			return this.cells;
		}
		
		@Override
		public void func_230432_a_(MatrixStack stack, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTicks) {
			int x = left + this.depth * PregenTreeList.INDENT;
			// cellWidth 0 marks a single-node row, which gets the full width less the indent.
			if(this.cellWidth <= 0) {
				this.cells.get(0).render(stack, index, top, x, width - this.depth * PregenTreeList.INDENT, height, mouseX, mouseY, partialTicks);
				return;
			}
			for(int i = 0; i < this.cells.size(); i++) {
				T cell = this.cells.get(i);
				// Each cell is drawn at its own height rather than the row's.
				cell.render(stack, index, top, x + i * this.cellWidth, this.cellWidth, cell.getItemHeight(), mouseX, mouseY, partialTicks);
			}
		}
		
		/**
		 * Only the node under the mouse gets the click.
		 */
		@Override
		public boolean func_231044_a_(double mouseX, double mouseY, int button) {
			for(T cell : this.cells) {
				// The cell bounds come from the last render, so cells not yet drawn take no
				// clicks.
				if(cell.func_231047_b_(mouseX, mouseY) && cell.func_231044_a_(mouseX, mouseY, button)) {
					this.func_231035_a_(cell);
					// Only a left click starts a drag.
					this.func_231037_b__(button == 0);
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * A tree node. Nodes register their widgets with addChild so that clicks and tooltips reach
	 * them, and their child nodes with addChildNode.
	 */
	public static abstract class TreeEntry<T extends TreeEntry<T>> implements INestedGuiEventHandler, BasePregenScreen.ITooltipProvider {
		
		protected FontRenderer font = Minecraft.func_71410_x().field_71466_p;
		List<IGuiEventListener> children = new ObjectArrayList<>();
		List<T> childNodes = new ObjectArrayList<>();
		PregenTreeList<T> tree;
		IGuiEventListener focused;
		boolean dragging;
		boolean expanded = false;
		boolean gridCell = false;
		int left, top, width, height;
		
		protected <E extends IGuiEventListener> E addChild(E child) {
			this.children.add(child);
			return child;
		}
		
		@Override
		public List<? extends IGuiEventListener> func_231039_at__() {
			return this.children;
		}
		
		public void addChildNode(T node) {
			this.childNodes.add(node);
		}
		
		/**
		 * The child nodes, live: changes show on the next frame.
		 */
		public List<T> childNodes() {
			return this.childNodes;
		}
		
		/**
		 * Gets the lower-cased search text; nodes that only group others return false.
		 */
		protected abstract boolean containsSearch(String search);
		
		/**
		 * Whether the node or any node below it matches.
		 */
		boolean matches(String search) {
			if(this.containsSearch(search)) return true;
			for(T node : this.childNodes) {
				if(node.matches(search)) return true;
			}
			return false;
		}
		
		/**
		 * Matches the search against "namespace:path".
		 */
		public boolean searchResourceLocation(String search, ResourceLocation id) {
			// The search must already be lower-case; a null id never matches.
			return id != null && (id.func_110624_b() + ":" + id.func_110623_a()).toLowerCase(Locale.ROOT).contains(search);
		}
		
		/**
		 * Height of the node without the gap to the next row; by default the tree's item height
		 * less that gap.
		 */
		public int getItemHeight() {
			// 20 outside a tree; inside, the tree's item height less the 4 pixel gap, which is
			// also 20 with the default 24.
			return this.tree == null ? 20 : this.tree.state.getItemHeight() - 4;
		}
		
		/**
		 * Whether the child nodes show as a grid of getGridWidth wide cells instead of rows.
		 */
		protected boolean areGridChildren() {
			return false;
		}
		
		protected int getGridWidth() {
			return 50;
		}
		
		/**
		 * Whether the point lies in the visible part of the tree.
		 */
		public boolean isVisible(int mouseX, int mouseY) {
			return this.tree != null && this.tree.func_231047_b_(mouseX, mouseY);
		}
		
		void render(MatrixStack stack, int index, int top, int left, int width, int height, int mouseX, int mouseY, float partialTicks) {
			// Kept for hit testing; before the first render they are all 0, so the node takes no
			// input.
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
			this.func_230432_a_(stack, index, top, left, width, height, mouseX, mouseY, this.func_231047_b_(mouseX, mouseY), partialTicks);
		}
		
		/**
		 * Draws the open/close toggle in the first 20 pixels of rows that have child nodes;
		 * subclasses draw their content from left + 20.
		 */
		public void func_230432_a_(MatrixStack stack, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTicks) {
			// Grid cells and leaves have no toggle.
			if(this.gridCell || this.childNodes.isEmpty()) return;
			// The sign turns yellow while the mouse is over the toggle.
			this.font.func_243248_b(stack, TextUtil.literal(this.expanded ? "-" : "+"), left + 7, top + height / 2 - 4, hovered && mouseX < left + 20 ? 0xFFFFFF55 : 0xFFFFFFFF);
		}
		
		@Override
		public boolean func_231047_b_(double mouseX, double mouseY) {
			// Also needs the point inside the tree's visible area, so clipped nodes ignore the
			// mouse.
			return mouseX >= this.left && mouseX < this.left + this.width && mouseY >= this.top && mouseY < this.top + this.height && this.isVisible((int)mouseX, (int)mouseY);
		}
		
		/**
		 * A click on the toggle opens or closes the node; other clicks go to the widgets.
		 */
		@Override
		public boolean func_231044_a_(double mouseX, double mouseY, int button) {
			// The toggle wins over widgets in the first 20 pixels; the new state shows on the next
			// layout.
			if(!this.gridCell && !this.childNodes.isEmpty() && button == 0 && mouseX < this.left + 20) {
				this.expanded = !this.expanded;
				return true;
			}
			// Otherwise the default nested handler passes the click on to the widgets added with
			// addChild.
			return INestedGuiEventHandler.super.func_231044_a_(mouseX, mouseY, button);
		}
		
		@Override
		public void provideTooltips(Consumer<ITextComponent> tooltips) {
			for(IGuiEventListener listener : this.children)
				if(listener instanceof BasePregenScreen.ITooltipProvider)
					((BasePregenScreen.ITooltipProvider) listener).provideTooltips(tooltips);
		}
		
		@Override
		public boolean func_231041_ay__() {
			return this.dragging;
		}
		
		@Override
		public void func_231037_b__(boolean dragging) {
			this.dragging = dragging;
		}
		
		@Override
		public IGuiEventListener func_241217_q_() {
			return this.focused;
		}
		
		@Override
		public void func_231035_a_(IGuiEventListener listener) {
			this.focused = listener;
		}
	}
	
	/**
	 * Nodes, search text, sizes and scroll position, kept apart from the widget so they outlive
	 * it. Defaults are top padding 50, bottom 36, item height 24 and row width 220.
	 */
	public static class TreeState<T extends TreeEntry<T>> {
		
		List<T> nodes = new ObjectArrayList<>();
		String search = "";
		int top = 50;
		int bottom = 36;
		int itemHeight = 24;
		int rowWidth = 220;
		boolean frame;
		double scroll;
		PregenTreeList<T> owner;
		
		public TreeState() {
		}
		
		public TreeState(int itemHeight) {
			this.itemHeight = itemHeight;
		}
		
		/**
		 * The setters that start a chain are generic, so a chain on a diamond-created state
		 * (new TreeState<>(24).setRowWidth(320)) takes its node type from the assignment.
		 */
		@SuppressWarnings("unchecked")
		public <E extends TreeEntry<E>> TreeState<E> setRowWidth(int rowWidth) {
			this.rowWidth = rowWidth;
			return (TreeState<E>)this;
		}
		
		@SuppressWarnings("unchecked")
		public <E extends TreeEntry<E>> TreeState<E> setTopPadding(int value) {
			this.top = value;
			return (TreeState<E>)this;
		}
		
		@SuppressWarnings("unchecked")
		public <E extends TreeEntry<E>> TreeState<E> setBottomPadding(int value) {
			this.bottom = value;
			return (TreeState<E>)this;
		}
		
		public TreeState<T> setFrame(boolean frame) {
			this.frame = frame;
			return this;
		}
		
		@SafeVarargs
		public final TreeState<T> add(T... nodes) {
			this.nodes.addAll(Arrays.asList(nodes));
			// Each change lays the tree out again when a widget is attached.
			return this.updateSearch();
		}
		
		/**
		 * The nodes are copied, so the list passed in may be immutable.
		 */
		public TreeState<T> replaceNodes(List<T> nodes) {
			this.nodes.clear();
			this.nodes.addAll(nodes);
			return this.updateSearch();
		}
		
		/**
		 * The top level nodes, live.
		 */
		public List<T> getNodes() {
			return this.nodes;
		}
		
		/**
		 * Sorts the top level nodes.
		 */
		public void sort(Comparator<T> sorter) {
			// Child nodes keep their order.
			this.nodes.sort(sorter);
			this.updateSearch();
		}
		
		public TreeState<T> search(String search) {
			// null clears the search, so every node shows.
			this.search = search == null ? "" : search;
			return this.updateSearch();
		}
		
		/**
		 * Lays the tree out again with the current search, for example after nodes changed.
		 */
		public TreeState<T> updateSearch() {
			// Without a widget nothing happens; attaching one lays the tree out in its
			// constructor.
			if(this.owner != null) this.owner.layout();
			return this;
		}
		
		public String getSearch() {
			return this.search;
		}
		
		public int getTopPadding() {
			return this.top;
		}
		
		public int getBottomPadding() {
			return this.bottom;
		}
		
		public int getRowWidth() {
			return this.rowWidth;
		}
		
		public int getItemHeight() {
			return this.itemHeight;
		}
		
		public boolean isFramed() {
			return this.frame;
		}
		
		void setOwner(PregenTreeList<T> owner) {
			this.owner = owner;
		}
	}
}
