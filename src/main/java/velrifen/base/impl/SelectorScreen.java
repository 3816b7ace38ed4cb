/*
 * Shows a scrollable list of values, each labelled by displayFunction, and hands the chosen one to
 * the result callback before returning to the parent screen. Picking sends the selected entry's
 * value and cancelling sends null. Double-clicking a row that is already selected picks it at
 * once, timed by the tick counter that the update override advances.
 */
package velrifen.base.impl;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.client.gui.widget.list.AbstractList;
import net.minecraft.util.text.ITextComponent;

import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;

public class SelectorScreen<T> extends BasePregenScreen {

	Screen parent;
	Consumer<T> result;
	List<T> ids;
	T current;
	Function<T, ITextComponent> displayFunction;
	SelectionList selections;
	long tick = 0;
	
	public SelectorScreen(Screen parent, List<T> ids, T current, Function<T, ITextComponent> displayFunction, Consumer<T> result) {
		super(TextUtil.guiConstructor());
		this.parent = parent;
		this.ids = ids;
		this.current = current;
		this.displayFunction = displayFunction;
		this.result = result;
	}

	@Override
	protected void func_231160_c_() {
		super.func_231160_c_();
		// The list is rebuilt each time this setup runs, and current is reselected afterwards;
		// because clicks keep current updated, the selection survives a rebuild.
		this.selections = new SelectionList();
		for(T id : this.ids) {
			this.selections.add(new SelectionEntry(id, this.displayFunction.apply(id)));
		}
		this.selections.func_230943_a_(true);
		this.selections.select(this.current);
		this.addRenderable(this.selections);

		this.button(-86, -30, 80, 20, Align.CENTER, Align.END, TextUtil.translate("gui.chunk_pregen.selector_screen.pick"), this::pick);
		this.button(5, -30, 80, 20, Align.CENTER, Align.END, TextUtil.translate("gui.chunk_pregen.selector_screen.cancel"), b -> this.func_231175_as__());
	}
	
	private void pick(Button button) {
		SelectorScreen<T>.SelectionEntry entry = this.selections.func_230958_g_();
		// With no row selected the callback gets null, the same result as cancelling.
		this.result.accept(entry == null ? null : entry.id);
		field_230706_i_.func_147108_a(this.parent);
	}
	
	@Override
	public void func_231023_e_() {
		super.func_231023_e_();
		this.tick++;
	}
	
	public void func_231175_as__() {
		result.accept(null);
		field_230706_i_.func_147108_a(this.parent);
	}
	
	private class SelectionList extends AbstractList<SelectionEntry> {

		public SelectionList() {
			// Rows are 24 tall and fill the space from 50 below the top to 36 above the bottom,
			// leaving room for the buttons.
			super(SelectorScreen.this.field_230706_i_, field_230708_k_, field_230709_l_, 50, field_230709_l_ - 36, 24);
		}

		public void add(SelectionEntry entry) {
			this.func_230513_b_(entry);
		}
		
		/**
		 * Matches with equals; a value not in the list, null included, clears the selection.
		 */
		public void select(T id) {
			for(SelectionEntry entry : this.func_231039_at__()) {
				if(entry.id.equals(id)) {
					this.func_241215_a_(entry);
					return;
				}
			}
			this.func_241215_a_(null);
		}
	}
	
	public class SelectionEntry extends AbstractList.AbstractListEntry<SelectionEntry> {

		T id;
		ITextComponent name;
		long lastClick = -1;
		
		public SelectionEntry(T id, ITextComponent name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public void func_230432_a_(MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
			// The name is centred vertically in the row and drawn in a separate colour when this
			// row is the selection.
			SelectorScreen.this.field_230706_i_.field_71466_p.func_243248_b(poseStack, name, left, top + height / 2 - 5, selections.func_230958_g_() == this ? -4472270 : -1);
		}
		
		@Override
		public boolean func_231044_a_(double mouseX, double mouseY, int mouseButton) {
			if(SelectorScreen.this.selections.func_230958_g_() == this) {
				//double click picks the entry
				if(lastClick < 0 || SelectorScreen.this.tick - lastClick > 5) {
					this.lastClick = SelectorScreen.this.tick;
				} else {
					// pick ignores its button argument, so null is fine here.
					SelectorScreen.this.pick(null);
					return true;
				}
			} else this.lastClick = SelectorScreen.this.tick;
			selections.select(this.id);
			SelectorScreen.this.current = this.id;
			return true;
		}
	}
}
