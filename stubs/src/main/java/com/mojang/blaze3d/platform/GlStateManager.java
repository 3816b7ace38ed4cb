// Stand-in for blaze3d's GlStateManager: GL state changes, inert (no window here).
package com.mojang.blaze3d.platform;

public class GlStateManager {
	/** disableTexture, enableTexture, enableBlend, disableBlend, shadeModel flat/smooth, enableAlphaTest, disableAlphaTest */
	public static void func_227621_I_() {
	}

	public static void func_227619_H_() {
	}

	public static void func_227740_m_() {
	}

	public static void func_227737_l_() {
	}

	public static void func_227734_k_() {
	}

	public static void func_227731_j_() {
	}

	/** bindTexture */
	public static void func_227760_t_(int texture) {
	}

	public enum SourceFactor {
		ONE,
		SRC_ALPHA,
		ZERO
	}

	public enum DestFactor {
		ONE,
		ONE_MINUS_SRC_ALPHA,
		ZERO
	}
}
