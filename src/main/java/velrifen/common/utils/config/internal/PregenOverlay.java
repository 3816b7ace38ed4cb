/*
 * init must run before any other method, since until then every entry field is null and each
 * accessor would throw a NullPointerException. Afterwards the getters read the entries on every
 * call, so a changed entry shows on the next call without any reload here.
 */
package velrifen.common.utils.config.internal;

import velrifen.base.api.Align;
import velrifen.common.utils.config.config.ConfigEntry;
import velrifen.common.utils.config.config.ConfigSection;

/**
 * The settings of one HUD overlay, kept as entries of its own config section.
 */
public class PregenOverlay
{
	ConfigEntry.BoolValue enabled;
	ConfigEntry.IntValue pollRate;
	ConfigEntry.EnumValue<Align> hAlign;
	ConfigEntry.EnumValue<Align> vAlign;
	ConfigEntry.DoubleValue scale;
	
	public void init(ConfigSection section, boolean enabled, Align hAlign, Align vAlign, double scale)
	{
		this.enabled = section.addBool("enabled", enabled, "Defines if the Overlay is shown");
		// Unlike the other entries, poll rate takes no caller argument; it always starts at 1, and
		// setRange bounds it to 1 through 20 ticks.
		this.pollRate = section.addInt("poll-rate", 1, "Defines every how many ticks the Overlay asks the Server for new Data").setRange(1, 20);
		this.hAlign = section.addEnum("horizontal-alignment", hAlign, Align.class, "Defines at which side of the Screen the Overlay sits horizontally");
		this.vAlign = section.addEnum("vertical-alignment", vAlign, Align.class, "Defines at which side of the Screen the Overlay sits vertically");
		// setRange bounds the scale from 0.25 to 4.
		this.scale = section.addDouble("scale", scale, "Defines the size of the Overlay, 1.0 is normal size").setRange(0.25D, 4D);
	}
	
	public boolean isEnabled()
	{
		return enabled.get();
	}
	
	public void setEnabled(boolean value)
	{
		enabled.set(value);
	}
	
	/**
	 * The poll rate in ticks, the same setting setPollRate writes; at least 1.
	 */
	public int getPollDelay()
	{
		return pollRate.get();
	}
	
	public void setPollRate(int ticks)
	{
		pollRate.set(ticks);
	}
	
	public double getScale()
	{
		return scale.get();
	}
	
	public Align hAlign()
	{
		return hAlign.get();
	}
	
	public Align vAlign()
	{
		return vAlign.get();
	}
}
