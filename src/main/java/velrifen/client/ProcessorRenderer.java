/*
 * Holds overlay status entries decoded from server packets, in two ordered groups: one keyed by
 * dimension, one by task id. While the overlay is enabled, update asks the server for fresh data
 * every configured number of ticks; onInfoPacketReceived updates entries in place and drops ones
 * the reply no longer lists. onUIRenderer stacks entries vertically, dimension group first, using
 * the configured scale and alignment, and onClick tests them in that same order.
 */
package velrifen.client;

import com.mojang.blaze3d.matrix.MatrixStack;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import velrifen.PregenConfig;
import velrifen.base.api.Align;
import velrifen.base.api.IRenderHelper;
import velrifen.base.impl.RenderHelper;
import velrifen.client.info.IProcessorInfo;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.packets.OverlayPacket;
import velrifen.common.utils.config.internal.PregenOverlay;

public class ProcessorRenderer {

    /**
     * Each map pairs with a list that keeps the order in which keys first arrived, which sets the
     * drawing order.
     */
    Map<RegistryKey<World>, IProcessorInfo> byType = new Object2ObjectOpenHashMap<>();
    Map<UUID, IProcessorInfo> byTaskId = new Object2ObjectOpenHashMap<>();
    List<RegistryKey<World>> infos = new ObjectArrayList<>();
    List<UUID> miniInfos = new ObjectArrayList<>();
    int ticker = 0;

