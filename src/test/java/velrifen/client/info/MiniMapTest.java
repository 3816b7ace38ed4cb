package velrifen.client.info;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestClient.chatted;
import static velrifen.TestClient.onClient;
import static velrifen.TestClient.run;
import static velrifen.TestClient.tickUntil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.block.material.MaterialColor;
import net.minecraft.util.math.ChunkPos;

import velrifen.PregenConfig;
import velrifen.TestClient;
import velrifen.TestServer;
import velrifen.client.ClientHandler;
import velrifen.client.MiniMapRenderer;
import velrifen.common.MiniMapStorage;
import velrifen.common.networking.packets.MiniMapPacket;

/**
 * From the client start: the minimap of a task, kept by the server's MiniMapStorage and mirrored
 * into the client's cache by MiniMapRenderer, and the colours it paints.
 */
class MiniMapTest {
	static final int SLOT = MiniMapStorage.BYTE_OFFSET;

	@AfterAll
	static void stop() {
		TestClient.stop();
	}

	static byte[] read(Path file) {
		try {
			return Files.readAllBytes(file);
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Whether every chunk the server's map holds is in the client's cache, byte for byte. */
	static boolean mirrored(Path server, Path client) {
		File[] regions = server.toFile().listFiles((dir, name) -> name.endsWith(".dat"));
		if(regions == null || regions.length == 0)
			return false;
		for(File region : regions) {
			byte[] stored = read(region.toPath());
			Path cached = client.resolve(region.getName());
			if(!Files.exists(cached))
				return false;
			byte[] copy = read(cached);
			for(int slot = 0; 8 + slot * SLOT < stored.length; slot++) {
				if(stored[8 + slot * SLOT] == 0)
					continue;
				if(copy.length < (slot + 1) * SLOT || !Arrays.equals(Arrays.copyOfRange(stored, 8 + slot * SLOT, 8 + (slot + 1) * SLOT), Arrays.copyOfRange(copy, slot * SLOT, (slot + 1) * SLOT))) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	void theClientsCacheMirrorsTheServersMapOfATask() throws Exception {
		onClient(() -> {
			PregenConfig.INSTANCE.miniMap.set(false);
			return null;
		});
		Path maps = TestClient.GAME.resolve("saves/New World/pregen/maps");
		try {
			run("chat /pregen start gen radius c7map SQUARE 700 700 10 minecraft:the_nether");
			assertTrue(tickUntil(() -> {
				try(Stream<Path> files = Files.walk(maps)) {
					return files.filter(file -> file.toString().endsWith(".dat")).count() >= 2;
				}
				catch(IOException e) {
					return false;
				}
			}, 200));
			run("tick 10", "chat /pregen pause c7map");
			assertTrue(chatted("Paused c7map"));
			Path server;
			try(Stream<Path> folders = Files.list(maps)) {
				server = folders.findFirst().get();
			}
			// Chunks under way when the task paused are still stored; the map is read once it rests.
			String[] last = {""};
			assertTrue(tickUntil(() -> {
				String now = Arrays.toString(Arrays.stream(server.toFile().listFiles()).map(file -> Arrays.hashCode(read(file.toPath()))).toArray());
				boolean same = now.equals(last[0]);
				last[0] = now;
				run("tick 10");
				return same;
			}, 60));
			// With the minimap on, the client asks for the maps, their changed regions and then
			// each region; what the server loads from its files comes without the flag byte.
			onClient(() -> {
				PregenConfig.INSTANCE.miniMap.set(true);
				return null;
			});
			int seed = TestClient.start().onServer(MiniMapStorage.INSTANCE::getMapSeed);
			Path client = TestClient.GAME.resolve("pregen/minimap_cache/" + seed + "/" + server.getFileName());
			assertTrue(tickUntil(() -> mirrored(server, client), 300), "cache " + client + " differs from " + server);
			assertTrue(Files.exists(client.resolve("time.txt")));
			UUID id = UUID.fromString(server.getFileName().toString());
			assertTrue(onClient(() -> ClientHandler.INSTANCE.miniMap.getTexture(id)) != null);
		}
		finally {
			run("chat /pregen stop c7map true", "tick 2");
		}
	}

	@Test
	void aChunkWithoutItsFlagByteIsCachedWithOneAndColoursFrom32UpArePainted() {
		MiniMapRenderer renderer = new MiniMapRenderer();
		renderer.init();
		UUID id = UUID.randomUUID();
		int hash = 0x7c7;
		onClient(() -> {
			renderer.onInfoReceived(hash, Collections.singletonList(new MiniMapPacket.MapTask(id, ChunkPos.func_77272_a(700, 700), 4)));
			return null;
		});
		// A netherrack chunk (colour 35, level shade) as the server's LoadTask hands it out.
		byte[] data = new byte[SLOT - 1];
		Arrays.fill(data, (byte) (35 << 2));
		onClient(() -> {
			renderer.onInfoReceived(id, 5L, Collections.singletonList(new MiniMapStorage.CompressedChunk(700, 700, data, false)));
			return null;
		});
		Path region = TestClient.GAME.resolve("pregen/minimap_cache/" + hash + "/" + id + "/r.21.21.dat");
		int slot = ((700 & 31) * 32 + (700 & 31)) * SLOT;
		try {
			assertTrue(TestServer.waitFor(() -> Files.exists(region) && read(region).length >= slot + SLOT, 5000));
		}
		catch(InterruptedException e) {
			throw new IllegalStateException(e);
		}
		byte[] cached = Arrays.copyOfRange(read(region), slot, slot + SLOT);
		assertEquals(1, cached[0]);
		assertArrayEquals(data, Arrays.copyOfRange(cached, 1, SLOT));

		int netherrack = MaterialColor.field_76281_a[35].func_151643_b(0);
		MiniMapTexture texture = renderer.getTexture(id);
		assertTrue(tickUntil(() -> onClient(() -> {
			renderer.update();
			return texture.helpers[0].func_195709_a(5, 7) == netherrack;
		}), 20));
	}
}
