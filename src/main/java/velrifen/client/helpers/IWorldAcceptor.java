package velrifen.client.helpers;

import java.util.List;

import velrifen.common.tracker.types.IWorldEntry;

public interface IWorldAcceptor {

    /**
     * type is the kind of entries the list holds, as asked for in TypePacket.Request.
     */
    void acceptWorldData(int type, List<IWorldEntry> entries);
}
