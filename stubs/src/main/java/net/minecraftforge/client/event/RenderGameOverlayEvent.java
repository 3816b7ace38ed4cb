// Stand-in for Forge's RenderGameOverlayEvent: posted while the in-game HUD is drawn, once per element.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraftforge.eventbus.api.Event;

public class RenderGameOverlayEvent extends Event {
	private final MatrixStack matrixStack;
	private final ElementType type;

	public RenderGameOverlayEvent(MatrixStack matrixStack, ElementType type) {
		this.matrixStack = matrixStack;
		this.type = type;
	}

	public MatrixStack getMatrixStack() {
		return matrixStack;
	}

	public ElementType getType() {
		return type;
	}

	public enum ElementType {
		ALL,
		HOTBAR,
		CHAT,
		TEXT
	}

	/** after the element was drawn */
	public static class Post extends RenderGameOverlayEvent {
		public Post(MatrixStack matrixStack, ElementType type) {
			super(matrixStack, type);
		}
	}
}
