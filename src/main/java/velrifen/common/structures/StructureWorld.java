/*
 * Per-dimension saved data, kept under the name in DATA, mapping feature registry names to
 * trackers. getStructures fetches the instance from the world's data storage; loading rebuilds
 * trackers from a "data" list of compounds, and saving writes each tracker's compound back in map
 * order. addStructure marks the data dirty after every accepted start so the storage writes it
 * again.
 */
package velrifen.common.structures;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.Collection;
import java.util.Map;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.gen.feature.structure.StructureStart;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.DimensionSavedDataManager;
import net.minecraft.world.storage.WorldSavedData;

public class StructureWorld extends WorldSavedData {

    static final String DATA = "pregen_structure_cache";
    Map<ResourceLocation, StructureTracker> trackers = new Object2ObjectLinkedOpenHashMap<>();

    public StructureWorld() {
        super(DATA);
    }

    public static StructureWorld getStructures(ServerWorld world) {
        DimensionSavedDataManager storage = world.func_217481_x();
        // StructureWorld::new is supplied for when the storage needs a fresh instance.
        return storage.func_215752_a(StructureWorld::new, DATA);
    }

    @Override
    public void func_76184_a(CompoundNBT nbt) {
        // Type id 10 selects the compound entries that tracker.write produces.
        ListNBT list = nbt.func_150295_c("data", 10);
        int count = list.size();
        for (int i = 0; i < count; i++) {
            StructureTracker tracker = new StructureTracker(list.func_150305_b(i));
            // A later entry with the same name replaces an earlier one.
            this.trackers.put(tracker.getName(), tracker);
        }
    }

    @Override
    public synchronized CompoundNBT func_189551_b(CompoundNBT compound) {
        ListNBT list = new ListNBT();
        for (StructureTracker tracker : this.trackers.values()) {
            list.add(tracker.write());
        }
        compound.func_218657_a("data", list);
        return compound;
    }

    public synchronized void addStructure(ResourceLocation name, StructureStart<?> start) {
        // The empty-start sentinel and null inputs are ignored, so nothing is tracked and nothing
        // marked dirty for them.
        if (start == StructureStart.field_214630_a || start == null || name == null) {
            return;
        }
        // The tracker for a name is created on its first start.
        this.trackers.computeIfAbsent(name, StructureTracker::new).addStructure(start);
        this.func_76185_a();
    }

    /**
     * Appends to refs without clearing it; a name with no tracker adds nothing.
     */
    public void getStructures(ResourceLocation name, Collection<StructureRef> refs) {
        if (name == null) {
            for (StructureTracker tracker : this.trackers.values()) {
                refs.addAll(tracker.getReferences());
            }
        } else {
            StructureTracker tracker = this.trackers.get(name);
            if (tracker != null) {
                refs.addAll(tracker.getReferences());
            }
        }
    }
}
