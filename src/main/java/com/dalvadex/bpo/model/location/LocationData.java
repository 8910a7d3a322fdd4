/*
 * Holds one located position as a row of location_data: lng/lat plus street, city, province,
 * country, time and an in-China flag. Every field has a getter and setter except id.
 */
package com.dalvadex.bpo.model.location;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** A located position, stored in the local database (LocationDataDao). */
@Table(name = "location_data")
public class LocationData {
	/**
	 * The database fills id on insert, and the class has no accessor for it.
	 */
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "lng")
	private double lng;
	@Column(name = "lat")
	private double lat;
	@Column(name = "street")
	private String street;
	@Column(name = "city")
	private String city;
	@Column(name = "prov")
	private String prov;
	/** country */
	@Column(name = "cty")
	private String cty;
	/** when it was located (ms) */
	@Column(name = "lts")
	private Long lts;
	/** "Y" when in China */
	@Column(name = "beCn")
	private String beCn;

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProv() {
		return prov;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public String getCty() {
		return cty;
	}

	public void setCty(String cty) {
		this.cty = cty;
	}

	/**
	 * getLts returns the boxed Long, which is null when no time was set. Unboxing it into a long
	 * then throws NullPointerException, unlike the double coordinates, which default to 0.
	 */
	public Long getLts() {
		return lts;
	}

	public void setLts(Long lts) {
		this.lts = lts;
	}

	public String getBeCn() {
		return beCn;
	}

	public void setBeCn(String beCn) {
		this.beCn = beCn;
	}
}
