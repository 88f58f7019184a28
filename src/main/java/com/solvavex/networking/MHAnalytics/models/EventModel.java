package com.solvavex.networking.MHAnalytics.models;

public class EventModel {

	public String	event;
	public String	value;
	/** Milliseconds since the epoch, taken when the event is made. */
	public long		timestamp;

	public EventModel(String event, String value) {
		this.event = event;
		this.value = value;
		// The creation time is kept here. Rows read back from the store overwrite it with the
		// stored value.
		this.timestamp = System.currentTimeMillis();
	}
}
