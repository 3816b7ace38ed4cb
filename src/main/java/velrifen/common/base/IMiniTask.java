package velrifen.common.base;

import net.minecraft.network.PacketBuffer;

public interface IMiniTask extends IInteruptable {

	/**
	 * startTime is when the server tick's work began, in milliseconds.
	 */
	boolean	update(long startTime);

	boolean	hasClientOverlay();

	byte	getClientDataId();

	void	writeData(PacketBuffer buffer);
}
