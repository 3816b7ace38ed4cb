// Stand-in for Minecraft's EntityType: a kind of entity, with its name, size and factory.
package net.minecraft.entity;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class EntityType<T extends Entity> extends ForgeRegistryEntry<EntityType<?>> {
	/** PLAYER */
	public static final EntityType<PlayerEntity> field_200729_aH = register("player", null, 1.8F);
	/** PIG: the mob the stand-in generator places */
	public static final EntityType<LivingEntity> PIG = register("pig", LivingEntity::new, 0.9F);

	private final IFactory<T> factory;
	private final float height;

	public EntityType(IFactory<T> factory, float height) {
		this.factory = factory;
		this.height = height;
	}

	private static <T extends Entity> EntityType<T> register(String name, IFactory<T> factory, float height) {
		EntityType<T> type = new EntityType<>(factory, height);
		type.setRegistryName(new ResourceLocation(name));
		ForgeRegistries.ENTITIES.register(type);
		return type;
	}

	/** create: a new entity of this type in a world, or null when this type can't be summoned */
	public T func_200721_a(World world) {
		return factory == null ? null : factory.create(this, world);
	}

	/** getName */
	public ITextComponent func_212546_e() {
		ResourceLocation name = getRegistryName();
		return new TranslationTextComponent("entity." + name.func_110624_b() + "." + name.func_110623_a().replace('/', '.'));
	}

	/** getHeight */
	public float func_220334_j() {
		return height;
	}

	public interface IFactory<T extends Entity> {
		T create(EntityType<T> type, World world);
	}
}
