// Stand-in for Minecraft's MaterialColor: the 64 map colours, each with its index.
package net.minecraft.block.material;

public class MaterialColor {
	/** COLORS */
	public static final MaterialColor[] field_76281_a = new MaterialColor[64];
	/** AIR, GRASS, SAND, STONE, WATER, DIRT, WOOD */
	public static final MaterialColor field_151660_b = new MaterialColor(0, 0);
	public static final MaterialColor field_151661_c = new MaterialColor(1, 0x7FB238);
	public static final MaterialColor field_151658_d = new MaterialColor(2, 0xF7E9A3);
	public static final MaterialColor field_151665_m = new MaterialColor(11, 0x707070);
	public static final MaterialColor field_151662_n = new MaterialColor(12, 0x4040FF);
	public static final MaterialColor field_151664_l = new MaterialColor(10, 0x976D4D);
	public static final MaterialColor field_151663_o = new MaterialColor(13, 0x8F7748);
	/** the colours of lava and netherrack */
	public static final MaterialColor LAVA = new MaterialColor(4, 0xFF0000);
	public static final MaterialColor NETHERRACK = new MaterialColor(35, 0x700200);

	/** colorValue, colorIndex */
	public final int field_76291_p;
	public final int field_76290_q;

	private MaterialColor(int index, int color) {
		this.field_76291_p = color;
		this.field_76290_q = index;
		field_76281_a[index] = this;
	}

	/** getMapColor: ABGR of this colour at a shade 0..3 */
	public int func_151643_b(int shade) {
		int brightness = shade == 3 ? 135 : shade == 2 ? 255 : shade == 0 ? 180 : 220;
		int r = (field_76291_p >> 16 & 255) * brightness / 255;
		int g = (field_76291_p >> 8 & 255) * brightness / 255;
		int b = (field_76291_p & 255) * brightness / 255;
		return 0xFF000000 | b << 16 | g << 8 | r;
	}
}
