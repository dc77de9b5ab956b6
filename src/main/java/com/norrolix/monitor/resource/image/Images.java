/*
 * Holds the classpath paths of the monitor's icons as string constants, each built on PREFIX,
 * which comes from this class's package. The constants are plain strings that callers pass to a
 * loader such as ImageFactory.getImageDescriptor. Several names share one file or alias another
 * constant, so editing one image or path can change more than one button.
 */
package com.norrolix.monitor.resource.image;

/**
 * 统一管理项目中的所有图片
 * 
 */
public final class Images {

	/**
	 * The package name is read from the class at initialization rather than written as a literal.
	 * PACKAGE1 must stay declared above PREFIX, because Java rejects a static initializer that
	 * reads a field declared later.
	 */
	private static final String PACKAGE1 = Images.class.getPackage().getName();

	/**
	 * The package name is turned into an absolute classpath folder, e.g.
	 * "com.norrolix.monitor.resource.image" becomes "/com/norrolix/monitor/resource/image/". Every
	 * image must therefore sit beside this class, and moving the class changes every lookup path.
	 */
	private static final String PREFIX = "/" + PACKAGE1.replace(".", "/") + "/";

	/**
	 * Because PREFIX is computed at run time, none of these fields is a compile-time constant.
	 * Callers therefore read the values when Images is initialized instead of copying them in at
	 * compile time.
	 */
	public static final String CHOOSE = PREFIX + "choose.png";

	public static final String DATA_DISTRIBUTE = PREFIX + "data_distribute.png";

	public static final String HIGHLIGHT = PREFIX + "highlight.png";

	/**
	 * Disabled variants follow the pattern of the enabled file name plus "_disabled", such as
	 * highlight.png and highlight_disabled.png.
	 */
	public static final String HIGHLIGHT_DISABLED = PREFIX + "highlight_disabled.png";

	/**
	 * clear.png is also the file behind CLEAR_TABLE, and clear_disabled.png is shared with
	 * CLEAR_TABLE_DISABLEED, so replacing either image changes both sets of buttons.
	 */
	public static final String CLEARGRAPH = PREFIX + "clear.png";

	public static final String CLEARGRAPH_DISABLED = PREFIX + "clear_disabled.png";

	public static final String LINEGRAPH = PREFIX + "linegraph.png";

	public static final String BARGRAPH = PREFIX + "bargraph.png";

	public static final String PIEGRAPH = PREFIX + "piegraph.png";

	public static final String SHOWINTABLE = PREFIX + "table.png";

	public static final String SHOWINTABLE_DISABLED = PREFIX + "table_disabled.png";

	public static final String AUTOREFRESH = PREFIX + "autorefresh.png";

	public static final String AUTOREFRESH_DISABLED = PREFIX + "autorefresh_disabled.png";

	public static final String REFRESH = PREFIX + "refresh.png";

	public static final String REFRESH_DISABLED = PREFIX + "refresh_disabled.png";

	public static final String SAVETOTXT = PREFIX + "savetotxt.png";

	public static final String SAVETOXML = PREFIX + "savetoxml.png";

	/**
	 * Points at export.png, the same file as EXPORT.
	 */
	public static final String SAVETOEXCEL = PREFIX + "export.png";

	public static final String FILTER = PREFIX + "filter.png";

	public static final String FILTER_DISABLED = PREFIX + "filter_disabled.png";

	/**
	 * Same file, isql.png, as SQL.
	 */
	public static final String STMT = PREFIX + "isql.png";

	public static final String SESSION = PREFIX + "session.png";

	public static final String TRANSACTION = PREFIX + "transaction.png";

	/**
	 * Uses lock_open.png, while DEAD_LOCK uses lock.png.
	 */
	public static final String LOCK = PREFIX + "lock_open.png";

	public static final String ROLLBACK = PREFIX + "rollback.png";

	public static final String ROLLBACK_DISABLED = PREFIX + "rollback_disabled.png";

	public static final String WAITING = PREFIX + "waiting.png";

	public static final String WAITING_HISTORY = PREFIX + "waiting_history.png";

	public static final String LOG = PREFIX + "log.png";

	public static final String CACHERS = PREFIX + "cachers.png";

	public static final String CACHERS_DISABLED = PREFIX + "cachers_disabled.png";

	public static final String CACHEPLAN = PREFIX + "cacheplan.png";

	public static final String CACHEPLAN_DISABLED = PREFIX + "cacheplan_disabled.png";

	public static final String SQLSTAT = PREFIX + "sqlstat.png";

	public static final String SQLSTAT_DISABLED = PREFIX + "sqlstat_disabled.png";

	public static final String SQLNODEHISTORY = PREFIX + "history.png";

	public static final String CURSQLNODE = PREFIX + "view_content.png";

