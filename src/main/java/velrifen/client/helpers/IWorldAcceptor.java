package velrifen.client.helpers;

import java.util.List;

import velrifen.common.tracker.types.IWorldEntry;

public interface IWorldAcceptor {

    /**
     * totalChunks is the sum over all entries, passed separately so callers need not add it up.
     */
    void acceptWorldData(int totalChunks, List<IWorldEntry> entries);
}
