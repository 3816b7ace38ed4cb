// Stand-in for JourneyMap's FileHandler: the folder of the current world's maps.
package journeymap.client.io;

import java.io.File;

import net.minecraft.client.Minecraft;

public class FileHandler {
	public static File getJMWorldDir(Minecraft minecraft) {
		return new File("journeymap/data/sp/world");
	}
}
