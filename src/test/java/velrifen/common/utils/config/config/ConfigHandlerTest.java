package velrifen.common.utils.config.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import velrifen.common.utils.config.impl.internal.ConfigLogger;
import velrifen.common.utils.config.internal.PermissionRule;
import velrifen.common.utils.misc.PregenAction;

/**
 * The config file: written with comments and defaults, read back with types and ranges, entries
 * added after register, and reloads of an edited file.
 */
class ConfigHandlerTest {
	enum Mode { FAST, SLOW }

	@TempDir
	Path dir;

	ConfigHandler handler;
	ConfigEntry.BoolValue flag;
	ConfigEntry.IntValue limit;
	ConfigEntry.EnumValue<Mode> mode;
	ConfigEntry.EnumList<Mode> order;
	MappedConfig<UUID, PermissionRule> rules;

	void create() {
		FileSystemWatcher watcher = new FileSystemWatcher(new ConfigLogger(LogManager.getLogger()), dir, changed -> changed.reload());
		Config config = new Config("base");
		handler = watcher.createConfig(config, ConfigSettings.withFolder("pregen"));
		ConfigSection common = config.add("common");
		flag = common.addBool("flag", true, "A switch");
		ConfigSection sub = common.addSubSection("sub");
		limit = sub.addInt("limit", 100, "A bounded number").setRange(10, 1000);
		mode = sub.addEnum("mode", Mode.SLOW, Mode.class, "A mode");
		order = sub.addEnumList("order", ObjectArrayList.wrap(Mode.values()), Mode.class, "An order");
		rules = sub.addParsedArray("rules", new ObjectArrayList<>(), PermissionRule.createPermissions(), "Rules").createdMappedConfig(handler, PermissionRule::getPlayer, Function.identity());
		handler.register();
	}

	Path file() {
		return dir.resolve("pregen").resolve("base.cfg");
	}

	void edit(String from, String to) throws Exception {
		String text = new String(Files.readAllBytes(file()), StandardCharsets.UTF_8);
		assertTrue(text.contains(from), text);
		Files.write(file(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void missingFileIsWrittenWithCommentsAndDefaults() throws Exception {
		create();
		String text = new String(Files.readAllBytes(file()), StandardCharsets.UTF_8);
		assertTrue(text.contains("# A bounded number"), text);
		assertTrue(text.contains("limit=100"), text);
		assertTrue(text.contains("flag=true"), text);
		assertTrue(text.contains("mode=SLOW"), text);
	}

	@Test
	void editedValuesAreReadTypedAndClampedOnTheNextStart() throws Exception {
		create();
		String uuid = UUID.randomUUID().toString();
		edit("flag=true", "flag=false");
		edit("limit=100", "limit=5");
		edit("mode=SLOW", "mode=FAST");
		edit("order=[FAST, SLOW]", "order=[SLOW]");
		edit("rules=[]", "rules=[" + uuid + ";COMMANDS;disk_scan;NOPE]");
		create();
		assertFalse(flag.get());
		assertEquals(10, limit.get());
		assertEquals(Mode.FAST, mode.get());
		assertEquals(Arrays.asList(Mode.SLOW), order.get());
		PermissionRule rule = rules.get(UUID.fromString(uuid));
		assertTrue(rule.hasAction(PregenAction.COMMANDS) && rule.hasAction(PregenAction.DISK_SCAN));
		assertFalse(rule.hasAction(PregenAction.CHUNK_TP));
	}

	@Test
	void unreadableValuesFallBackToTheirDefaults() throws Exception {
		create();
		edit("limit=100", "limit=many");
		edit("mode=SLOW", "mode=MEDIUM");
		create();
		assertEquals(100, limit.get());
		assertEquals(Mode.SLOW, mode.get());
		assertTrue(new String(Files.readAllBytes(file()), StandardCharsets.UTF_8).contains("limit=100"));
	}

	@Test
	void entriesAddedAfterRegisterAreReadAndWritten() throws Exception {
		create();
		handler.getConfig().add("Plugins").addBool("journey", true, "Late toggle");
		handler.save();
		edit("journey=true", "journey=false");
		create();
		ConfigEntry.BoolValue again = handler.getConfig().add("Plugins").addBool("journey", true, "Late toggle");
		assertFalse(again.get());
	}

	@Test
	void reloadTakesTheEditedFileAndSaveWritesChanges() throws Exception {
		create();
		limit.set(500);
		handler.save();
		assertTrue(new String(Files.readAllBytes(file()), StandardCharsets.UTF_8).contains("limit=500"));
		edit("limit=500", "limit=2000");
		handler.reload();
		assertEquals(1000, limit.get());
	}

	@Test
	void aFileChangedWhileRunningIsReloadedByTheWatcher() throws Exception {
		create();
		edit("limit=100", "limit=321");
		long end = System.currentTimeMillis() + 10000;
		while(limit.get() != 321 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(321, limit.get());
	}
}
