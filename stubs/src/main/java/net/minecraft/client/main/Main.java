// Stand-in for Minecraft's client entry point: loads the mods for the client, opens a world on an integrated server with one local operator player, and plays driver lines from standard input as the window's input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.serialization.Lifecycle;

import net.minecraft.client.MainWindow;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.screen.ChatScreen;
import net.minecraft.client.gui.screen.CreateWorldScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.network.play.ClientPlayNetHandler;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.util.InputMappings;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.command.CommandSource;
import net.minecraft.command.ICommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.datafix.codec.DatapackCodec;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.GameRules;
import net.minecraft.world.GameType;
import net.minecraft.world.WorldSettings;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.FolderName;
import net.minecraft.world.storage.SaveFormat;
import net.minecraft.world.storage.ServerWorldInfo;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ParticleFactoryRegisterEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.simple.SimpleChannel;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

/**
 * One client session: a world of the game folder's saves/ opened on an integrated server, the local player in it,
 * and a method per driver line, each returning the lines it printed. The client thread ("Render thread") is made
 * once per process, like the Minecraft instance and the loaded mods; a session can be quit and another started.
 */
public class Main {
	private static Minecraft minecraft;
	private static ExecutorService renderThread;

	private final IntegratedServer server;
	private final ExecutorService serverIO = Executors.newSingleThreadExecutor(daemon("Netty Server IO"));
	private final ExecutorService clientIO = Executors.newSingleThreadExecutor(daemon("Netty Client IO"));
	private final List<String> out = new ArrayList<>();
	private final AtomicLong serverTicks;
	private volatile int level;
	private ServerPlayerEntity serverPlayer;
	private int chatSeen;

