/*
 * Contract for the progress panels, plus an id registry that maps a numeric type to a panel
 * factory. init registers ids 1 to 4. create builds a fresh panel for an id, or returns null for
 * any id with no factory, which includes every id before init runs. Callers can pass context
 * through setDimension or setTaskId before read fills the panel; both do nothing unless
 * overridden.
 */
package velrifen.client.info;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.text.DecimalFormat;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.commons.lang3.time.DurationFormatUtils;

import velrifen.base.api.IRenderHelper;
import velrifen.base.api.TextUtil;

public interface IProcessorInfo {

    DecimalFormat NUMBERS = TextUtil.NUMBERS;
    DecimalFormat FLOATING_NUMBERS = TextUtil.FLOATING_NUMBERS;
    DecimalFormat FLOATING_NUMBERS_EXTENDED = TextUtil.FLOATING_NUMBERS_EXTENDED;

    /**
     * A linked map keeps registration order; registering an existing id replaces the earlier
     * factory.
     */
    Int2ObjectMap<Supplier<IProcessorInfo>> GENERATORS = new Int2ObjectLinkedOpenHashMap<>();

    static void init() {
        register(1, PregenProcessorInfo::new);
        register(2, DeletionProcessorInfo::new);
        register(3, AgeProcessorInfo::new);
        register(4, CorruptionProcessorInfo::new);
    }

    static void register(int id, Supplier<IProcessorInfo> info) {
        GENERATORS.put(id, info);
    }

    static IProcessorInfo create(int id) {
        Supplier<IProcessorInfo> info = GENERATORS.get(id);
        // Each call returns a new instance, so panels don't share state.
        return info == null ? null : info.get();
    }

    default void setDimension(RegistryKey<World> dimension) {

    }

    default void setTaskId(UUID taskId) {

    }

    void read(PacketBuffer buffer);

    @OnlyIn(Dist.CLIENT)
    void render(IRenderHelper renderHelper, int x, int y, float scale);

    boolean onClick(int mouseX, int mouseY);

    default int getWidth() {
        return 0;
    }

    default int getHeight() {
        return 0;
    }

    int getID();

    default String getTime(long ms) {
        // Negative durations are made positive first, so -5,000 and 5,000 both show as 00:00:05.
        return DurationFormatUtils.formatDuration(Math.abs(ms), "HH:mm:ss");
    }

    static long toMB(long uses) {
        // Shifting by 20 divides by 1,048,576, rounding down for positive values, so 5,242,880
        // becomes 5.
        return uses >> 20;
    }
}
