package velrifen.client.preview;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectBidirectionalIterator;
import it.unimi.dsi.fastutil.objects.ObjectLists;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.awt.Color;
import java.io.File;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.screen.ConfirmScreen;
import net.minecraft.client.gui.screen.CreateWorldScreen;
import net.minecraft.client.gui.screen.MainMenuScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.util.InputMappings;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.ServerWorldInfo;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import org.lwjgl.glfw.GLFW;

import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.comp.CycleButton;
import velrifen.base.impl.comp.PregenButton;
import velrifen.base.impl.comp.PregenSlider;
import velrifen.base.impl.comp.PregenText;
import velrifen.client.preview.data.ChunkData;
import velrifen.client.preview.data.EventManager;
import velrifen.client.preview.data.MapDataManager;
import velrifen.client.preview.data.tasks.CreateScreenshotTask;
import velrifen.client.preview.texture.MoveableTexture;
import velrifen.client.preview.world.ChunkCache;
import velrifen.client.preview.world.CustomServer;
import velrifen.client.preview.world.IFileProvider;
import velrifen.client.preview.world.WorldData;
import velrifen.client.preview.world.WorldSeed;
import velrifen.client.utils.BiomeColors;
import velrifen.client.utils.StructureIcons;
import velrifen.common.base.ProcessListener;
import velrifen.common.generator.GenerationType;
import velrifen.common.generator.tasks.BaseTask;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.ServerManager;
import velrifen.common.structures.StructureRef;
import velrifen.common.utils.misc.GenShape;

/**
 * The processor (one thread) creates and destroys the preview server and runs data updates.
 * screenShotService runs CreateScreenshotTask, and the rest runs on the client thread. genData is
 * shared with the EventManager.
 */
public class PreviewScreen extends BasePregenScreen {
    /**
     * Chunk Slime color constant
     */
    public static final int SLIME_COLOR = 0x8000FFFF;
    /**
     * Number formatter
     */
    public static final DecimalFormat FORMAT = new DecimalFormat("###,###");
    /**
     * This is the color while rendering progress
     */
    public static final int PROGRESS_COLOR = 0x80000000;
    /**
     * Biome registry of the current preview server
     */
    public static Registry<Biome> REGISTRY = null;
    /**
     * World Seed used for generation & such
     */
    WorldSeed seed;
    /**
     * The Preview server
     */
    CustomServer server;
    /**
     * Start-up handling: waits for this to be finished before the server is ready for usage
     */
    Future<CustomServer> awaitedServer;
    /**
     * Map data manager shared by all previewed dimensions
     */
    MapDataManager manager = new MapDataManager();
    /**
     * Executor for {@link CreateScreenshotTask}
     */
    ThreadPoolExecutor screenShotService = (ThreadPoolExecutor) Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Executor used for server start-up/shutdown & data updates
     */
    ExecutorService processor = Executors.newFixedThreadPool(1);
    /**
     * All Dimensions we started a preview for + their render data
     */
    Map<RegistryKey<World>, WorldData> genData = new ConcurrentHashMap<>();
    /**
     * Event manager, will notify {@link #genData} if relevant data changes and subsequently cause an update
     */
    EventManager events = new EventManager(this.genData);

    /**
     * These are the translatable texts at the top
     */
    PregenText.TextState seedText = new PregenText.TextState("", "Seed");
    /**
     * This only holds World.field_234918_g_ until the preview server has loaded.
     */
    CycleButton.CycleState<RegistryKey<World>> dimension = new CycleButton.CycleState<>(World.field_234918_g_, this::getDimensionName, ObjectLists.singleton(World.field_234918_g_));
    PregenButton randomizeSeed;
    PregenButton applySeed;

    /**
     * These are located on the top
     */
    PregenSlider.SliderState radius = new PregenSlider.SliderState(100, 1, 1000, TextUtil.translate("gui.chunk_pregen.preview.radius.prefix"), TextUtil.translate("gui.chunk_pregen.preview.radius.suffix"));
    PregenButton decreaseOnce;
    PregenButton increaseOnce;
    PregenButton applySize;
    CycleButton.CycleState<GenShape> shape = new CycleButton.CycleState<>(GenShape.SQUARE, this::getShapeName, GenShape.values());

    /**
     * This is preview data
     */
    CycleButton.CycleState<Integer> views = new CycleButton.CycleState<>(0, this::getViewName, new Integer[]{0, 1, 2});
    /**
     * The value doubles as a view id: 0 means off, and PROGRESS_COLOR is passed to WorldData as
     * the view while it is on.
     */
    CycleButton.CycleState<Integer> progressView = new CycleButton.CycleState<>(0, TextUtil.translate("gui.chunk_pregen.preview.progress"), new Integer[]{0, PROGRESS_COLOR});
    CycleButton.CycleState<Boolean> slimeChunks = new CycleButton.CycleState<>(false, TextUtil.translate("gui.chunk_pregen.preview.slime_chunks"), new Boolean[]{false, true});
    CycleButton.CycleState<Boolean> structures = new CycleButton.CycleState<>(false, TextUtil.translate("gui.chunk_pregen.preview.structures"), new Boolean[]{false, true});

    /**
     * These affect the generation queue
     */
    PregenButton start;
    PregenButton stop;
    PregenButton screenshot;

    /**
     * Membership access to back/keep buttons for screenshots
     */
    PregenButton back;
    PregenButton keep;

    /**
     * This prevents the "back" screen from appealing while copying data
     */
    boolean closing = false;
    /**
     * Current scale of {@link #renderTexture}
     */
    float scale = 0.2F;
    /**
     * Previous Mouse position, used to determine move position
     */
    ChunkPos pos = null;
    /**
     * Actual render texture that renders all chunks
     */
    MoveableTexture renderTexture = new MoveableTexture(3200);
    /**
     * Already closed dimensions, used to make sure that they are not accidently double-closed
     */
    Set<RegistryKey<World>> closeRequested = new HashSet<>();
    /**
     * Structures that are "spammy" and are hidden unless shift is held, this is set during {@link #drawExtras(MatrixStack)}
     */
    Set<ResourceLocation> spammyStructure = new ObjectOpenHashSet<>();

    public PreviewScreen(CreateWorldScreen original) {
        super(TextUtil.guiConstructor());
        this.seed = new WorldSeed(original);
        // Idle threads end after 1 ms, core ones included, so the one-thread-per-processor pool
        // holds nothing between screenshots. getActiveCount then shows whether a screenshot is
        // still being written.
        this.screenShotService.setKeepAliveTime(1, TimeUnit.MILLISECONDS);
        this.screenShotService.allowCoreThreadTimeOut(true);
        // Only this constructor wipes the preview folder; the WorldSeed constructor keeps what is
        // there.
        WorldSeed.remove(WorldSeed.getPreviewFolder(), true);
        this.seedText.setValue(this.seed.getSeedString());
    }