	/**
	 * An alias holding WAITING's value, whereas its disabled form has its own file,
	 * waiting_disabled.png.
	 */
	public static final String LATCHES = WAITING;

	public static final String LATCHES_DISABLED = PREFIX + "waiting_disabled.png";

	public static final String COPY = PREFIX + "copy.png";

	public static final String COPY_DISABLED = PREFIX + "copy_disabled.png";

	public static final String CMD = PREFIX + "cmd.png";

	public static final String DICTCACHE = PREFIX + "dictcahce.png";

	public static final String DATABASE = PREFIX + "database.png";

	public static final String CKPT = PREFIX + "ckpt.png";

	/**
	 * An alias of LINEGRAPH, so the performance graph and the line graph share one icon.
	 */
	public static final String PERFORMANCEGRAPH = LINEGRAPH;

	/**
	 * Lookups inside a jar are case-sensitive, so mixed-case names such as dbEvent.png must match
	 * the resource file exactly.
	 */
	public static final String DBEVENT = PREFIX + "dbEvent.png";

	/**
	 * cache_log.png is also the file behind CACHE_LOG.
	 */
	public static final String RLOG_PKG = PREFIX + "cache_log.png";

	public static final String DCR_CFG = PREFIX + "dcrCfg.png";

	public static final String ASM = PREFIX + "asm.png";

	public static final String THREADHISTORY = PREFIX + "threadHistory.png";

	public static final String TABLESPACE = PREFIX + "table_space.png";

	public static final String SQL = PREFIX + "isql.png";

	public static final String ERROR = PREFIX + "error_editor.png";

	public static final String CAPTURE = PREFIX + "capture.png";

	public static final String MEM = PREFIX + "memory.png";

	public static final String ALERT = PREFIX + "alert.png";

	public static final String ALERT_CONFIG = PREFIX + "alert_config.png";

	public static final String CACHE = PREFIX + "cache.png";

	public static final String CACHE_LOG = PREFIX + "cache_log.png";

	public static final String CACHE_SQL = PREFIX + "cache_sql.png";

	public static final String DEAD_LOCK = PREFIX + "lock.png";

	public static final String BATCH_RESULTSET = PREFIX + "batch_resultset.png";

	public static final String MEM_CONFIG_GUIDE = PREFIX + "mem_config_guide.png";

	public static final String DB_PHY_SAVE_GUIDE = PREFIX + "db_phy_save_guide.png";

	public static final String INDEX_OPTIMIZE = PREFIX + "index_optimize.png";

	public static final String INDEX_REBUILD = PREFIX + "index_rebuild.png";

	public static final String DB_LOGIC_SAVE_GUIDE = PREFIX + "db_logic_save_guide.png";

	public static final String PERFORMANCE_ANALYZER = PREFIX + "performance_analyzer.png";

	public static final String PERFORMANCE_ANALYZER_GUIDE = PREFIX + "performance_analyzer_guide.png";

	public static final String THREAD = PREFIX + "thread.png";

	public static final String THREAD_CONFIG_GUIDE = PREFIX + "thread_config_guide.png";

	public static final String INI_PARA = PREFIX + "ini.png";

	public static final String SITE_SELECT = PREFIX + "site_select.png";

	public static final String SITE_DISELECT = PREFIX + "site_diselect.png";

	public static final String IMPORT = PREFIX + "import.png";

	public static final String EXPORT = PREFIX + "export.png";

	/**
	 * The apply icon uses ok.png rather than a file named after the constant.
	 */
	public static final String APPLY = PREFIX + "ok.png";

	public static final String MPP_SITE = PREFIX + "mpp_site.png";

	// ================clear图片声明==================
	public static final String CLEAR_TABLE = PREFIX + "clear.png";

	public static final String CLEAR_TABLE_DISABLEED = PREFIX + "clear_disabled.png";
	
	/**
	 * START and STOP follow the same enabled/disabled pairing, with run.png and run_disabled.png
	 * for START.
	 */
	public static final String START = PREFIX + "run.png";

	public static final String START_DISABLED = PREFIX + "run_disabled.png";

	public static final String STOP = PREFIX + "stop.png";

	public static final String STOP_DISABLED = PREFIX + "stop_disabled.png";
	// ==================================================

	public static final String DBLINK = PREFIX + "dblink.png";

	/**
	 * The path uses script_group.png; the constant name and file name differ, so search by file
	 * name when replacing it.
	 */
	public static final String SQL_ANALY = PREFIX + "script_group.png";

	public static final String DCP_AGENT = PREFIX + "dcpagent.png";
	
	public static final String RECOVER_STATUS = PREFIX + "recoverStatus.png";

	public static final String KEEP_BUF = PREFIX + "keepBuf.png";

	public static final String RAPPLY_SYS = PREFIX + "rapplySys.png";

	public static final String RAPPLY_LOG_TASK = PREFIX + "rapplyLogTask.png";

}
