// Stand-in for Minecraft's IProgressUpdate: a listener for the progress of a long save (a type only here).
package net.minecraft.util;

public interface IProgressUpdate {
}
