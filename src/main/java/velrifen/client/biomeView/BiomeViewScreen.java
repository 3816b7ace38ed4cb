/*
 * Runs an interactive map screen that previews the biomes and structures of a world seed in
 * 512-block regions, which the user can pan with keys or mouse drags and zoom with the scroll
 * wheel. The provider supplies the seed, dimensions, spawn, cache paths and biome and structure
 * lookups. The GridManager is given the visible radius each time func_231023_e_ runs and hands
 * back the region list drawn in renderBackground. The x, y and scale fields are the shared view
 * state that rendering, tooltips, movement and zoom all read or change. Changing the seed wipes
 * the on-disk cache and the grid before the provider gets the new seed.
 */
package velrifen.client.biomeView;

import com.ibm.icu.text.DecimalFormat;
import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.longs.LongListIterator;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectBidirectionalIterator;
import it.unimi.dsi.fastutil.objects.ObjectLists;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.screen.ConfirmScreen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

import org.lwjgl.glfw.GLFW;

import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;
import velrifen.base.impl.comp.CycleButton;
import velrifen.base.impl.comp.PregenText;
import velrifen.client.biomeView.manager.GridEntry;
import velrifen.client.biomeView.manager.GridManager;
import velrifen.client.biomeView.manager.IWorldProvider;
import velrifen.client.biomeView.texture.TextureManager;
import velrifen.client.biomeView.utils.IAreaRenderer;
import velrifen.client.biomeView.utils.NoWorldProvider;
import velrifen.client.preview.PreviewScreen;
import velrifen.client.preview.world.WorldSeed;
import velrifen.client.utils.StructureIcons;

/**
 * Draws the map region through IAreaRenderer, with the side panel for seed, dimension, spawn and
 * overlay toggles to the left of LEFT_PADDING.
 */
public class BiomeViewScreen extends BasePregenScreen implements IAreaRenderer {

    /**
     * Compared with the first line of version.txt in the provider's base path; any other value
     * makes checkOrSetVersion empty that folder.
     */
    private static final int VERSION = 100;
    public static final DecimalFormat FORMAT = new DecimalFormat("###,###");

    private static final int TOP_PADDING = 15;
    private static final int LEFT_PADDING = 150;
    private static final int RIGHT_PADDING = 15;
    private static final int BOTTOM_PADDING = 15;

    TextureManager manager = new TextureManager();
    GridManager renderGrid = new GridManager();
    IWorldProvider provider;
    /**
     * View centre in block units, offset by centerX and centerY: goToSpawn stores spawn plus
     * centre, and the extra centre translate in renderChunkGrid cancels that offset when drawing.
     */
    float x, y;
    /**
     * Screen pixels per block, so 0.02 draws a 512-block region 10.24 pixels wide; zoom keeps it
     * between getMinScale and 60.
     */
    float scale = 0.02F;

    CycleButton.CycleState<Boolean> slimeChunks = new CycleButton.CycleState<>(false,TextUtil.translate("gui.chunk_pregen.biome_preview.slime_chunks"),new Boolean[]{false,true});
    CycleButton.CycleState<Boolean> gridLines = new CycleButton.CycleState<>(true,TextUtil.translate("gui.chunk_pregen.biome_preview.grid_lines"),new Boolean[]{false,true});
    CycleButton.CycleState<Boolean> positions = new CycleButton.CycleState<>(true,TextUtil.translate("gui.chunk_pregen.biome_preview.positions"),new Boolean[]{false,true});

    CycleButton.CycleState<Boolean> structures = new CycleButton.CycleState<>(true,TextUtil.translate("gui.chunk_pregen.biome_preview.structures"),new Boolean[]{false,true});
    CycleButton.CycleState<Boolean> noSpamStructures = new CycleButton.CycleState<>(false,TextUtil.translate("gui.chunk_pregen.biome_preview.no_spam"),new Boolean[]{false,true});

    CycleButton.CycleState<RegistryKey<World>> dimension = new CycleButton.CycleState<>(World.field_234918_g_,TextUtil::dimension, ObjectLists.singleton(World.field_234918_g_));
    PregenText.TextState seed = new PregenText.TextState("","Seed");

    /**
     * Makes the first func_231160_c_ call centre the view on spawn while later calls keep the
     * current position.
     */
    boolean firstLoad = true;

