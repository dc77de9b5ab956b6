/*
 * Shows live statistics for every site of the monitored object: one time-series chart per counter,
 * plus a table that grows on each refresh. When redraw is set, as clear does, refresh maps every
 * site to the same selected counter list, rebuilds the table columns and charts, then fetches each
 * site's current values and appends them to both. showCounters picks that list by counter name
 * from what getAllCounters loads. getCounterValues writes values into the shared Counter objects,
 * so each site's values must be read before the next site is fetched.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.chart.TimeSeriesChart;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.Performance;
import com.norrolix.monitor.model.StatisticPerformance;
import com.norrolix.monitor.service.IPerformanceService;
import com.norrolix.tool.dialog.ExceptionDialog;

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

public class MPPStatisticsForm extends MPPBaseMonitorGraphForm
{
	/** 性能接口 */
	protected IPerformanceService performanceService;
	
	/**
	 * @param parent
	 * @param monitorObject
	 */
	public MPPStatisticsForm(Composite parent, MonitorObject monitorObject)
	{
		super(parent, monitorObject);
	}
	
	/**
	 * 初始化列表
	 */
	@Override
	protected void initTableViewer()
	{
		// When no site is mapped, getColumnNames returns null and the table keeps its current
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
		// The old chart area is disposed so that a rebuild after clear does not stack new charts
		// under the old ones.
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
		// This inverts site-to-counters into counter-to-sites. Because getCountersMap gives every
		// site the same list, each counter collects every site id; for example, 3 sites and 11
		// counters give 11 keys with 3 site ids each.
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
		// Every site id in nameCounterMap needs an entry here, because its name labels the series
		// below.
		HashMap<Long, MPPSite> siteMap = getSiteMap();
		
		int i = 0;
		while (countIt.hasNext())
		{
			counter = countIt.next();
			sites = counterSiteMap.get(counter);
			
			// Each chart gets its own embedded SWT composite, bridged to an AWT Frame that
			// ChartPainter paints the chart into.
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
				// The series key is the site id as a string, the same key refresh passes to
				// addValue.
				chart.addSeries(String.valueOf(siteId), siteMap.get(siteId).getName());
			}
			timeSeriesCharts.add(chart);
			i++;
		}
		
		// Each chart gets at least 250 pixels of height, so 11 counters make the scrolled content
		// at least 2750 pixels tall and it scrolls instead of squeezing the charts.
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
		// The rebuild must come before the value loop, which indexes timeSeriesCharts and writes
		// rows shaped by the columns set here.
		if (redraw)
		{
			nameCounterMap = getCountersMap();
			initTableViewer();
			drawGraph();
			redraw = false;
		}
		
		// All sites in this pass share one timestamp, so every series gets a point at the same x
		// value.
		Date time = new Date();
		Iterator it = nameCounterMap.keySet().iterator();
		int len = 0;
		while (it.hasNext())
		{
			Long stieID = (Long) it.next();
			List<Counter> counters = nameCounterMap.get(stieID);
			
			// Values are read right after this fetch because all sites share one counter list, and
			// the next site's fetch overwrites them.
			getCounterValues(counters, stieID);
			len = counters.size();
			// Each site adds two rows of len + 2 cells: a label row with the site name then
			// blanks, and a value row with a blank name, values in cells 1..len and the time in
			// cell len + 1. With 11 counters that is 13 cells, with the time in cell 12.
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
				// Chart j must belong to counter j. This holds because drawGraph built the charts
				// in this list's order.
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
		// Only the first site's list is read, which is enough because every site shares it. The
		// columns match the refresh rows: site, one per counter titled with display name and unit
		// text, then time.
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
	protected List<Counter> getAllCounters()
	{
		List<Counter> counters = new ArrayList<Counter>();
		IPerformanceDao dao = DaoFactory.getDao(IPerformanceDao.class);
		try
		{
			counters = dao.getAllStatisticCounters(new StatisticPerformance(), 1);
		}
		catch (Exception e)
		{
			// On failure the error is shown in a dialog and the empty list created above is
			// returned.
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
		}
		return counters;
	}
	
	@Override
	protected void showCounters()
	{
		// Keeps the counters whose trimmed name matches a fixed set. The select, insert, delete
		// and update statement counters match by prefix; the others match by exact name. The order
		// of allCounters is kept, and it sets the chart and column order.
		selectedCounters = new ArrayList<Counter>();
		for (Counter counter : allCounters)
		{
			String name = StringUtil.trim(counter.getName());
			if (StringUtil.equals(name, "transaction total count")
				|| name.startsWith("select statements") || name.startsWith("insert statements")
				|| name.startsWith("delete statements") || name.startsWith("update statements")
				|| StringUtil.equals(name, "ddl statements")
				|| StringUtil.equals(name, "DDL in pl/sql count")
				|| StringUtil.equals(name, "total bytes received from client")
				|| StringUtil.equals(name, "total bytes sent to client")
				|| StringUtil.equals(name, "physical read count")
				|| StringUtil.equals(name, "physical write count"))
			{
				selectedCounters.add(counter);
			}
		}
	}
	
	@Override
	protected Map<Object, List<Counter>> getCountersMap()
	{
		List<Counter> counters = selectedCounters;
		Iterator<Long> it = getMonitorSiteMap().keySet().iterator();
		Map<Object, List<Counter>> nameCounterMap = new HashMap<Object, List<Counter>>();
		while (it.hasNext())
		{
			Long siteId = it.next();
			// Every site maps to the same selectedCounters object, so a fetch for one site changes
			// the values seen under all sites.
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
		// The service fills the given counters with the site's values, which callers then read
		// through getValue; siteId is parsed as a long from its string form.
		performanceService.getCounterValues(counters, (Performance) monitorObject,
			Long.parseLong(siteId.toString()));
		// Re-putting an existing key only replaces a value and is not a structural change, so
		// callers iterating nameCounterMap.keySet() do not get a ConcurrentModificationException.
		nameCounterMap.put(siteId, counters);
	}
	
	@Override
	public void clear()
	{
		// Charts are emptied first; then redraw makes refresh rebuild the columns and charts and
		// add a fresh pair of rows per site.
		if (timeSeriesCharts != null && timeSeriesCharts.size() > 0)
		{
			for (TimeSeriesChart chart : timeSeriesCharts)
				chart.clear();
		}
		redraw = true;
		refresh();
	}
}
