// Stand-in for Minecraft's DatapackCodec: the data packs of a world (the stand-ins load none, so it holds none).
package net.minecraft.util.datafix.codec;

public class DatapackCodec {
}
