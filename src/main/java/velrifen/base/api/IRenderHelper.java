/*
 * Declares a client-only drawing contract that takes a MatrixStack through init and then draws
 * text, filled areas, progress bars and texture regions at float coordinates.
 */
package velrifen.base.api;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public interface IRenderHelper
{
	void init(MatrixStack stack);
	
	MatrixStack getMatrix();
	
	void setupCanvasSize(float size);

	void drawText(float startX, float startY, Align align, ITextComponent text);

	void drawArea(float startX, float startY, float endX, float endY);

    void drawProgressBar(float startX, float startY, float width, float max, float value, ITextComponent text);

    void drawTexture(float x, float y, float width, float height, float textureX, float textureY);
}
