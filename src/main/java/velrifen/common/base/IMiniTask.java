package velrifen.common.base;

import net.minecraft.network.PacketBuffer;

public interface IMiniTask extends IInteruptable {

	/**
	 * remaining is the time budget for this call.
	 */
	boolean	update(long remaining);

	boolean	hasClientOverlay();

	byte	getClientDataId();

	void	writeData(PacketBuffer buffer);
}
