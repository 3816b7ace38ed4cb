/*
 * Lists the kinds of pregeneration actions, each paired with a fixed display label that getName
 * returns unchanged.
 */
package velrifen.common.utils.misc;

public enum PregenAction{
    /**
     * Simple Commands
     */
    COMMANDS("Commands"),
    CHUNK_SCANNING("Chunk Scanning"),
    /**
     * Chunk teleportation
     */
    CHUNK_TP("Chunk Teleportation"),
    /**
     * Removal of chunks
     */
    CHUNK_DELETION("Chunk Deletion"),
    ALL_SCANNING("Dimension Scanning"),
    ALL_DELETION("Dimesnion Deletion"),
    DISK_SCAN("Disk Scanning");

    String name;

    PregenAction(String name) {
        this.name=name;
    }

    public String getName() {
        return name;
    }
}
