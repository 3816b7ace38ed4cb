/*
 * Holds one player's UUID with a read-only set of PregenAction values, and supplies the config
 * serializer that turns the semicolon text into a rule and back. Callers test single actions
 * through hasAction.
 */
package velrifen.common.utils.config.internal;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import velrifen.common.utils.config.config.ConfigEntry;
import velrifen.common.utils.misc.PregenAction;

/**
 * The actions one player may use without being an operator. Written as the player's UUID
 * followed by the action names, each after a semicolon, for example
 * 069a79f4-44e9-4726-a5be-fca90e38aaf5;COMMANDS;DISK_SCAN.
 */
public class PermissionRule
{
	final UUID player;
	final Set<PregenAction> actions;
	
	PermissionRule(UUID player, Set<PregenAction> actions)
	{
		this.player = player;
		// The set is wrapped read-only, so callers of getActions can't add or remove actions
		// through it.
		this.actions = Collections.unmodifiableSet(actions);
	}
	
	public UUID getPlayer()
	{
		return player;
	}
	
	public Collection<PregenAction> getActions()
	{
		return actions;
	}
	
	public boolean hasAction(PregenAction action)
	{
		return actions.contains(action);
	}
	
	public static ConfigEntry.Serializer<PermissionRule> createPermissions()
	{
		return new ConfigEntry.Serializer<PermissionRule>()
		{
			/**
			 * A rule with a malformed UUID is dropped; unknown action names are skipped.
			 */
			@Override
			public PermissionRule parse(String text)
			{
				// split drops trailing empty strings, so "uuid;" gives one part and a rule with no
				// actions.
				String[] parts = text.split(";");
				UUID player;
				try
				{
					// Trimming lets spaces around the UUID pass.
					player = UUID.fromString(parts[0].trim());
				}
				catch(IllegalArgumentException e)
				{
					return null;
				}
				// An EnumSet drops duplicates and keeps enum declaration order, so
				// "uuid;DISK_SCAN;COMMANDS;commands" holds COMMANDS once and is written back in
				// declaration order.
				Set<PregenAction> actions = EnumSet.noneOf(PregenAction.class);
				for(int i = 1; i < parts.length; i++)
				{
					for(PregenAction action : PregenAction.values())
					{
						// Matching ignores case, so "disk_scan" selects DISK_SCAN.
						if(action.name().equalsIgnoreCase(parts[i].trim()))
						{
							actions.add(action);
						}
					}
				}
				return new PermissionRule(player, actions);
			}
			
			@Override
			public String serialize(PermissionRule value)
			{
				StringBuilder builder = new StringBuilder(value.player.toString());
				for(PregenAction action : value.actions)
				{
					// Always writes the enum names, so a rule read with lower-case names is saved
					// back in upper case.
					builder.append(';').append(action.name());
				}
				return builder.toString();
			}
			
			@Override
			public String getFormat()
			{
				StringBuilder builder = new StringBuilder("player-uuid;ACTION;ACTION... with ACTION one of ");
				for(PregenAction action : PregenAction.values())
				{
					// Only the action with ordinal 0 gets no separator, giving "A, B, C".
					builder.append(action.ordinal() == 0 ? "" : ", ").append(action.name());
				}
				return builder.toString();
			}
		};
	}
}
