// Stand-in for Minecraft's Material: map colour and whether it blocks movement.
package net.minecraft.block.material;

public class Material {
	public static final Material AIR = new Material(MaterialColor.field_151660_b, false);
	public static final Material EARTH = new Material(MaterialColor.field_151664_l, true);
	public static final Material ORGANIC = new Material(MaterialColor.field_151661_c, true);
	public static final Material ROCK = new Material(MaterialColor.field_151665_m, true);
	public static final Material SAND = new Material(MaterialColor.field_151658_d, true);
	public static final Material WATER = new Material(MaterialColor.field_151662_n, false);
	public static final Material WOOD = new Material(MaterialColor.field_151663_o, true);
	public static final Material NETHER_ROCK = new Material(MaterialColor.NETHERRACK, true);
	public static final Material LAVA = new Material(MaterialColor.LAVA, false);

	private final MaterialColor color;
	private final boolean blocksMovement;

	public Material(MaterialColor color, boolean blocksMovement) {
		this.color = color;
		this.blocksMovement = blocksMovement;
	}

	/** getColor */
	public MaterialColor func_151565_r() {
		return color;
	}

	/** blocksMovement */
	public boolean func_76230_c() {
		return blocksMovement;
	}
}
