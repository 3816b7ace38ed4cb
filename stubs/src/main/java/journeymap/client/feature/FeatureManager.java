// Stand-in for JourneyMap's FeatureManager: which features are allowed (all of them here).
package journeymap.client.feature;

public class FeatureManager {
	private static final FeatureManager INSTANCE = new FeatureManager();

	public static FeatureManager getInstance() {
		return INSTANCE;
	}

	public boolean isAllowed(Feature feature) {
		return true;
	}
}
