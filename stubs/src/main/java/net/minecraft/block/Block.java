// Stand-in for Minecraft's Block: a block type with its material and default state.
package net.minecraft.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.material.Material;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class Block extends ForgeRegistryEntry<Block> {
	private static final List<Block> BY_ID = new ArrayList<>();
	private final Material material;
	private final boolean ticksRandomly;
	private final BlockState defaultState;

	public Block(Material material) {
		this(material, false);
	}

	public Block(Material material, boolean ticksRandomly) {
		this.material = material;
		this.ticksRandomly = ticksRandomly;
		this.defaultState = new BlockState(this);
		synchronized (BY_ID) {
			BY_ID.add(this);
		}
	}

	public static int getId(Block block) {
		synchronized (BY_ID) {
			return BY_ID.indexOf(block);
		}
	}

	public static Block byId(int id) {
		synchronized (BY_ID) {
			return BY_ID.get(id);
		}
	}

	public Material getMaterial() {
		return material;
	}

	public boolean ticksRandomly() {
		return ticksRandomly;
	}

	/** getDefaultState */
	public BlockState func_176223_P() {
		return defaultState;
	}

	/** getTranslatedName */
	public IFormattableTextComponent func_235333_g_() {
		ResourceLocation name = getRegistryName();
		return new TranslationTextComponent(name == null ? "block.unknown" : "block." + name.func_110624_b() + "." + name.func_110623_a().replace('/', '.'));
	}
}
