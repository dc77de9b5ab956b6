package com.norrolix.tool.model;

/**
 * Catalogue of the server parameters whose value is edited with something other than a plain
 * text cell (see {@link IniItem#controlType}): directory and file paths and parameters with a fixed
 * set of values. Parameters not listed are edited as text.
 */
public class DMIni {

	private DMIni() {
	}

	/**
	 * The catalogue of the given kind; kind 0 is the single-server catalogue, the only one (other
	 * kinds give an empty array). Only name and controlType are filled.
	 */
	public static IniItem[] getIniItems(int kind) {
		if (kind != 0) {
			return new IniItem[0];
		}
		return new IniItem[] { item("SYSTEM_PATH", 2), item("CTL_PATH", 3), item("ENABLE_MONITOR", 4),
				item("PARALLEL_POLICY", 5), item("ISOLATION_LEVEL", 6), item("CKPT_MODE", 8),
				item("RLOG_CHECK_MODE", 9), item("DUMP_MASK", 10) };
	}

	private static IniItem item(String name, int controlType) {
		return new IniItem(name, "", "", controlType, "", "", "", "", 0, "");
	}
}
