// Stand-in for Forge's GuiScreenEvent: events about a screen.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.Widget;
import net.minecraftforge.eventbus.api.Event;

public class GuiScreenEvent extends Event {
	private final Screen gui;

	public GuiScreenEvent(Screen gui) {
		this.gui = gui;
	}

	public Screen getGui() {
		return gui;
	}

	/** posted when a screen has been initialised; widgets added here become buttons of the screen */
	public static class InitGuiEvent extends GuiScreenEvent {
		private final Consumer<Widget> add;

		public InitGuiEvent(Screen gui, Consumer<Widget> add) {
			super(gui);
			this.add = add;
		}

		public void addWidget(Widget widget) {
			add.accept(widget);
		}

		public static class Post extends InitGuiEvent {
			public Post(Screen gui, Consumer<Widget> add) {
				super(gui, add);
			}
		}
	}
}
