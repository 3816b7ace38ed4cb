/*
 * Tests the minimap's path from the server's MiniMapStorage region files to the client's cache and
 * texture. The first test runs a real pregen task in the nether, waits until its map files stop
 * changing, then turns the client's minimap on and waits until every filled chunk slot matches
 * byte for byte. The other tests drive MiniMapRenderer, MiniMapStorage or MiniMapTexture directly:
 * a chunk arriving without its flag byte, a removed map ahead of a kept one, a load queued behind
 * a store, and a last texture tile only partly used. All share the one running TestClient and its
 * game folder.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.block.material.MaterialColor;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

import velrifen.PregenConfig;
import velrifen.TestClient;
import velrifen.TestServer;
import velrifen.client.ClientHandler;
import velrifen.client.MiniMapRenderer;
import velrifen.common.MiniMapStorage;
import velrifen.common.base.PregenEvent;
import velrifen.common.base.TaskStorage;
import velrifen.common.generator.tasks.SquareTask;
import velrifen.common.networking.packets.MiniMapPacket;

/**
 * From the client start: the minimap of a task, kept by the server's MiniMapStorage and mirrored
 * into the client's cache by MiniMapRenderer, and the colours it paints.
 */
class MiniMapTest {
	/**
	 * Size of one chunk's record in a region file; the flag byte comes first.
	 */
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
		// A missing folder gives null and an empty one no regions; both count as not mirrored yet,
		// so tickUntil keeps polling.
		if(regions == null || regions.length == 0)
			return false;
		for(File region : regions) {
			byte[] stored = read(region.toPath());
			Path cached = client.resolve(region.getName());
			if(!Files.exists(cached))
				return false;
			byte[] copy = read(cached);
			// Server files keep an 8-byte head before their slots, the client cache has none. So
			// slot 2 is server bytes 8 + 2 * SLOT up to 8 + 3 * SLOT against cache bytes 2 * SLOT
			// up to 3 * SLOT.
			for(int slot = 0; 8 + slot * SLOT < stored.length; slot++) {
				// A zero flag byte marks a slot with no chunk, which the cache need not hold.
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
			// Off while the task writes, so the client asks for no map before it rests.
			PregenConfig.INSTANCE.miniMap.set(false);
			return null;
		});
		Path maps = TestClient.GAME.resolve("saves/New World/pregen/maps");
		try {
			run("chat /pregen start gen radius c7map SQUARE 700 700 10 minecraft:the_nether");
			assertTrue(tickUntil(() -> {
				try(Stream<Path> files = Files.walk(maps)) {
					// Waits up to 200 ticks for at least two .dat files anywhere under the maps
					// folder.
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
				// The first folder is taken as this task's map; its name is the task's UUID,
				// parsed again at 632.
				server = folders.findFirst().get();
			}
			// Chunks under way when the task paused are still stored; the map is read once it rests.
			String[] last = {""};
			assertTrue(tickUntil(() -> {
				// Hashes every file in the map folder, in listing order, into one string per poll.
				String now = Arrays.toString(Arrays.stream(server.toFile().listFiles()).map(file -> Arrays.hashCode(read(file.toPath()))).toArray());
				// True only when two polls ten ticks apart agree. The first poll compares with the
				// empty start value, so at least one more poll follows.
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
			// The cache is kept per map seed and then per task folder.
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
		// Names the cache folder, as the seed does in the test above.
		int hash = 0x7c7;
		onClient(() -> {
			renderer.onInfoReceived(hash, Collections.singletonList(new MiniMapPacket.MapTask(id, ChunkPos.func_77272_a(700, 700), 4)));
			return null;
		});
		// A netherrack chunk (colour 35, level shade) as the server's LoadTask hands it out.
		byte[] data = new byte[SLOT - 1];
		// Colour index in the upper six bits, shade 0 in the lower two: 35 << 2 = 140 in every
		// byte.
		Arrays.fill(data, (byte) (35 << 2));
		onClient(() -> {
			renderer.onInfoReceived(id, 5L, Collections.singletonList(new MiniMapStorage.CompressedChunk(700, 700, data, false)));
			return null;
		});
		// Chunk 700 is in region 700 >> 5 = 21 on both axes.
		Path region = TestClient.GAME.resolve("pregen/minimap_cache/" + hash + "/" + id + "/r.21.21.dat");
		// Index within the region is (700 & 31) * 32 + (700 & 31) = 28 * 32 + 28 = 924. The cache
		// has no head, so the record starts at 924 * SLOT.
		int slot = ((700 & 31) * 32 + (700 & 31)) * SLOT;
		try {
			assertTrue(TestServer.waitFor(() -> Files.exists(region) && read(region).length >= slot + SLOT, 5000));
		}
		catch(InterruptedException e) {
			throw new IllegalStateException(e);
		}
		byte[] cached = Arrays.copyOfRange(read(region), slot, slot + SLOT);
		// The renderer adds flag 1 in front of the received bytes.
		assertEquals(1, cached[0]);
		assertArrayEquals(data, Arrays.copyOfRange(cached, 1, SLOT));

		// Shade 0 of colour 35, the value expected on the painted texture.
		int netherrack = MaterialColor.field_76281_a[35].func_151643_b(0);
		MiniMapTexture texture = renderer.getTexture(id);
		assertTrue(tickUntil(() -> onClient(() -> {
			renderer.update();
			return texture.helpers[0].func_195709_a(5, 7) == netherrack;
		}), 20));
	}

	@Test
	void theBuilderGoesOnAfterATaskFails() throws Exception {
		// Not yet started: both maps queue their loads, then the server reports the first removed,
		// so its load finds no folder.
		MiniMapRenderer renderer = new MiniMapRenderer();
		UUID gone = UUID.randomUUID(), kept = UUID.randomUUID();
		int hash = 0x7c9;
		onClient(() -> {
			renderer.onInfoReceived(hash, Arrays.asList(new MiniMapPacket.MapTask(gone, ChunkPos.func_77272_a(700, 700), 4), new MiniMapPacket.MapTask(kept, ChunkPos.func_77272_a(700, 700), 4)));
			renderer.onInfoReceived(Collections.singleton(gone));
			return null;
		});
		// init runs only after both maps were announced and the first removed, so the builder
		// meets the failed load before the kept one.
		renderer.init();
		onClient(() -> {
			renderer.onInfoReceived(kept, 5L, Collections.singletonList(new MiniMapStorage.CompressedChunk(700, 700, new byte[SLOT - 1], false)));
			return null;
		});
		// The kept map is still written although the load before it found no folder.
		assertTrue(TestServer.waitFor(() -> Files.exists(TestClient.GAME.resolve("pregen/minimap_cache/" + hash + "/" + kept + "/r.21.21.dat")), 5000));
	}

	@Test
	void aLoadQueuedAfterAStoreReadsTheStoredChunk() throws Exception {
		UUID id = UUID.randomUUID();
		ServerWorld nether = TestClient.start().getServer().func_71218_a(World.field_234919_h_);
		// held says the worker is inside the first answer; release lets it leave.
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		AtomicReference<List<MiniMapStorage.CompressedChunk>> loaded = new AtomicReference<>();
		try {
			TestClient.start().onServer(() -> {
				TaskStorage.getGenStorage().addTask(new SquareTask("c7order", World.field_234919_h_, 0, new ChunkPos(700, 700), 10));
				MiniMapStorage.INSTANCE.onPregenTask(new PregenEvent.Generated(nether, "c7order", id, nether.func_212866_a_(700, 700)));
				// The storage's worker waits in this answer while a store and a load are queued.
				MiniMapStorage.INSTANCE.loadInfo(id, 21, 21, (chunks, time) -> {
					held.countDown();
					try {
						release.await();
					}
					catch(InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				});
				return null;
			});
			// Until this passes, the store and load below could run before the worker is blocked.
			assertTrue(held.await(5, TimeUnit.SECONDS));
			TestClient.start().onServer(() -> {
				// Queued while the worker waits: the store of chunk 701,700 goes in ahead of the
				// second load.
				MiniMapStorage.INSTANCE.onPregenTask(new PregenEvent.Generated(nether, "c7order", id, nether.func_212866_a_(701, 700)));
				MiniMapStorage.INSTANCE.loadInfo(id, 21, 21, (chunks, time) -> loaded.set(chunks));
				return null;
			});
			release.countDown();
			assertTrue(TestServer.waitFor(() -> loaded.get() != null, 5000));
			// The later load must see the chunk stored before it.
			assertTrue(loaded.get().stream().anyMatch(chunk -> chunk.x == 701 && chunk.z == 700));
		}
		finally {
			// Counted down again so a failed assertion never leaves the worker waiting.
			release.countDown();
			TestClient.start().onServer(() -> {
				TaskStorage.getGenStorage().removeTask("c7order");
				MiniMapStorage.INSTANCE.onTaskRemoved(id);
				return null;
			});
		}
	}

	@Test
	void aPartlyCoveredLastTileGetsOnlyItsShareOfTheMap() {
		// A map 6144 pixels wide: 4096 in the first tile, 2048 in the half-used second.
		List<float[]> tiles = onClient(() -> {
			List<float[]> drawn = new ArrayList<>();
			MiniMapTexture texture = new MiniMapTexture(6144, 4096);
			// Drawn 96 pixels wide: 4096 of 6144 map pixels give 64 screen pixels to the first
			// tile and 2048 give 32 to the second.
			texture.render(0, 0, 96, 96, (x, y, width, height, maxU, maxV) -> drawn.add(new float[] {x, width, maxU}));
			// Frees the texture made only for this check.
			texture.removeTexture();
			return drawn;
		});
		assertArrayEquals(new float[] {0, 64, 1}, tiles.get(0), 0.001F);
		// The second tile covers half of its width, so its texture coordinate stops at 0.5.
		assertArrayEquals(new float[] {64, 32, 0.5F}, tiles.get(1), 0.001F);
	}
}
