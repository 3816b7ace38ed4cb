package velrifen.common.commands.arguments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.Entity;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.SaveFormat;

/**
 * The center argument of the gen and delete commands: chunk numbers, ~ (the source's chunk), ^
 * (the spawn chunk), offsets and the b (block) suffix.
 */
class CenterLocationTest {
	static ServerWorld world;
	static Entity player;

	@BeforeAll
	static void setUp(@TempDir Path dir) throws Exception {
		DedicatedServer server = new DedicatedServer(new SaveFormat(dir).func_237274_c_("world"), null);
		world = new ServerWorld(server, World.field_234918_g_, new DimensionType(false), dir.toFile(), null, 0L);
		world.func_241124_a__(new BlockPos(100, 64, -100), 0F);
		player = new Entity();
		player.func_70107_b(40, 64, -20);
	}

	static BlockPos center(String input, Entity entity) throws CommandSyntaxException {
		StringReader reader = new StringReader(input);
		ICoordinate x = ICoordinate.parseCoordinate(reader);
		reader.skip();
		ICoordinate z = ICoordinate.parseCoordinate(reader);
		return new CenterLocation(x, z).func_197280_c(new CommandSource(world, entity));
	}

	@Test
	void plainChunkNumbers() throws CommandSyntaxException {
		assertEquals(new BlockPos(3, 0, -2), center("3 -2", player));
	}

	@Test
	void tildeIsTheSourcesChunkPlusOffset() throws CommandSyntaxException {
		assertEquals(new BlockPos(2, 0, -2), center("~ ~", player));
		assertEquals(new BlockPos(3, 0, -7), center("~1 ~-5", player));
		// Without an entity (the console) only the offset is left.
		assertEquals(new BlockPos(4, 0, 0), center("~4 ~", null));
	}

	@Test
	void caretIsTheSpawnChunkPlusOffset() throws CommandSyntaxException {
		assertEquals(new BlockPos(6, 0, -7), center("^ ^", player));
		assertEquals(new BlockPos(5, 0, -5), center("^-1 ^2", player));
	}

	@Test
	void blockSuffixRoundsTowardNegativeInfinity() throws CommandSyntaxException {
		assertEquals(new BlockPos(1, 0, -1), center("31b -1b", player));
		assertEquals(new BlockPos(-2, 0, 0), center("-17B 15b", player));
		assertEquals(new BlockPos(8, 0, -6), center("~100b ^16b", player));
	}

	@Test
	void badNumbersAreRefused() {
		assertEquals("Expected integer", assertThrows(CommandSyntaxException.class, () -> center("x 0", player)).getRawMessage().getString());
		assertThrows(CommandSyntaxException.class, () -> center("~0.5 0", player));
	}
}
