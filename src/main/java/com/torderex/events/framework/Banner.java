package com.torderex.events.framework;

/**
 * A banner of the calendar pager: its image path, its title and the event it opens.
 */
public class Banner {
	private String banner;
	private String title;
	private Events event;

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Events getEvent() {
		return event;
	}

	public void setEvent(Events event) {
		this.event = event;
	}
}