    /**
     * Structure ids that renderChunkGrid found too frequent; both map passes skip them until the
     * set is cleared.
     */
    Set<ResourceLocation> spammyStructure = new ObjectOpenHashSet<>();

    /**
     * The version check runs first so a stale cache is removed before anything uses it. The
     * dimension list is filled before the current value is set, replacing the overworld-only
     * placeholder list.
     */
    public BiomeViewScreen(IWorldProvider provider) {
        super(TextUtil.guiConstructor());
        this.provider = provider;
        this.checkOrSetVersion(provider.getBasePath());
        this.seed.setValue(Long.toString(provider.getSeed()));
        this.dimension.setValues(provider.getDimensions());
        this.dimension.setValue(provider.getDimension());
    }


    /**
     * Calls the superclass version and then adds the panel widgets. For a fixed-seed provider, the
     * seed field and the apply, apply-seed and randomize buttons get false on their flags. Overlay
     * cycle buttons pass no callback because rendering reads their state directly.
     */
    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        boolean isFixed = this.provider.isFixedSeed();
        this.button(13,-TOP_PADDING-11,65,14, Align.START,Align.END,TextUtil.translate("gui.chunk_pregen.biome_preview.apply"),this::apply).field_230693_o_ = !isFixed;
        this.button(80,-TOP_PADDING-11,65,14, Align.START,Align.END,TextUtil.translate("gui.chunk_pregen.biome_preview.close"),b->this.func_231175_as__());
        this.text(14,TOP_PADDING+7,130,10,Align.START,Align.START,this.seed).func_146184_c(!isFixed);
        this.button(13,TOP_PADDING+19,65,12,Align.START,Align.START,TextUtil.translate("gui.chunk_pregen.biome_preview.apply_seed"),this::applySeed).field_230693_o_ = !isFixed;
        this.button(80,TOP_PADDING+19,65,12,TextUtil.translate("gui.chunk_pregen.biome_preview.randomize_seed"),this::randomizeSeed).field_230693_o_ = !isFixed;
        this.cycleButton(14,TOP_PADDING+43,130,12,Align.START,Align.START,dimension,this::changeDimension).withSelectScreen().setTooltip(this::getDimensionTooltip);

