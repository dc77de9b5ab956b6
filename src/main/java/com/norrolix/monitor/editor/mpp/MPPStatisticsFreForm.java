/*
 * Shows live values of the counters held by the monitored statistics object for every site, as one
 * time-series chart per counter plus a table that grows on each refresh. refresh runs the base
 * refresh first. When redraw is set, it maps every site to the object's single counter list and
 * rebuilds the charts. For each site it then fetches values through getCounterValues and appends
 * them to the charts and the table.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.chart.TimeSeriesChart;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.DateUtil;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.Performance;
import com.norrolix.monitor.model.StatisticPerformance;
import com.norrolix.monitor.service.IPerformanceService;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MPPStatisticsFreForm extends MPPBaseMonitorGraphForm
{
	/** 性能接口 */
	protected IPerformanceService performanceService;
	
	/**
	 * @param parent
	 * @param monitorObject
	 */
	public MPPStatisticsFreForm(Composite parent, MonitorObject monitorObject)
	{
		super(parent, monitorObject);
	}
	
	/**
	 * 初始化列表
	 */
	@Override
	protected void initTableViewer()
	{
		// getColumnNames returns null when no site is mapped, and the table then keeps its
		// columns.
		String[] columnNames = getColumnNames();
		if (columnNames != null)
			tableViewer.setElements(columnNames, null);
	}
	
	/**
	 * 绘制chart
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void drawGraph()
	{
		// Disposing the old content first keeps a rebuild from stacking new charts under the old
		// ones.
		if (chartContent != null && !chartContent.isDisposed())
			chartContent.dispose();
		chartContent = new Composite(graphComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		chartContent.setLayout(layout);
		graphComposite.setContent(chartContent);
		
		timeSeriesCharts = new ArrayList<TimeSeriesChart>();
		Iterator it = nameCounterMap.keySet().iterator();
		
		// 保持计数器顺序，使图表下标与计数器下标一致
		Map<Counter, List<Long>> counterSiteMap = new LinkedHashMap<Counter, List<Long>>();
		// This inverts site-to-counters into counter-to-sites; since every site holds the same
		// list, 2 sites and 5 counters give 5 charts with 2 series each.
		while (it.hasNext())
		{
			Long siteID = (Long) it.next();
			List<Counter> counters = nameCounterMap.get(siteID);
			getCounterValues(counters, siteID);
			
			List<Long> sites = null;
			for (Counter c : counters)
			{
				sites = counterSiteMap.get(c);
				if (sites == null)
					sites = new ArrayList<Long>();
				sites.add(siteID);
				counterSiteMap.put(c, sites);
			}
		}
		
		Iterator<Counter> countIt = counterSiteMap.keySet().iterator();
		Counter counter = null;
		List<Long> sites = null;
		HashMap<Long, MPPSite> siteMap = getSiteMap();
		
		int i = 0;
		while (countIt.hasNext())
		{
			counter = countIt.next();
			sites = counterSiteMap.get(counter);
			
			Composite chartComp = new Composite(chartContent, SWT.BORDER | SWT.EMBEDDED);
			GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
			chartComp.setLayoutData(grid);
			
			Frame frame = SWT_AWT.new_Frame(chartComp);
			TimeSeriesChart chart = new TimeSeriesChart();
			chart.setTitle(counter.getDisplayName());
			chart.createTimeSeriesChart();
			ChartPainter painter = ChartPainter.getInstance();
			painter.paint(frame, chart);
			
			for (Long siteId : sites)
			{
				// The series key is the site id string that refresh later passes to addValue, and
				// every site id needs a siteMap entry for its label.
				chart.addSeries(String.valueOf(siteId), siteMap.get(siteId).getName());
			}
			timeSeriesCharts.add(chart);
			i++;
		}
		
		// Each chart gets 250 pixels of minimum height, so 5 charts need at least 1250 pixels and
		// the content scrolls beyond that.
		graphComposite.setMinHeight(i*250);
		graphComposite.layout(true, true);
		chartContent.redraw();
		graphComposite.redraw();
	}
	
	/**
	 * 更新图表、表格
	 */
	@Override
	public void refresh()
	{
		// The rebuild below resets only the counter map and the charts, not the table columns.
		super.refresh();
		if (redraw)
		{
			nameCounterMap = getCountersMap();
			drawGraph();
			redraw = false;
		}
		
		// One timestamp for the whole pass gives every series a point at the same x value.
		Date time = new Date();
		Iterator it = nameCounterMap.keySet().iterator();
		int len = 0;
		while (it.hasNext())
		{
			Long stieID = (Long) it.next();
			List<Counter> counters = nameCounterMap.get(stieID);
			
			// Values must be read right after this fetch, since all sites share the list and the
			// next site's fetch overwrites them.
			getCounterValues(counters, stieID);
			len = counters.size();
			// Two rows per site of len + 2 cells: first the site name then blanks; then a blank,
			// the values in cells 1..len, and the time in cell len + 1. For example, 5 counters
			// give 7 cells with the time in cell 6.
			SQLRow row = new SQLRow(len + 2);
			row.setValue(0, ((MPPSite) getMonitorSiteMap().get(stieID)).getName());
			for (int j = 0; j < len + 1; j++)
				row.setValue(j + 1, "");
			tableViewer.add(row);
			
			row = new SQLRow(len + 2);
			row.setValue(0, "");
			for (int j = 0; j < len; j++)
			{
				double value = counters.get(j).getValue();
				// Chart j matches counter j because drawGraph created the charts in this list's
				// order.
				// The legend shows the range of the site's own points (-1, -1): the counters' minimum
				// and maximum are those of all sites.
				timeSeriesCharts.get(j).addValue(String.valueOf(stieID), time, value, -1, -1);
				row.setValue(j + 1, value);
			}
			row.setValue(len + 1, DateUtil.getDate(time, "yyyy-MM-dd HH:mm:ss"));
			tableViewer.add(row);
		}
	}
	
	/**
	 * Description 获得表头
	 * 
	 * @return
	 */
	@Override
	protected String[] getColumnNames()
	{
		// Reads only the first site's list, which stands for all sites since they share it. It
		// returns site, counter-plus-unit and time columns matching the value rows, or null when
		// there is no site.
		Iterator it = nameCounterMap.keySet().iterator();
		if (it.hasNext())
		{
			Long siteID = (Long) it.next();
			List<Counter> counters = nameCounterMap.get(siteID);
			int size = counters.size();
			String[] columnNames = new String[size + 2];
			columnNames[0] = Messages.getMessage("editor.columnname.site");
			for (int i = 0; i < size; i++)
			{
				columnNames[i + 1] = counters.get(i).getDisplayName()
					+ Messages.getMessage("editor.statistics.counter.unit", new Object[] { counters.get(i).getUnit() });
			}
			columnNames[size + 1] = Messages.getMessage("dialog.performance.table.col");
			return columnNames;
		}
		else
			return null;
	}
	
	@Override
	protected Map<Object, List<Counter>> getCountersMap()
	{
		// The counters come from the monitored object cast to StatisticPerformance, and every site
		// maps to this same list object.
		List<Counter> counters = ((StatisticPerformance) monitorObject).getCounters();
		Iterator<Long> it = getMonitorSiteMap().keySet().iterator();
		Map<Object, List<Counter>> nameCounterMap = new HashMap<Object, List<Counter>>();
		while (it.hasNext())
		{
			Long siteId = it.next();
			nameCounterMap.put(siteId, counters);
		}
		return nameCounterMap;
	}
	
	/**
	 * Description 给counters赋值
	 * 
	 * @param counters
	 * @param siteId
	 */
	@Override
	protected void getCounterValues(List<Counter> counters, Object siteId)
	{
		IPerformanceService performanceService = ServiceLocator
			.getService(IPerformanceService.class);
		// The service fills the given counters with the site's current values, which are read
		// afterwards through getValue.
		performanceService.getCounterValues(counters, (Performance) monitorObject,
			Long.parseLong(siteId.toString()));
		// Replacing the value of an existing key is not a structural change, so callers iterating
		// nameCounterMap.keySet() are not disturbed.
		nameCounterMap.put(siteId, counters);
	}
}