    /**
     * An empty payload clears everything. Otherwise there are two sections, each an int count
     * followed by entries of key, type byte and nested payload; keys a section omits are dropped
     * at the end.
     */
    public void onInfoPacketReceived(byte[] data) {
        if (data.length <= 0) {
            this.byType.clear();
            this.infos.clear();
            this.byTaskId.clear();
            this.miniInfos.clear();
            return;
        }
        PacketBuffer buffer = new PacketBuffer(Unpooled.wrappedBuffer(data));
        Set<RegistryKey<World>> found = new ObjectOpenHashSet<>();
        Set<UUID> foundMini = new ObjectOpenHashSet<>();
        for (int i = 0, l = buffer.readInt(); i < l; i++) {
            RegistryKey<World> type = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buffer.func_192575_l());
            found.add(type);
            IProcessorInfo info = this.byType.get(type);
            // An existing entry keeps its object: the type byte is skipped and the payload is read
            // into it.
            if (info != null) {
                buffer.readByte();
                info.read(new PacketBuffer(Unpooled.wrappedBuffer(buffer.func_179251_a())));
            } else {
                info = IProcessorInfo.create(buffer.readByte());
                if (info != null) {
                    info.setDimension(type);
                    info.read(new PacketBuffer(Unpooled.wrappedBuffer(buffer.func_179251_a())));
                    this.byType.put(type, info);
                    this.infos.add(type);
                } else {
                    // An unknown type still consumes its payload so the next entry starts at the
                    // right place.
                    buffer.func_179251_a();
                }
            }
        }
        for (int i = 0, l = buffer.readInt(); i < l; i++) {
            UUID id = buffer.func_179253_g();
            foundMini.add(id);
            IProcessorInfo info = this.byTaskId.get(id);
            if (info != null) {
                buffer.readByte();
                info.read(new PacketBuffer(Unpooled.wrappedBuffer(buffer.func_179251_a())));
            } else {
                info = IProcessorInfo.create(buffer.readByte());
                if (info != null) {
                    info.setTaskId(id);
                    info.read(new PacketBuffer(Unpooled.wrappedBuffer(buffer.func_179251_a())));
                    this.byTaskId.put(id, info);
                    this.miniInfos.add(id);
                } else {
                    buffer.func_179251_a();
                }
            }
        }
        // retainAll keeps survivors in their first-arrival order, with new keys already appended.
        this.infos.retainAll(found);
        this.byType.keySet().retainAll(found);
        this.miniInfos.retainAll(foundMini);
        this.byTaskId.keySet().retainAll(foundMini);
    }

    @OnlyIn(Dist.CLIENT)
    public void onUIRenderer(RenderGameOverlayEvent.Post event) {
        if (!shouldRender()) {
            return;
        }
        // First pass sums all heights so the block can be aligned as a whole.
        int yLevel = 0;
        for (int i = 0, m = this.infos.size(); i < m; i++) {
            IProcessorInfo info = this.byType.get(this.infos.get(i));
            yLevel += info == null ? 0 : info.getHeight();
        }
        for (int i = 0, m = this.miniInfos.size(); i < m; i++) {
            IProcessorInfo info = this.byTaskId.get(this.miniInfos.get(i));
            yLevel += info == null ? 0 : info.getHeight();
        }
        IRenderHelper helper = new RenderHelper();
        MatrixStack stack = event.getMatrixStack();
        helper.init(stack);
        PregenOverlay overlay = PregenConfig.INSTANCE.pregenOverlay;
        // Screen sizes are divided by zoom so positions are in zoomed units: 480 high at zoom 2
        // gives 240.
        final float zoom = (float) overlay.getScale();
        final float invZoom = 1F / zoom;
        stack.func_227860_a_();
        stack.func_227861_a_(0, 0, 250);
        if (zoom != 1F) {
            stack.func_227862_a_(zoom, zoom, 1);
        }
        // With 240 units and total height 60, END starts at 180, CENTER at 90 and START at 1.
        yLevel = calculateHeight(overlay.vAlign(), (int) (getScreenHeight() * invZoom), yLevel);
        int screenX = (int) (getScreenWidth() * invZoom);
        for (int i = 0, m = this.infos.size(); i < m; i++) {
            IProcessorInfo info = this.byType.get(this.infos.get(i));
            if (info != null) {
                info.render(helper, this.calculateXOffset(overlay.hAlign(), screenX, info), yLevel, zoom);
                yLevel += info.getHeight();
            }
        }
        for (int i = 0, m = this.miniInfos.size(); i < m; i++) {
            IProcessorInfo info = this.byTaskId.get(this.miniInfos.get(i));
            if (info != null) {
                info.render(helper, this.calculateXOffset(overlay.hAlign(), screenX, info), yLevel, zoom);
                yLevel += info.getHeight();
            }
        }
        stack.func_227865_b_();
    }

    /**
     * Mouse coordinates are divided by the zoom to match drawn positions; the first entry that
     * takes the click ends the search with true.
     */
    public boolean onClick(int mouseX, int mouseY) {
        if (!shouldRender()) {
            return false;
        }
        float scale = 1F / (float) PregenConfig.INSTANCE.pregenOverlay.getScale();
        mouseX = (int) (mouseX * scale);
        mouseY = (int) (mouseY * scale);
        for (int i = 0, m = this.infos.size(); i < m; i++) {
            IProcessorInfo info = this.byType.get(this.infos.get(i));
            if (info != null && info.onClick(mouseX, mouseY)) {
                return true;
            }
        }
        for (int i = 0, m = this.miniInfos.size(); i < m; i++) {
            IProcessorInfo info = this.byTaskId.get(this.miniInfos.get(i));
            if (info != null && info.onClick(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    @OnlyIn(Dist.CLIENT)
    public void update() {
        if (!shouldRender()) {
            return;
        }
        // ticker only counts while enabled; with a poll delay of 20 a request goes out every 20th
        // enabled tick.
        if (++this.ticker % PregenConfig.INSTANCE.pregenOverlay.getPollDelay() == 0) {
            NetworkManager.INSTANCE.sendToServer(new OverlayPacket.Request());
        }
    }

    public boolean shouldRender() {
        return PregenConfig.INSTANCE.pregenOverlay.isEnabled();
    }

    /**
     * Also saves the config so the choice persists.
     */
    public void setVisible(boolean value) {
        PregenConfig.INSTANCE.pregenOverlay.setEnabled(value);
        PregenConfig.INSTANCE.save();
    }

    @OnlyIn(Dist.CLIENT)
    private int getScreenHeight() {
        return Minecraft.func_71410_x().func_228018_at_().func_198087_p();
    }

    @OnlyIn(Dist.CLIENT)
    private int getScreenWidth() {
        return Minecraft.func_71410_x().func_228018_at_().func_198107_o();
    }

    /**
     * START or any other value gives a 1-pixel margin; width 320 with an entry 100 wide gives 110
     * for CENTER and 220 for END.
     */
    @OnlyIn(Dist.CLIENT)
    private int calculateXOffset(Align align, final int screenWidth, IProcessorInfo info) {
        switch (align) {
            case CENTER:
                return screenWidth / 2 - info.getWidth() / 2;
            case END:
                return screenWidth - info.getWidth();
            default:
                return 1;
        }
    }

    /**
     * yLevel comes in as the total height of all entries and the result is the y of the first one.
     */
    @OnlyIn(Dist.CLIENT)
    private int calculateHeight(final Align align, final int screenHeight, int yLevel) {
        if (align == Align.END) {
            return screenHeight - yLevel;
        } else if (align == Align.CENTER) {
            return screenHeight / 2 - yLevel / 2;
        }
        return 1;
    }

}
