package com.norrolix.monitor.model;

/**
 * Global part of the DCR cluster configuration: its version, number of groups, voting disk path, whether UDP is used
 * (1) and the UDP OGUID.
 */
public class DcrInfo {

	private final int version;

	private final int nGroup;

	private final String vtdPath;

	private final int udpFlag;

	private final String updOguid;

	public DcrInfo(int version, int nGroup, String vtdPath, int udpFlag, String updOguid) {
		this.version = version;
		this.nGroup = nGroup;
		this.vtdPath = vtdPath;
		this.udpFlag = udpFlag;
		this.updOguid = updOguid;
	}

	public int getVersion() {
		return version;
	}

	public int getnGroup() {
		return nGroup;
	}

	public String getVtdPath() {
		return vtdPath;
	}

	public int getUdpFlag() {
		return udpFlag;
	}

	public String getUpdOguid() {
		return updOguid;
	}
}