	/** usage: [game folder | --gameDir folder] [--world name] [--level n] [--seed n], default run/, "New World", 4; then driver lines on standard input */
	public static void main(String[] args) throws Exception {
		Path gameDir = Paths.get("run");
		String world = "New World";
		int level = 4;
		Long seed = null;
		for (int i = 0; i < args.length; i++) {
			if ("--gameDir".equals(args[i]) && i + 1 < args.length)
				gameDir = Paths.get(args[++i]);
			else if ("--world".equals(args[i]) && i + 1 < args.length)
				world = args[++i];
			else if ("--level".equals(args[i]) && i + 1 < args.length)
				level = Integer.parseInt(args[++i]);
			else if ("--seed".equals(args[i]) && i + 1 < args.length)
				seed = Long.parseLong(args[++i]);
			else if (!args[i].startsWith("-"))
				gameDir = Paths.get(args[i]);
		}
		// Minecraft's own main opens a window on the title screen and reads no standard input;
		// this one opens a world directly and plays driver lines.
		Main client = start(gameDir, world, level, seed);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null && !"quit".equals(line.trim());) {
				if (!line.trim().isEmpty())
					client.run(line.trim()).forEach(System.out::println);
			}
		}
		client.quit().forEach(System.out::println);
		System.exit(0);
	}

	/** Starts the client on a game folder with the world "New World" and an operator player. */
	public static Main start(Path gameDir) throws Exception {
		return start(gameDir, "New World", 4, null);
	}

	/**
	 * Starts the client on a game folder (the mods are loaded by the first start of the process), opens the world
	 * saves/&lt;world&gt; on an integrated server (made with the seed, or a random one, when new) and joins it as the
	 * local player with the given permission level.
	 */
	public static Main start(Path gameDir, String world, int level, Long seed) throws Exception {
		if (ServerLifecycleHooks.getCurrentServer() != null)
			throw new IllegalStateException("A server is already running");
		if (FMLEnvironment.dist == Dist.DEDICATED_SERVER && ModList.get().isLoaded("minecraft"))
			throw new IllegalStateException("The mods of this process were loaded for the dedicated server");
		Path dir = Files.createDirectories(gameDir.toAbsolutePath().normalize());
		synchronized (Main.class) {
			if (renderThread == null)
				renderThread = Executors.newSingleThreadExecutor(daemon("Render thread"));
		}
		get(renderThread.submit(() -> {
			if (minecraft == null) {
				FMLEnvironment.dist = Dist.CLIENT;
				FMLPaths.setGameDir(dir);
				net.minecraft.server.Main.configureLogging();
				minecraft = new Minecraft(dir.toFile());
				ModLoader.get().loadMods();
				ModLoader.get().postEvent(new ParticleFactoryRegisterEvent());
			}
			return null;
		}));
		SaveFormat.LevelSave save = minecraft.func_71359_d().func_237274_c_(world);
		File levelDat = save.func_237285_a_(FolderName.field_237253_i_).resolve("level.dat").toFile();
		long worldSeed = levelDat.isFile() ? CompressedStreamTools.func_244263_a(levelDat).func_74775_l("Data").func_74775_l("WorldGenSettings").func_74763_f("seed") : seed != null ? seed : new Random().nextLong();
		DynamicRegistries.Impl registries = new DynamicRegistries.Impl();
		WorldSettings settings = new WorldSettings(world, GameType.SURVIVAL, false, Difficulty.NORMAL, true, new GameRules(), new DatapackCodec());
		ServerWorldInfo config = new ServerWorldInfo(settings, DimensionGeneratorSettings.createDefault(registries, worldSeed), Lifecycle.stable());
		if (levelDat.isFile())
			config.func_82572_b(CompressedStreamTools.func_244263_a(levelDat).func_74775_l("Data").func_74763_f("Time"));
		AtomicLong ticks = new AtomicLong();
		IntegratedServer server = IntegratedServer.func_240784_a_(thread -> new IntegratedServer(thread, minecraft, registries, save, null, null, config, null, null, null, radius -> (pos, status) -> {
		}) {
			@Override
			protected void func_71217_p(BooleanSupplier hasTimeLeft) {
				super.func_71217_p(hasTimeLeft);
				ticks.incrementAndGet();
			}
		});
		Main session = new Main(server, ticks, level);
		minecraft.setIntegratedServer(server);
		while (!server.func_71200_ad()) {
			if (server.func_71241_aa())
				throw new IllegalStateException("The integrated server stopped while starting");
			Thread.sleep(5);
		}
		session.join();
		return session;
	}

	private Main(IntegratedServer server, AtomicLong serverTicks, int level) {
		this.server = server;
		this.serverTicks = serverTicks;
		this.level = level;
	}

	/**
	 * The local player joins: the server makes its player at the spawn, the client its world, player and connection
	 * (ClientPlayerNetworkEvent.LoggedInEvent), then the server posts PlayerLoggedInEvent. Messages of the channels
	 * travel as bytes through one IO thread each way; the receiving side's main thread runs their work.
	 */
	private void join() throws Exception {
		SimpleChannel.setTransport((channel, target, data) -> {
			if (target.getDistributor().isToServer())
				serverIO.execute(() -> channel.receive(data, new NetworkEvent.Context(serverPlayer, server)));
			else if (target.getArgument() == null || target.getArgument() == serverPlayer)
				clientIO.execute(() -> channel.receive(data, new NetworkEvent.Context(null, minecraft::func_213167_f)));
		});
		UUID id = minecraft.func_110432_I().func_148256_e().getId();
		String name = minecraft.func_110432_I().func_148256_e().getName();
		onServer(() -> {
			ServerWorld overworld = server.func_241755_D_();
			BlockPos spawn = overworld.func_241135_u_();
			serverPlayer = new ServerPlayerEntity(overworld, id, name, level);
			serverPlayer.func_70107_b(spawn.func_177958_n() + 0.5D, spawn.func_177956_o(), spawn.func_177952_p() + 0.5D);
			server.func_184103_al().addPlayer(serverPlayer);
			minecraft.func_213167_f(() -> {
				ClientPlayNetHandler connection = new ClientPlayNetHandler(server.func_244267_aX(), new HashSet<>(server.func_240770_D_()), line -> serverIO.execute(() -> server.execute(() -> onChat(line))));
				minecraft.field_71441_e = new ClientWorld(overworld.func_234923_W_(), overworld.func_230315_m_(), spawn);
				minecraft.field_71439_g = new ClientPlayerEntity(minecraft.field_71441_e, connection, minecraft.func_110432_I().func_148256_e());
				minecraft.field_71439_g.setPermissionLevel(level);
				followServerPlayer();
				MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggedInEvent(minecraft.field_71439_g));
			});
			MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
			return null;
		});
		onClient(() -> {
			sync();
		});
	}

	/** a chat line the player sent, on the server thread: a command runs as the player, other text goes to everyone */
	private void onChat(String line) {
		// No ServerChatEvent is posted here, unlike a Forge server, where a mod can cancel or
		// change a chat line before it is sent.
		if (line.startsWith("/"))
			server.func_195571_aL().func_197059_a(playerSource(), line.substring(1));
		else
			serverPlayer.func_145747_a(new StringTextComponent("<" + serverPlayer.func_195047_I_() + "> " + line), serverPlayer.func_110124_au());
	}

	/** getCommandSource of the player: at its position and world, at its permission level, answered in its chat */
	private CommandSource playerSource() {
		ICommandSource chat = new ICommandSource() {
			@Override
			public void func_145747_a(ITextComponent component, UUID senderId) {
				serverPlayer.func_145747_a(component, senderId);
			}

			@Override
			public boolean func_195039_a() {
				return true;
			}

			@Override
			public boolean func_195040_b() {
				return true;
			}

			@Override
			public boolean func_195041_r_() {
				return true;
			}
		};
		return new CommandSource(chat, serverPlayer.func_213303_ch(), (ServerWorld) serverPlayer.field_70170_p, level, serverPlayer.func_195047_I_(), new StringTextComponent(serverPlayer.func_195047_I_()), server, serverPlayer);
	}

	/** the client follows where the server put the player (its position packets), with a new world on a change of dimension */
	private void followServerPlayer() {
		ServerWorld world = (ServerWorld) serverPlayer.field_70170_p;
		ClientPlayerEntity player = minecraft.field_71439_g;
		if (world.func_234923_W_() != minecraft.field_71441_e.func_234923_W_()) {
			minecraft.field_71441_e = new ClientWorld(world.func_234923_W_(), world.func_230315_m_(), world.func_241135_u_());
			player.field_70170_p = minecraft.field_71441_e;
		}
		player.func_70107_b(serverPlayer.func_213303_ch().field_72450_a, serverPlayer.func_213303_ch().field_72448_b, serverPlayer.func_213303_ch().field_72449_c);
	}

	/** Runs one driver line and returns what it printed. */
	public List<String> run(String line) {
		String[] words = line.trim().split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		try {
			switch (words[0].toLowerCase(Locale.ROOT)) {
			case "key":
				return key(args[0], args.length > 1 ? args[1] : "");
			case "click":
				return click(Double.parseDouble(args[0]), Double.parseDouble(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 0);
			case "scroll":
				return scroll(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]));
			case "type":
				return type(rest);
			case "chat":
				return chat(rest);
			case "tick":
				return tick(args.length > 0 ? Integer.parseInt(args[0]) : 1);
			case "open":
				return open(rest);
			case "screen":
				return screen();
			case "level":
				return level(Integer.parseInt(args[0]));
			case "quit":
				return quit();
			default:
				return Collections.singletonList("unknown driver line: " + line + " (key, click, scroll, type, chat, tick, open, screen, level, quit)");
			}
		} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
			return Collections.singletonList("bad driver line: " + line);
		}
	}

	/**
	 * A key press and release ("down" or "up" only presses or releases, to hold SHIFT or CONTROL): to the open
	 * screen, else to the key bindings (T and / open the chat); then InputEvent.KeyInputEvent.
	 */
	public List<String> key(String name, String state) {
		int code = keyCode(name.toUpperCase(Locale.ROOT));
		if (code < 0)
			return Collections.singletonList("unknown key: " + name);
		return onClient(() -> {
			if (!state.equalsIgnoreCase("up"))
				keyEvent(code, GLFW.GLFW_PRESS);
			if (!state.equalsIgnoreCase("down"))
				keyEvent(code, GLFW.GLFW_RELEASE);
			sync();
		});
	}

	/** the GLFW key of a name: a letter or digit, or ESCAPE, ENTER, TAB, BACKSPACE, DELETE, LEFT, RIGHT, UP, DOWN, HOME, END, SPACE, SLASH, SHIFT, CONTROL, ALT, F1-F12 */
	private static int keyCode(String name) {
		if (name.length() == 1 && (Character.isLetter(name.charAt(0)) || Character.isDigit(name.charAt(0))))
			return name.charAt(0);
		if (name.matches("F([1-9]|1[0-2])"))
			return GLFW.GLFW_KEY_F1 + Integer.parseInt(name.substring(1)) - 1;
		String[] names = { "ESCAPE", "ESC", "ENTER", "TAB", "BACKSPACE", "DELETE", "LEFT", "RIGHT", "UP", "DOWN", "HOME", "END", "SPACE", "SLASH", "SHIFT", "CONTROL", "CTRL", "ALT" };
		int[] codes = { GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_TAB, GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_DELETE, GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_HOME, GLFW.GLFW_KEY_END, GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_SLASH, GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_LEFT_ALT };
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name))
				return codes[i];
		return -1;
	}

	private void keyEvent(int code, int action) {
		InputMappings.setKeyDown(code, action != GLFW.GLFW_RELEASE);
		// ALT never sets its modifier bit here, unlike GLFW, which reports it with the key.
		int modifiers = (Screen.func_231173_s_() ? GLFW.GLFW_MOD_SHIFT : 0) | (Screen.func_231172_r_() ? GLFW.GLFW_MOD_CONTROL : 0);
		Screen screen = minecraft.field_71462_r;
		// Key releases never reach the screen here, unlike Minecraft, which passes them to the
		// screen's keyReleased.
		if (screen != null && action == GLFW.GLFW_PRESS && screen.func_231046_a_(code, 0, modifiers))
			return;
		if (minecraft.field_71462_r == null) {
			for (KeyBinding binding : minecraft.field_71474_y.field_74324_K)
				if (binding.getKeyCode() == code)
					binding.func_225593_a_(action == GLFW.GLFW_PRESS);
			// Chat opens at the press itself in this stub, from T and slash whatever the bindings
			// say, unlike Minecraft, which opens it on the next client tick from the chat and
			// command bindings.
			if (action == GLFW.GLFW_PRESS && screen == null && (code == GLFW.GLFW_KEY_T || code == GLFW.GLFW_KEY_SLASH))
				minecraft.func_147108_a(new ChatScreen(code == GLFW.GLFW_KEY_SLASH ? "/" : ""));
		}
		MinecraftForge.EVENT_BUS.post(new InputEvent.KeyInputEvent());
	}

	/** A mouse click (button 0 left, 1 right) at GUI coordinates: InputEvent.RawMouseEvent, then, unless canceled, the open screen. */
	public List<String> click(double x, double y, int button) {
		return onClient(() -> {
			MainWindow window = minecraft.func_228018_at_();
			minecraft.field_71417_B.setPosition(x * window.func_198105_m() / window.func_198107_o(), y * window.func_198083_n() / window.func_198087_p());
			frame();
			for (int action : new int[] { GLFW.GLFW_PRESS, GLFW.GLFW_RELEASE }) {
				// Forge's InputEvent.MouseInputEvent, which the game posts after a click, is never
				// posted here.
				if (MinecraftForge.EVENT_BUS.post(new InputEvent.RawMouseEvent(button, action)))
					continue;
				Screen screen = minecraft.field_71462_r;
				if (screen != null && action == GLFW.GLFW_PRESS)
					screen.func_231044_a_(x, y, button);
				else if (screen != null)
					screen.func_231048_c_(x, y, button);
			}
			sync();
		});
	}

	/** The mouse wheel at GUI coordinates, to the open screen. */
	public List<String> scroll(double x, double y, double amount) {
		return onClient(() -> {
			// With no screen open the wheel does nothing here, unlike Minecraft, which moves the
			// hotbar selection.
			if (minecraft.field_71462_r != null)
				minecraft.field_71462_r.func_231043_a_(x, y, amount);
			sync();
		});
	}

	/** Characters typed into the open screen. */
	public List<String> type(String text) {
		return onClient(() -> {
			if (minecraft.field_71462_r != null)
				for (char c : text.toCharArray())
					minecraft.field_71462_r.func_231042_a_(c, 0);
			sync();
		});
	}

	/** A line sent as typed in chat (a command with its slash runs as the player); the answer is printed as chat. */
	public List<String> chat(String line) {
		return onClient(() -> {
			minecraft.field_71439_g.func_71165_d(line);
			sync();
		});
	}

	/**
	 * Client ticks, each after a server tick: the queued packets, ClientTickEvent START, the screen's tick,
	 * ClientTickEvent END, then a frame (RenderGameOverlayEvent.Post and the screen).
	 */
	public List<String> tick(int count) {
		return onClient(() -> {
			for (int i = 0; i < count; i++) {
				drain(serverIO);
				long ticks = serverTicks.get();
				while (serverTicks.get() == ticks && server.func_71200_ad())
					Thread.sleep(1);
				drain(clientIO);
				minecraft.runTasks();
				if (minecraft.field_71439_g != null)
					followServerPlayer();
				printChat();
				MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
				if (minecraft.field_71462_r != null)
					minecraft.field_71462_r.func_231023_e_();
				MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
				frame();
			}
			sync();
		});
	}

	/** Opens a vanilla screen: "createworld" (reached from the main menu, so the player leaves the world first), or "chat". */
	public List<String> open(String what) {
		if (what.equals("createworld"))
			leave();
		return onClient(() -> {
			if (what.equals("createworld")) {
				DynamicRegistries.Impl registries = new DynamicRegistries.Impl();
				minecraft.func_147108_a(new CreateWorldScreen(minecraft.field_71462_r, registries, DimensionGeneratorSettings.createDefault(registries, new Random().nextLong())));
			} else if (what.equals("chat"))
				minecraft.func_147108_a(new ChatScreen(""));
			else
				out.add("unknown screen: " + what + " (createworld, chat)");
			sync();
		});
	}

	/** The open screen's class and widgets (text, position, size, state), then the text drawn in one frame with the HUD. */
	public List<String> screen() {
		return onClient(() -> {
			Screen screen = minecraft.field_71462_r;
			out.add("screen: " + (screen == null ? "none" : screen.getClass().getName()));
			if (screen != null)
				describe(screen.func_231039_at__(), "  ");
			minecraft.field_71466_p.takeDrawn();
			render();
			out.add("drawn:");
			for (String text : minecraft.field_71466_p.takeDrawn())
				if (!text.trim().isEmpty())
					out.add("  " + text);
		});
	}

	private void describe(List<? extends IGuiEventListener> children, String indent) {
		int hidden = 0;
		for (IGuiEventListener child : children) {
			if (!(child instanceof Widget)) {
				out.add(indent + name(child.getClass()));
				continue;
			}
			Widget widget = (Widget) child;
			if (!widget.field_230694_p_) {
				hidden++;
				continue;
			}
			String text = widget instanceof TextFieldWidget ? ((TextFieldWidget) widget).func_146179_b() : widget.func_230458_i_().getString();
			StringBuilder line = new StringBuilder(indent).append(name(widget.getClass())).append(" \"").append(text).append("\" ").append(widget.field_230690_l_).append(',').append(widget.field_230691_m_).append(' ').append(widget.func_230998_h_()).append('x').append(widget.func_238483_d_());
			line.append(widget.field_230693_o_ ? " active" : " inactive");
			try {
				Method checked = widget.getClass().getMethod("isChecked");
				line.append((Boolean) checked.invoke(widget) ? " checked" : " unchecked");
			} catch (ReflectiveOperationException e) {
			}
			out.add(line.toString());
		}
		if (hidden > 0)
			out.add(indent + "(" + hidden + " hidden)");
	}

	/** a class's simple name, a nameless one's superclass name */
	private static String name(Class<?> type) {
		return type.getSimpleName().isEmpty() ? name(type.getSuperclass()) : type.getSimpleName();
	}

	/** One frame: the HUD (RenderGameOverlayEvent.Post for ALL) and the open screen at the mouse position. */
	private void render() {
		MatrixStack matrix = new MatrixStack();
		if (minecraft.field_71441_e != null)
			MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(matrix, RenderGameOverlayEvent.ElementType.ALL));
		Screen screen = minecraft.field_71462_r;
		if (screen != null) {
			MainWindow window = minecraft.func_228018_at_();
			int mouseX = (int) (minecraft.field_71417_B.func_198024_e() * window.func_198107_o() / window.func_198105_m());
			int mouseY = (int) (minecraft.field_71417_B.func_198026_f() * window.func_198087_p() / window.func_198083_n());
			screen.func_230430_a_(matrix, mouseX, mouseY, minecraft.func_184121_ak());
		}
	}

	/** Sets the player's permission level on the server (as /op and /deop would) and on the client. */
	public List<String> level(int level) {
		this.level = level;
		onServer(() -> {
			serverPlayer.setPermissionLevel(level);
			return null;
		});
		return onClient(() -> {
			minecraft.field_71439_g.setPermissionLevel(level);
			sync();
		});
	}

	/** Leaves the world (ClientPlayerNetworkEvent.LoggedOutEvent, then PlayerLoggedOutEvent on the server) and stops the integrated server, which saves it. */
	public List<String> quit() {
		List<String> lines = leave();
		SimpleChannel.setTransport(null);
		serverIO.shutdown();
		clientIO.shutdown();
		return lines;
	}

	/** Leaves the world as Disconnect does: the player logs out on both sides and the integrated server stops. */
	private List<String> leave() {
		if (minecraft.func_71401_C() != server)
			return new ArrayList<>();
		List<String> lines = onClient(() -> {
			sync();
			MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggedOutEvent(minecraft.field_71439_g));
			minecraft.func_147108_a(null);
			minecraft.field_71439_g = null;
			minecraft.field_71441_e = null;
		});
		if (server.func_71200_ad())
			onServer(() -> {
				server.func_184103_al().func_72367_e(serverPlayer);
				MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
				return null;
			});
		server.func_71263_m(true);
		minecraft.setIntegratedServer(null);
		return lines;
	}

	/** the Minecraft instance, the integrated server and the server's player of this session */
	public Minecraft getMinecraft() {
		return minecraft;
	}

	public IntegratedServer getServer() {
		return server;
	}

	public ServerPlayerEntity getServerPlayer() {
		return serverPlayer;
	}

	/** Runs work on the client thread and returns what it printed. */
	public List<String> onClient(Work work) {
		return get(renderThread.submit(() -> {
			out.clear();
			try {
				work.run();
			} catch (Throwable e) {
				out.add("error: " + e);
				e.printStackTrace();
			}
			return new ArrayList<>(out);
		}));
	}

	/** Runs work on the server thread and waits for it. */
	public <T> T onServer(Supplier<T> work) {
		return CompletableFuture.supplyAsync(work, server).join();
	}

	/** The client's queued work runs, what it sent reaches the server and is done there; what came back is run on the client thread, chat printed. */
	private void sync() throws Exception {
		minecraft.runTasks();
		drain(serverIO);
		if (server.func_71200_ad())
			CompletableFuture.runAsync(() -> {
			}, server).get();
		drain(clientIO);
		minecraft.runTasks();
		printChat();
		frame();
	}

	/** a frame whose text nobody reads, as the game draws between inputs */
	private void frame() {
		render();
		minecraft.field_71466_p.takeDrawn();
	}

	private void printChat() {
		if (serverPlayer == null)
			return;
		List<ITextComponent> messages = serverPlayer.getMessages();
		for (; chatSeen < messages.size(); chatSeen++)
			out.add("[chat] " + messages.get(chatSeen).getString());
	}

	private static void drain(ExecutorService executor) throws Exception {
		if (!executor.isShutdown())
			executor.submit(() -> {
			}).get();
	}

	private static <T> T get(Future<T> future) {
		try {
			return future.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	private static java.util.concurrent.ThreadFactory daemon(String name) {
		return task -> {
			Thread thread = new Thread(task, name);
			thread.setDaemon(true);
			return thread;
		};
	}

	/** work for the client thread */
	public interface Work {
		void run() throws Exception;
	}
}
