/*
 * A button that steps through a list of values held in a CycleState and shows the current value's
 * label. A plain press goes forward, and a press with Screen.func_231173_s_ or with mouse button 1
 * goes backward. With Screen.func_231172_r_ it also goes backward or, after withSelectScreen,
 * opens a SelectorScreen over the current screen to pick a value directly. Each change relabels
 * the button and then calls onChange if one is set. The state keeps a link back to its button so
 * that setValues can relabel it.
 */
package velrifen.base.impl.comp;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.text.ITextComponent;

import velrifen.base.impl.SelectorScreen;

public class CycleButton<T> extends PregenButton {

	CycleState<T> state;
	Consumer<CycleButton<T>> onChange;
	boolean selectScreen = false;
	/**
	 * Mouse button of the current press, recorded by the click check and reset to 0 after each
	 * press.
	 */
	int lastPress = -1;
	
	public CycleButton(int xPos, int yPos, int width, int height, List<T> values, T current, Function<T, ITextComponent> displayFunction, Consumer<CycleButton<T>> onChange) {
		this(xPos, yPos, width, height, new CycleState<>(current, displayFunction, values), onChange);
	}
	
	public CycleButton(int xPos, int yPos, int width, int height, CycleState<T> state, Consumer<CycleButton<T>> onChange) {
		super(xPos, yPos, width, height, state.getCurrentText(), null);
		this.state = state;
		this.onChange = onChange;
		this.state.setOwner(this);
	}
	
	public CycleButton<T> withSelectScreen() {
		this.selectScreen = true;
		return this;
	}
	
	public CycleButton<T> setValues(List<T> newValues) {
		if(this.state.setValues(newValues))
			this.func_238482_a_(this.state.getCurrentText());
		return this;
	}
	
	public CycleButton<T> selected(T value) {
		if(this.state.setValue(value))
			this.func_238482_a_(this.state.getCurrentText());
		return this;
	}
	
	@Override
	protected boolean func_230987_a_(int button) {
		// Only buttons 0 and 1 count, and remembering which lets button 1 step backward in the
		// press handler.
		if(button == 0 || button == 1) {
			this.lastPress = button;
			return true;
		}
		return false;
	}
	
	@Override
	public void func_230930_b_() {
		if(Screen.func_231172_r_()) {
			if(selectScreen) {
				Minecraft mc = Minecraft.func_71410_x();
				// Runs when the selector closes. A null from cancelling leaves the value as is,
				// since setValue ignores values missing from the list, but onChange is still
				// called.
				Screen screen = new SelectorScreen<>(mc.field_71462_r, this.state.values, this.state.value, this.state.displayFunction, selected -> {
					this.state.setValue(selected);
					this.func_238482_a_(this.state.getCurrentText());
					if(this.onChange != null)
						this.onChange.accept(this);
				});
				mc.func_147108_a(screen);
			} else {
				this.state.cycleBackwards();
				this.func_238482_a_(this.state.getCurrentText());
				if(this.onChange != null)
					this.onChange.accept(this);
			}
		} else if(Screen.func_231173_s_() || lastPress == 1) {
			this.state.cycleBackwards();
			this.func_238482_a_(this.state.getCurrentText());
			if(this.onChange != null)
				this.onChange.accept(this);
		} else {
			this.state.cycle();
			this.func_238482_a_(this.state.getCurrentText());
			if(this.onChange != null)
				this.onChange.accept(this);
		}
		this.lastPress = 0;
	}
	
	public List<T> getValues() {
		return this.state.getValues();
	}

	public int getIndex() {
		return this.state.getIndex();
	}
	
	public T getValue() {
		return this.state.getValue();
	}
	
	public static class CycleState<T> {
		
		Function<T, ITextComponent> displayFunction;
		List<T> values;
		T value;
		CycleButton<T> owner;
		
		@SafeVarargs
		public CycleState(T value, ITextComponent name, T... values) {
			// Every value shares the one fixed label.
			this(value, v -> name, Arrays.asList(values));
		}
		
		public CycleState(T value, ITextComponent name, List<T> values) {
			this(value, v -> name, values);
		}
		
		@SafeVarargs
		public CycleState(T value, Function<T, ITextComponent> displayFunction, T... values) {
			this(value, displayFunction, Arrays.asList(values));
		}
		
		public CycleState(T value, Function<T, ITextComponent> displayFunction, List<T> values) {
			this.displayFunction = displayFunction;
			this.values = values;
			this.value = value;
		}
		
		public ITextComponent getCurrentText() {
			return this.displayFunction.apply(this.value);
		}
		
		public ITextComponent getText(T value) {
			return this.displayFunction.apply(value);
		}
		
		public int getIndex() {
			return this.values.indexOf(this.value);
		}
		
		public List<T> getValues() {
			return this.values;
		}
		
		public T getValue() {
			return this.value;
		}
		
		public CycleState<T> setOwner(CycleButton<T> owner) {
			this.owner = owner;
			return this;
		}
		
		public CycleButton<T> getOwner() {
			return this.owner;
		}
		
		/**
		 * If the current value is missing from the new list, it falls back to the first element
		 * and returns true only if that changes it; an empty list throws at that point. Otherwise
		 * it relabels the owner itself and returns false.
		 */
		public boolean setValues(List<T> newValues) {
			this.values = newValues;
			if(!this.values.contains(this.value))
				return this.setValue(this.values.get(0));
			if(this.owner != null)
				this.owner.func_238482_a_(this.getCurrentText());
			return false;
		}
		
		/**
		 * Changes the value only when it is in the list at a different index. It stores the list's
		 * own element and returns true, so callers relabel only on a real change.
		 */
		public boolean setValue(T value) {
			int index = this.values.indexOf(value);
			if(index != -1 && index != this.getIndex()) {
				this.value = this.values.get(index);
				return true;
			}
			return false;
		}
		
		public void updateText() {
			if(this.owner != null)
				this.owner.func_238482_a_(this.getCurrentText());
		}
		
		/**
		 * Wraps to the end: with three values, index 0 goes to 2. A value missing from the list
		 * (index -1) also lands on the last element.
		 */
		public void cycleBackwards() {
			int index = this.getIndex()-1;
			this.value = this.values.get(index < 0 ? this.values.size()-1 : index);
		}
		
		public void cycle() {
			// Wraps with modulo: with three values, index 2 goes to 0, and a missing value (index
			// -1) goes to index 0. An empty list fails here.
			this.value = this.values.get((this.getIndex()+1)%this.values.size());
		}
	}
}
