package velrifen.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velrifen.TestClient.at;
import static velrifen.TestClient.chatted;
import static velrifen.TestClient.menu;
import static velrifen.TestClient.run;
import static velrifen.TestClient.tickUntil;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import net.minecraft.util.ResourceLocation;

import velrifen.TestClient;
import velrifen.common.generator.RetrogenManager;

/**
 * From the client start: the retrogen selector lists the features by mod and category, marks the
 * active ones, and changes them on the server; without the permission the server refuses and its
 * state comes back.
 */
class RetrogenScreenTest {
	static final ResourceLocation GOLD = new ResourceLocation("examplemod", "ore_gold_extra");

	@AfterAll
	static void stop() {
		// Disables the feature on the server first, so it does not stay active if the test failed
		// before its own Disable click.
		TestClient.start().onServer(() -> {
			RetrogenManager.INSTANCE.disableFeature(GOLD);
			return null;
		});
		TestClient.stop();
	}

	/** Clicks a button drawn in the three lines before a row's text (its toggle and buttons). */
	static void clickBefore(List<String> screen, String row, String button) {
		// Starts at 3 because the three lines above a row are searched, so a row among the first
		// three lines is never matched.
		for(int i = 3; i < screen.size(); i++)
			if(screen.get(i).trim().startsWith(row + " @")) {
				int[] pos = at(screen.subList(i - 3, i), button);
				// Clicks 2 pixels right of and below the drawn position to land inside the button.
				run("click " + (pos[0] + 2) + " " + (pos[1] + 2));
				return;
			}
		throw new IllegalStateException(row + " is not drawn: " + screen);
	}

	/** Whether the feature's row shows it as active: its Enable button is off. */
	static boolean marked(ResourceLocation id) {
		// Runs on the client thread because it reads the open screen's widgets.
		return TestClient.onClient(() -> {
			RetrogenScreen screen = (RetrogenScreen) TestClient.start().getMinecraft().field_71462_r;
			for(RetrogenScreen.RetrogenNode mod : screen.selectors.getNodes())
				for(RetrogenScreen.RetrogenNode node : mod.childNodes())
					if(node instanceof RetrogenScreen.FeatureNode && ((RetrogenScreen.FeatureNode) node).id.equals(id))
						return !node.enable.field_230693_o_;
			throw new IllegalStateException(id + " is not listed");
		});
	}

	static boolean active() {
		return TestClient.start().onServer(() -> RetrogenManager.INSTANCE.isActive(GOLD));
	}

	@Test
	void theSelectorChangesFeaturesOnTheServerAndARefusalBringsTheTrueStateBack() {
		menu("Commands", "Selectors");
		run("click 148 93");
		// The selector must open and draw its mod rows within 20 ticks.
		assertTrue(tickUntil(() -> at(run("screen"), "Minecraft") != null, 20));
		// Mods by id: examplemod (no such mod: "Unknown") with its one feature, minecraft with the category Ore.
		clickBefore(run("screen"), "Minecraft", "+");
		clickBefore(run("screen"), "Unknown", "+");
		List<String> screen = run("screen");
		assertTrue(at(screen, "Ore Gold Extra") != null && at(screen, "Ore") != null, screen.toString());
		clickBefore(screen, "Ore", "+");
		screen = run("screen");
		assertTrue(at(screen, "Ore Coal") != null && at(screen, "Ore Gold Nether") != null, screen.toString());
		assertFalse(marked(GOLD));

		clickBefore(screen, "Ore Gold Extra", "Enable");
		assertTrue(active());
		run("screen");
		assertTrue(marked(GOLD));

		// A player without the permission: refused, and the server's state replaces the one clicked.
		run("level 0");
		clickBefore(run("screen"), "Ore Gold Extra", "Disable");
		assertTrue(chatted("You do not have permission for this"));
		assertTrue(active());
		// The client's copy is also still active: the server's state replaced the one clicked.
		assertTrue(RetrogenManager.CLIENT.isActive(GOLD));
		run("screen");
		assertTrue(marked(GOLD));

		run("level 4");
		clickBefore(run("screen"), "Ore Gold Extra", "Disable");
		assertFalse(active());
		run("screen");
		assertFalse(marked(GOLD));
		assertEquals(false, RetrogenManager.CLIENT.isActive(GOLD));
		run("key ESCAPE");
	}
}
