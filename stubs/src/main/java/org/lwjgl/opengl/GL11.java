// Stand-in for lwjgl's OpenGL 1.1 bindings: the calls TextureManager makes, inert (no window or GL context here).
package org.lwjgl.opengl;

public class GL11 {
	public static final int GL_TEXTURE_2D = 0x0DE1;
	public static final int GL_COLOR_BUFFER_BIT = 0x4000;

	public static void glViewport(int x, int y, int width, int height) {
	}

	public static void glDrawBuffer(int buffer) {
	}

	public static void glClearColor(float red, float green, float blue, float alpha) {
	}

	public static void glClear(int mask) {
	}
}
