package com.norrolix.monitor.model;

import com.norrolix.common.persistence.model.SQLRow;

/**
 * A row counted by a statistics action (e.g. how often a SQL text occurs). The natural order puts the highest count
 * first, so a sorted array starts with the most frequent rows.
 */
public class ObjectStat implements Comparable<ObjectStat> {

	private final SQLRow object;

	private final int count;

	public ObjectStat(SQLRow object, int count) {
		this.object = object;
		this.count = count;
	}

	public Object getObject() {
		return object;
	}

	@Override
	public int compareTo(ObjectStat other) {
		return Integer.compare(other.count, count);
	}
}
