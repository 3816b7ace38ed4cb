/*
 * Feeds pregenerated chunks to JourneyMap, and loads only on the client with that mod present.
 */
package velrifen.plugins.journeyplugin;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;

import velrifen.common.utils.plugins.IPlugin;
import velrifen.common.utils.plugins.IPregenPlugin;
import velrifen.plugins.journeyplugin.core.EventListener;

@IPregenPlugin(id = "journey", name = "JourneyMap")
public class JourneyMapPlugin implements IPlugin {

    @Override
    public boolean canLoad(Dist side) {
        return ModList.get().isLoaded("journeymap") && side.isClient();
    }

    @Override
    public void load() {
        // Subscribes the listener so it receives pregeneration events.
        MinecraftForge.EVENT_BUS.register(new EventListener());
    }
}
