package com.norrolix.monitor.service.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.common.service.ServiceException;
import com.norrolix.monitor.dao.IBufferDao;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.monitor.model.BufferPerformance;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.Index;
import com.norrolix.monitor.model.Performance;
import com.norrolix.monitor.model.PerformanceConfig;
import com.norrolix.monitor.model.StatisticPerformance;
import com.norrolix.monitor.service.IPerformanceService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Performance counters and alert indexes read from the server through the performance and buffer DAOs, and the alert
 * configuration of each server, kept as a properties file in the server's directory under
 * ~/.norrolix/monitor/performance (the collector writes its samples beside it).
 */
@Service
public class PerformanceService implements IPerformanceService {

	/** The buffer pool counters, ratios from 0 to 1, by counter id: hit ratio, used, dirty and fixed pages. */
	private static final String[] BUFFER_COUNTERS = { "hit", "used", "dirty", "fixed" };

	/**
	 * The alert indexes: name (also the data file's name), category, unit, type (2: a percentage computed by the
	 * collector as the increase per second of the value) and the upper limit proposed when it is added. Their texts
	 * are the messages "index.NAME.name", ".desc" and ".solution"; the category's is "index.category.CATEGORY".
	 */
	private static final IndexKind[] INDEXES = { new IndexKind("SESSION_COUNT", "session", "", 1, 100),
			new IndexKind("ACTIVE_SESSION_COUNT", "session", "", 1, 20),
			new IndexKind("THREAD_COUNT", "thread", "", 1, 500),
			new IndexKind("ACTIVE_THREAD_COUNT", "thread", "", 1, 50),
			new IndexKind("MEMORY_USED", "memory", "MB", 1, 1024), new IndexKind("MEMORY_USAGE", "memory", "%", 1, 90),
			new IndexKind("CPU_USAGE", "cpu", "%", 1, 80), new IndexKind("HOST_CPU_USAGE", "cpu", "%", 1, 90),
			new IndexKind("SQL_TIME_SHARE", "sql", "%", 2, 80) };

	private static final String CONFIG_FILE = "performance.properties";

	private record IndexKind(String name, String category, String unit, int type, double defaultUpperLimit) {

		Index newIndex() {
			String key = "index." + name + ".";
			return new Index(name, Messages.getMessage(key + "name"), Messages.getMessage("index.category." + category),
					Messages.getMessage(key + "desc"), unit, type, defaultUpperLimit, Messages.getMessage(key + "solution"));
		}
	}

	@Override
	public List<Index> getAllIndexes() {
		List<Index> indexes = new ArrayList<Index>();
		for (IndexKind kind : INDEXES) {
			indexes.add(kind.newIndex());
		}
		return indexes;
	}

	/** New counters of a buffer pool (category 7, I/O), without values. */
	@Override
	public List<Counter> getBufferCounters() {
		List<Counter> counters = new ArrayList<Counter>();
		for (String id : BUFFER_COUNTERS) {
			String key = "counter.buffer." + id;
			Counter counter = new Counter(Messages.getMessage(key), Messages.getMessage(key + ".desc"), 7);
			counter.setId(id);
			counter.setDisplayName(counter.getName());
			counter.setUnit("0-1");
			counters.add(counter);
		}
		return counters;
	}

	/**
	 * A buffer performance (its id is the pool's ID) gets the buffer counters of its pool; any other performance the
	 * statistics (V$SYSSTAT) whose ids the counters have.
	 */
	@Override
	public void getCounterValues(List<Counter> counters, Performance performance, Long siteId) {
		if (!(performance instanceof BufferPerformance)) {
			DaoFactory.getDao(IPerformanceDao.class).fillStatisticCounterValues(siteId, counters);
			return;
		}
		List<FilterCond> conds = new ArrayList<FilterCond>();
		conds.add(new FilterCond(1, 1, performance.getId()));
		if (siteId != null) {
			conds.add(new FilterCond(0, 1, String.valueOf(siteId)));
		}
		List<SQLRow> rows = DaoFactory.getDao(IBufferDao.class).getBufferPool(conds, null, 0, 0);
		if (rows.isEmpty()) {
			return;
		}
		// values of column set 9: 4 N_PAGES, 5 N_FIXED, 6 FREE, 7 N_DIRTY, 13 RAT_HIT
		SQLRow row = rows.get(0);
		double pages = number(row, 4);
		for (Counter counter : counters) {
			switch (counter.getId()) {
			case "hit":
				counter.setValue(number(row, 13));
				break;
			case "used":
				counter.setValue(pages == 0 ? 0 : (pages - number(row, 6)) / pages);
				break;
			case "dirty":
				counter.setValue(pages == 0 ? 0 : number(row, 7) / pages);
				break;
			case "fixed":
				counter.setValue(pages == 0 ? 0 : number(row, 5) / pages);
				break;
			default:
			}
		}
	}

	private static double number(SQLRow row, int index) {
		Object value = row.getValue(index);
		return value == null ? 0 : ((Number) value).doubleValue();
	}

