/*
 * Client-side tracker overlay: byte payloads are decoded into a TrackerInfo, `update` polls the
 * server on a configured tick interval with a request for the configured dimension, and
 * `onUIRenderer` draws the decoded info aligned to the screen according to the overlay config. The
 * config's enabled flag is the only visibility switch, and `setVisible` persists it. An empty
 * payload clears the info and marks that no data is present, which `shouldWarn` reports while
 * tracking is enabled.
 */
package velrifen.client;

import com.mojang.blaze3d.matrix.MatrixStack;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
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
import velrifen.client.info.TrackerInfo;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.packets.TrackerPacket;
import velrifen.common.utils.config.internal.PregenOverlay;

public class TrackerRenderer
{
	TrackerInfo tracker = new TrackerInfo();
	boolean dataReceived = false;
	int ticker = 0;

	public TrackerRenderer()
	{
	}

	public void onTrackerInfoReceived(byte[] data)
	{
		// An empty payload means "no data": the info is cleared, and rendering and clicks stop
		// until a non-empty payload arrives.
		if (data.length <= 0)
		{
			tracker.clear();
			dataReceived = false;
			return;
		}
		// The payload is decoded into the existing TrackerInfo. `dataReceived` is set only after
		// the read returns, so a read that throws leaves the flag as it was.
		tracker.read(new PacketBuffer(Unpooled.wrappedBuffer(data)));
		dataReceived = true;
	}

	@OnlyIn(Dist.CLIENT)
	public void onUIRenderer(RenderGameOverlayEvent.Post event)
	{
		if (this.shouldTrack())
		{
			if (this.dataReceived)
			{
				MatrixStack ps = event.getMatrixStack();
				PregenOverlay overlay = PregenConfig.INSTANCE.trackerOverlay;

				IRenderHelper helper = new RenderHelper();
				helper.init(ps);
				// Alignment is computed in zoomed units by multiplying the screen size by 1/zoom,
				// so positions match the zoom applied below. For example, a 1920-wide screen at
				// zoom 2 gives 960, and END alignment then places the tracker at 960 minus its
				// width.
				float zoom = (float) overlay.getScale();
				float invZoom = 1F / zoom;
				int yLevel = tracker.getHeight();
				ps.func_227860_a_();
				{
					ps.func_227861_a_(0, 0, 250);
					if (zoom != 1.0f)
					{
						ps.func_227862_a_(zoom, zoom, 1);
					}
					tracker.render(helper, calculateXOffset(overlay.hAlign(), (int) (getScreenWidth() * invZoom), tracker), calculateHeight(overlay.vAlign(), (int) (getScreenHeight() * invZoom), yLevel), zoom);
				}
				ps.func_227865_b_();
			}
		}
	}

	public boolean onClick(int mouseX, int mouseY)
	{
		if (this.shouldTrack() && dataReceived)
		{
			// Mouse coordinates are brought into the same zoomed units render used. For example, a
			// click at x 600 with scale 1.5 is tested at 400.
			float scale = 1F / (float) PregenConfig.INSTANCE.trackerOverlay.getScale();
			return this.tracker.onClick((int) (mouseX * scale), (int) (mouseY * scale));
		}
		return false;
	}

	@OnlyIn(Dist.CLIENT)
	public void update()
	{
		// The tick counter advances only while tracking is enabled, and the poll delay is the
		// divisor, so it must be positive. With a delay of 20, a request goes out on every 20th
		// enabled tick.
		if (this.shouldTrack() && ++this.ticker % PregenConfig.INSTANCE.trackerOverlay.getPollDelay() == 0)
		{
			// When the configured dimension string parses to null, the request uses
			// World.field_234918_g_ instead of a key built from the configured name.
			ResourceLocation location = ResourceLocation.func_208304_a(PregenConfig.INSTANCE.detailDimension.get());
			NetworkManager.INSTANCE.sendToServer(new TrackerPacket.Request(location == null ? World.field_234918_g_ : RegistryKey.func_240903_a_(Registry.field_239699_ae_, location)));
		}
	}

	@OnlyIn(Dist.CLIENT)
	private int getScreenHeight()
	{
		return Minecraft.func_71410_x().func_228018_at_().func_198087_p();
	}

	@OnlyIn(Dist.CLIENT)
	private int getScreenWidth()
	{
		return Minecraft.func_71410_x().func_228018_at_().func_198107_o();
	}

	@OnlyIn(Dist.CLIENT)
	private int calculateXOffset(Align align, int width, IProcessorInfo elements)
	{
		// START and any other value use a fixed margin of 1. For CENTER, a width of 960 and a
		// tracker 200 wide give 480 - 100 = 380.
		switch (align)
		{
			case CENTER:
				return width / 2 - elements.getWidth() / 2;
			case END:
				return width - elements.getWidth();
			default:
				return 1;
		}
	}

	@OnlyIn(Dist.CLIENT)
	private int calculateHeight(Align align, int height, int size)
	{
		// This is the vertical counterpart, using the tracker height taken before rendering. END
		// with height 540 and size 100 gives 440, and integer halving drops odd remainders for
		// CENTER.
		if (align == Align.END)
			return height - size;
		else if (align == Align.CENTER)
			return height / 2 - size / 2;
		else
			return 1;
	}

	/**
	 * True while the overlay is enabled and no non-empty payload has been decoded since the last
	 * empty one, or ever.
	 */
	public boolean shouldWarn()
	{
		return !dataReceived && shouldTrack();
	}

	public boolean shouldTrack()
	{
		return PregenConfig.INSTANCE.trackerOverlay.isEnabled();
	}

	/**
	 * Writes the flag into the shared config and saves it, so shouldTrack, update, rendering and
	 * clicks all follow the new value.
	 */
	public void setVisible(boolean value)
	{
		PregenConfig.INSTANCE.trackerOverlay.setEnabled(value);
		PregenConfig.INSTANCE.save();
	}
}
