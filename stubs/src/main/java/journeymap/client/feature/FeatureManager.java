// Stand-in for JourneyMap's FeatureManager: which features are allowed (all unless disallowed).
package journeymap.client.feature;

import java.util.EnumSet;
import java.util.Set;

public class FeatureManager {
	private static final FeatureManager INSTANCE = new FeatureManager();
	private final Set<Feature> disallowed = EnumSet.noneOf(Feature.class);

	public static FeatureManager getInstance() {
		return INSTANCE;
	}

	public boolean isAllowed(Feature feature) {
		return !disallowed.contains(feature);
	}
}
