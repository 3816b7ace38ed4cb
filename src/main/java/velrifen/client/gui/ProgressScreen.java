/*
 * Shows a progress bar for one server task, named by taskId, with a Cancel button that sends
 * ProgressPacket.Cancel for that id. updateProgress stores current and max along with the time it
 * ran, and every frame the bar fill and the "current / max" text read those fields.
 * func_231175_as__ returns to the parent screen. It runs from onCompleted, and also from the
 * per-tick check once more than 100000 ms pass without an update.
 */
package velrifen.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.awt.Color;
import java.util.UUID;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.text.ITextComponent;

import velrifen.base.api.Align;
import velrifen.base.api.TextUtil;
import velrifen.base.impl.BasePregenScreen;
import velrifen.client.helpers.IProgressListener;
import velrifen.common.networking.packets.ProgressPacket;

public class ProgressScreen extends BasePregenScreen implements IProgressListener {

    Screen parent;
    ITextComponent header;
    long current = 0;
    long max;
    UUID taskId;
    /**
     * Set when the screen is built, so the timeout starts counting at opening even if no update
     * ever arrives.
     */
    long lastPacket = System.currentTimeMillis();
    
    public ProgressScreen(Screen parent, UUID taskId, long max, ITextComponent message) {
        super(TextUtil.guiConstructor());
        this.parent = parent;
        this.taskId = taskId;
        this.max = max;
        this.header = message;
    }
    
    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        this.button(-60, 25, 120, 18, Align.CENTER, Align.CENTER, TextUtil.literal("Cancel"), btn -> {
            this.sendToServer(new ProgressPacket.Cancel(this.taskId));
        });
        // This flag is set true here and reset to false in func_231175_as__, so every exit shown
        // here clears it again.
        this.field_230706_i_.field_71454_w = true;
    }
    
    @Override
    public boolean func_231177_au__() {
        return false;
    }
    
    @Override
    public void renderBackground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        this.func_231165_f_(-1);
        this.drawRectangle(matrix, 80, 7, 0, 0, 0xFF8B8B8B, true);
        // The ratio is clamped to 0..1, so the fill never leaves the 160-pixel track; for example
        // current 30 and max 120 give 0.25, which fills 40 pixels from centerX - 80.
        float progress = Math.max(Math.min((float)current / max, 1.0f), 0.0f);
        this.drawColorRegion(matrix, centerX - 80, centerY - 7, centerX - 80 + progress * 160.0f, centerY + 7, Color.GREEN.darker().getRGB());
    }

    @Override
    public void renderForeground(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        this.drawText(matrix, header, 0, -25, Align.CENTER, -1);
        this.drawText(matrix, TextUtil.literal(NUMBERS.format(current) + " / " + NUMBERS.format(max)), 0, -4, Align.CENTER, -1);
    }

    @Override
    public void func_231175_as__() {
        this.field_230706_i_.field_71454_w = false;
        this.setScreen(parent);
        // Returning to a DimensionScreen also makes it call updateDimension, so it picks up
        // whatever the finished or cancelled task changed.
        if(parent instanceof DimensionScreen)
        {
            ((DimensionScreen)parent).updateDimension();
        }
    }

    @Override
    public void func_231023_e_() {
        super.func_231023_e_();
        // Close if no progress update arrived for a long time
        if(System.currentTimeMillis() - lastPacket > 100000) this.func_231175_as__();
    }

    @Override
    public boolean func_231178_ax__() {
        return false;
    }

    @Override
    public void updateProgress(long current, long max) {
        this.current = current;
        this.max = max;
        // Refreshing lastPacket on every update keeps the tick timeout from closing the screen
        // while updates keep coming.
        lastPacket = System.currentTimeMillis();
    }

    @Override
    public void onCompleted() {
        this.func_231175_as__();
    }
}
