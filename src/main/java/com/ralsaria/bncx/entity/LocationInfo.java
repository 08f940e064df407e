/*
 * Holds one fix as mutable fields. The producer fills a new instance through the setters before
 * queueing it, and the sender reads it back through the getters. Every field is 0 until it is set.
 */
package com.ralsaria.bncx.entity;

/**
 * One location fix waiting in App.locationInfoQueue to be sent to the server.
 */
public class LocationInfo {

	private double longitude;
	private double latitude;
	private float speed;
	private float bearing;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}
}
