package velrifen.common.utils.plugins;

import net.minecraftforge.api.distmarker.Dist;

/**
 * Implementations need a public no-argument constructor, since the loader instantiates them
 * reflectively.
 */
public interface IPlugin {

    /**
     * Return whether plugin can load or not
     */
    boolean canLoad(Dist side);

    /**
     * Load the plugin
     */
    void load();
}
