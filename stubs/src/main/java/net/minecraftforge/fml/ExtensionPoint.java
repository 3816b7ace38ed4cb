// Stand-in for Forge's ExtensionPoint: the kinds of extension a mod can hand to the loader.
package net.minecraftforge.fml;

import java.util.function.BiPredicate;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;

public class ExtensionPoint<T> {
	/** The version a side shows to the other, and the test whether a remote version (and whether it came from a server) is accepted */
	public static final ExtensionPoint<Pair<Supplier<String>, BiPredicate<String, Boolean>>> DISPLAYTEST = new ExtensionPoint<>();
}
