package com.torderex.events.framework;

/**
 * A category of events: its id, its name, the colour resource id of its title bar, and whether the user picked it.
 */
public class Interests {
	private String id;
	private String name;
	private int color;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
