/*
 * Exposes WorldOptionsScreen internals: the seed text field and the bonus-items button can be
 * read, and the stored seed can be overwritten.
 */
package velrifen.base.mixins.client;

import java.util.OptionalLong;

import net.minecraft.client.gui.screen.WorldOptionsScreen;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@OnlyIn(Dist.CLIENT)
@Mixin(WorldOptionsScreen.class)
public interface WorldOptionsScreenMixin {
    @Accessor("seedEdit")
    TextFieldWidget getSeedTextField();

    /**
     * Writes only the stored OptionalLong; the seed text field is a separate object and keeps its
     * own text.
     */
    @Accessor("seed")
    void setSeed(OptionalLong seed);

    @Accessor("bonusItemsButton")
    Button getBonusItemButton();
}
