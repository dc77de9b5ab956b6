package com.norrolix.monitor.model;

/**
 * System facts of the database host: its physical and virtual memory, total and free (MB), and its processors.
 */
public class SysInfo {

	private final double total_phy_size;

	private final double free_phy_size;

	private final double total_vir_size;

	private final double free_vir_size;

	private final int n_cpu;

	public SysInfo(double total_phy_size, double free_phy_size, double total_vir_size, double free_vir_size, int n_cpu) {
		this.total_phy_size = total_phy_size;
		this.free_phy_size = free_phy_size;
		this.total_vir_size = total_vir_size;
		this.free_vir_size = free_vir_size;
		this.n_cpu = n_cpu;
	}

	public double getTotal_phy_size() {
		return total_phy_size;
	}

	public double getFree_phy_size() {
		return free_phy_size;
	}

	public double getTotal_vir_size() {
		return total_vir_size;
	}

	public double getFree_vir_size() {
		return free_vir_size;
	}

	public int getN_cpu() {
		return n_cpu;
	}
}
