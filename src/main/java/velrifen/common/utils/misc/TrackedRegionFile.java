/*
 * Extends RegionFile to record whether close has run. isValid returns true until close is called
 * and false afterwards, even if super.close throws.
 */
package velrifen.common.utils.misc;

import java.io.File;
import java.io.IOException;

import net.minecraft.world.chunk.storage.RegionFile;

public class TrackedRegionFile extends RegionFile {
	boolean valid=true;
	
	public TrackedRegionFile(File fileNameIn, File folderIn) throws IOException {
		super(fileNameIn, folderIn, false);
	}
	
	@Override
	public void close() throws IOException {
		this.valid=false;
		super.close();
	}
	
	public boolean isValid() {
		return this.valid;
	}
}
