// Stand-in for blaze3d's RenderSystem: render state changes, inert (no window here).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

/**
 * Every body is empty: unlike blaze3d's RenderSystem, no GL state ever changes.
 */
public class RenderSystem {
	public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor, GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
	}

	public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
	}

	public static void defaultBlendFunc() {
	}

	public static void enableBlend() {
	}

	public static void enableDepthTest() {
	}

	public static void disableDepthTest() {
	}

	public static void color4f(float red, float green, float blue, float alpha) {
	}

	public static void enableScissor(int x, int y, int width, int height) {
	}

	public static void disableScissor() {
	}
}
