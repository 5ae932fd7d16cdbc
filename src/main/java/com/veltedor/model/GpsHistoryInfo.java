/*
 * Immutable record of one GPS trip: start and end time, start and end location and a type, all
 * strings, set once by the constructor and only read back through getters.
 */
package com.veltedor.model;

/** 一次记录下来的 GPS 行程 */
public class GpsHistoryInfo {
	/**
	 * The five fields follow the column order of the gpslibrary table.
	 */
	private String startTime;
	private String endTime;
	private String startLocation;
	private String endLocation;
	private String type;

	public GpsHistoryInfo(String startTime, String endTime, String startLocation, String endLocation, String type) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.startLocation = startLocation;
		this.endLocation = endLocation;
		this.type = type;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStartLocation() {
		return startLocation;
	}

	public String getEndLocation() {
		return endLocation;
	}

	public String getType() {
		return type;
	}
}
