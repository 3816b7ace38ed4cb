/*
 * Client-side hub that routes Forge events and server packets to three renderers: a processor
 * overlay, a tracker overlay and a minimap. Packet bytes go straight to the matching renderer.
 * Each client tick updates the renderers and each overlay pass draws them. The handler also
 * registers a key that opens the pregen menu and adds a preview button to the world creation
 * screen. initClient must run before any key event, because onKeyPressed uses the key binding that
 * initClient creates.
 */
package velrifen.client;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.ChatScreen;
import net.minecraft.client.gui.screen.ConfirmScreen;
import net.minecraft.client.gui.screen.CreateWorldScreen;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.client.gui.widget.ExtendedButton;
import net.minecraftforge.fml.client.registry.ClientRegistry;

import org.lwjgl.glfw.GLFW;

import velrifen.PregenConfig;
import velrifen.base.api.TextUtil;
import velrifen.client.biomeView.BiomeViewScreen;
import velrifen.client.gui.PregenMenu;
import velrifen.client.preview.PreviewScreen;
import velrifen.client.preview.world.WorldSeed;

public class ClientHandler {
    /**
     * Single instance created when the class loads; its renderer fields hold all overlay state for
     * the client.
     */
    public static final ClientHandler INSTANCE = new ClientHandler();
    public ProcessorRenderer processor = new ProcessorRenderer();
    public TrackerRenderer tracker = new TrackerRenderer();
    public MiniMapRenderer miniMap = new MiniMapRenderer();
    /**
     * Null until initClient runs; onKeyPressed dereferences it without a check.
     */
    @OnlyIn(Dist.CLIENT)
    KeyBinding uiKey;

    /**
     * Forwards the raw packet bytes unparsed; decoding happens inside the renderer.
     */
    public void onTrackerPacketReceived(byte[] data) {
        tracker.onTrackerInfoReceived(data);
    }

    public void onInfoPacketReceived(byte[] data) {
        processor.onInfoPacketReceived(data);
    }

