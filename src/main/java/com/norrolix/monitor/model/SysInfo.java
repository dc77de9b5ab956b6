package com.norrolix.monitor.model;

/**
 * System facts of the database host used by the performance analysis; the total physical memory is in MB.
 */
public class SysInfo {

	private final double total_phy_size;

	public SysInfo(double total_phy_size) {
		this.total_phy_size = total_phy_size;
	}

	public double getTotal_phy_size() {
		return total_phy_size;
	}
}
