// Stand-in for Forge's SimpleChannel: messages encoded to bytes behind their index, decoded and handled on the other side.
package net.minecraftforge.fml.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.PacketDistributor;

public class SimpleChannel {
	/** Carries encoded messages to the other side; set by the start that connects a server and a client. */
	public interface Transport {
		void send(SimpleChannel channel, PacketDistributor.PacketTarget target, byte[] data);
	}

	private static volatile Transport transport;
	private final ResourceLocation name;
	private final Map<Integer, Message<?>> byIndex = new ConcurrentHashMap<>();
	private final Map<Class<?>, Message<?>> byType = new ConcurrentHashMap<>();

	public SimpleChannel(ResourceLocation name) {
		this.name = name;
	}

	/** Sets how messages leave this process; with none set there is no connection and sends go nowhere. */
	public static void setTransport(Transport newTransport) {
		transport = newTransport;
	}

	public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, PacketBuffer> encoder, Function<PacketBuffer, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
		if (index < 0 || index > 255)
			throw new IllegalArgumentException("Message index " + index + " out of range 0..255");
		Message<M> message = new Message<>(index, encoder, decoder, handler);
		if (byIndex.putIfAbsent(index, message) != null)
			throw new IllegalArgumentException("Message index " + index + " already registered on " + name);
		byType.put(type, message);
	}

	/** Encodes the message and hands it to the transport. */
	public void send(PacketDistributor.PacketTarget target, Object message) {
		byte[] data = encode(message);
		// With no transport set the bytes are dropped without error, unlike Forge, which writes
		// them to the connection.
		Transport current = transport;
		if (current != null)
			current.send(this, target, data);
	}

	/** The message as bytes: its index byte, then what its encoder writes. */
	@SuppressWarnings("unchecked")
	public <M> byte[] encode(M message) {
		Message<M> entry = (Message<M>) byType.get(message.getClass());
		if (entry == null)
			throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
		PacketBuffer buffer = new PacketBuffer(Unpooled.buffer());
		buffer.writeByte(entry.index);
		entry.encoder.accept(message, buffer);
		byte[] data = new byte[buffer.writerIndex()];
		buffer.readBytes(data);
		return data;
	}

	/** Decodes bytes made by encode and runs the message's handler in the given context. */
	public void receive(byte[] data, NetworkEvent.Context context) {
		PacketBuffer buffer = new PacketBuffer(Unpooled.wrappedBuffer(data));
		int index = buffer.readByte() & 0xFF;
		Message<?> entry = byIndex.get(index);
		if (entry == null)
			throw new IllegalArgumentException("Unknown message index " + index + " on " + name);
		entry.handle(buffer, context);
	}

	private static final class Message<M> {
		private final int index;
		private final BiConsumer<M, PacketBuffer> encoder;
		private final Function<PacketBuffer, M> decoder;
		private final BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

		private Message(int index, BiConsumer<M, PacketBuffer> encoder, Function<PacketBuffer, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
			this.index = index;
			this.encoder = encoder;
			this.decoder = decoder;
			this.handler = handler;
		}

		private void handle(PacketBuffer buffer, NetworkEvent.Context context) {
			// The handler runs at once on the thread that calls receive; Forge calls it on the
			// network thread.
			handler.accept(decoder.apply(buffer), () -> context);
		}
	}
}
