// Stand-in for Minecraft's ActionResultType: the outcome of an action.
package net.minecraft.util;

public enum ActionResultType {
	/**
	 * The game also has CONSUME, between SUCCESS and PASS, so ordinals differ here.
	 */
	SUCCESS, PASS, FAIL
}