	/**
	 * The present values of the indexes, NaN for a figure the server gives none of. Memory in MB, CPU and memory
	 * usage in percent; SQL_TIME_SHARE is the time spent executing statements in 1/100 s, so that its increase per
	 * second is the share of time in percent.
	 */
	@Override
	public double[] getIndexValues(Index[] indexes) {
		IPerformanceDao dao = DaoFactory.getDao(IPerformanceDao.class);
		Double[] mcts = dao.getMCTS(null);
		Map<String, Double> stats = new HashMap<String, Double>();
		for (Counter counter : dao.getAllStatisticCounters(new StatisticPerformance(), 1)) {
			stats.put(counter.getName(), counter.getValue());
		}
		double[] values = new double[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			values[i] = switch (indexes[i].getName()) {
			case "SESSION_COUNT" -> mcts == null ? Double.NaN : mcts[4];
			case "ACTIVE_SESSION_COUNT" -> mcts == null ? Double.NaN : mcts[3];
			case "ACTIVE_THREAD_COUNT" -> mcts == null ? Double.NaN : mcts[2];
			case "MEMORY_USED" -> mcts == null ? Double.NaN : mcts[0];
			case "CPU_USAGE" -> mcts == null ? Double.NaN : mcts[1];
			case "THREAD_COUNT" -> stat(stats, "thread count");
			case "MEMORY_USAGE" -> stat(stats, "memory used bytes") * 100 / stat(stats, "memory total bytes");
			case "HOST_CPU_USAGE" -> stat(stats, "os cpu rate");
			case "SQL_TIME_SHARE" -> stat(stats, "sql execute time") / 10;
			default -> Double.NaN;
			};
		}
		return values;
	}

	private static double stat(Map<String, Double> stats, String name) {
		Double value = stats.get(name);
		return value == null ? Double.NaN : value;
	}

	@Override
	public String getMonitorExplorerRootDirPath() {
		return new File(System.getProperty("user.home"), ".norrolix/monitor/performance").getPath();
	}

	/** "host_port", with any character that is not safe in a file name as "_". */
	@Override
	public String getPerformanceDirName(String host, int port) {
		return (host + "_" + port).replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * The saved configuration; by default a 5 s interval, pop-up alerts and no index. Saved indexes the catalogue no
	 * longer has are left out.
	 */
	@Override
	public PerformanceConfig getPerformanceConfig(String host, int port) {
		PerformanceConfig config = new PerformanceConfig(host + ":" + port);
		config.setInterval(5);
		config.setAlertType(1);
		config.setIndexes(new Index[0]);
		File file = new File(new File(getMonitorExplorerRootDirPath(), getPerformanceDirName(host, port)), CONFIG_FILE);
		if (!file.isFile()) {
			return config;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			throw new ServiceException(Messages.getMessage("error.performanceConfig.read", file), e);
		}
		config.setInterval(Long.parseLong(p.getProperty("interval")));
		if (p.getProperty("stopTime") != null) {
			config.setStopTime(new Date(Long.parseLong(p.getProperty("stopTime"))));
		}
		config.setAlertType(Integer.parseInt(p.getProperty("alertType")));
		config.setReceiverEmail(p.getProperty("receiverEmail"));
		config.setSenderEmail(p.getProperty("senderEmail"));
		config.setSenderAccount(p.getProperty("senderAccount"));
		config.setSmtpServer(p.getProperty("smtpServer"));
		config.setSmtpPassword(p.getProperty("smtpPassword"));
		config.setIpAddress(p.getProperty("ipAddress"));
		List<Index> indexes = new ArrayList<Index>();
		for (String name : p.getProperty("indexes").split(",")) {
			for (IndexKind kind : INDEXES) {
				if (kind.name().equals(name)) {
					Index index = kind.newIndex();
					if (p.getProperty(name + ".lower") != null) {
						index.setLowerLimit(Double.parseDouble(p.getProperty(name + ".lower")));
					}
					if (p.getProperty(name + ".upper") != null) {
						index.setUpperLimit(Double.parseDouble(p.getProperty(name + ".upper")));
					}
					indexes.add(index);
				}
			}
		}
		config.setIndexes(indexes.toArray(new Index[indexes.size()]));
		return config;
	}

	/** Writes the configuration into the server's directory, which is created if missing. */
	@Override
	public void savePerformanceConfig(String dirName, PerformanceConfig config) {
		Properties p = new Properties();
		p.setProperty("interval", String.valueOf(config.getInterval()));
		if (config.getStopTime() != null) {
			p.setProperty("stopTime", String.valueOf(config.getStopTime().getTime()));
		}
		p.setProperty("alertType", String.valueOf(config.getAlertType()));
		put(p, "receiverEmail", config.getReceiverEmail());
		put(p, "senderEmail", config.getSenderEmail());
		put(p, "senderAccount", config.getSenderAccount());
		put(p, "smtpServer", config.getSmtpServer());
		put(p, "smtpPassword", config.getSmtpPassword());
		put(p, "ipAddress", config.getIpAddress());
		StringBuilder names = new StringBuilder();
		for (Index index : config.getIndexes()) {
			names.append(names.length() == 0 ? "" : ",").append(index.getName());
			if (index.hasLowerLimit()) {
				p.setProperty(index.getName() + ".lower", String.valueOf(index.getLowerLimit()));
			}
			if (index.hasUpperLimit()) {
				p.setProperty(index.getName() + ".upper", String.valueOf(index.getUpperLimit()));
			}
		}
		p.setProperty("indexes", names.toString());
		File dir = new File(getMonitorExplorerRootDirPath(), dirName);
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, CONFIG_FILE))) {
			p.store(out, config.getMonitorDb());
		} catch (IOException e) {
			throw new ServiceException(Messages.getMessage("error.performanceConfig.write", dir), e);
		}
	}

	private static void put(Properties p, String key, String value) {
		if (value != null) {
			p.setProperty(key, value);
		}
	}
}
