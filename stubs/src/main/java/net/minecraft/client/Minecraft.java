// Stand-in for Minecraft's client (the game instance): window, font, textures, world, player and connection.
package net.minecraft.client;

import velrifen.base.mixins.client.MinecraftMixin;

import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.network.play.ClientPlayNetHandler;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.resources.DataPackRegistries;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.world.storage.IServerConfiguration;

public class Minecraft implements MinecraftMixin {
	private static Minecraft instance;
	/** fontRenderer, player, world */
	public final FontRenderer field_71466_p = new FontRenderer();
	public ClientPlayerEntity field_71439_g;
	public ClientWorld field_71441_e;
	private final TextureManager textureManager = new TextureManager();
	private final MainWindow window = new MainWindow();
	private final Framebuffer framebuffer = new Framebuffer();
	private ClientPlayNetHandler connection;
	private IntegratedServer singleplayerServer;

	public Minecraft() {
		instance = this;
	}

	/** getInstance */
	public static Minecraft func_71410_x() {
		return instance;
	}

	/** getTextureManager */
	public TextureManager func_110434_K() {
		return textureManager;
	}

	/** getMainWindow */
	public MainWindow func_228018_at_() {
		return window;
	}

	/** getFramebuffer */
	public Framebuffer func_147110_a() {
		return framebuffer;
	}

	/** getConnection */
	public ClientPlayNetHandler func_147114_u() {
		return connection;
	}

	/** getIntegratedServer */
	public IntegratedServer func_71401_C() {
		return singleplayerServer;
	}

	@Override
	public void setIntegratedServer(IntegratedServer server) {
		this.singleplayerServer = server;
	}

	/** the server configuration and data packs of a world being set up */
	public static final class PackManager {
		private final DataPackRegistries dataPackRegistries;
		private final IServerConfiguration serverConfiguration;

		public PackManager(DataPackRegistries dataPackRegistries, IServerConfiguration serverConfiguration) {
			this.dataPackRegistries = dataPackRegistries;
			this.serverConfiguration = serverConfiguration;
		}

		/** getDataPackRegistries */
		public DataPackRegistries func_238225_b_() {
			return dataPackRegistries;
		}

		/** getServerConfiguration */
		public IServerConfiguration func_238226_c_() {
			return serverConfiguration;
		}
	}
}
