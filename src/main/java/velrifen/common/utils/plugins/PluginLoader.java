/*
 * Finds every class carrying the plugin annotation in the mods' scan data and instantiates it. Of
 * those, it keeps only the ones that accept the current side and are enabled in config. init must
 * run before fireEvent or getModule; until then both see an empty map. The map is keyed by
 * annotation id and keeps insertion order, so fireEvent reaches plugins in discovery order.
 */
package velrifen.common.utils.plugins;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.forgespi.language.ModFileScanData;

import org.objectweb.asm.Type;

import velrifen.ChunkVelrifen;
import velrifen.common.utils.config.config.ConfigSection;

public class PluginLoader {

    /**
     * Holds enabled plugins only; a repeated id replaces the earlier entry.
     */
    Map<String, IPlugin> modules = new Object2ObjectLinkedOpenHashMap<>();


    /**
     * Load all plugins
     */
    public void init(ConfigSection section) {
        // Every annotated class is already instantiated here, even one that later fails canLoad or
        // is disabled.
        for(Module entry : this.getClasses()) {
            IPlugin module =  entry.getModule();
            // canLoad is checked first, so the config switch (default true) is only created for
            // plugins that can run on this side.
            if(module.canLoad(FMLEnvironment.dist) && section.addBool(entry.getPlugin().id(), true).get()) {
                modules.put(entry.getPlugin().id(), entry.getModule());
            }
        }
    }

    /**
     * Applies the consumer to each enabled plugin in map order.
     */
    public void fireEvent(Consumer<IPlugin> module) {
        modules.values().forEach(module);
    }

    /**
     * Returns null for an id that is unknown, disabled or rejected by canLoad.
     */
    public IPlugin getModule(String id) {
        return modules.get(id);
    }

    /**
     * Get all classes which are annotated with {@link IPregenPlugin} and instantiate them as {@link IPlugin}
     */
    private List<Module> getClasses() {
        Type type = Type.getType(IPregenPlugin.class);
        List<Module> lists = new ObjectArrayList<>();

        for(ModFileScanData mod : ModList.get().getAllScanData()) {
            for(ModFileScanData.AnnotationData data : mod.getAnnotations()) {
                // Scan data lists every annotation in each mod file, so any other annotation type
                // is skipped by comparing ASM types.
                if(!data.getAnnotationType().equals(type)) {
                    continue;
                }
                try {
                    // Any failure here, such as a missing class, a class that is not an IPlugin,
                    // or no usable constructor, is logged and that plugin is skipped.
                    Class<?> clz = Class.forName(data.getMemberName());
					if(clz != null){
                        IPregenPlugin plug = clz.getAnnotation(IPregenPlugin.class);
                        ChunkVelrifen.LOGGER.info("Loading Plugin: [name=" + plug.name() + "]");
                        IPlugin module = (IPlugin) clz.newInstance();
                        if (module != null) {
                            lists.add(new Module(plug, module));
                        }
                    }
                }catch(Exception e) {
                    ChunkVelrifen.LOGGER.error("Failed to load Plugin: [class=" + data.getMemberName() + "]", e);
                }
            }
        }

        return lists;
    }

    /**
     * Pairs the annotation, used for id and name, with the instance created from the same class.
     */
    static class Module {
        IPregenPlugin plugin;
        IPlugin module;

        public Module(IPregenPlugin plugin, IPlugin module) {
            this.plugin = plugin;
            this.module = module;
        }

        public IPlugin getModule() {
            return module;
        }

        public IPregenPlugin getPlugin() {
            return plugin;
        }
    }
}
