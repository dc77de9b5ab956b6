package com.norrolix.monitor.model;

/**
 * A tablespace: the node object of the tablespace monitor, and the tablespace a DataFile belongs to.
 */
public class TableSpace extends MonitorObject {

	public TableSpace() {
	}

	public TableSpace(String name) {
		super(name);
	}
}
