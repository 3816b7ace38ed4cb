// Stand-in for JourneyMap's RegionData: the stored data of one map region.
package journeymap.common.nbt;

public class RegionData {
}
