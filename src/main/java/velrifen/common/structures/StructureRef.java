/*
 * Compact record of one structure start: registry name, packed chunk position, component count, a
 * six-int bounding box and a size figure, convertible to and from a ten-int array for saving.
 * Equality and hash use only the packed position, so two refs at the same chunk count as equal
 * even with different ids.
 */
package velrifen.common.structures;

import com.google.common.base.Objects;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.gen.feature.structure.StructureStart;

import velrifen.base.api.TextUtil;

public class StructureRef {
    ResourceLocation id;
    long pos;
    int components;
    int size;
    /**
     * Six ints; calculateChunkSize treats indices 0 to 2 and 3 to 5 as the two opposite corners.
     */
    int[] bounds;

    public StructureRef(ResourceLocation id, StructureStart<?> start) {
        this.id = id;
        // Packs the start's chunk x and z into a single long.
        this.pos = ChunkPos.func_77272_a(start.func_143019_e(), start.func_143018_f());
        this.components = start.func_186161_c().size();
        this.bounds = start.func_75071_a().func_151535_h().func_150302_c();
        this.size = calculateChunkSize();
    }

    /**
     * Expects at least ten ints laid out as write produces them; size is taken as stored rather
     * than recalculated.
     */
    public StructureRef(ResourceLocation name, int[] data) {
        this.id = name;
        this.pos = ChunkPos.func_77272_a(data[0], data[1]);
        this.components = data[2];
        this.size = data[3];
        this.bounds = new int[6];
        for (int i = 0; i < 6; i++) {
            this.bounds[i] = data[4 + i];
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.pos);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StructureRef) {
            return ((StructureRef) obj).pos == this.pos;
        }
        return false;
    }

    /**
     * Layout: chunk x, chunk z, components, size, then the six bounds, matching what the array
     * constructor reads back.
     */
    public int[] write() {
        int[] data = new int[10];
        data[0] = ChunkPos.func_212578_a(this.pos);
        data[1] = ChunkPos.func_212579_b(this.pos);
        data[2] = this.components;
        data[3] = this.size;
        for (int i = 0; i < 6; i++) {
            data[4 + i] = this.bounds[i];
        }
        return data;
    }

    public ResourceLocation getId() {
        return this.id;
    }

    /**
     * Builds a blue name line from the id path with a gold mod-name part from the id namespace.
     */
    public ITextComponent getDisplayName() {
        IFormattableTextComponent mod =
            TextUtil.translate("gui.chunk_pregen.biome_preview.tooltip.structure_mod",
                TextUtil.getModName(this.id.func_110624_b())).func_240699_a_(TextFormatting.GOLD);
        return TextUtil
            .translate("gui.chunk_pregen.biome_preview.tooltip.structure_name",
                TextUtil.literalPascal(this.id.func_110623_a()), mod)
            .func_240699_a_(TextFormatting.BLUE);
    }

    /**
     * Returns the internal array, so a caller's changes alter this ref.
     */
    public int[] getBounds() {
        return this.bounds;
    }

    public int getSize() {
        return this.size;
    }

    /**
     * Horizontal diagonal of the box, truncated. Example: width 30 and depth 40 give sqrt(900 +
     * 1600) = 50.
     */
    private int calculateChunkSize() {
        int width = this.bounds[3] - this.bounds[0];
        int depth = this.bounds[5] - this.bounds[2];
        return (int) Math.sqrt(width * width + depth * depth);
    }
}
