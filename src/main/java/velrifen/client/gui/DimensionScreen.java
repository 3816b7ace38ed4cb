/*
 * Shows a scrollable grid of per-type counts for one dimension. Which data is shown depends on
 * mode (an index into HEADERS) and on the dimension cycle button. Each refresh sends a
 * TypePacket.Request for the current mode and dimension. The list only changes when
 * acceptWorldData wraps every IWorldEntry in a TypeEntry, sorts the batch with the selected sorter
 * and replaces the contents. Requests go out from the constructor, on every dimension change, and
 * every 80 ticks while Screen.func_231173_s_() is false. The same condition on a click opens a
 * confirmation that sends a TypePacket.DeleteAction.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.comp.CycleButton;
import velrifen.base.impl.comp.PregenCheckBox;
import velrifen.base.impl.comp.PregenList;
import velrifen.base.impl.comp.PregenText;
import velrifen.client.helpers.IWorldAcceptor;
import velrifen.common.networking.packets.TypePacket;
import velrifen.common.tracker.types.BlockEntry;
import velrifen.common.tracker.types.EntityEntry;
import velrifen.common.tracker.types.IWorldEntry;
import velrifen.common.tracker.types.TileEntry;

public class DimensionScreen extends BasePregenScreen implements IWorldAcceptor {

    private static final ITextComponent TOOLTIP_LAG = TextUtil.translateStyled("gui.chunk_pregen.dimension_screen.tooltip.no_lag",
            TextFormatting.RED);
    private static final ITextComponent TOOLTIP_RNG = TextUtil.translateStyled("gui.chunk_pregen.dimension_screen.tooltip.rng_tick",
            TextFormatting.RED);
    private static final ITextComponent TOOLTIP_DELETE = TextUtil.translateStyled("gui.chunk_pregen.dimension_screen.tooltip.delete",
            TextFormatting.DARK_AQUA);
    private static final ITextComponent SANITY_CHECK_HEADER = TextUtil.translateStyled("gui.chunk_pregen.check_screen.header", TextFormatting.BOLD, TextFormatting.RED);
    /**
     * The constructor indexes this by mode, so mode must be 0 to 3 or the lookup throws
     * ArrayIndexOutOfBoundsException; modes 0 and 3 share the tiles header.
     */
    private static final String[] HEADERS = new String[]{"gui.chunk_pregen.dimension_screen.header.tiles", "gui.chunk_pregen.dimension_screen.header.entities", "gui.chunk_pregen.unused_constructor",
            "gui.chunk_pregen.dimension_screen.header.tiles"};
    int mode;
    Screen parent;
    boolean refresh = true;
    /**
     * Holds one preview entity per EntityType, shared by every TypeEntry and kept across
     * refreshes, so the 80-tick reload reuses entities rather than creating new ones.
     */
    Map<EntityType<?>, Entity> entityCache = new Object2ObjectOpenHashMap<>();
    PregenList.ListState<TypeEntry> elements = new PregenList.ListState<TypeEntry>(32).setTopPadding(65).setBottomPadding(45).setRowWidth(330).setItemWidth(55);
    /**
     * Values 0, 1 and 2 select both the comparator in getSorter and the label in getSorterName; it
     * starts at 0, highest count first.
     */
    CycleButton.CycleState<Integer> sorter = new CycleButton.CycleState<>(0, this::getSorterName, 0, 1, 2);
    CycleButton.CycleState<RegistryKey<World>> dimensions = new CycleButton.CycleState<>(defaultDimension(), TextUtil::dimension, dimensions());
    PregenText.TextState search = new PregenText.TextState("", "Search").setCallback(elements::search);
    PregenCheckBox.CheckboxState showMods = new PregenCheckBox.CheckboxState(true, true, TextUtil.translate("gui.chunk_pregen.retrogen_selector.show_mods")).withStateListener(checked -> {
        // Row height must match the rows TypeEntry draws: the mod line adds 10 and mode 1 rows are
        // 10 shorter, so mode 1 gives 55 with mods shown and 45 without.
        elements.setItemHeight((checked ? 65 : 55) - (mode == 1 ? 10 : 0));
        this.func_231160_c_();
    });
    PregenCheckBox.CheckboxState showFrame = new PregenCheckBox.CheckboxState(true, false, TextUtil.translate("gui.chunk_pregen.retrogen_selector.show_frame")).withStateListener(elements::setFrame);
    ITextComponent header;

    public DimensionScreen(int mode, Screen parent) {
        super(TextUtil.guiConstructor());
        this.mode = mode;
        this.parent = parent;
        this.updateDimension();
        // Uses the mods-shown height because showMods is created checked: 65, or 55 in mode 1.
        this.elements.setItemHeight(65 - (mode == 1 ? 10 : 0));
        this.header = TextUtil.translate(HEADERS[mode]);
    }

    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        this.list(this.elements);
        this.text(-96, 43, 188, 14, Align.CENTER, Align.START, this.search);
        this.cycleButton(-97, 24, 94, 16, Align.CENTER, Align.START, this.sorter, cycle -> {
            // Sorting is skipped while the list has no owner; nothing is lost, because
            // acceptWorldData sorts every fresh batch with the current sorter value.
            if (this.elements.getOwner() == null) {
                return;
            }
            this.elements.sort(this.getSorter(cycle.getValue()));
        }).setTooltip(TextUtil.translateStyled("gui.chunk_pregen.dimension_screen.sort", TextFormatting.GOLD));
        // Any dimension change sends a new request, so the counts follow the selected world.
        this.cycleButton(-1, 24, 94, 16, Align.CENTER, Align.START, this.dimensions, cycle -> this.updateDimension())
                .withSelectScreen().setTooltip(this::getDimensionTooltip);
        this.checkbox(96, 25, 14, 14, Align.CENTER, Align.START, this.showFrame);
        this.checkbox(96, 43, 14, 14, Align.CENTER, Align.START, this.showMods);
        this.button(-60, -28, 120, 20, Align.CENTER, Align.END, TextUtil.translate("gui.chunk_pregen.retrogen_selector.back"), button -> this.func_231175_as__());
    }

    @Override
    public void func_231023_e_() {
        super.func_231023_e_();
        // Refreshes every 80 ticks but pauses while Screen.func_231173_s_() is true, the same
        // condition a click needs to open the delete confirmation.
        if (this.tick % 80 == 0 && !Screen.func_231173_s_()) {
            this.updateDimension();
        }
    }

    public void func_231175_as__() {
        this.setScreen(this.parent);
    }

    public void updateDimension() {
        // Nothing is returned here; the list is updated only when acceptWorldData is later called
        // with data.
        this.sendToServer(new TypePacket.Request(this.mode, this.dimensions.getValue()));
    }

    @Override
    public void renderForeground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        this.drawUnalignedText(matrix, this.header, this.centerX, 10, Align.CENTER, -1);
    }

    @Override
    public void acceptWorldData(int index, List<IWorldEntry> data) {
        // The index given with the data is stored in each TypeEntry and picks its ticking label
        // and tooltip key.
        List<TypeEntry> types = new ObjectArrayList<>();
        for (IWorldEntry entry : data) {
            types.add(new TypeEntry(entry, index));
        }
        // Sorting before the replace means each batch already appears in the selected order, even
        // if the cycle callback skipped its sort.
        types.sort(this.getSorter(this.sorter.getValue()));
        this.elements.replace(types);
    }

    private ITextComponent getSorterName(int mode) {
        switch (mode) {
            case 0:
                return TextUtil.translate("gui.chunk_pregen.dimension_screen.sort.count");
            case 1:
                return TextUtil.translate("gui.chunk_pregen.dimension_screen.sort.name");
            default:
                return TextUtil.translate("gui.chunk_pregen.dimension_screen.sort.mod");
        }
    }

    /**
     * Builds the tooltip from a heading plus the mod name derived from the namespace of the
     * selected dimension's key.
     */
    private ITextComponent getDimensionTooltip(CycleButton<RegistryKey<World>> button) {
        IFormattableTextComponent base = TextUtil.empty();
        base.func_230529_a_(TextUtil.translateStyled("gui.chunk_pregen.taskgenerator.tooltip.dimension", TextFormatting.GOLD));
        base.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.mod", TextUtil.getModName(button.getValue().func_240901_a_().func_110624_b())).func_240699_a_(TextFormatting.GRAY));
        return base;
    }

    /**
     * Mode 0 puts the highest count first. Mode 1 compares only the path, ignoring the namespace.
     * Any other mode compares the namespace first and then the path, so it groups entries by mod.
     */
    private Comparator<TypeEntry> getSorter(int mode) {
        switch (mode) {
            case 0:
                return Comparator.comparingInt(TypeEntry::getCount).reversed();
            case 1:
                return Comparator.comparing(TypeEntry::getId, Comparator.comparing(ResourceLocation::func_110623_a));
            default:
                return Comparator.comparing(TypeEntry::getId, Comparator.comparing(ResourceLocation::func_110624_b).thenComparing(ResourceLocation::func_110623_a));
        }
    }

    /**
     * Creates a preview entity in the client world. The result can be null, which the render
     * method checks before drawing. Item entities are given a fixed item stack.
     */
    private static Entity create(EntityType<?> type) {
        Entity entity = type.func_200721_a(Minecraft.func_71410_x().field_71441_e);
        if (entity instanceof ItemEntity) {
            ((ItemEntity) entity).func_92058_a(new ItemStack(Items.field_221749_dK));
        }
        return entity;
    }

    /**
     * One grid cell wrapping a single IWorldEntry. All text is formatted once in the constructor,
     * so a changed count only appears after acceptWorldData rebuilds the entries.
     */
    public class TypeEntry extends PregenList.ListEntry<TypeEntry> {
        IWorldEntry entry;
        int index;
        ResourceLocation id;
        Entity entity;
        /**
         * Set on every render from the mouse position and cleared by provideTooltips, so tooltips
         * appear only after a render that found the cursor inside this cell.
         */
        boolean hovered = false;
        ITextComponent name;
        ITextComponent mod;
        ITextComponent found;
        ITextComponent ticking;
        ITextComponent tooltipName;
        ITextComponent tooltipMod;
        ITextComponent tooltipFound;

        public TypeEntry(IWorldEntry entry, int index) {
            this.entry = entry;
            this.index = index;
            this.name = entry.getName().func_230531_f_().func_240699_a_(TextFormatting.GOLD);
            this.id = entry.getKey();
            this.mod = TextUtil.getModName(this.id.func_110624_b()).func_230531_f_().func_240701_a_(TextFormatting.GRAY, TextFormatting.ITALIC);
            this.found = TextUtil.literal(NUMBERS.format(entry.getCount()));
            // Index 0 gets the ticking label and every other index the random-tick label; whether
            // any label is drawn is decided per entry when rendering.
            this.ticking = TextUtil.translateStyled(index == 0 ? "gui.chunk_pregen.dimension_screen.ticking" : "gui.chunk_pregen.dimension_screen.rng_tick", TextFormatting.GRAY);
            this.tooltipName = TextUtil.translate(this.getTranslationKey(index), entry.getName()).func_240699_a_(TextFormatting.GOLD);
            this.tooltipMod = TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.mod", TextUtil.getModName(this.id.func_110624_b())).func_240699_a_(TextFormatting.GRAY);
            this.tooltipFound = TextUtil.translate("gui.chunk_pregen.dimension_screen.tooltip.found", NUMBERS.format(entry.getCount()));
            if (entry instanceof EntityEntry) {
                // Entity entries look up or create the shared preview; other entries leave entity
                // null and may show a block icon instead.
                this.entity = entityCache.computeIfAbsent(((EntityEntry) entry).getEntity(), DimensionScreen::create);
            }
        }

        public int getCount() {
            return this.entry.getCount();
        }

        public ResourceLocation getId() {
            return this.id;
        }

        @Override
        public boolean func_231044_a_(double mouseX, double mouseY, int button) {
            // Only deletable entries open the confirmation. canDelete(false) is also the check in
            // provideTooltips, so the delete hint and the click agree.
            if (Screen.func_231173_s_() && this.entry.canDelete(false)) {
                DimensionScreen.this.setScreen(DimensionScreen.this.createChoice(DimensionScreen.SANITY_CHECK_HEADER, TextUtil.translate("gui.chunk_pregen.check_screen.body", NUMBERS
                        .format(this.entry.getCount()), this.name).func_240699_a_(TextFormatting.GRAY), confirmed -> {
                    if (confirmed) {
                        // The mode and dimension are read when the player confirms, not when the
                        // dialog opened, and are sent with the entry itself.
                        DimensionScreen.this.sendToServer(new TypePacket.DeleteAction(DimensionScreen.this.mode, DimensionScreen.this.dimensions.getValue(), this.entry));
                    }
                    // Returns to this screen whether or not the deletion was confirmed.
                    DimensionScreen.this.setScreen(DimensionScreen.this);
                }));
                // Returning true keeps the click from reaching the super handler.
                return true;
            }
            return super.func_231044_a_(mouseX, mouseY, button);
        }

        @Override
        protected boolean containsSearch(String searchString) {
            // Only the path is searched, split into pieces at separators such as '_', and each
            // piece is tested with a case-sensitive startsWith. For example, "oak_log" gives "oak"
            // and "log", so searching "log" matches but "ak" does not.
            String[] split = this.id.func_110623_a().split("[\\s-_]");
            for (String s : split) {
                if (s.startsWith(searchString)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Supplies the block whose item form is drawn as the icon; entity entries get null and use
         * the cached entity instead.
         */
        private Block getBlock() {
            if (this.entry instanceof TileEntry) {
                return ((TileEntry) this.entry).getType();
            } else if (this.entry instanceof BlockEntry) {
                return ((BlockEntry) this.entry).getType();
            }
            return null;
        }

        /**
         * Indexes 0, 1 and 3 map to their type keys; index 2 or any other value falls back to the
         * same key as HEADERS[2].
         */
        private String getTranslationKey(int index) {
            switch (index) {
                case 0:
                    return "gui.chunk_pregen.dimension_screen.tooltip.type.tile";
                case 1:
                    return "gui.chunk_pregen.dimension_screen.tooltip.type.entity";
                case 3:
                    return "gui.chunk_pregen.dimension_screen.tooltip.type.block";
            }
            return "gui.chunk_pregen.unused_constructor";
        }

        public boolean isRandomTicking() {
            return this.entry instanceof BlockEntry && ((BlockEntry) this.entry).isTicking();
        }

        @Override
        public void provideTooltips(Consumer<ITextComponent> tooltips) {
            super.provideTooltips(tooltips);
            if (this.hovered) {
                tooltips.accept(this.tooltipName);
                tooltips.accept(this.tooltipMod);
                tooltips.accept(this.tooltipFound);
                // A tile entry that does not tick gets the no-lag note; otherwise a random-ticking
                // block gets the random-tick note, so at most one of the two is added.
                if (this.entry instanceof TileEntry && !((TileEntry) this.entry).isTicking()) {
                    tooltips.accept(TOOLTIP_LAG);
                } else if (this.isRandomTicking()) {
                    tooltips.accept(TOOLTIP_RNG);
                }
                if (this.entry.canDelete(false)) {
                    tooltips.accept(TOOLTIP_DELETE);
                }
                // Clearing the flag makes the next tooltip depend on the next render's hover test.
                this.hovered = false;
            }
        }

        @Override
        public void func_230432_a_(MatrixStack poseStack, int x, int top, int left, int width, int height, int mouseX, int mouseY, boolean selected, float partialTicks) {
            // The hover test needs the point inside the cell's bounds and also needs isVisible, so
            // parts of a cell scrolled out of view do not count.
            this.hovered = mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + height && this.isVisible(mouseX, mouseY);
            Block block = this.getBlock();
            if (block != null) {
                // Clips the icon to a 20x20 box centred on the cell, so an oversized model cannot
                // spill into neighbouring cells.
                pushScissors(left + width / 2 - 10, top, 20, 20);
                Minecraft.func_71410_x().func_175599_af().func_180450_b(new ItemStack(block), left + width / 2 - 9, top);
                popScissors();
            }
            if (this.entity != null) {
                float entityHeight = this.entity.func_213302_cg();
                // Damps tall entities before scaling: height 1 keeps 1 and gives s = 11.2, while
                // height 1.8 becomes 0.8 * 0.7 + 1 = 1.56, giving s ≈ 7.18.
                entityHeight = ((entityHeight - 1) * 0.7f) + 1;
                float s = 1 * (11.2f / entityHeight);
                // Depth testing is enabled only around the entity draw and disabled again
                // afterwards.
                RenderSystem.enableDepthTest();
                pushScissors(left + width / 2 - 10, top, 20, 20);
                renderEntityInGui(this.entity, poseStack, left + width / 2 - 9, (top - 3), s, 0);
                popScissors();
                RenderSystem.disableDepthTest();
            }
            // The first text row starts one font height plus 13 below the top, beneath the
            // 20-pixel icon box; each further row adds a font height plus 1.
            int y = top + font.field_78288_b + 13;
            DimensionScreen.this.drawUnalignedScrollText(poseStack, this.name, left + 2, y, width - 4, font.field_78288_b + 1, Align.CENTER, -1, this.id.func_110623_a().hashCode());
            // The mod row is drawn only while showMods is checked, matching the 10-pixel
            // row-height difference set by its listener.
            if (DimensionScreen.this.showMods.isChecked()) {
                y += font.field_78288_b + 1;
                DimensionScreen.this.drawUnalignedScrollText(poseStack, this.mod, left + 2, y, width - 4, font.field_78288_b + 1, Align.CENTER, -1, this.id.func_110624_b().hashCode());
            }
            y += font.field_78288_b + 1;
            DimensionScreen.this.drawUnalignedScrollText(poseStack, this.found, left + 2, y, width - 4, font.field_78288_b + 1, Align.CENTER, -1, this.id.hashCode());
            // && binds tighter than ||, so the label shows for a ticking tile or for any
            // random-ticking block.
            if (this.entry instanceof TileEntry && ((TileEntry) this.entry).isTicking() || this.isRandomTicking()) {
                y += font.field_78288_b + 1;
                DimensionScreen.this.drawUnalignedScrollText(poseStack, this.ticking, left + 2, y, width - 4, font.field_78288_b + 1, Align.CENTER, -1, this.id.hashCode());
            }
        }
    }
}