        this.button(13,TOP_PADDING+69,65,12,Align.START,Align.START,TextUtil.translate("gui.chunk_pregen.biome_preview.set_spawn"),this::setSpawn)
        .setTooltip(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.set_spawn", TextFormatting.GRAY));

        this.button(80,TOP_PADDING+69,65,12,Align.START,Align.START,TextUtil.translate("gui.chunk_pregen.biome_preview.go_spawn"),this::goToSpawn)
                .setTooltip(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.go_spawn", TextFormatting.GRAY));

        this.cycleButton(13,TOP_PADDING+94,70,12,Align.START,Align.START,gridLines,null)
        .setTooltip(this.createTooltip(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.grid_lines", TextFormatting.GRAY)));

        this.cycleButton(85,TOP_PADDING+94,60,12,Align.START,Align.START,positions,null)
        .setTooltip(this.createTooltip(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.positions", TextFormatting.GRAY)));

        this.cycleButton(13,TOP_PADDING+107,70,12,Align.START,Align.START,slimeChunks,null)
        .setTooltip(this.createTooltip(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.slime_chunks", TextFormatting.GRAY)));

        this.cycleButton(13,TOP_PADDING+120,70,12,Align.START,Align.START,structures,null)
        .setTooltip(this.createTooltip(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.structures", TextFormatting.GRAY)));

        this.cycleButton(85,TOP_PADDING+120,60,12,Align.START,Align.START,noSpamStructures,null)
        .setTooltip(this.createTooltip(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.no_spam", TextFormatting.GRAY)));

        if(this.firstLoad) {
            BlockPos origin = this.provider.getSpawnPoint();
            this.x = origin.func_177958_n() + this.centerX;
            this.y = origin.func_177952_p() + this.getCenterY();
            this.firstLoad = false;
        }
    }

    /**
     * Builds a three-line tooltip: a gold header, a grey line naming the mod derived from the
     * selected key, and a blue description.
     */
    private ITextComponent getDimensionTooltip(CycleButton<RegistryKey<World>> button) {
        IFormattableTextComponent base = TextUtil.empty();
        base.func_230529_a_(TextUtil.translateStyled("gui.chunk_pregen.taskgenerator.tooltip.dimension", TextFormatting.GOLD)).func_240702_b_("\n");
        base.func_230529_a_(TextUtil.translate("gui.chunk_pregen.taskgenerator.tooltip.mod",TextUtil.getModName(button.getValue().func_240901_a_().func_110624_b())).func_240699_a_(TextFormatting.GRAY)).func_240702_b_("\n");
        base.func_230529_a_(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.dimension",TextFormatting.BLUE));
        return base;
    }

    /**
     * Returns a function that rebuilds the text on every call, so the active/inactive line always
     * follows the button's current value. The value is appended to the key as "true" or "false",
     * shown green or red.
     */
    private Function<CycleButton<Boolean>,ITextComponent> createTooltip(ITextComponent desc) {
        return cycle -> TextUtil.empty().func_230529_a_(desc).func_240702_b_("\n").func_230529_a_(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.active",TextFormatting.BLUE).func_230529_a_(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.active."+cycle.getValue(),cycle.getValue()?TextFormatting.GREEN:TextFormatting.RED)));
    }

    /**
     * Stores spawn plus centre, which is the same offset form that the first func_231160_c_ call
     * uses.
     */
    private void goToSpawn(Button button) {
        BlockPos pos = this.provider.getSpawnPoint();
        this.x = pos.func_177958_n()+this.centerX;
        this.y = pos.func_177952_p()+this.centerY;
    }

    /**
     * Subtracts the centre offset so the provider gets plain block coordinates; the int casts
     * truncate toward zero.
     */
    private void setSpawn(Button button) {
        this.provider.setSpawn((int)(this.x-this.centerX),(int)(this.y-this.centerY));
    }

    /**
     * Refreshes the grid rather than invalidating it, unlike a seed change.
     */
    private void changeDimension(CycleButton<RegistryKey<World>> cycle) {
        this.provider.setDimension(cycle.getValue());
        this.renderGrid.refreshInfo(this.manager);
    }

    /**
     * The grid is invalidated and the cached files and spam set are cleared before the new seed is
     * set, so no result from the old seed survives.
     */
    private void applySeed(Button button) {
        this.renderGrid.invalidate(this.manager);
        this.deleteSeed();
        this.spammyStructure.clear();
        this.provider.setSeed(WorldSeed.makeSeed(this.seed.getValue()));
    }

    /**
     * Empties the base path but keeps the folder itself, then removes level.dat from the save
     * path; failures are only printed.
     */
    private void deleteSeed() {
        try {
            this.deleteFolder(this.provider.getBasePath(),false);
            Files.deleteIfExists(this.provider.getSavePath().resolve("level.dat"));
        } catch (Exception e) {e.printStackTrace();}

    }

    /**
     * Only changes the text field; nothing is regenerated until the seed is applied.
     */
    private void randomizeSeed(Button button) {
        this.seed.setValue(Long.toString(new Random().nextLong()));
    }

    /**
     * Frees the grid and textures before the confirm dialog appears. The callback passes the
     * choice to provider.rename, and on confirm it casts the provider to NoWorldProvider to open
     * the preview, so a confirmed apply needs that provider type. Declining sets a null screen.
     */
    private void apply(Button button) {
        this.removeData();
        ConfirmScreen screen = new ConfirmScreen(confirmed-> {
            this.provider.rename(confirmed);
            this.setScreen(confirmed?new PreviewScreen(((NoWorldProvider)this.provider).getWorldSeed()):null);
        },
                TextUtil.translate("gui.chunk_pregen.biome_preview.confirm.header"),
                TextUtil.translateStyled("gui.chunk_pregen.biome_preview.confirm.body", TextFormatting.GRAY),
                TextUtil.translate("gui.chunk_pregen.biome_preview.confirm.preview"),
                TextUtil.translate("gui.chunk_pregen.biome_preview.confirm.menu"));
        this.setScreen(screen);
    }

    /**
     * Recomputes the visible region radius from the zoom and passes it to the grid, clamped to
     * 1..25 horizontally and 1..13 vertically. For example, a raw radius of 30 becomes 25 and 0
     * becomes 1.
     */
    @Override
    public void func_231023_e_() {
        super.func_231023_e_();
        int[] result = this.calculateRadius();
        this.renderGrid.onTick(this.getCenterPosition(),Math.max(1,Math.min(result[0],25)),Math.max(1,Math.min(result[1],13)),this.manager,this.provider);
    }


    /**
     * Shifts the map centre right by half the side panel, i.e. 75 pixels.
     */
    private int getCenterX() {
        return this.centerX+LEFT_PADDING/2;
    }
    /**
     * With equal top and bottom padding this adds (15-15)/2 = 0, so it equals centerY.
     */
    private int getCenterY() {
        return this.centerY+(TOP_PADDING-BOTTOM_PADDING)/2;
    }

    /**
     * Takes the larger distance from the map centre to either edge and divides it by a region's
     * on-screen size. For example, 300 pixels at scale 0.02 gives a tile of 10.24 and ceil(29.3) =
     * 30 regions.
     */
    private int[] calculateRadius() {
        int totalWidth = Math.max(this.getCenterX()-LEFT_PADDING,this.field_230708_k_-RIGHT_PADDING-this.getCenterX());
        int totalHeight = Math.max(this.getCenterY()-BOTTOM_PADDING,this.field_230709_l_-TOP_PADDING-this.getCenterY());
        float tile = 512*this.scale;
        return new int[]{(int)Math.ceil(totalWidth/tile),(int)Math.ceil(totalHeight/tile)};
    }

    /**
     * Closes the provider, frees the grid and textures, then returns to the provider's parent
     * screen.
     */
    @Override
    public void func_231175_as__() {
        this.provider.onClose();
        this.removeData();
        this.setScreen(this.provider.getParentScreen());
    }

    private void removeData() {
        this.renderGrid.remove();
        this.manager.delete();
    }

    /**
     * Packs the view centre into a long with BlockPos.func_218276_a at height 64. The integer
     * division by 1920 is 0 below 1920, so the shift is 0; from 1920 to 3839 it moves the point
     * 1024 blocks in x and 512 in z.
     */
    public long getCenterPosition() {
        return BlockPos.func_218276_a(((int)this.x)-(this.field_230708_k_ / 1920) * 1024,64,(int)this.y-(this.field_230708_k_ / 1920) * 512);
    }

    @Override
    public void renderBackground(MatrixStack stack, int mouseX, int mouseY, float partialTicks) {
        long window = this.getMinecraft().func_228018_at_().func_198092_i();
        if(window != 0) {
            int x = (this.isKeyDown(window,GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT)?1:0)-(this.isKeyDown(window,GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT)?1:0);
            int y = (this.isKeyDown(window,GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP)?1:0)-(this.isKeyDown(window,GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN)?1:0);
            if(x != 0 || y != 0) {
                this.move(x*3,y*3,partialTicks);
            }
        }


        this.func_231165_f_(-1);

        this.drawSimpleRect(stack,10,10,this.field_230708_k_ - 10,this.field_230709_l_ - 10,0xFFC6C6C6,false);
        this.drawSimpleRect(stack,LEFT_PADDING,TOP_PADDING,this.field_230708_k_-RIGHT_PADDING,this.field_230709_l_-BOTTOM_PADDING,0xFF8B8B8B,true);


        this.drawSimpleRect(stack,14,150,144,160,0xFF8B8B8B,true);
        // A queue bar whose width grows with pending tasks and is full at 1000: for example, 250
        // tasks fill 0.25 of 130, about 32 pixels.
        this.drawColorRegion(stack,14+Math.min(this.renderGrid.getTaskLeft()/1000f,1f)*130f,150,14,160,0xFFA21A1A);



        // Clips all map drawing to the panel between the paddings so zoomed content cannot spill
        // over the side controls.
        this.pushScissors(LEFT_PADDING,TOP_PADDING,this.field_230708_k_-RIGHT_PADDING-LEFT_PADDING,this.field_230709_l_-BOTTOM_PADDING-TOP_PADDING);
        stack.func_227860_a_();
        // Puts the map centre on screen, scales blocks to pixels, then shifts by the view
        // position, so the point at x, y lands on the centre.
        stack.func_227861_a_(this.getCenterX(),this.getCenterY(), 0);
        stack.func_227862_a_(this.scale,this.scale,1);
        stack.func_227861_a_(-this.x,-this.y, 0);



        //Render biome colors
        this.renderChunkGrid(stack,this.renderGrid.render(stack,this,this.provider.getStructures()));

        //Render cross
        this.renderCross(stack);


        // This pop also removes the centre translate that renderChunkGrid pushes without its own
        // pop.
        stack.func_227865_b_();
        this.popScissors();
    }



    @Override
    public void renderForeground(MatrixStack stack, int mouseX, int mouseY, float partialTicks) {
        // Labels sit just above the widgets placed in func_231160_c_, using the same TOP_PADDING
        // offsets.
        this.drawUnalignedText(stack,TextUtil.translate("gui.chunk_pregen.biome_preview.seed"),14,TOP_PADDING-3,Align.START,0x404040);
        this.drawUnalignedText(stack,TextUtil.translate("gui.chunk_pregen.biome_preview.dimension"),14,TOP_PADDING+35,Align.START,0x404040);
        this.drawUnalignedText(stack,TextUtil.translate("gui.chunk_pregen.biome_preview.spawn"),14,TOP_PADDING+60,Align.START,0x404040);
        this.drawUnalignedText(stack,TextUtil.translate("gui.chunk_pregen.biome_preview.overlays"),14,TOP_PADDING+85,Align.START,0x404040);


        this.drawUnalignedText(stack,TextUtil.translate("gui.chunk_pregen.biome_preview.queue",this.renderGrid.getTaskLeft()),15,151,Align.START,0x404040);
    }

    @Override
    public void collectTooltips(MatrixStack stack, int mouseX, int mouseY, float partial, Consumer<ITextComponent> tooltips) {
        if(mouseX >= LEFT_PADDING && mouseX <= this.field_230708_k_-RIGHT_PADDING && mouseY >= TOP_PADDING && mouseY <= this.field_230709_l_ - BOTTOM_PADDING) {
            int worldX = (int) ((mouseX - this.centerX-75) / this.scale + (this.x - this.centerX));
            int worldZ = (int) ((mouseY - this.centerY) / this.scale + (this.y - this.centerY));
            tooltips.accept(TextUtil.translate("gui.chunk_pregen.biome_preview.tooltip.position", worldX, worldZ).func_240699_a_(TextFormatting.GRAY));
            GridEntry entry = this.renderGrid.getEntryForBlockPos(BlockPos.func_218276_a(worldX, 0, worldZ));
            if (entry != null && entry.isGenerated()) {
                // Masking with 511 gives the offset inside the 512-block region, which also holds
                // for negatives: -1 & 511 = 511.
                int id = entry.getBiomeId(worldX&511, worldZ&511);
                tooltips.accept(TextUtil.translate("gui.chunk_pregen.biome_preview.tooltip.biome",
                        this.provider.getBiomeName(id).func_230531_f_().func_240699_a_(TextFormatting.GOLD)).func_240699_a_(TextFormatting.GREEN));
                if(this.provider.isColorGuessed(id)) {
                    tooltips.accept(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.guessed", TextFormatting.GRAY));
                }
                int originX = entry.getRegionX()*512;
                int originZ = entry.getRegionZ()*512;
                // Same hit box size as the icons in renderChunkGrid. At scale 0.02 and a width of
                // 480, 40/0.02/4 = 500 is capped to 100, giving a half-size of 50 blocks.
                float sizeOffset = Math.min((((40f/this.scale)/4f)*this.field_230708_k_)/480f,100);
                sizeOffset/=2;
                List<ITextComponent> structures = new ObjectArrayList<>();
                for(GridEntry.PositionedStructure structure : entry.getStructures()) {
                    int structureX = originX+structure.getXOffset();
                    int structureZ = originZ+structure.getZOffset();
                    if(worldX >= structureX-sizeOffset && worldX <= structureX+sizeOffset && worldZ >= structureZ-sizeOffset && worldZ <= structureZ+sizeOffset) {
                        ResourceLocation structureId = this.provider.getStructureId(structure.getStructure());
                        // Only hidden ids are skipped here, so structures left out of the map as
                        // spam still show in the tooltip.
                        if(StructureIcons.INSTANCE.isHidden(structureId)) {continue;}
                        ITextComponent mod = TextUtil.translate("gui.chunk_pregen.biome_preview.tooltip.structure_mod",TextUtil.getModName(structureId.func_110624_b())).func_240699_a_(TextFormatting.GOLD);
                        structures.add(TextUtil.translate("gui.chunk_pregen.biome_preview.tooltip.structure_name", TextUtil.literalPascal(structureId.func_110623_a()),mod).func_240699_a_(TextFormatting.BLUE));
                    }
                }
                if(structures.size() > 0) {
                    tooltips.accept(TextUtil.empty());
                    tooltips.accept(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.structure",TextFormatting.GRAY));
                    structures.forEach(tooltips);
                }
            } else {
                // Shown while the region under the cursor is missing or not yet generated.
                tooltips.accept(TextUtil.translateStyled("gui.chunk_pregen.biome_preview.tooltip.computing",TextFormatting.RED));
            }
        }
    }

    /**
     * The compass icon is drawn at spawn in world space, with a size that stays constant on
     * screen: 40/scale/4 blocks times the width factor, which is 10 pixels at a width of 480.
     */
    private void renderCross(MatrixStack stack) {
        BlockPos pos = this.provider.getSpawnPoint();
        this.field_230706_i_.func_110434_K().func_110577_a(new ResourceLocation("textures/item/compass_00.png"));
        float subScale = this.field_230708_k_/480f;
        float size = 40f/this.scale/4;
        size *=subScale;
        GlStateManager.func_227740_m_();
        this.renderTexture(stack,pos.func_177958_n()-size/2,pos.func_177952_p()-size/2,size,size);
        // Converts the view position back into the translated space. At scale 0.02 and factor 1,
        // padding is 100 and bounds 50 blocks, so the cross arms are 4 pixels long and 1 pixel
        // thick.
        float x = this.x-this.field_230708_k_/2;
        float y = this.y-this.field_230709_l_/2;
        float padding = 4f / this.scale / 2*subScale;
        float bounds = 2f / this.scale / 2*subScale;
        this.drawColorRegion(stack,x-padding*2,y-bounds/2,x+padding*2,y+bounds/2,0x63000000);
        this.drawColorRegion(stack,x-bounds/2,y-padding*2,x+bounds/2,y+padding*2,0x63000000);
        GlStateManager.func_227737_l_();
    }




    /**
     * Each long holds the coordinates of a 512-block region, which the code multiplies by 512.
     * Everything is drawn in three passes: coloured quads, structure icons, then position labels.
     * The centre translate below stays on the stack for renderCross.
     */
    private void renderChunkGrid(MatrixStack stack, LongList list) {
        if(list.isEmpty()) {return;}
        Tessellator tes = Tessellator.func_178181_a();
        BufferBuilder builder = tes.func_178180_c();
        stack.func_227861_a_(this.centerX, this.centerY,0);
        // One screen pixel in block units, used as the grid line thickness.
        float extraScale = 1/this.scale;
        float size = Math.min((((40f/this.scale)/4f)*this.field_230708_k_)/480f,100);
        float sizeOffset = size/2f;

        int count = 0;

        // Quad mode 7 with position and colour. This pass also counts finished regions, and the
        // spam check later needs that count. It always runs whenever structures are on, so the
        // count is filled in before use.
        if(this.gridLines.getValue() || this.slimeChunks.getValue() || this.structures.getValue()) {
            builder.func_181668_a(7, DefaultVertexFormats.field_181706_f);
            for (LongListIterator iterator = list.iterator(); iterator.hasNext(); ) {
                long pos = iterator.nextLong();
                boolean isFinished = this.renderGrid.isFinished(pos);
                count+=isFinished?1:0;
                if (this.gridLines.getValue()) {
                    float minX = ChunkPos.func_212578_a(pos) * 512f;
                    float minY = ChunkPos.func_212579_b(pos) * 512f;
                    //Horizontal
                    this.drawQuadArea(stack, minX, minY, minX + 512, minY + extraScale, builder, 0x73000000);

                    //Vertical
                    this.drawQuadArea(stack, minX, minY, minX + extraScale, minY + 512, builder, 0x73000000);
                }
                // Slime chunks are 16-block chunk squares, drawn only for finished regions.
                if (this.slimeChunks.getValue() && isFinished) {
                    for (LongListIterator slimeIterator = this.renderGrid.getForPos(pos).getSlimeChunks().iterator(); slimeIterator.hasNext(); ) {
                        long slimePos = slimeIterator.nextLong();
                        int x = ChunkPos.func_212578_a(slimePos);
                        int z = ChunkPos.func_212579_b(slimePos);
                        this.drawQuadArea(stack, x * 16, z * 16, x * 16 + 16, z * 16 + 16, builder, PreviewScreen.SLIME_COLOR);
                    }
                }
                // Grey backing squares use the same size and skip rule as the icons drawn in the
                // next pass.
                if(this.structures.getValue() && isFinished) {
                    int xOff = ChunkPos.func_212578_a(pos) * 512;
                    int zOff = ChunkPos.func_212579_b(pos) * 512;
                    for (GridEntry.PositionedStructure structure : this.renderGrid.getForPos(pos).getStructures()) {
                        ResourceLocation id = this.provider.getStructureId(structure.getStructure());
                        if(!this.spammyStructure.contains(id) && !StructureIcons.INSTANCE.isHidden(id)) {
                            float x = xOff+structure.getXOffset()-sizeOffset;
                            float z = zOff+structure.getZOffset()-sizeOffset;
                            this.drawQuadArea(stack,x,z,x+size,z+size,builder,0x805A5A5A);
                        }
                    }
                }
            }
            // Blending must be set before the buffer is drawn because every colour here has alpha
            // below 0xFF.
            GlStateManager.func_227740_m_();
            GlStateManager.func_227621_I_();
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
            tes.func_78381_a();
            GlStateManager.func_227619_H_();
            GlStateManager.func_227737_l_();
        }

        // Textured pass that draws icon sprites from the structure atlas bound below and counts
        // how often each id appears.
        if(this.structures.getValue()) {
            builder.func_181668_a(7, DefaultVertexFormats.field_181707_g);
            Object2IntLinkedOpenHashMap<ResourceLocation> spamDetectionMap = new Object2IntLinkedOpenHashMap<>();
            for(LongListIterator iterator = list.iterator(); iterator.hasNext();) {
                long pos = iterator.nextLong();
                if(!this.renderGrid.isFinished(pos)) {continue;}
                int xOff = ChunkPos.func_212578_a(pos) * 512;
                int zOff = ChunkPos.func_212579_b(pos) * 512;
                for (GridEntry.PositionedStructure structure : this.renderGrid.getForPos(pos).getStructures()) {
                    ResourceLocation id = this.provider.getStructureId(structure.getStructure());
                    if(!this.spammyStructure.contains(id) && !StructureIcons.INSTANCE.isHidden(id)) {
                        spamDetectionMap.addTo(id,1);
                        this.renderTexture(stack, xOff+structure.getXOffset()-sizeOffset, zOff+structure.getZOffset()-sizeOffset, size, size,StructureIcons.INSTANCE.getSprite(id),builder);
                    }
                }
            }
            // With more than 10 finished regions and either no-spam on or scale below 0.05, any id
            // seen more than three times per region is marked. For example, 12 regions give a
            // threshold of 36, so 40 icons mark the id. Marked ids are skipped and no longer
            // counted, so they stay marked until cleared.
            if(count > 10 && (this.noSpamStructures.getValue() || this.scale < 0.05)) {
                for (ObjectBidirectionalIterator<Object2IntMap.Entry<ResourceLocation>> entryIterator = spamDetectionMap.object2IntEntrySet().iterator(); entryIterator.hasNext(); ) {
                    Object2IntMap.Entry<ResourceLocation> entry = entryIterator.next();
                    if(entry.getIntValue() > count*3) {
                        this.spammyStructure.add(entry.getKey());
                    }
                }
            } else if(!this.noSpamStructures.getValue()) {
                this.spammyStructure.clear();
            }
            this.field_230706_i_.func_110434_K().func_110577_a(StructureIcons.INSTANCE.getTexture());
            GlStateManager.func_227740_m_();
            tes.func_78381_a();
            GlStateManager.func_227737_l_();
        }

        // translateScale is one pixel in blocks times the width factor. Labels appear only up to
        // 31, which is scale 1/31 or about 0.032 at a width of 480. Text scale is 0.7 times that,
        // capped at 7: at scale 0.05 it is min(14, 7) = 7.
        extraScale *= this.field_230708_k_/480f;
        float translateScale = extraScale;
        //Cap linear increase
        extraScale = Math.min(extraScale * 0.7f,7);
        if(translateScale <= 31f && this.positions.getValue()) {
            for(LongListIterator iterator = list.iterator(); iterator.hasNext();) {
                long pos = iterator.nextLong();
                int minX = ChunkPos.func_212578_a(pos) * 512;
                int minZ = ChunkPos.func_212579_b(pos) * 512;
                stack.func_227860_a_();
                stack.func_227861_a_(minX + translateScale, minZ + translateScale, 0);
                stack.func_227862_a_(extraScale, extraScale, 1);
                this.drawUnalignedText(stack, TextUtil.translate("gui.chunk_pregen.biome_preview.tooltip.x", minX), 0, 0, Align.START, 0xFFFFFFFF);
                this.drawUnalignedText(stack, TextUtil.translate("gui.chunk_pregen.biome_preview.tooltip.z", minZ), 0, 10, Align.START, 0xFFFFFFFF);
                stack.func_227865_b_();
            }
        }
    }

    @Override
    public void renderArea(MatrixStack stack, float x, float y, float width, float height) {
        this.renderTextureWithOffset(stack,x,y,width,height);
    }

    /**
     * Creates the folder if needed. A matching version returns early. A mismatch, an unreadable
     * file or an empty file, which makes parseInt throw, empties the folder, and then the current
     * version is written. A missing file is written with no deletion.
     */
    private void checkOrSetVersion(Path path) {
        Path version = path.resolve("version.txt");
        if(Files.notExists(path)) {
            try {
                Files.createDirectories(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(Files.exists(version)) {
            try(BufferedReader reader = Files.newBufferedReader(version)) {
                if(Integer.parseInt(reader.readLine()) == VERSION) {return;}
            } catch (Exception e) {e.printStackTrace();}

            try {
                this.deleteFolder(path,false);
            } catch (Exception e) {e.printStackTrace();}
        }
        try(BufferedWriter writer = Files.newBufferedWriter(version)) {
            writer.write(Integer.toString(VERSION));
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Depth-first: children go before their parent so each directory is empty when deleted. With
     * self false the base itself is kept.
     */
    private void deleteFolder(Path base, boolean self) throws IOException {
        if(Files.isDirectory(base)) {
            try(DirectoryStream<Path> stream = Files.newDirectoryStream(base)) {
                for(Path path : stream) {
                    this.deleteFolder(path,true);
                }
            }
        }
        if(self) {
            Files.deleteIfExists(base);
        }
    }

    private boolean isKeyDown(long windowId, int mainKey, int subKey) {
        return GLFW.glfwGetKey(windowId,mainKey) == GLFW.GLFW_PRESS || GLFW.glfwGetKey(windowId,subKey) == GLFW.GLFW_PRESS;
    }

    /**
     * Turns pixel deltas into blocks by dividing by scale. Subtracting makes the map follow the
     * cursor during a drag. Returns true so the drag counts as handled.
     */
    private boolean move(double xMove, double yMove, float interpolation) {
        this.x-=(xMove/this.scale)*interpolation;
        this.y-=(yMove/this.scale)*interpolation;
        return true;
    }

    @Override
    public boolean func_231045_a_(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if(super.func_231045_a_(mouseX, mouseY, button, deltaX, deltaY)) {return true;}
        return this.move(deltaX,deltaY,1);
    }

    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double scroll) {
        if(scroll != 0) {
            float factor =  (1+((this.func_231172_r_() ? 2f : 0.1f)*(float)scroll));
            this.scale = Math.max(this.getMinScale(),Math.min(60,factor*this.scale));
            return true;
        } else {
            return super.func_231043_a_(mouseX,mouseY,scroll);
        }
    }

    /**
     * Scales with the width: 0.02 at 480 and 0.04 at 960.
     */
    private float getMinScale() {
        return (0.02f*(this.field_230708_k_ /480f));
    }
}
