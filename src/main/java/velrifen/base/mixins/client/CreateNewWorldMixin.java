/*
 * Read-only view onto private fields of CreateWorldScreen. Mixin implements each getter on the
 * screen class itself, so code holding a CreateWorldScreen can cast it to this interface and read
 * the settings entered so far without reflection. The getters return whatever the screen currently
 * holds, so what they report depends on when they are called.
 */
package velrifen.base.mixins.client;

import java.nio.file.Path;

import net.minecraft.client.gui.screen.CreateWorldScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.util.datafix.codec.DatapackCodec;
import net.minecraft.world.Difficulty;
import net.minecraft.world.GameRules;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@OnlyIn(Dist.CLIENT)
@Mixin(CreateWorldScreen.class)
public interface CreateNewWorldMixin {
    @Accessor("lastScreen")
    Screen getParentScreen();

    @Accessor("nameEdit")
    TextFieldWidget getNameTextField();

    @Accessor("resultFolder")
    String getSaveFolder();

    @Accessor("selectedDifficulty")
    Difficulty getDifficulty();

    @Accessor("gameRules")
    GameRules getGameRules();

    @Accessor("commands")
    boolean areCommandsAllowed();

    @Accessor("dataPacks")
    DatapackCodec getDataPacks();

    @Accessor("gameMode")
    CreateWorldScreen.GameMode getGameMode();

    @Accessor("tempDataPackDir")
    Path getTempPath();


}
