package com.norrolix.monitor;

import com.norrolix.common.i18n.Messages;

/**
 * Constants of the monitor.
 */
public class Constant {

	/** When set (system property norrolix.monitor.debug), the DAOs print the SQL they run. */
	public static boolean DEBUG = false;

	/** Instance modes as IDmWatcherDao.getInstanceMode returns them. */
	public static final String INSTANCE_MODE_PRIMARY = "PRIMARY";

	public static final String INSTANCE_MODE_STANDBY = "STANDBY";

	/** Archive types as IDmWatcherDao.getArchTypeExceptAsync returns them. */
	public static final String ARCH_TYPE_MARCH = "MARCH";

	public static final String ARCH_TYPE_REALTIME = "REALTIME";

	/*
	 * Operator labels of the row filter per column type. The order is fixed: TableViewerWithFilter maps the chosen
	 * position to the operator code (number: 8, 1, 2, 3; string: 8, 1, 4, 5; time: 6, 7; boolean: 8, 1).
	 */
	public static String[] compareOptNames_number = { Messages.getMessage("filtercond.opt.noequal"),
			Messages.getMessage("filtercond.opt.equal"), Messages.getMessage("filtercond.opt.than"),
			Messages.getMessage("filtercond.opt.less") };

	public static String[] compareOptNames_string = { Messages.getMessage("filtercond.opt.noequal"),
			Messages.getMessage("filtercond.opt.equal"), Messages.getMessage("filtercond.opt.contain"),
			Messages.getMessage("filtercond.opt.nocontain") };

	public static String[] compareOptNames_time = { Messages.getMessage("filtercond.opt.early"),
			Messages.getMessage("filtercond.opt.late") };

	public static String[] compareOptNames_boolean = { Messages.getMessage("filtercond.opt.noequal"),
			Messages.getMessage("filtercond.opt.equal") };

	/**
	 * Constants of text files the monitor writes (table copies and exports).
	 */
	public static class File {

		/** Ends every row of a text export or copy. */
		public static final String TXT_ROW_SEPERATOR = System.lineSeparator();
	}
}
