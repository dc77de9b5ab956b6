/*
 * Samples performance indexes on a timer, hands each batch to listeners, raises alerts for values
 * outside index limits and appends every raw reading to a per-index text file. setSession must
 * come before start, which resolves the service, creates a time-stamped folder under the host's
 * existing folder and schedules the first PerfTask at once. Each PerfTask schedules the next after
 * the configured interval, so sampling is a chain of one-shot tasks. Tasks and stop synchronize on
 * the collector; stop, or a batch at or after the stop time, closes the writers and cancels the
 * timer.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.DateUtil;
import com.norrolix.monitor.model.Index;
import com.norrolix.monitor.model.PerformanceConfig;
import com.norrolix.monitor.service.IPerformanceListener;
import com.norrolix.monitor.service.IPerformanceService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 状态监控的数据采集器，负责数据采集和数据保存
 * 
 * 
 */
public class PerformanceCollector {

	private volatile PerformanceConfig performanceConfig;

	private boolean start;

	private boolean stop;

	private Session session;

	private Timer timer;

	private HashMap<String, PrintWriter> writers;

	private IPerformanceService service;

	/**
	 * Copy-on-write so listeners may be added or removed while the timer thread iterates over
	 * them.
	 */
	private List<IPerformanceListener> performanceListeners = new CopyOnWriteArrayList<IPerformanceListener>();

	/**
	 * Previous raw reading per index name, kept only for type 2 indexes to compute a rate.
	 */
	private HashMap<String, Double> lastValues;

	private TimerTask currentTask;

	private File dataDir;

	public void addPerformanceListener(
			IPerformanceListener performanceListener) {
		if (!performanceListeners.contains(performanceListener)) {
			performanceListeners.add(performanceListener);
		}
	}

	public void removePerformanceListener(
			IPerformanceListener performanceListener) {
		performanceListeners.remove(performanceListener);
	}

	public boolean isRunning() {
		return start;
	}

	public void start(PerformanceConfig performanceConfig) throws Exception {
		try {
			SessionContext.setCurrentSession(session);
			this.service = ServiceLocator
					.getService(IPerformanceService.class);
			this.performanceConfig = performanceConfig;
			String now = DateUtil.getDate(new Date(), "yyyyMMddHHmmss"); //$NON-NLS-1$

			File hostDir = new File(service.getMonitorExplorerRootDirPath(),
					service.getPerformanceDirName(session.getHost(),
							session.getPort()));
			if (!hostDir.isDirectory()) {
				throw new Exception(Messages
						.getMessage("performanceCollector.config.no")); //$NON-NLS-1$
			}
			dataDir = new File(hostDir, now);
			if (!dataDir.isDirectory()) {
				dataDir.mkdir();
			}
			writers = new HashMap<String, PrintWriter>();
			lastValues = new HashMap<String, Double>();
			start = true;
			stop = false;

			// Daemon timer, so a pending sample never keeps the JVM alive; a delay of 0 takes the
			// first sample at once.
			timer = new Timer(true);
			currentTask = new PerfTask();
			timer.schedule(currentTask, 0);

			// 通知状态监听器已启动
			for (IPerformanceListener l : performanceListeners) {
				l.started();
			}
		} catch (Exception t) {
			// Any failure leaves the collector marked stopped before rethrowing.
			this.start = false;
			this.stop = true;
			throw t;
		}
	}

	/**
	 * Holding the lock, stop cannot cut a batch in half; a task already waiting for the lock still
	 * runs its batch but, seeing stop, schedules no successor.
	 */
	public synchronized void stop() {
		// Cancels the pending sample and its timer.
		if (currentTask != null) {
			currentTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		closeWriters();
		start = false;
		stop = true;
	}

	private void closeWriters() {
		if (writers != null) {
			for (Writer w : writers.values()) {
				try {
					w.flush();
					w.close();
				} catch (IOException e) {
				}
			}
		}
	}

	class PerfTask extends TimerTask {

		public void run() {
			synchronized (PerformanceCollector.this) {
				Index[] indexes = performanceConfig.getIndexes();
				SessionContext.setCurrentSession(session);
				double[] values = service.getIndexValues(indexes);
				Date now = new Date();
				// 通知监听者有数据更新
				for (IPerformanceListener l : performanceListeners) {
					l.performanceDataCollected(indexes, values);
				}
				// 判断指标是否超过指标阈值
				for (int i = 0; i < values.length; i++) {
					Index index = indexes[i];
					// For type 2 the first reading is only stored and skips the limit check; later
					// ones use the change per second, e.g. 100 then 160 with a 30-second interval
					// gives (160-100)/30 = 2.
					double currentValue = values[i];

					// 类型为2的指标按与上次采样值的差除以采样间隔计算
					if (2 == indexes[i].getType()) {
						String indexName = indexes[i].getName();
						Double lastValue = lastValues.get(indexes[i].getName());
						if (lastValue == null) {
							lastValues.put(indexName, values[i]);
							continue;
						}
						currentValue = (values[i] - lastValue)
								/ performanceConfig.getInterval();
						lastValues.put(indexName, values[i]);
					}
					// A limit alerts only when present and strictly crossed; a value equal to it
					// does not alert.
					if ((index.hasLowerLimit() && currentValue < index
							.getLowerLimit())
							|| (index.hasUpperLimit() && currentValue > index
									.getUpperLimit())) {
						for (IPerformanceListener l : performanceListeners) {
							l.alerted(index, currentValue);
						}
					}
				}
				// 保存结果到文件里
				for (int i = 0; i < values.length; i++) {
					String indexName = indexes[i].getName();
					PrintWriter pw = writers.get(indexName);
					if (pw == null) {
						File dataFile = new File(dataDir, indexName + ".txt"); //$NON-NLS-1$
						try {
							pw = new PrintWriter(new BufferedWriter(
									new FileWriter(dataFile, true)));
							writers.put(indexName, pw);
						} catch (IOException e) {
							// If a file cannot be opened, the rest of this batch goes unwritten;
							// the next batch tries again.
							break;
						}
					}
					pw.print(now.getTime());
					pw.print('\t');
					pw.print(values[i]);
					pw.println();
					pw.flush();
				}
				// 处理本批，看是否应该停止或来下一批
				boolean isExpired = false;
				if (performanceConfig.getStopTime() != null) {
					isExpired = now.compareTo(performanceConfig
							.getStopTime()) >= 0;
				}
				if (!stop) {
					if (isExpired) {
						for (IPerformanceListener l : performanceListeners)
							l.stopped();

						stop = true;
						start = false;
						closeWriters();
						timer.cancel();
						return;
					} else {
						// A TimerTask cannot be scheduled twice, so each batch makes a new one; an
						// interval of 30 gives a 30000 ms delay.
						currentTask = new PerfTask();
						timer.schedule(currentTask, performanceConfig
								.getInterval() * 1000L);
					}
				}
			}
		}
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public PerformanceConfig getPerformanceConfig() {
		return performanceConfig;
	}

	public synchronized void setPerformanceConfig(PerformanceConfig performanceConfig) {
		this.performanceConfig = performanceConfig;
	}
}
