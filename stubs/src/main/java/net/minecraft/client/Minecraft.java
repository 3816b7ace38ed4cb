// Stand-in for Minecraft's client (the game instance): window, font, textures, screens, world, player and connection.
package net.minecraft.client;

import java.io.File;
import java.net.Proxy;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Function;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.DataFixer;
import com.mojang.datafixers.util.Function4;

import velrifen.base.mixins.client.MinecraftMixin;

import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.network.play.ClientPlayNetHandler;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.RenderTypeBuffers;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.client.util.Session;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.resources.DataPackRegistries;
import net.minecraft.resources.IResourceManager;
import net.minecraft.resources.ResourcePackList;
import net.minecraft.resources.ResourcePackType;
import net.minecraft.resources.SimpleReloadableResourceManager;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.datafix.codec.DatapackCodec;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.world.storage.IServerConfiguration;
import net.minecraft.world.storage.SaveFormat;

public class Minecraft implements MinecraftMixin {
	private static Minecraft instance;
	/** fontRenderer, player, world, currentScreen, mouseHelper, gameDir, gameSettings, skipRenderWorld */
	public final FontRenderer field_71466_p = new FontRenderer();
	public ClientPlayerEntity field_71439_g;
	public ClientWorld field_71441_e;
	public Screen field_71462_r;
	public final MouseHelper field_71417_B = new MouseHelper();
	public final File field_71412_D;
	public final GameSettings field_71474_y = new GameSettings();
	public boolean field_71454_w;
	private final TextureManager textureManager = new TextureManager();
	private final MainWindow window = new MainWindow();
	private final Framebuffer framebuffer = new Framebuffer();
	private final SimpleReloadableResourceManager resourceManager = new SimpleReloadableResourceManager(ResourcePackType.CLIENT_RESOURCES);
	private final EntityRendererManager entityRenderer = new EntityRendererManager();
	private final ItemRenderer itemRenderer = new ItemRenderer();
	private final RenderTypeBuffers renderTypeBuffers = new RenderTypeBuffers();
	/**
	 * A fixed offline session here; Minecraft's client takes its session from the launch
	 * arguments.
	 */
	private final Session session = new Session(new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes()), "Player"));
	private final SaveFormat saveFormat;
	private final DataFixer dataFixer = new DataFixer() {
	};
	private final Thread thread = Thread.currentThread();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	/** frames are drawn once a tick, after it, so a frame sits a whole tick on */
	private final float renderPartialTicks = 1.0F;
	private IntegratedServer singleplayerServer;
	private volatile CompletableFuture<Void> reload;

	public Minecraft(File gameDir) {
		this.field_71412_D = gameDir;
		this.saveFormat = new SaveFormat(new File(gameDir, "saves").toPath());
		instance = this;
	}

	/** getInstance */
	public static Minecraft func_71410_x() {
		return instance;
	}

	/** displayGuiScreen: the screen becomes current and is initialised at the window's scaled size; opening one releases the held key bindings */
	public void func_147108_a(Screen screen) {
		// The previous screen's onClose is not called here; Minecraft's client calls it first.
		this.field_71462_r = screen;
		if (screen != null) {
			for (KeyBinding key : field_71474_y.field_74324_K)
				key.func_225593_a_(false);
			screen.func_231158_b_(this, window.func_198107_o(), window.func_198087_p());
		}
	}

	/** getRenderPartialTicks */
	public float func_184121_ak() {
		// Always 1 here; in Minecraft's client this is the fraction of the tick gone by, 0 to 1,
		// and it varies from frame to frame.
		return renderPartialTicks;
	}

	/** runs the task on the client thread: at once when called there, else at the next {@link #runTasks()} */
	public CompletableFuture<Void> func_213167_f(Runnable task) {
		if (Thread.currentThread() == thread) {
			task.run();
			return CompletableFuture.completedFuture(null);
		}
		CompletableFuture<Void> future = new CompletableFuture<>();
		tasks.add(() -> {
			try {
				task.run();
				future.complete(null);
			} catch (Throwable e) {
				future.completeExceptionally(e);
			}
		});
		return future;
	}

	/** runs the tasks queued for the client thread; the first run starts the resource reload that ends the client's start */
	public void runTasks() {
		if (reload == null)
			reloadResources();
		for (Runnable task; (task = tasks.poll()) != null;)
			task.run();
	}

	/** the resource reload: every reload listener reads the resources again (as at the end of the real client's start, and with F3+T) and applies them on the client thread */
	public CompletableFuture<Void> reloadResources() {
		reload = resourceManager.func_219537_a(ForkJoinPool.commonPool(), this::func_213167_f);
		return reload;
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

	/** getResourceManager */
	public IResourceManager func_195551_G() {
		return resourceManager;
	}

	/** getRenderManager */
	public EntityRendererManager func_175598_ae() {
		return entityRenderer;
	}

	/** getItemRenderer */
	public ItemRenderer func_175599_af() {
		return itemRenderer;
	}

	/** getRenderTypeBuffers */
	public RenderTypeBuffers func_228019_au_() {
		return renderTypeBuffers;
	}

	/** getSession */
	public Session func_110432_I() {
		return session;
	}

	/** getProxy */
	public Proxy func_110437_J() {
		// Fixed here; Minecraft's client returns the proxy it was started with.
		return Proxy.NO_PROXY;
	}

	/** getDataFixer */
	public DataFixer func_184126_aj() {
		return dataFixer;
	}

	/** getSaveLoader */
	public SaveFormat func_71359_d() {
		return saveFormat;
	}

	/** getConnection: the player's connection */
	public ClientPlayNetHandler func_147114_u() {
		return field_71439_g == null ? null : field_71439_g.field_71174_a;
	}

	/** getIntegratedServer */
	public IntegratedServer func_71401_C() {
		return singleplayerServer;
	}

	@Override
	public void setIntegratedServer(IntegratedServer server) {
		this.singleplayerServer = server;
	}

	/** reloadDatapacks: the packs of a world to be opened, and its configuration made by the factory from them */
	public PackManager func_238189_a_(DynamicRegistries.Impl registries, Function<SaveFormat.LevelSave, DatapackCodec> codecGetter, Function4<SaveFormat.LevelSave, DynamicRegistries.Impl, IResourceManager, DatapackCodec, IServerConfiguration> configFactory, boolean vanillaOnly, SaveFormat.LevelSave save) {
		// vanillaOnly is ignored and the pack list stays empty here; Minecraft's client gathers
		// and loads the world's packs.
		DatapackCodec codec = codecGetter.apply(save);
		DataPackRegistries dataPacks = new DataPackRegistries(new SimpleReloadableResourceManager(ResourcePackType.SERVER_DATA));
		IServerConfiguration configuration = configFactory.apply(save, registries, dataPacks.func_240970_h_(), codec);
		return new PackManager(new ResourcePackList(), dataPacks, configuration);
	}

	/** the packs and server configuration of a world being set up */
	public static final class PackManager {
		private final ResourcePackList resourcePacks;
		private final DataPackRegistries dataPackRegistries;
		private final IServerConfiguration serverConfiguration;

		public PackManager(ResourcePackList resourcePacks, DataPackRegistries dataPackRegistries, IServerConfiguration serverConfiguration) {
			this.resourcePacks = resourcePacks;
			this.dataPackRegistries = dataPackRegistries;
			this.serverConfiguration = serverConfiguration;
		}

		/** getResourcePacks */
		public ResourcePackList func_238224_a_() {
			return resourcePacks;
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
