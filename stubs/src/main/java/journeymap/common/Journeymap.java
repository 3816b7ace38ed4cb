// Stand-in for JourneyMap's mod class: with it on the classpath "journeymap" is a loaded mod in both starts, as if its jar were in the mods folder.
package journeymap.common;

import net.minecraftforge.fml.common.Mod;

@Mod("journeymap")
public class Journeymap {
}
