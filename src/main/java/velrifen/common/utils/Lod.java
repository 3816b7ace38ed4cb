/*
 * Level-of-detail choices, each with an integer scale: AUTO is -1, then MAX 0, HIGH 1 and MEDIUM
 * 2.
 */
package velrifen.common.utils;

public enum Lod
{
    AUTO(-1),
    MAX(0),
    HIGH(1),
    MEDIUM(2);

    int scale;

    Lod(int scale)
    {
        this.scale = scale;
    }

    public int getScale()
    {
        return scale;
    }
}
