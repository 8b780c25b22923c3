/*
 * A plain holder with one getter and one setter per field and no logic of its own. Since the
 * values arrive as text, lat, lng and distance must be parsed by whoever reads them. Setting one
 * field never changes another.
 */
package com.torderex.events.framework;

import java.util.Date;

/**
 * One event or restaurant as the web service sends it, every field a string; dateObject is _datetime parsed by the calendar.
 */
public class Events {
	private String id;
	private String title;
	private String description;
	private String address;
	private String category;
	private String type;
	private String image;
	private String lat;
	private String lng;
	private String reservation;
	/**
	 * Text such as "2026-12-12 23:00:00" in the data the tests use; set_datetime stores it as
	 * given, so a value like "pronto" is kept without complaint.
	 */
	private String _datetime;
	private String distance;
	/**
	 * Null until something calls setDateObject; set_datetime leaves it untouched, so it only
	 * matches _datetime when the caller sets both.
	 */
	private Date dateObject;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getReservation() {
		return reservation;
	}

	public void setReservation(String reservation) {
		this.reservation = reservation;
	}

	public String get_datetime() {
		return _datetime;
	}

	public void set_datetime(String _datetime) {
		this._datetime = _datetime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public Date getDateObject() {
		return dateObject;
	}

	public void setDateObject(Date dateObject) {
		this.dateObject = dateObject;
	}
}
