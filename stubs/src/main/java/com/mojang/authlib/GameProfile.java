// Stand-in for authlib's GameProfile: a player's id and name.
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

public class GameProfile {
	private final UUID id;
	private final String name;

	/**
	 * Accepts a null id with a blank name, which authlib's constructor rejects.
	 */
	public GameProfile(UUID id, String name) {
		this.id = id;
		this.name = name;
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof GameProfile))
			return false;
		GameProfile profile = (GameProfile) other;
		return Objects.equals(id, profile.id) && Objects.equals(name, profile.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name);
	}

	@Override
	public String toString() {
		return "GameProfile[id=" + id + ", name=" + name + "]";
	}
}
