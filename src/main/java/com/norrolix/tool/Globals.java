package com.norrolix.tool;

import com.norrolix.common.i18n.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * State shared by the suite's plug-ins, keyed by plug-in id, and the suite's constants.
 */
public class Globals {

	/** The root node of each plug-in's navigator, kept while its view is closed. */
	public static final Map<String, Object> rooNodeMap = new HashMap<String, Object>();

	/** 0 when the navigator's state is to be restored at its next open, 1 once restored. */
	public static final Map<String, Object> restoreCountMap = new HashMap<String, Object>();

	public static final Map<String, Object> expandElementsMap = new HashMap<String, Object>();

	public static final Map<String, Object> selectElementsMap = new HashMap<String, Object>();

	/** This edition of the suite serves the version 8 server line. */
	public static final boolean DM8 = true;

	public static final String[] SQL_FILE_FILTER_NAMES = { Messages.getMessage("file.filter.sql"),
			Messages.getMessage("file.filter.all") };

	public static final String[] SQL_FILE_FILTER_EXTENSIONS = { "*.sql", "*.*" };

	private static final String[] TOOLS = { "MANAGER", "MONITOR", "CONSOLE", "ANALYZER", "DTS" };

	/**
	 * The comment that starts the SQL text each tool of the suite sends, so that SQL sent by the tools can be told
	 * apart: 0 manager, 1 monitor, 2 console, 3 analyzer, 4 data transfer.
	 */
	public static String getToolPrefix(int toolIndex) {
		return "/*NORROLIX_" + TOOLS[toolIndex] + "*/";
	}
}
