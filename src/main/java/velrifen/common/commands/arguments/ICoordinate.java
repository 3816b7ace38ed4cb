/*
 * Parses one coordinate token and resolves it to a chunk coordinate: a plain number is absolute,
 * '~' offsets from the executing entity's chunk, and '^' offsets from the world spawn chunk. A 'b'
 * suffix marks a block value that is shifted into chunks at parse time, so all three kinds store
 * chunk units. getPositon takes isX to choose between the x and z axis of the reference position.
 */
package velrifen.common.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.util.math.BlockPos;

public interface ICoordinate {
    int getPositon(CommandSource source, boolean isX);

    static ICoordinate parseCoordinate(StringReader reader) throws CommandSyntaxException {
        // The prefix character is consumed by skip before the number is read, so "~5" parses as
        // offset 5.
        switch (reader.peek()) {
            case '~':
                return new PlayerCoordinate(parseNumber(skip(reader)));
            case '^':
                return new SpawnCoordinate(parseNumber(skip(reader)));
            default:
                return new NormalCoordinate(parseNumber(reader));
        }
    }

    static StringReader skip(StringReader reader) {
        reader.skip();
        return reader;
    }

    static int parseNumber(StringReader reader) throws CommandSyntaxException {
        // A bare "~" or "^" followed by a space or the end of input yields offset 0.
        if (reader.canRead() && reader.peek() != ' ') {
            int result = reader.readInt();
            if (reader.canRead() && Character.toLowerCase(reader.peek()) == 'b') { // block
                reader.skip();
                // Shifting right by 4 is floor division by 16: "100b" gives 6, "15b" gives 0 and
                // "-5b" gives -1.
                return result >> 4;
            } else
                return result;
        }
        return 0;
    }

    class NormalCoordinate implements ICoordinate {
        int value;

        public NormalCoordinate(int value) {
            this.value = value;
        }

        @Override
        public int getPositon(CommandSource source, boolean isX) {
            return value;
        }
    }

    class SpawnCoordinate implements ICoordinate {
        int offset;

        public SpawnCoordinate(int offset) {
            this.offset = offset;
        }

        @Override
        public int getPositon(CommandSource source, boolean isX) {
            BlockPos pos = source.func_197023_e().func_241135_u_();
            // The block axis is turned into a chunk index before adding the offset; spawn x 250
            // with offset 2 gives 15 + 2 = 17.
            return ((isX?pos.func_177958_n():pos.func_177952_p()) >> 4) + offset;
        }
    }

    class PlayerCoordinate implements ICoordinate {
        int offset;

        public PlayerCoordinate(int offset) {
            this.offset = offset;
        }

        @Override
        public int getPositon(CommandSource source, boolean isX) {
            // Without a value here the offset is returned alone, so "~3" then means chunk 3.
            if(source.func_197022_f() == null)
                return offset;
            BlockPos pos = source.func_197022_f().func_233580_cy_();
            return ((isX?pos.func_177958_n():pos.func_177952_p()) >> 4) + offset;
        }
    }
}
