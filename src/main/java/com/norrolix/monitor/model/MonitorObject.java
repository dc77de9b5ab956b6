package com.norrolix.monitor.model;

/**
 * Object behind a node of the performance navigator and behind every monitor editor: an id (e.g. the session,
 * transaction or tablespace id an editor is opened for) and a display name. The tree labels a node with
 * String.valueOf(nodeObject), so toString gives the name.
 */
public class MonitorObject {

	private String id;

	private String name;

	public MonitorObject() {
	}

	public MonitorObject(String name) {
		this.name = name;
	}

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

	@Override
	public String toString() {
		return name;
	}
}
