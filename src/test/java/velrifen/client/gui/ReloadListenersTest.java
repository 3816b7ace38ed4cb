package velrifen.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.util.ResourceLocation;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import velrifen.TestClient;
import velrifen.client.utils.BiomeColors;
import velrifen.client.utils.StructureIcons;

/**
 * From the client start: the biome colours and structure icons are read from the minimap data
 * files by the start's resource reload, and read again by a later one.
 */
class ReloadListenersTest {
	/**
	 * The shore id is named in no data file, so its colour must be guessed; plains has an entry.
	 */
	static final ResourceLocation PLAINS = new ResourceLocation("plains"), BEACH = new ResourceLocation("beach"), SHORE = new ResourceLocation("v8", "shore");

	@AfterAll
	static void stop() {
		TestClient.stop();
	}

	/**
	 * Looks the biome up through the registry's numeric id, so the registered instance for that
	 * name is returned.
	 */
	static Biome biome(ResourceLocation id) {
		ForgeRegistry<Biome> biomes = (ForgeRegistry<Biome>) ForgeRegistries.BIOMES;
		return biomes.getValue(biomes.getID(id));
	}

	@Test
	void biomeColoursAndStructureIconsComeFromTheDataFilesOnAReload() {
		// One tick first, so the values read below come from the start's reload.
		TestClient.run("tick");
		// Plains has a colour in the file; a biome no file names is guessed from its type (sandy).
		assertEquals(0xFF50B478, BiomeColors.INSTANCE.getBiomeColor(PLAINS, biome(PLAINS)));
		assertFalse(BiomeColors.INSTANCE.isColorGuessed(PLAINS));
		// The beach biome is passed with the unnamed shore id, so the guessed colour follows
		// beach's type.
		assertEquals(0xFF18D7FA, BiomeColors.INSTANCE.getBiomeColor(SHORE, biome(BEACH)));
		assertTrue(BiomeColors.INSTANCE.isColorGuessed(SHORE));
		StructureIcons icons = StructureIcons.INSTANCE;
		assertEquals(new ResourceLocation("chunkpregen", "structures/village"), icons.getSprite(new ResourceLocation("village")).func_195668_m());
		assertEquals(new ResourceLocation("chunkpregen", "structures/unknown"), icons.getSprite(new ResourceLocation("v8", "tower")).func_195668_m());
		assertTrue(icons.isHidden(new ResourceLocation("mineshaft")));
		assertFalse(icons.isHidden(new ResourceLocation("village")));

		// A reload starts the guesses over.
		CompletableFuture<Void> reload = TestClient.onClient(() -> TestClient.start().getMinecraft().reloadResources());
		assertTrue(TestClient.tickUntil(reload::isDone, 20));
		// Checked before SHORE's colour is asked for again, since that call would guess it anew.
		assertFalse(BiomeColors.INSTANCE.isColorGuessed(SHORE));
		assertEquals(0xFF50B478, BiomeColors.INSTANCE.getBiomeColor(PLAINS, biome(PLAINS)));
		assertEquals(new ResourceLocation("chunkpregen", "structures/village"), icons.getSprite(new ResourceLocation("village")).func_195668_m());
	}
}
