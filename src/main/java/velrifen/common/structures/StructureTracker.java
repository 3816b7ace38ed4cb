/*
 * Holds the refs recorded under one feature name in insertion order and converts them to and from
 * NBT as a name string plus a list of int arrays. Adding a start whose chunk position is already
 * present leaves the set unchanged, because StructureRef equality is position only.
 */
package velrifen.common.structures;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.Set;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.IntArrayNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.gen.feature.structure.StructureStart;

public class StructureTracker {

    ResourceLocation name;
    Set<StructureRef> references = new ObjectLinkedOpenHashSet<>();

    public StructureTracker(CompoundNBT nbt) {
        this.name = new ResourceLocation(nbt.func_74779_i("name"));
        // Type id 11 is the int-array tag type that write stores in this list.
        ListNBT list = nbt.func_150295_c("references", 11);
        int count = list.size();
        for (int i = 0; i < count; i++) {
            // Each ref takes the tracker's name; refs store no name of their own.
            this.references.add(new StructureRef(this.name, list.func_150306_c(i)));
        }
    }

    public StructureTracker(ResourceLocation resourceLocation) {
        this.name = resourceLocation;
    }

    public synchronized void addStructure(StructureStart<?> start) {
        this.references.add(new StructureRef(this.name, start));
    }

    public ResourceLocation getName() {
        return this.name;
    }

    /**
     * Returns the live set, not a copy, so iteration after this returns is outside the lock.
     */
    public synchronized Set<StructureRef> getReferences() {
        return this.references;
    }

    public synchronized CompoundNBT write() {
        CompoundNBT nbt = new CompoundNBT();
        nbt.func_74778_a("name", this.name.toString());
        ListNBT list = new ListNBT();
        for (StructureRef ref : this.references) {
            list.add(new IntArrayNBT(ref.write()));
        }
        nbt.func_218657_a("references", list);
        return nbt;
    }

}
