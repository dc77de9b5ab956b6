/*
 * Shows a performance graph of buffer counters. The counter list and the counter values come from
 * an IPerformanceService looked up when the dialog is built, and values are filled for the monitor
 * object and site id. The chart's y axis is fixed from 0.0 to 1.0 with a two-decimal format.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.Performance;
import com.norrolix.monitor.service.IPerformanceService;

import java.text.DecimalFormat;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class BufferPerformanceGraphDialog extends BasePerformanceGraphDialog {

	private IPerformanceService performanceService = null;

	public BufferPerformanceGraphDialog(Shell parentShell, MonitorObject monitorObject, Long siteId) {
		super(parentShell, monitorObject, siteId);
		performanceService = ServiceLocator.getService(IPerformanceService.class);
	}

	protected void configTimeSeriesChart() {
		// The "##.##" pattern keeps at most two fraction digits, so 0.456 is shown as 0.46.
		timeSeriesChart.setFormat(new DecimalFormat("##.##"), true);
		timeSeriesChart.setyMin(0.0);
		timeSeriesChart.setyMax(1.0);
	}

	protected String getTitle() {
		return monitorObject.getName() + "-" + Messages.getMessage("dialog.performancegraph.title");
	}

	protected List<Counter> getCounters() {
		return performanceService.getBufferCounters();
	}

	protected void getCounterValues() {
		// The cast requires the monitor object given to the constructor to be a Performance; any
		// other type throws ClassCastException here.
		performanceService.getCounterValues(counters, (Performance) monitorObject, siteId);
	}

	protected void refresh() {
		super.refresh();
	}
}
