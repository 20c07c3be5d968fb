package com.velverel.mp3player.modle;

import java.io.Serializable;

/**
 * A song's album; only the name is kept.
 */
public class Album implements Serializable {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
