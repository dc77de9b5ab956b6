package com.norrolix.monitor.model;

/**
 * A site (EP) of an MPP system: its site number as text (the value SF_GET_EP_SEQNO(rowid) gives for its rows), name,
 * address, service port, MAL port, and its state ("OK" when active).
 */
public class MPPSite {

	private String id;

	private final String name;

	private String ip;

	private int port;

	private int malPort;

	private String state;

	/**
	 * A placeholder site that carries only a name (used for layout and as tree root).
	 */
	public MPPSite(String name) {
		this.name = name;
	}

	public MPPSite(String id, String name, String ip, int port, int malPort) {
		this.id = id;
		this.name = name;
		this.ip = ip;
		this.port = port;
		this.malPort = malPort;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getMal_port() {
		return malPort;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