    @SubscribeEvent
    @OnlyIn(Dist.CLIENT)
    public void onInput(InputEvent.RawMouseEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Only a left-button press while a ChatScreen is open is handled, so overlay clicks work
        // only with chat open.
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT && event.getAction() == GLFW.GLFW_PRESS && mc.field_71462_r instanceof ChatScreen) {
            // Convert raw window coordinates into scaled GUI coordinates
            int mouseX = (int) (mc.field_71417_B.func_198024_e() * mc.func_228018_at_().func_198107_o() / mc.func_228018_at_().func_198105_m());
            // Each axis scales the raw position by the ratio of two window sizes; for example, a
            // raw 800 times 960 over 1920 gives 400, and the int cast drops any fraction.
            int mouseY = (int) (mc.field_71417_B.func_198026_f() * mc.func_228018_at_().func_198087_p() / mc.func_228018_at_().func_198083_n());
            // The processor gets the click first, and the tracker is asked only if the processor
            // did not take it; either one taking it cancels the event, so the game never sees that
            // click.
            boolean value = processor.onClick(mouseX, mouseY);
            if (value) {
                event.setCanceled(true);
            } else {
                value = tracker.onClick(mouseX, mouseY);
                if (value) {
                    event.setCanceled(true);
                }
            }
        }
    }

    @OnlyIn(Dist.CLIENT)
    public void initClient() {
        // Default key is I; registering it through ClientRegistry lets players rebind it in the
        // controls menu.
        this.uiKey = new KeyBinding("key.chunk_pregen.key", GLFW.GLFW_KEY_I, "key.chunk_pregen.header");
        ClientRegistry.registerKeyBinding(uiKey);
        miniMap.init();
    }

    @SubscribeEvent
    @OnlyIn(Dist.CLIENT)
    public void onGuiOpened(GuiScreenEvent.InitGuiEvent.Post event) {
        // Runs after every screen's init, so the button is added again each time a
        // CreateWorldScreen is rebuilt, for example after a resize.
        if (event.getGui() instanceof CreateWorldScreen) {
            CreateWorldScreen screen = (CreateWorldScreen) event.getGui();
            int centerX = event.getGui().field_230708_k_ / 2;
            // Placed 5 pixels right of centre and 150 wide; the click handler captures this screen
            // so the preview can return to it.
            ExtendedButton bt = new ExtendedButton(centerX + 5, 132, 150, 18, TextUtil.translateStyled("gui.chunk_pregen.button.preview", TextFormatting.GOLD), button -> this.openPreview(screen)) {
                @Override
                public void func_230430_a_(MatrixStack mStack, int mouseX, int mouseY, float partialTicks) {
                    // Follow the layout of the world options, which changes when its button is visible
                    field_230691_m_ = screen.field_238934_c_.field_239027_a_.field_230694_p_ ? 151 : 132;
                    // The render override runs every frame, so y (132 or 151) and height (18 or
                    // 20) follow the flag live instead of being fixed when the button is created.
                    field_230689_k_ = screen.field_238934_c_.field_239027_a_.field_230694_p_ ? 20 : 18;
                    super.func_230430_a_(mStack, mouseX, mouseY, partialTicks);
                }
            };
            event.addWidget(bt);
        }
    }

    @OnlyIn(Dist.CLIENT)
    private void openPreview(CreateWorldScreen parent) {
        Minecraft mc = Minecraft.func_71410_x();
        // The confirm answer opens PreviewScreen; the other answer builds a biome provider from
        // the parent's settings through WorldSeed and opens BiomeViewScreen, so both choices lead
        // to a view.
        mc.func_147108_a(new ConfirmScreen(confirmed -> mc.func_147108_a(confirmed ? new PreviewScreen(parent) : new BiomeViewScreen(new WorldSeed(parent).createProvider())),
                TextUtil.translate("gui.chunk_pregen.feature_picker.header"),
                TextUtil.translateStyled("gui.chunk_pregen.feature_picker.body", TextFormatting.GRAY),
                TextUtil.translate("gui.chunk_pregen.feature_picker.preview"),
                TextUtil.translate("gui.chunk_pregen.feature_picker.biome_preview")));
    }

    @SubscribeEvent
    @OnlyIn(Dist.CLIENT)
    public void onKeyPressed(InputEvent.KeyInputEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Opens the menu only while field_71462_r, the same field tested for a ChatScreen in
        // onInput, is null.
        if (this.uiKey.func_151470_d() && mc.field_71462_r == null) {
            mc.func_147108_a(PregenMenu.MENU.get());
        }
    }

    @SubscribeEvent
    @OnlyIn(Dist.CLIENT)
    public void onUIRenderer(RenderGameOverlayEvent.Post event) {
        // Overlay events fire for each element; filtering to ALL draws both overlays once per
        // frame.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL) {
            return;
        }
        processor.onUIRenderer(event);
        // The tracker draws after the processor, so its output lies on top where the two overlap.
        tracker.onUIRenderer(event);
        GlStateManager.func_227734_k_();
    }

    @SubscribeEvent
    @OnlyIn(Dist.CLIENT)
    public void onUIUpdate(TickEvent.ClientTickEvent event) {
        // Ticks fire in both START and END phases; returning on START makes the updates run once
        // per tick.
        if (event.phase == TickEvent.Phase.START) {
            return;
        }
        // While field_71441_e is null, the minimap is reset and the processor and tracker are not
        // updated at all.
        if (Minecraft.func_71410_x().field_71441_e == null) {
            miniMap.onWorldDisabled();
            return;
        }
        processor.update();
        tracker.update();

        // The minimap needs both the overlay and its own option to be enabled; otherwise
        // onWorldDisabled is called again on every tick.
        if (PregenConfig.INSTANCE.pregenOverlay.isEnabled() && PregenConfig.INSTANCE.miniMap.get()) {
            miniMap.update();
        } else {
            miniMap.onWorldDisabled();
        }
    }
}
