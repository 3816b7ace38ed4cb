// Stand-in for Minecraft's Entity: a thing in a world at a position.
package net.minecraft.entity;

import java.util.UUID;

import net.minecraft.block.PortalInfo;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.ITeleporter;

public class Entity {
	private final EntityType<?> type;
	/** world */
	public World field_70170_p;
	/** rotationYaw, rotationPitch, prevRotationYaw, prevRotationPitch */
	public float field_70177_z, field_70125_A, field_70126_B, field_70127_C;
	protected double posX, posY, posZ;
	protected UUID uuid = UUID.randomUUID();
	private Entity ridingEntity;
	private boolean removed;

	public Entity() {
		this(null, null);
	}

	public Entity(EntityType<?> type, World world) {
		this.type = type;
		this.field_70170_p = world;
	}

	/** getType */
	public EntityType<?> func_200600_R() {
		return type;
	}

	/** getUniqueID */
	public UUID func_110124_au() {
		return uuid;
	}

	/** setUniqueId (the stand-in's chunk loading gives a stored entity its id back) */
	public void setUniqueId(UUID uuid) {
		this.uuid = uuid;
	}

	/** getPosition */
	public BlockPos func_233580_cy_() {
		return new BlockPos(posX, posY, posZ);
	}

	/** getPosY */
	public double func_226278_cu_() {
		return posY;
	}

	/** getPositionVec */
	public Vector3d func_213303_ch() {
		return new Vector3d(posX, posY, posZ);
	}

	/** setPosition */
	public void func_70107_b(double x, double y, double z) {
		this.posX = x;
		this.posY = y;
		this.posZ = z;
	}

	/** setPositionAndUpdate */
	public void func_70634_a(double x, double y, double z) {
		func_70107_b(x, y, z);
	}

	/** getRidingEntity */
	public Entity func_184187_bx() {
		return ridingEntity;
	}

	/** stopRiding */
	public void func_213319_R() {
		// Only the link is cleared here; Minecraft's also removes this entity from the mount's
		// passengers.
		this.ridingEntity = null;
	}

	/** getYOffset: how far this entity sits below what it rides */
	public double func_70033_W() {
		return 0D;
	}

	/** getHeight */
	public float func_213302_cg() {
		return type == null ? 1.8F : type.func_220334_j();
	}

	/** remove */
	public void func_70106_y() {
		this.removed = true;
	}

	/** isAlive */
	public boolean func_70089_S() {
		return !removed;
	}

	/** sendMessage: entities other than players ignore messages */
	public void func_145747_a(ITextComponent message, UUID sender) {
	}

	/** Forge: moves this entity into another world, where the teleporter places it (the old world drops it on its next tick) */
	public Entity changeDimension(ServerWorld destination, ITeleporter teleporter) {
		if (removed)
			return null;
		World from = field_70170_p;
		PortalInfo info = teleporter.getPortalInfo(this, destination, world -> null);
		if (info == null)
			return null;
		// This instance moves and is returned; Minecraft's returns a new copy made in the
		// destination world.
		return teleporter.placeEntity(this, from instanceof ServerWorld ? (ServerWorld) from : null, destination, info.field_242960_c, placePortal -> {
			field_70170_p = destination;
			func_70107_b(info.field_222505_a.field_72450_a, info.field_222505_a.field_72448_b, info.field_222505_a.field_72449_c);
			field_70177_z = info.field_242960_c;
			field_70125_A = info.field_242961_d;
			destination.func_217376_c(this);
			return this;
		});
	}
}
