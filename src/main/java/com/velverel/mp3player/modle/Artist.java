package com.velverel.mp3player.modle;

import java.io.Serializable;

/**
 * A song's singer; only the name is kept.
 */
public class Artist implements Serializable {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