    public PreviewScreen(WorldSeed seed) {
        super(TextUtil.guiConstructor());
        this.seed = seed;
        this.screenShotService.setKeepAliveTime(1, TimeUnit.MILLISECONDS);
        this.screenShotService.allowCoreThreadTimeOut(true);
        this.seedText.setValue(this.seed.getSeedString());
    }

    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        MinecraftForge.EVENT_BUS.register(this.events);
        this.text(30, 35, 160, 10, this.seedText);
        this.randomizeSeed = this.button(29, 47, 80, 14, TextUtil.translate("gui.chunk_pregen.preview.randomize"), btn -> {
            this.seedText.setValue(Long.toString(new Random().nextLong()));
        });
        this.applySeed = this.button(111, 47, 80, 14, TextUtil.translate("gui.chunk_pregen.preview.apply_seed"), this::setSeed);
        this.slider(44, 75, 132, 14, this.radius).setTooltip(this::getSliderTooltip);
        this.decreaseOnce = this.button(29, 75, 14, 14, TextUtil.literal("<"), btn -> this.radius.decreaseOnce());
        this.increaseOnce = this.button(177, 75,  14, 14, TextUtil.literal(">"), btn -> this.radius.increaseOnce());
        this.applySize = this.button(29, 91, 70, 14, TextUtil.translate("gui.chunk_pregen.preview.apply_size"), this::resizeTexture);
        this.cycleButton(101, 91, 90, 14, this.shape, this::setShape);
        this.cycleButton(29, 106, 162, 14, this.dimension, this::setDimension);
        this.start = this.button(29, 121, 80, 14, TextUtil.translate("gui.chunk_pregen.preview.start"), this::start);
        this.stop = this.button(111, 121, 80, 14, TextUtil.translate("gui.chunk_pregen.preview.stop"), this::stop);
        this.cycleButton(29, 146, 162, 14, this.views, this::setView);
        this.cycleButton(29, 176, 80, 14, this.progressView, this::toggleProgress).setTooltip(this.createViewTooltip(TextUtil.translate("gui.chunk_pregen.preview.tooltip.progress")));
        this.cycleButton(29, 161, 80, 14, this.slimeChunks, null).setTooltip(this.createTooltip(TextUtil.translate("gui.chunk_pregen.biome_preview.tooltip.slime_chunks")));
        this.cycleButton(111, 161, 80, 14, this.structures, null).setTooltip(this.createTooltip(TextUtil.translate("gui.chunk_pregen.biome_preview.tooltip.structures")));
        this.screenshot = this.button(111, 176, 80, 14, TextUtil.translate("gui.chunk_pregen.preview.screenshot"), this::createScreenshot).setTooltip(TextUtil.translate("gui.chunk_pregen.preview.tooltip.screenshot"));
        this.back = this.button(29, -29, 80, 14, Align.START, Align.END, TextUtil.translate("gui.chunk_pregen.preview.back"), this::back);
        this.keep = this.button(111, -29, 80, 14, Align.START, Align.END, TextUtil.translate("gui.chunk_pregen.preview.keep_world"), this::keepWorld);
        this.button(-228, 16, 20, 13, Align.END, Align.START, TextUtil.translate("gui.chunk_pregen.preview.gc"), btn -> {
            System.gc();
        });
        // A repeated call on the same instance never starts a second server. setSeed queues its
        // replacement server itself.
        if (this.server == null && this.awaitedServer == null) { //Start the preview server if it isn't running or starting yet
            this.awaitedServer = this.processor.submit(this.seed::createServer);
        }
    }

    public void func_231175_as__() {
        REGISTRY = null;
        // Executors stop before the texture and map data they feed are released. back() only runs
        // this after removeServer has destroyed the server.
        this.processor.shutdownNow();
        this.screenShotService.shutdownNow();
        this.renderTexture.removeTexture();
        this.manager.kill();
        MinecraftForge.EVENT_BUS.unregister(this.events);
        WorldSeed.remove(WorldSeed.getPreviewFolder(), true);
        this.setScreen(this.seed.getPrevScreen());
    }

    @Override
    public void func_231023_e_() {
        ServerManager manager = ServerManager.INSTANCE;
        boolean globalRunning = manager.isRunning(); //Is GEN?
        boolean dimensionRunning = manager.isRunning(this.getDimension()); //Is GEN for current DIM?
        // closeRequested drops a dimension once its generation stops, and drops everything when no
        // generation runs.
        if(!globalRunning) this.closeRequested.clear();
        else if(!dimensionRunning) this.closeRequested.remove(this.getDimension());
        // This is false while start-up is pending or has failed, or while closing. Dimension
        // switching, start and stop depend on it.
        boolean serverRunning = this.awaitedServer == null && this.server != null && this.server.func_71200_ad() && !this.closing; //Have active PreviewServer?
        this.randomizeSeed.field_230693_o_ = !globalRunning;
        // Apply Seed is only enabled when the typed text parses to a different seed.
        this.applySeed.field_230693_o_ = !globalRunning && WorldSeed.makeSeed(this.seedText.getValue()) != this.seed.getSeed();
        this.seedText.getOwner().func_146184_c(!globalRunning);
        this.radius.getOwner().field_230693_o_ = !dimensionRunning;
        // 1 and 1000 are the slider's limits.
        this.decreaseOnce.field_230693_o_ = !dimensionRunning && this.radius.get() > 1;
        this.increaseOnce.field_230693_o_ = !dimensionRunning && this.radius.get() < 1000;
        // The texture uses 32 pixels per radius chunk, 16 on each side of the centre. The default
        // radius of 100 gives 3200, the size the texture is created with.
        this.applySize.field_230693_o_ = !dimensionRunning && this.renderTexture.getWidth() != this.radius.get() * 32;
        this.shape.getOwner().field_230693_o_ = !dimensionRunning;
        this.dimension.getOwner().field_230693_o_ = serverRunning;
        this.start.field_230693_o_ = !dimensionRunning && serverRunning && manager.hasProcessorsLeft();
        this.stop.field_230693_o_ = dimensionRunning && serverRunning && !this.closeRequested.contains(this.getDimension());
        // getActiveCount() <= 0 means no screenshot is still being written; keep and back wait for
        // that.
        this.keep.field_230693_o_ = !globalRunning && this.screenShotService.getActiveCount() <= 0 && !this.closing;
        this.back.field_230693_o_ = this.screenShotService.getActiveCount() <= 0 && !this.closing;
        this.screenshot.field_230693_o_ = this.screenShotService.getActiveCount() <= 0 && this.genData.size() > 0;
        if(this.awaitedServer != null && this.awaitedServer.isDone()) { //Finished loading Preview!
            try {
                // A failed start-up leaves both server and REGISTRY null. awaitedServer is cleared
                // either way, so the future is only read once.
                this.server = this.awaitedServer.get();
            }catch(Exception e) {
                e.printStackTrace();
            }
            REGISTRY = this.server != null ? this.server.func_244267_aX().func_230521_a_(Registry.field_239720_u_).orElse(null) : null;
            this.awaitedServer = null;
            // This replaces the one-entry placeholder list from the field initialiser.
            if(this.server != null) this.dimension.setValues(new ObjectArrayList<>(this.server.func_240770_D_()));
        }
        super.func_231023_e_();
        for(WorldData data : this.genData.values()) {
            // Every dimension is updated with the progress-aware view. Only the focused one draws
            // into the shared texture.
            data.update(this.getActiveView(false), this.processor);
            if(data.isFocused()) data.render(this.renderTexture);
        }
    }

    public boolean func_231178_ax__() {
        return false;
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        if(button == 0 && this.isInFrame(mouseX, mouseY)) {
            // ChunkPos is only used here as a pair of ints holding the last mouse position in
            // screen pixels.
            this.pos = new ChunkPos((int) mouseX, (int) mouseY);
            return true;
        }
        return super.func_231044_a_(mouseX, mouseY, button);
    }

    @Override
    public boolean func_231048_c_(double mouseX, double mouseY, int button) {
        // Releasing any button ends a drag, not only the left one, and the event is consumed.
        if(this.pos != null) {
            this.pos = null;
            return true;
        }
        return super.func_231048_c_(mouseX, mouseY, button);
    }

    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double scroll) {
        if(scroll != 0 && this.isInFrame(mouseX, mouseY)) {
            // Each scroll notch multiplies the scale by 1 + k * scroll, where k is 2 when
            // func_231172_r_() is true and 0.1 otherwise. From 0.2, one notch up gives 0.22 or
            // 0.6. One notch down with k 2 gives a factor of -1, so the clamp drops the scale
            // straight to 0.01.
            float factor = 1.0F + (this.func_231172_r_() ? 2F : 0.1F) * (float) scroll;
            // Every screen-to-map conversion divides by scale, so the 0.01 floor also keeps it
            // from reaching zero.
            this.scale = MathHelper.func_76131_a(this.scale * factor, 0.01F, 60F);
            return true;
        }
        return super.func_231043_a_(mouseX, mouseY, scroll);
    }

    @Override
    public void renderBackground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        long window = this.getMinecraft().func_228018_at_().func_198092_i();
        if(this.pos != null) { //Click & Drag
            // The mouse delta is divided by scale so the map tracks the cursor: at scale 0.5, a 10
            // pixel drag moves the texture 20 units. The stored position is then replaced, so the
            // next frame only applies the new delta.
            this.renderTexture.moveTexture(-((this.pos.field_77276_a - mouseX) / this.scale), -((this.pos.field_77275_b - mouseY) / this.scale));
            this.pos = new ChunkPos(mouseX, mouseY);
        }else if(this.seedText.getOwner() != null && !this.seedText.getOwner().func_230999_j_()) { //WASD Key Pressed
            float xMove = (InputMappings.func_216506_a(window, GLFW.GLFW_KEY_A) ? 1 : 0) + (InputMappings.func_216506_a(window, GLFW.GLFW_KEY_D) ? -1 : 0);
            float yMove = (InputMappings.func_216506_a(window, GLFW.GLFW_KEY_W) ? 1 : 0) + (InputMappings.func_216506_a(window, GLFW.GLFW_KEY_S) ? -1 : 0);
            // Each axis is +1, -1, or 0 when neither or both of its keys are down. The step is
            // divided by scale so on-screen speed stays the same at any zoom.
            if(xMove != 0 || yMove != 0) this.renderTexture.moveTexture(xMove / this.scale, yMove / this.scale);
        }
        //Runs scissor here to make sure that the tooltips can render, while the rest that doesn't render on the map are excluded
        this.func_230446_a_(matrix);
        this.drawFrame(matrix, this.getRamInfo(), ServerManager.INSTANCE.getData(this.getDimension()));
        this.pushScissors(200, 34.8F, this.field_230708_k_ - 240, this.field_230709_l_ - 84.8F);
        matrix.func_227860_a_();
        // The map origin is the screen centre shifted 70 pixels. Translating before scaling keeps
        // that shift in screen pixels, not map units.
        matrix.func_227861_a_(this.centerX + 70, this.centerY, 0);
        matrix.func_227862_a_(this.scale, this.scale, 1.0F);
        this.renderTexture.render(this::renderTextureWithOffset, matrix); //Render major preview!!
        this.drawExtras(matrix); //Also render extras
        matrix.func_227865_b_();
        this.popScissors();
    }

    @Override
    public void renderForeground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        this.drawPostFrame(matrix, this.getRamInfo(), ServerManager.INSTANCE.getData(this.getDimension()));
    }

    @Override
    public void collectTooltips(MatrixStack matrix, int mouseX, int mouseY, float partialTicks, Consumer<ITextComponent> tooltips) {
        if(!this.isInFrame(mouseX, mouseY)) return;
        WorldData data = this.getCurrentData();
        if(data == null) return;
        ChunkPos pos = this.getMousePosition(data.getRadius() * 16, mouseX, mouseY);
        if(pos == null) return;
        // The arithmetic shift floors, so negative blocks land in the right chunk: block -1 is
        // chunk -1, and its local coordinate below is -1 & 15 = 15.
        ChunkData chunk = data.getData(pos.field_77276_a >> 4, pos.field_77275_b >> 4);
        if(chunk == null) return;
        // index is z * 16 + x, from 0 to 255; block x 3, z 2 gives 35.
        int x = pos.field_77276_a & 15, z = pos.field_77275_b & 15, index = z * 16 + x;
        tooltips.accept(TextUtil.translate("gui.chunk_pregen.preview.position", NUMBERS.format(pos.field_77276_a), NUMBERS.format(chunk.getHeights()[index]), NUMBERS.format(pos.field_77275_b)).func_240699_a_(TextFormatting.GRAY));
        tooltips.accept(TextUtil.translate("gui.chunk_pregen.preview.chunk", NUMBERS.format(pos.field_77276_a >> 4), NUMBERS.format(pos.field_77275_b >> 4)).func_240699_a_(TextFormatting.GRAY)); //Pixels to chunk
        // The biome index is (z / 4) * 4 + x / 4 on a 4 by 4 grid. Block x 6, z 9 gives (2 << 2) +
        // 1 = 9. It always stays 0 to 15 because x and z are already masked.
        ResourceLocation biome = REGISTRY.func_177774_c(chunk.getBiome(((z >> 2) << 2) + (x >> 2))); //One biome per 4x4 block area, 16 per chunk
        if(biome != null) {
            tooltips.accept(TextUtil.translate("gui.chunk_pregen.biome_preview.tooltip.biome", TextUtil.biome(biome).func_230531_f_().func_240699_a_(TextFormatting.GOLD)).func_240699_a_(TextFormatting.GREEN)); //Also register a name tooltip if possible
            if(BiomeColors.INSTANCE.isColorGuessed(biome)) tooltips.accept(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.guessed", TextFormatting.GRAY)); //Register a "color is guessed" tooltip
        }
        if(chunk.isSlimeChunk()) tooltips.accept(TextUtil.translateStyled("gui.chunk_pregen.preview.slime_chunk", TextFormatting.AQUA));
        List<StructureRef> references = data.getStructures();
        int total = references.size();
        for(int i = 0; i < total; i++) {
            StructureRef ref = references.get(i);
            int[] bounds = ref.getBounds();
            int midX = bounds[0] + (bounds[3] - bounds[0])/2;
            int midZ = bounds[2] + (bounds[5] - bounds[2])/2;
            if(pos.field_77276_a >= midX - 16 && pos.field_77276_a <= midX + 16 && pos.field_77275_b >= midZ - 16 && pos.field_77275_b <= midZ + 16) tooltips.accept(ref.getDisplayName()); //iterate through all structures and determine if its pretty much the position we're looking at
        }
        if(!chunk.isDone()) tooltips.accept(TextUtil.translate("gui.chunk_pregen.preview.lighting")); //Also read out if lighting is in progress!
    }

    /**
     * @param slider PregenSlider
     */
    protected ITextComponent getSliderTooltip(PregenSlider slider) {
        // The slider value is a radius in chunks, and the square side is twice that. A radius of
        // 100 gives a side of 200 chunks: 3,200 blocks wide and 40,000 chunks.
        long radius = slider.get() * 2L;
        long worldSize = radius * 16; //Getting the "real" radius is *16, it's unlikely people will have extreme ends though
        long chunkSize = radius * radius;
        long byteSize = TextUtil.getWorldSize(chunkSize, this.getDimension());
        float speed = ServerManager.INSTANCE.getChunksPerTick(this.getDimension());
        // Chunks divided by chunks per tick gives ticks, and each tick is 50 ms. 40,000 chunks at
        // 2 per tick is 1,000,000 ms. A speed of 0 makes the float division Infinity, which the
        // long cast turns into Long.MAX_VALUE.
        long time = (long) ((chunkSize / speed) * 50); //ETA in millis
        IFormattableTextComponent comp = TextUtil.empty();
        comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.preview.tooltip.world_size", NUMBERS.format(worldSize)).func_240699_a_(TextFormatting.GOLD)).func_240702_b_("\n");
        comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.task_screen.nodes.eta", TextUtil.getTime(time), FLOATING_NUMBERS.format(speed)).func_240699_a_(TextFormatting.AQUA)).func_240702_b_("\n");
        comp.func_240702_b_("\n");
        comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.preview.tooltip.expected_usage").func_240699_a_(TextFormatting.GOLD)).func_240702_b_("\n");
        // This assumes 1024 bytes per chunk, so 40,000 chunks is 40,960,000 bytes before
        // findBestMemory formats it.
        comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.preview.tooltip.gpu_usage", TextUtil.findBestMemory(chunkSize * 1024)).func_240699_a_(TextFormatting.AQUA)).func_240702_b_("\n");
        comp.func_240702_b_("\n");
        comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.preview.tooltip.disk_usage").func_240699_a_(TextFormatting.GOLD)).func_240702_b_("\n");
        comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.preview.tooltip.world_data", TextUtil.findBestMemory(byteSize)).func_240699_a_(TextFormatting.AQUA)).func_240702_b_("\n");
        comp.func_230529_a_(TextUtil.translate("gui.chunk_pregen.preview.tooltip.preview_data", TextUtil.findBestMemory(chunkSize * (IFileProvider.FileType.CHUNK_DATA.getOffset() + IFileProvider.FileType.HEIGHT_DATA.getOffset()))).func_240699_a_(TextFormatting.GREEN));
        return comp;
    }

    /**
     * Used for Tooltip positioning on Dragged Map
     * @param mouseX mouse relative X Position
     * @param mouseY mouse relative Y Position
     * @return Absolute position of block the mouse points at in the currently displayed world data, null if out-of-bounds
     */
    public ChunkPos getMousePosition(int radius, int mouseX, int mouseY) {
        // This undoes the render transform. The map centre is offset by (width + 140) / 2, the
        // same 70 pixels added in renderBackground, and the distance is divided by scale to get
        // map units.
        int posX = (int) (this.renderTexture.getX() - ((mouseX - (this.field_230708_k_ + 140)/2)/this.scale - this.centerX));
        int posZ = (int) (this.renderTexture.getY() - ((mouseY - (this.field_230709_l_)/2)/this.scale - this.centerY));
        // Only points with both coordinates in (-2 * radius, 0] are inside the preview. They map
        // to abs(pos) - radius, centred on 0, 0. With a radius of 1600 blocks, -1 maps to -1599
        // and -3199 maps to 1599, so results run from -1600 to 1599. The radius here is in blocks;
        // callers pass data.getRadius() * 16.
        return posX <= 0 && posZ <= 0 && posX > radius * -2 && posZ > radius * -2 ? new ChunkPos(Math.abs(posX) - radius,  Math.abs(posZ) - radius) : null; //Focus on center of Previewable area
    }

    /**
     * Draw All extra Elements - eg. Slime chunk/structure icon overlays
     * @param matrix Render stack
     */
    public void drawExtras(MatrixStack matrix) {
        WorldData data = this.getCurrentData();
        if(data == null) return;
        // These two translations make map coordinates relative to the texture centre, so chunk x
        // draws at x * 16 plus the texture offset.
        matrix.func_227861_a_(this.centerX, this.centerY, 0.0F);
        matrix.func_227861_a_(this.renderTexture.getWidth()/2.0F, this.renderTexture.getHeight()/2.0F, 0);
        float x = this.renderTexture.getX(), y = this.renderTexture.getY();
        if(this.slimeChunks.getValue()) { //Slime Chunks
            Tessellator tes = Tessellator.func_178181_a();
            BufferBuilder builder = tes.func_178180_c();
            builder.func_181668_a(7, DefaultVertexFormats.field_181706_f); //POSITION, COLOR Manual Draw!
            for(LongIterator iterator = data.getSlimeChunks().iterator(); iterator.hasNext();) { //One color quad per slime chunk
                long pos = iterator.next();
                float minX = ChunkPos.func_212578_a(pos) * 16 + x;
                float minY = ChunkPos.func_212579_b(pos) * 16 + y;
                drawQuadArea(matrix, minX, minY, minX + 16, minY + 16, builder, SLIME_COLOR);
            }
            GlStateManager.func_227740_m_();
            GlStateManager.func_227621_I_();
            // Colour blends by source alpha, and the alpha written is the source alpha (ONE,
            // ZERO). SLIME_COLOR's alpha of 0x80 is 128/255, about half transparent.
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
            tes.func_78381_a();
            GlStateManager.func_227619_H_();
            GlStateManager.func_227737_l_();
        }
        if(this.structures.getValue()) { //Structures
            // Dividing by scale keeps icons about the same size on screen; they grow with screen
            // width and are capped at 100 map units. At scale 0.2 and width 480, 60 / 0.2 / 4 =
            // 75.
            float size = Math.min(60 / this.scale / 4F * this.field_230708_k_ / 480F, 100F);
            float sizeOffset = size / 2;
            {
                Tessellator tes = Tessellator.func_178181_a();
                BufferBuilder builder = tes.func_178180_c();
                builder.func_181668_a(7, DefaultVertexFormats.field_181706_f); //POSITION, COLOR Manual Draw!
                int radius = data.getRadius() * 16;
                List<StructureRef> references = data.getStructures();
                // This holds the negation of Screen.func_231173_s_(). While it is true, spammy
                // structures are hidden and the spam check at the end runs; while it is false,
                // every icon is drawn.
                boolean hideSpammy = !Screen.func_231173_s_();
                int total = references.size();
                for(int i = 0; i < total; i++) {
                    StructureRef ref = references.get(i);
                    // The background quads here and the icons in the second pass must use the same
                    // filter and border test, or icons and their backgrounds stop lining up.
                    if((!this.spammyStructure.contains(ref.getId()) || !hideSpammy) && !StructureIcons.INSTANCE.isHidden(ref.getId())) {
                        int[] bounds = ref.getBounds();
                        int midX = bounds[0] + (bounds[3] - bounds[0])/2; //Center of the structure bounds
                        int midZ = bounds[2] + (bounds[5] - bounds[2])/2;
                        if(midX - sizeOffset <= -radius || midX + sizeOffset >= radius || midZ - sizeOffset <= -radius || midZ + sizeOffset >= radius) continue; //Skip icons that cross the preview border
                        drawQuadArea(matrix, midX + x - sizeOffset, midZ + y - sizeOffset, midX + x + sizeOffset, midZ + y + sizeOffset, builder, 0x805A5A5A);
                    }
                }
                GlStateManager.func_227740_m_();
                RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
                tes.func_78381_a();
                GlStateManager.func_227737_l_();
                Object2IntLinkedOpenHashMap<ResourceLocation> spamDetectionMap = new Object2IntLinkedOpenHashMap<>();
                builder.func_181668_a(7, DefaultVertexFormats.field_181707_g);
                int spamTotal = references.size();
                for(int i = 0; i < spamTotal; i++) {
                    StructureRef ref = references.get(i);
                    if((!this.spammyStructure.contains(ref.getId()) || !hideSpammy) && !StructureIcons.INSTANCE.isHidden(ref.getId())) {
                        // Structures are counted before the border check, so ones skipped at the
                        // edge still count towards spam detection.
                        spamDetectionMap.addTo(ref.getId(), 1);
                        int[] bounds = ref.getBounds();
                        int midX = bounds[0] + (bounds[3] - bounds[0])/2; //Center of the structure bounds
                        int midZ = bounds[2] + (bounds[5] - bounds[2])/2;
                        if(midX - sizeOffset <= -radius || midX + sizeOffset >= radius || midZ - sizeOffset <= -radius || midZ + sizeOffset >= radius) continue; //Skip icons that cross the preview border
                        this.renderTexture(matrix, midX + x - sizeOffset, midZ + y - sizeOffset, size, size, StructureIcons.INSTANCE.getSprite(ref.getId()), builder);
                    }
                }
                this.field_230706_i_.func_110434_K().func_110577_a(StructureIcons.INSTANCE.getTexture());
                GlStateManager.func_227740_m_();
                tes.func_78381_a();
                GlStateManager.func_227737_l_();
                int  count = data.getGeneratedRegions();
                if(count > 3 && hideSpammy) { //Register a structure as "spammy" if found too often
                    for(ObjectBidirectionalIterator<Object2IntMap.Entry<ResourceLocation>> iterator = spamDetectionMap.object2IntEntrySet().iterator(); iterator.hasNext();) {
                        Object2IntMap.Entry<ResourceLocation> entry = iterator.next();
                        // A structure becomes spammy when it shows up more than three times per
                        // generated region, and this is only checked once there are more than 3
                        // regions. With 10 regions, that means 31 or more. This class only ever
                        // adds to the set, and the set is also passed to screenshot tasks.
                        if(entry.getIntValue() > count * 3) this.spammyStructure.add(entry.getKey());
                    }
                }
            }
        }
    }

    /**
     * Render Frame
     * @param stack Render Stack
     * @param ram current RAM info, see {@link #getRamInfo()}
     */
    public void drawFrame(MatrixStack stack, long[] ram, long[] progressBars) {
        this.drawSimpleRect(stack, 20, 15, this.field_230708_k_ - 20, this.field_230709_l_ - 13, 0xFFC6C6C6, false); //Main Frame
        this.drawSimpleRect(stack, 200, 35, this.field_230708_k_ - 40, this.field_230709_l_ - 50, 0xFF8B8B8B, true); //Preview Frame
        this.drawSimpleRect(stack, this.field_230708_k_ - 205, 17, this.field_230708_k_ - 40, 28, 0xFF8B8B8B, true); //RAM Info Frame
        this.drawSimpleRect(stack, 200, this.field_230709_l_ - 28, this.field_230708_k_ - 40, this.field_230709_l_ - 15, 0xFF8B8B8B, true); //Top Progress Bar Frame
        this.drawSimpleRect(stack, 200, this.field_230709_l_ - 45, this.field_230708_k_ - 40, this.field_230709_l_ - 32, 0xFF8B8B8B, true); //Bottom Progress Bar Frame
        //Render Ram Usage Bar
        double value = ram[0] / (double) ram[2];
        // The bar is 165 pixels wide, from width - 205 to width - 40. Used/max of 0.5 leaves (int)
        // 82.5 = 82 pixels unfilled, so the right edge sits at width - 122.
        func_238467_a_(stack, this.field_230708_k_ - 205, 17, this.field_230708_k_ - 40 - (int)(165 - 165 * value), 28, Color.GREEN.getRGB());
        // Indices 0 to 2 are the total, generated and lit counts for all generation, and 3 to 5
        // are the same for the current dimension. Green (lit) is drawn after red (generated) on
        // the same row, so red only shows chunks generated but not yet lit. The positive-total
        // guard avoids dividing by zero.
        if(progressBars[0] > 0) { //Lighting & Generation progress
            int pixels = this.field_230708_k_ - 200 - 40;
            value = progressBars[1] / (double) progressBars[0];
            // The bar spans width - 240 pixels from x 200, and the right edge is pulled in by the
            // unfilled share. At width 640 and half done, pixels is 400 and the edge is 600 - 200
            // = 400.
            func_238467_a_(stack, 200, this.field_230709_l_ - 28, this.field_230708_k_ - 40 - (int)(pixels - pixels * value), this.field_230709_l_ - 15, Color.RED.darker().getRGB());
            value = progressBars[2] / (double) progressBars[0];
            func_238467_a_(stack, 200, this.field_230709_l_ - 28, this.field_230708_k_ - 40 - (int)(pixels - pixels * value), this.field_230709_l_ - 15, Color.GREEN.getRGB());
        }
        if(progressBars[3] > 0) { //Dimension Generation & Lighting progress
            int pixels = this.field_230708_k_ - 200 - 40;
            value = progressBars[4] / (double) progressBars[3];
            func_238467_a_(stack, 200, this.field_230709_l_ - 45, this.field_230708_k_ - 40 - (int)(pixels - pixels * value), this.field_230709_l_ - 32, Color.RED.darker().getRGB());
            value = progressBars[5] / (double) progressBars[3];
            func_238467_a_(stack, 200, this.field_230709_l_ - 45, this.field_230708_k_ - 40 - (int)(pixels - pixels * value), this.field_230709_l_ - 32, Color.GREEN.getRGB());
        }
    }

    /**
     * Draw extra elements that were potentially hidden behind the Render Frame
     * @param matrix Render Stack
     * @param ram Current RAM info, see {@link #getRamInfo()}
     */
    public void drawPostFrame(MatrixStack matrix, long[] ram, long[] progressBars) {
        this.drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.preview.seed"), 30, 25, Align.START, 0x404040); //Category text
        this.drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.preview.generation"), 30, 66, Align.START, 0x404040); //Category text
        this.drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.preview.overlays"), 30, 137, Align.START, 0x404040); //Category text
        this.drawUnalignedText(matrix, TextUtil.ram(ram[0], ram[2]), this.field_230708_k_ - 204, 19, Align.START, 0x404040); //Draw Ram usage
        long totalGen = progressBars[0];
        long dimGen = progressBars[3];
        // The lighting count is shown once generation reaches the total, or while func_231173_s_()
        // is true.
        if(Screen.func_231173_s_() || progressBars[1] == totalGen) this.drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.preview.progress.light", progressBars[2], totalGen), 201, this.field_230709_l_ - 25, Align.START, 0x404040);
        else this.drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.preview.progress.gen", progressBars[1], totalGen), 201, this.field_230709_l_ - 25, Align.START, 0x404040);
        if(Screen.func_231173_s_() || progressBars[4] == dimGen) this.drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.preview.dim_progress.light", progressBars[5], dimGen), 201, this.field_230709_l_ - 42, Align.START, 0x404040);
        else this.drawUnalignedText(matrix, TextUtil.translate("gui.chunk_pregen.preview.dim_progress.gen", progressBars[4], dimGen), 201, this.field_230709_l_ - 42, Align.START, 0x404040);
    }

    /**
     * Grabs RAM info used by {@link #drawFrame(MatrixStack, long[], long[])} & {@link #drawPostFrame(MatrixStack, long[], long[])} to draw the RAM bar
     * @return [IDX: 0]=RAM used, [IDX: 1]=RAM allocated, [IDX: 2]=MAX RAM available
     */
    private long[] getRamInfo() {
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        long max = Runtime.getRuntime().maxMemory();
        // Used memory is allocated minus free, and the bar compares it to the maximum, not to
        // allocated.
        return new long[] { total - free, total, max };
    }

    /**
     * Generates a {@link CycleButton} tooltip that temper with the description depending on whatever active state the button is in
     * @param desc Description text component
     * @return Tooltip creator function for {@link #slimeChunks} & {@link #structures}
     */
    private Function <CycleButton<Boolean>, ITextComponent> createTooltip(ITextComponent desc) {
        // The key suffix is the Boolean's text: "active.true" or "active.false".
        return cycle -> TextUtil.empty().func_230529_a_(desc).func_240702_b_("\n" ).func_230529_a_(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.active", TextFormatting.BLUE).func_230529_a_(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.active." + cycle.getValue(), cycle.getValue()?TextFormatting.GREEN:TextFormatting.RED)));
    }

    /**
     * Generates a {@link CycleButton} tooltip that temper with the description depending on whatever active state the button is in
     * @param desc Description text component
     * @return Tooltip creator function for {@link #progressView}
     */
    private Function <CycleButton<Integer>, ITextComponent> createViewTooltip(ITextComponent desc) {
        // Any non-zero value counts as active.
        return cycle -> TextUtil.empty().func_230529_a_(desc).func_240702_b_("\n" ).func_230529_a_(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.active", TextFormatting.BLUE).func_230529_a_(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.active." + (cycle.getValue() == 0?"false":"true"), cycle.getValue() != 0?TextFormatting.GREEN:TextFormatting.RED)));
    }

    /**
     * Display name for {@link #dimension}
     * @param dimension Current selected dimension
     * @return Dimension name as {@link ITextComponent}
     */
    private ITextComponent getDimensionName(RegistryKey<World> dimension) {
        // Until the server exists, this shows loading text in place of the key.
        return this.server == null ? TextUtil.translate("gui.chunk_pregen.preview.loading_dims") : TextUtil.dimension(dimension);
    }

    /**
     * Display name for {@link #shape}
     * @param shape Current selected display shape
     * @return Display shape translated {@link ITextComponent}
     */
    public ITextComponent getShapeName(GenShape shape) {
        return TextUtil.translate("gui.chunk_pregen.preview.shape", shape.getName());
    }

    /**
     * Display name for {@link #views}
     * @param index Current selected display type
     * @return Display type translated {@link ITextComponent}
     */
    public ITextComponent getViewName(int index) {
        // Ids other than 0 and 1 fall through to heights.
        return TextUtil.translate(index == 0 ? "gui.chunk_pregen.preview.view.blocks" : (index == 1 ? "gui.chunk_pregen.preview.view.biomes" : "gui.chunk_pregen.preview.view.heights"));
    }

    /**
     * Retrieves {@link #dimension}'s value
     * @return Selected dimension
     */
    public RegistryKey<World> getDimension() {
        return this.dimension.getValue();
    }

    /**
     * Grabs {@link #genData} for the currently selected dimension
     * @return Data for the currently selected dimension
     */
    public WorldData getCurrentData() {
        return this.genData.get(this.dimension.getValue());
    }

    /**
     * Adds a {@link WorldData} to {@link #genData} if it isn't already added
     * @return {@link WorldData} that is either created or grabbed
     */
    public WorldData createData() {
        // computeIfAbsent runs the factory at most once per dimension, so the texture resize and
        // recentre only happen when a dimension's data is first created. The world lookup goes
        // through ServerLifecycleHooks.getCurrentServer(), so the preview server has to be
        // running; start is only enabled then.
        return this.genData.computeIfAbsent(this.dimension.getValue(), key -> {
            DimensionType type = ServerLifecycleHooks.getCurrentServer().func_71218_a(this.getDimension()).func_230315_m_();
            WorldData data = new WorldData(key, this.manager.generateForDimension(key), this.seed.getSeed(), type.func_236037_d_(), type.func_218272_d(), this.shape.getValue());
            data.setRadius(this.radius.get());
            this.renderTexture.resizeTexture(this.radius.get() * 32); //Make the texture big enough to fit the original radius, also repositions it to the center
            this.renderTexture.centerTexture();
            return data;
        });
    }

    /**
     * Runs a {@link WorldData#reload(int)} with the current view {@link WorldData}, does nothing if the {@link WorldData} is {@code null}
     */
    public void reloadTextureData() {
        WorldData data = this.getCurrentData();
        // This reloads with progress included, so the progress overlay survives the reload.
        if(data != null) data.reload(this.getActiveView(false));
    }

    /**
     * Create a Preview Screenshot for one or more dimensions, optionally opens {@link ScreenshotScreen} to allow changing the view
     * @param button {@link #screenshot}
     * @see #createScreenshots(List)
     */
    public void createScreenshot(Button button) {
        if(Screen.func_231173_s_()) { //Holding shift allows you to customize the view data
            // With func_231173_s_() true, the user picks dimensions and views, and the result
            // comes back through createScreenshots.
            this.setScreen(new ScreenshotScreen(this, this.genData.keySet(), this.getDimension(), this.views.getValue(), this::createScreenshots));
            return;
        }
        // Otherwise, one screenshot is taken of the current dimension with the current view and
        // overlays.
        this.createScreenshots(ObjectLists.singleton(new ScreenshotScreen.ScreenshotEntry(this.getDimension(), this.views.getValue(), this.slimeChunks.getValue(), this.structures.getValue(), false)));
    }

    /**
     * Will create Preview Screenshots for the requested {@link List}
     * @param output {@link ScreenshotScreen.ScreenshotEntry} List for Screenshot Screen
     */
    private void createScreenshots(List<ScreenshotScreen.ScreenshotEntry> output) {
        if(output.isEmpty()) return;
        // Each seed gets its own folder, so screenshots of different seeds stay apart.
        File file = new File(this.field_230706_i_.field_71412_D, "screenshots/preview/" + Long.toString(this.seed.getSeed())); //Target folder
        if(!file.exists()) {
            try {
                file.mkdirs();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        for(ScreenshotScreen.ScreenshotEntry entry : output) {
            WorldData data = genData.get(entry.getDim());
            // Dimensions that were never started have no data and are skipped without notice.
            if(data == null) continue; //Don't create screenshot if data for the dimension isn't loaded
            // One task is created per dimension, so several dimensions are written in parallel.
            this.screenShotService.execute(new CreateScreenshotTask(data, file, entry, this.spammyStructure));
        }
    }

    /**
     * Retrieves the current active view type
     * @param excludeProgress Excludes the possibility of {@link #progressView} being active
     * @return Used view ID
     */
    protected int getActiveView(boolean excludeProgress) {
        // progressView holds either 0 or PROGRESS_COLOR. While it is on, the returned id is
        // therefore PROGRESS_COLOR, which as an int is negative (0x80000000), and not one of the
        // view ids 0 to 2. Callers that need a real view id pass true.
        int view = this.progressView.getValue();
        return view != 0 && !excludeProgress ? view : this.views.getValue();
    }

    /**
     * Will change the central rendering {@link WorldData}, among many other things, namely the radius
     * @param cycle {@link #dimension}
     */
    public void setDimension(CycleButton<RegistryKey<World>> cycle) {
        RegistryKey<World> dim = cycle.getValue();
        // Every WorldData learns the new focus, and only the focused one renders during
        // func_231023_e_.
        for(WorldData data : this.genData.values()) data.setFocus(dim, this.getActiveView(false));
        WorldData data = this.getCurrentData();
        // A dimension without data keeps the current slider value.
        if(data != null) this.radius.set(data.getRadius());
        this.renderTexture.resizeTexture(this.radius.get() * 32); //Make the texture big enough to fit the original radius, also repositions it to the center
        this.renderTexture.centerTexture();
        this.reloadTextureData();
    }

    /**
     * Start generating this world for the currently visible dimension
     * @param button {@link #start}
     */
    private void start(Button button) {
        // This makes sure data exists for the dimension, so data is never null.
        this.createData();
        WorldData data = this.getCurrentData();
        //Create a main generation task for this dimension with the provided radius
        ITask task = this.shape.getValue().createRadiusGenTask("Preview_" + this.getDimension().func_240901_a_().toString(), 0, 0, data.getRadius(), GenerationType.FAST_CHECK_GEN, data.getDimension());
        task.setOwner(this.getMinecraft().func_110432_I().func_148256_e().getId()); //Task is owned by the client player
        ((BaseTask) task).setThrowEvents(); //Listen to events & send to the preview event manager
        ServerManager.INSTANCE.startTask(task, ProcessListener.PREVIEW.getOwner(), s -> {});
    }

    /**
     * Will stop generating the world for the currently visible dimension
     * @param button {@link #stop}
     */
    private void stop(Button button) {
        // Marks the dimension so stop stays off until its generation ends.
        this.closeRequested.add(this.getDimension());
        // Removal runs on the server thread. stop is only enabled while serverRunning is true, so
        // server is set.
        this.server.execute(() -> {
            ServerManager.INSTANCE.removeTask("Preview_" + this.getDimension().func_240901_a_().toString(), s -> {});
        });
    }

    /**
     * Called by {@link #applySeed}, will reload {@link #seed} with a new seed as well as remove the current Preview server and reloading the cache
     * @param button {@link #applySeed}
     */
    private void setSeed(Button button) {
        long newSeed = WorldSeed.makeSeed(this.seedText.getValue());
        // Seeds are compared after parsing, so different text for the same seed does nothing.
        if(newSeed == this.seed.getSeed()) return; //Prevent resetting this screen if the seed is the same
        this.seed.setSeed(this.seedText.getValue());
        // After the old server is destroyed, the old folder is removed and the texture reset
        // before a new server is queued; func_231023_e_ then picks it up through awaitedServer.
        this.removeServer(() -> {
            this.manager.clearDimensions();
            WorldSeed.removePreview(); //Removing old folder
            this.renderTexture.centerTexture();
            this.renderTexture.clearTexture();
            this.reloadTextureData();
            this.awaitedServer = this.processor.submit(this.seed::createServer);
        });
    }

    /**
     * Will set the {@link #shape} to the {@link GenShape} of its choice, {@link #getCurrentData()} is used for data storing
     * @param shape {@link #shape}
     */
    private void setShape(CycleButton<GenShape> shape) {
        WorldData data = this.getCurrentData();
        if(data == null) return;
        data.setShape(shape.getValue());
    }

    /**
     * Will set the {@link #views} based on their own spesific property
     * @param view {@link #views}
     */
    private void setView(CycleButton<Integer> view) {
        // While progress view is on, view changes are stored but not applied. toggleProgress
        // reloads with the selected view when progress view is switched off.
        if(this.progressView.getValue() != 0) return; //Current progress overrides views
        WorldData data = this.getCurrentData();
        if(data == null) return;
        data.reload(this.getActiveView(false));
    }

    /**
     * @return If the mouse is within the preview frame
     */
    public boolean isInFrame(double mouseX, double mouseY) {
        // The hit area runs x 200 to width - 35 and y 40 to height - 50.
        return mouseX >= 200 && mouseX <= this.field_230708_k_ - 35 && mouseY >= 40 && mouseY <= this.field_230709_l_ - 50;
    }

    /**
     * Will change the {@link #progressView} to be active or disabled
     * @param button {@link #progressView}
     */
    private void toggleProgress(CycleButton<Integer> button) {
        WorldData data = this.getCurrentData();
        if(data == null) return;
        data.reload(this.getActiveView(false));
    }

    /**
     * Will grab the "size" input and set {@link #renderTexture} and {@link #genData} to the provided radius
     * @param button {@link #applySize}
     */
    private void resizeTexture(Button button) {
        int radius = this.radius.get();
        // The texture is resized first, then the stored radius is set, and then the reload runs.
        this.renderTexture.resizeTexture(radius * 32); //Make the texture big enough to fit the original radius, also repositions it to the center
        this.renderTexture.centerTexture();
        WorldData data = this.getCurrentData();
        if(data != null) data.setRadius(radius);
        this.reloadTextureData();
    }

    /**
     * Exit the Preview GUI, will send the player to the customize world screen
     * @param button {@link #back}
     */
    private void back(Button button) {
        button.func_238482_a_(TextUtil.translate("gui.chunk_pregen.preview.stopping"));
        button.field_230693_o_ = false;
        // closing disables back, keep and serverRunning in func_231023_e_.
        this.closing = true;
        this.removeServer(this::func_231175_as__);
    }

    /**
     * Keep world data & finish rendering the Preview via {@link ChunkCache#isFullyFinished()}
     * @param button {@link #keep}
     */
    private void keepWorld(Button button) {
        // This runs before the confirmation dialog, so the temp pack is already removed even if
        // the user cancels.
        WorldSeed.removeTempDataPackDir(this.seed.getTempPack()); //We don't need the gen pack anymore
        // The linked map keeps genData's order for the dialog listing.
        Object2IntLinkedOpenHashMap<RegistryKey<World>> map = new Object2IntLinkedOpenHashMap<>();
        for(WorldData data : this.genData.values()) { //Check if any of the worlds are ACTIVE (their lighting need to finish)
            ChunkCache cache = data.getCache();
            // Dimensions still lighting are listed with the number of chunks left to light.
            if(!cache.isFullyFinished()) map.put(data.getDimension(), cache.getChunksToLight());
        }
        button.field_230693_o_ = false;
        button.func_238482_a_(TextUtil.translate("gui.chunk_pregen.preview.processing"));
        // If nothing is left to light, the screen closes without asking.
        if(map.isEmpty()) { //Close immediately if no data need to be preserved
            this.closing = true;
            this.removeServer(this::finishFolder);
            return;
        }
        IFormattableTextComponent body = TextUtil.translate("gui.chunk_pregen.preview.confirm.body").func_230531_f_().func_240702_b_("\n\n").func_240699_a_(TextFormatting.GRAY);
        for(Object2IntMap.Entry<RegistryKey<World>> entry : map.object2IntEntrySet()) body.func_230529_a_(TextUtil.translate("gui.chunk_pregen.preview.confirm.entry", TextUtil.dimension(entry.getKey()).func_240699_a_(TextFormatting.GOLD), TextUtil.literal(NUMBERS.format(entry.getIntValue())).func_240699_a_(TextFormatting.AQUA))); //Create a lines for all remaining dimensions
        this.setScreen(new ConfirmScreen(confirmed -> {
            // The screen returns here before acting on the answer; the guard at the end of
            // func_231160_c_ keeps a second server from starting.
            this.setScreen(this);
            if(confirmed) {
                this.closing = true;
                this.removeServer(this::finishFolder);
            }else {
                // Only the label is restored. func_231023_e_ recomputes field_230693_o_ for keep
                // on each call, which turns the button back on.
                button.func_238482_a_(TextUtil.translate("gui.chunk_pregen.preview.keep_world"));
            }
        }, TextUtil.translate("gui.chunk_pregen.preview.confirm.header"), body));
    }

    /**
     * Called by {@link #keepWorld(Button)}, will finish rendering and punt the player into the Main Menu
     */
    private void finishFolder() {
        REGISTRY = null;
        // This is the same teardown as func_231175_as__, except the preview folder is moved into
        // saves instead of deleted.
        this.processor.shutdownNow();
        this.screenShotService.shutdownNow();
        this.renderTexture.removeTexture();
        this.manager.kill();
        MinecraftForge.EVENT_BUS.unregister(this.events);
        WorldSeed.remove(WorldSeed.getMapFolder(), true);
        // The folder from getMapFolder is removed before the preview folder is moved to saves/<map
        // name> of the game folder.
        WorldSeed.getPreviewFolder().renameTo(new File(this.field_230706_i_.field_71412_D, "saves/" + this.seed.getMapName()));
        this.setScreen(new MainMenuScreen());
    }

    /**
     * Properly removes the Preview server
     * @param runnable Runs this after job is finished
     */
    private void removeServer(Runnable runnable) {
        // This runs on the single-thread processor, so it queues behind a server still being
        // created and never runs alongside it. If the tick hasn't collected start-up yet, this
        // blocks until start-up ends. A failed start-up leaves server null, and then only the
        // callback runs.
        this.processor.execute(() -> {
            if(this.awaitedServer != null) { //We have yet to await the server, lets brute force it (Effect: increased waiting time for back button to "respond")
                try {
                    this.server = this.awaitedServer.get();
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
            if(this.server != null) {
                // resetTime returns early on a null server, so it must run before the server field
                // is cleared.
                this.resetTime(); //Sets times to 0
                this.seed.destroyServer(this.server);
                this.server = null;
            }
            // The callback is handed to the client's func_213167_f instead of running on this
            // thread. It only runs after the server is destroyed, and the teardown callbacks shut
            // this executor down.
            if(runnable != null) this.getMinecraft().func_213167_f(runnable);
        });
    }

    /**
     * Resets time & weather data of all preview worlds
     */
    private void resetTime() {
        if(this.server == null) return;
        for(ServerWorld level : this.server.func_212370_w()) {
            // Only worlds whose info is a ServerWorldInfo are reset.
            if(level.func_72912_H() instanceof ServerWorldInfo) {
                ServerWorldInfo data = (ServerWorldInfo) level.func_72912_H();
                data.func_76068_b(0);
                data.func_230391_a_(0);
                data.func_76084_b(false);
                data.func_76080_g(0);
                data.func_76069_a(false);
                data.func_76090_f(0);
                data.func_230394_a_(null);
                data.func_230397_h_(0);
                data.func_230396_g_(0);
            }
        }
    }
}
