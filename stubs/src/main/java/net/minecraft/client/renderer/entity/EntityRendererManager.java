// Stand-in for Minecraft's EntityRendererManager: draws entities (inert); keeps its shadow flag.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.entity.Entity;

public class EntityRendererManager {
	private boolean renderShadow = true;

	/** isRenderShadow */
	public boolean func_178634_b() {
		return renderShadow;
	}

	/** setRenderShadow */
	public void func_178633_a(boolean renderShadow) {
		this.renderShadow = renderShadow;
	}

	/** setDebugBoundingBox: inert, no hitbox is drawn */
	public void func_178629_b(boolean debugBoundingBox) {
	}

	/** renderEntityStatic: inert */
	public <E extends Entity> void func_229084_a_(E entity, double x, double y, double z, float yaw, float partialTicks, MatrixStack matrix, IRenderTypeBuffer buffers, int light) {
	}
}
