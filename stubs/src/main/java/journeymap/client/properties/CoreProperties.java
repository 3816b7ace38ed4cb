// Stand-in for JourneyMap's CoreProperties: the map layer switches.
package journeymap.client.properties;

import java.util.concurrent.atomic.AtomicBoolean;

public class CoreProperties {
	public final BooleanField mapTopography = new BooleanField(true);
	public final BooleanField mapBiome = new BooleanField(true);

	public static class BooleanField {
		private final AtomicBoolean value;

		public BooleanField(boolean value) {
			this.value = new AtomicBoolean(value);
		}

		public Boolean get() {
			return value.get();
		}

		public void set(boolean value) {
			this.value.set(value);
		}
	}
}
