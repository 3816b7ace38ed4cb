/*
 * Keeps a choice's buttons in a list whose positions, including null placeholders from
 * addEmptyButton, are the indices passed to the listener. Members reach the group through their
 * group field when pressed.
 */
package velrifen.base.impl.comp;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.IntConsumer;

/**
 * 
 * Group of buttons where the selected button is disabled and all others are enabled.
 * 
 */
public class PregenButtonGroup {

	List<PregenButton> buttons = new ObjectArrayList<>();
	IntConsumer listener;
	/**
	 * clear does not reset this, so after a rebuild the button added at the old index starts
	 * active again: with index 2, the third button added after clear starts disabled.
	 */
	int activeIndex = -1;
	
	public PregenButtonGroup(IntConsumer listener) {
		this.listener = listener;
	}
	
	public void clear() {
		for(PregenButton button : this.buttons) {
			if(button == null) continue;
			button.group = null;
		}
		this.buttons.clear();
	}
	
	public void addEmptyButton() {
		this.buttons.add(null);
	}
	
	public void addButton(PregenButton button) {
		if(this.activeIndex == -1 || this.activeIndex == this.buttons.size()) {
			button.field_230693_o_ = false;
			this.activeIndex = this.buttons.size();
		}
		this.buttons.add(button);
		button.group = this;
	}

	public int getActiveIndex() {
		return activeIndex;
	}
	
	public void setActive(int index) {
		this.setActive(this.buttons.get(index));
	}
	
	public void setActive(PregenButton button) {
		int newIndex = this.buttons.indexOf(button);
		// An unknown or already active button changes nothing and triggers no notification.
		if(newIndex == -1 || newIndex == this.activeIndex)
			return;
		this.activeIndex = newIndex;
		button.field_230693_o_ = false;
		for(PregenButton entry : this.buttons) {
			if(entry != button && entry != null)
				entry.field_230693_o_ = true;
		}
		if(this.listener == null) return;
		// The listener gets the new index, with placeholders counted.
		this.listener.accept(newIndex);
	}
	
}
