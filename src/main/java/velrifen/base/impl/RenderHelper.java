/*
 * Draws screen elements into a MatrixStack handed over by init: half-scale text, a framed
 * background panel, textured quads and a progress bar. init must run before any draw method, since
 * it fills the client, font and matrix fields the others read. setupCanvasSize supplies the width
 * that drawText aligns against. The panel, texture and bar methods each fill one Tessellator
 * buffer with quads through the two vertex helpers and then draw it in a single call.
 */
package velrifen.base.impl;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.text.ITextComponent;

import velrifen.base.api.Align;
import velrifen.base.api.IRenderHelper;

public class RenderHelper implements IRenderHelper {

	Minecraft mc;
	FontRenderer render;
	MatrixStack matrix;
	/**
	 * Canvas width from setupCanvasSize, read only by drawText to shift x by the alignment.
	 */
	float width;

	@Override
	public void init(MatrixStack matrix) {
		/* 
		 * Get the current minecraft instance. 
		 */ 
		this.mc = Minecraft.func_71410_x();
		/*
		 * Primary font renderer.
		 */
		this.render = mc.field_71466_p;
		/*
		 * Matrix-stack for correct rendering.
		 */
		this.matrix = matrix;
	}
	
	@Override
	public MatrixStack getMatrix() {
		return this.matrix;
	}
	
	@Override
	public void setupCanvasSize(float width) {
		/*
		 * Stores the width of the canvas so we can figure out where to display things.
		 */
		this.width = width;
	}
	
	@Override
	public void drawText(float x, float y, Align align, ITextComponent text) {
		/*
		 * This draws an actual block of text at half scale.
		 */
		float textScale = 0.5F;
		// Multiplying y by the inverse keeps y in unscaled units: y = 10 becomes 20 in the
		// half-scale space and lands back at 10 on screen. x needs no such correction because it
		// goes in through the translation, which is applied before scaling.
		float invScale = 1/textScale;
		// The offset and half scale live between this save and the restore at the end, so later
		// draws on the shared stack are unaffected.
		matrix.func_227860_a_();
		matrix.func_227861_a_(x-align.align(width), 0, 0);
		matrix.func_227862_a_(textScale, textScale, textScale);
		// The alignment offset is worked out from the text's own width inside the scaled space,
		// and the last argument is white RGB.
		render.func_243246_a(matrix, text, align.align(render.func_238414_a_(text)), y*invScale, 0xFFFFFF);
		matrix.func_227865_b_();
	}

	@Override
	public void drawArea(float x, float y, float width, float height) {
		/*
		 * Draws the little box in the background.
		 */
		Tessellator tes = Tessellator.func_178181_a();
		BufferBuilder buffer = tes.func_178180_c();
		// Mode 7 is GL quads, so every four vertices added by fillGradient make one rectangle.
		buffer.func_181668_a(7, DefaultVertexFormats.field_181706_f);
		// The inner area is inset by 4; for x = 0 and width = 100, minX = 4 and maxX = 104.
		float minX = 4+x;
		float maxX = minX+width;
		float minY = 4+y;
		float maxY = minY+height;
		int topShadowColor = -267386864;
		// These five same-colour fills are a strip above, a strip below, the body, and strips on
		// the left and right, with the one-unit corner squares left empty. With minX = 4 and maxX
		// = 104, the body spans 1 to 107 and the side strips cover 0 to 1 and 107 to 108.
		this.fillGradient(minX - 3, minY - 4, maxX + 3, minY - 3, topShadowColor,  buffer);
		this.fillGradient(minX - 3, maxY + 3, maxX + 3, maxY + 4, topShadowColor, buffer);
		this.fillGradient(minX - 3, minY - 3, maxX + 3, maxY + 3, topShadowColor, buffer);
		this.fillGradient(minX - 4, minY - 3, minX - 3, maxY + 3, topShadowColor, buffer);
		this.fillGradient(maxX + 3, minY - 3, maxX + 4, maxY + 3, topShadowColor, buffer);
		GlStateManager.func_227621_I_();
		GlStateManager.func_227740_m_();
		RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
		// Four one-unit lines just inside the body form the border, in order left, right and top,
		// then bottom in a different colour.
		this.fillGradient(minX - 3, minY - 3 + 1, minX - 3 + 1, maxY + 3 - 1, 1347420415, buffer);
		this.fillGradient(maxX + 2, minY - 3 + 1, maxX + 3, maxY + 3 - 1, 1347420415, buffer);
		this.fillGradient(minX - 3, minY - 3, maxX + 3, minY - 3 + 1, 1347420415, buffer);
		this.fillGradient(minX - 3, maxY + 2, maxX + 3, maxY + 3, 1344798847, buffer);
		GlStateManager.func_227621_I_();
		GlStateManager.func_227740_m_();
		RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
		GlStateManager.func_227734_k_();
		// Nothing is drawn before this point; all nine buffered quads go out in this single call.
		tes.func_78381_a();
		GlStateManager.func_227731_j_();
		GlStateManager.func_227737_l_();
		GlStateManager.func_227619_H_();
	}

