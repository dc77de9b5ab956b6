// Stand-in for the database server: the host figures of its V$SYSTEMINFO (schema.sql, block PerformanceTuningService),
// read from the operating system of the stand-in's host.
package com.norrolix.standin;

import java.lang.management.ManagementFactory;

import com.sun.management.OperatingSystemMXBean;

/**
 * Host routines of the server.
 */
public final class HostRoutines {

	private HostRoutines() {
	}

	/**
	 * SF_GET_HOST_FIGURE(name): TOTAL_PHY_SIZE, FREE_PHY_SIZE, TOTAL_VIR_SIZE, FREE_VIR_SIZE (bytes; the virtual
	 * memory is the swap space) or N_CPU (processors) of the host.
	 */
	public static long sfGetHostFigure(String name) {
		OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		switch (name) {
		case "TOTAL_PHY_SIZE":
			return os.getTotalMemorySize();
		case "FREE_PHY_SIZE":
			return os.getFreeMemorySize();
		case "TOTAL_VIR_SIZE":
			return os.getTotalSwapSpaceSize();
		case "FREE_VIR_SIZE":
			return os.getFreeSwapSpaceSize();
		case "N_CPU":
			return os.getAvailableProcessors();
		default:
			throw new IllegalArgumentException("Invalid host figure: " + name);
		}
	}
}
