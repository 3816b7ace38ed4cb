// Stand-in for DataFixerUpper's DataFixer: the game's data upgrader; the stand-in game writes data in the current version only, so it upgrades nothing.
package com.mojang.datafixers;

/**
 * Declares no methods, unlike DataFixerUpper's, which has update and getSchema.
 */
public interface DataFixer {
}
