/*
 * Draws content inside the given min/max rectangle using the matrix stack.
 */
package velrifen.client.biomeView.utils;

import com.mojang.blaze3d.matrix.MatrixStack;

public interface IAreaRenderer {

	void renderArea(MatrixStack mat, float minX, float minY, float maxX, float maxY);
}