	@Override
	public void drawTexture(float x, float y, float width, float height, float maxU, float maxV) {
		Tessellator tes = Tessellator.func_178181_a();
		BufferBuilder builder = tes.func_178180_c();
		builder.func_181668_a(7, DefaultVertexFormats.field_181707_g);
		this.matrix.func_227860_a_();
		// The z offset is applied to the vertices while they are built, so restoring the stack
		// right after does not move them.
		this.matrix.func_227861_a_(0, 0, 100);
		// maxU and maxV are fractions of the texture: scaling by 256 here and by TEXTURE_SCALE in
		// the helper cancels out, so maxU = 0.5 covers U 0 to 0.5. No texture is bound here, so
		// the caller binds one first.
		this.drawTexture(x, y, 0, 0, ((float)256)*maxU, ((float)256)*maxV, width, height, builder);
		this.matrix.func_227865_b_();
		GlStateManager.func_227734_k_();
		tes.func_78381_a();
		GlStateManager.func_227731_j_();
	}

	/**
	 * Unpacks the ARGB int into four channels from 0 to 1; for example, 0x80FF0000 gives a ≈ 0.5,
	 * r = 1 and g = b = 0. Adds four same-coloured corners at z = -10 through the top of the
	 * matrix stack. The caller must have begun the buffer with a position-and-colour format and
	 * must draw it.
	 */
	protected void fillGradient(float left, float top, float right, float bottom, int color, BufferBuilder buffer) {
		float a = (float)(color >> 24 & 255) / 255.0F;
		float r = (float)(color >> 16 & 255) / 255.0F;
		float g = (float)(color >> 8 & 255) / 255.0F;
		float b = (float)(color & 255) / 255.0F;
		Matrix4f stack = this.matrix.func_227866_c_().func_227870_a_();
		buffer.func_227888_a_(stack, right, top, -10).func_227885_a_(r, g, b, a).func_181675_d();
		buffer.func_227888_a_(stack, left, top, -10).func_227885_a_(r, g, b, a).func_181675_d();
		buffer.func_227888_a_(stack, left, bottom, -10).func_227885_a_(r, g, b, a).func_181675_d();
		buffer.func_227888_a_(stack, right, bottom, -10).func_227885_a_(r, g, b, a).func_181675_d();
	}
	
	/**
	 * Converts texel positions on a 256-wide texture into 0..1 UV.
	 */
	public static final float TEXTURE_SCALE = 1F/256F;
	
	/**
	 * u, v, uWidth and vHeight are texel positions on a 256 by 256 texture, while width and height
	 * are the on-screen size, so the region is stretched to fit. It only adds the corners
	 * (bottom-left, bottom-right, top-right, top-left); the caller begins and draws the builder.
	 */
	public void drawTexture(float x, float y, float u, float v, float uWidth, float vHeight, float width, float height, BufferBuilder builder) {
		float scaleU = TEXTURE_SCALE;
		float scaleV = TEXTURE_SCALE;
		Matrix4f stack = this.matrix.func_227866_c_().func_227870_a_();
		builder.func_227888_a_(stack, x, y + height, 0.0F).func_225583_a_(u * scaleU, (v + vHeight) * scaleV).func_181675_d();
		builder.func_227888_a_(stack, x + width, y + height, 0.0F).func_225583_a_((u + uWidth) * scaleU, (v + vHeight) * scaleV).func_181675_d();
		builder.func_227888_a_(stack, x + width, y, 0.0F).func_225583_a_((u + uWidth) * scaleU, v * scaleV).func_181675_d();
		builder.func_227888_a_(stack, x, y, 0.0F).func_225583_a_(u * scaleU, v * scaleV).func_181675_d();
	}

	@Override
	public void drawProgressBar(float x, float y, float width, float height, float progress, ITextComponent text) {
		// progress is limited to 0..1 so the fill can't overshoot the bar.
		progress = MathHelper.func_76131_a(progress, 0, 1);
		Tessellator tes = Tessellator.func_178181_a();
		BufferBuilder builder = tes.func_178180_c();
		builder.func_181668_a(7, DefaultVertexFormats.field_181707_g);
		// The empty bar comes from texture row 74 and the fill from row 79, both 182 texels wide
		// and 5 high. For progress 0.25 and width 100, the fill quad is 25 wide and uses 45.5
		// texels, so the texture is cropped, not squeezed.
		this.drawTexture(x, y, 0, 74, 182, 5, width, height, builder);
		// A zero fill is skipped rather than adding an empty quad.
		if(progress > 0)
			this.drawTexture(x, y, 0, 79, (float)(182)*progress, 5, width*progress, height, builder);
		// The texture only needs to be bound before the draw call, so binding it after the quads
		// are buffered works.
		mc.func_110434_K().func_110577_a(Screen.field_230665_h_);
		GlStateManager.func_227734_k_();
		tes.func_78381_a();
		GlStateManager.func_227731_j_();
		// The label is drawn after the bar's draw call so it lands on top, one unit lower and
		// centred.
		this.drawText(x, y+1, Align.CENTER, text);
	}
}
