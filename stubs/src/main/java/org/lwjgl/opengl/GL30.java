// Stand-in for lwjgl's OpenGL 3.0 framebuffer bindings: the calls TextureManager makes, inert (no window or GL context here).
package org.lwjgl.opengl;

public class GL30 {
	public static final int GL_DRAW_FRAMEBUFFER = 0x8CA9;
	public static final int GL_COLOR_ATTACHMENT0 = 0x8CE0;
	public static final int GL_FRAMEBUFFER = 0x8D40;
	private static int framebuffers;

	public static int glGenFramebuffers() {
		// Names count up from 1 and are never reused, whereas OpenGL may reuse deleted names.
		return ++framebuffers;
	}

	public static void glBindFramebuffer(int target, int framebuffer) {
	}

	public static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
	}

	public static void glDeleteFramebuffers(int framebuffer) {
	}
}
