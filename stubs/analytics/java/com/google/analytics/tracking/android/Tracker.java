/*
 * Stand-in for Google Analytics v3's Tracker: keeps the fields set on it and merges them into
 * each hit it is sent. Hits stay in memory.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public synchronized void set(String key, String value) {
		fields.put(key, value);
	}

	/** The hit's own parameters win over the fields set on the tracker. */
	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		// The hit is only appended here; the library queues hits for dispatch to Google Analytics.
		hits.add(hit);
	}
}
