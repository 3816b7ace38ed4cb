// Stand-in for JourneyMap's Feature: the map kinds a server may allow.
package journeymap.client.feature;

public enum Feature {
	MapSurface,
	MapCaves,
	MapTopo,
	MapBiome
}
