/*
 * Polls a fixed subset of statistics counters for a monitored object and shows each counter in its
 * own time-series chart, two charts per row. Each poll also adds one timestamped row to a capped
 * table. getAllCounters loads every statistic counter through the DAO, and showCounters keeps the
 * named ones in counters. drawGraph builds one chart per kept counter, and initComp builds one
 * header per counter, both in the same order. A PerformanceTask fetches values into those counters
 * and writes them to charts and rows by index, so counters, timeSeriesCharts and columnNames must
 * be rebuilt together.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.chart.TimeSeriesChart;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.Performance;
import com.norrolix.monitor.model.StatisticPerformance;
import com.norrolix.monitor.service.IPerformanceService;
import com.norrolix.monitor.table.TimeComboContribution;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StatisticsForm extends BaseMonitorGraphForm {
    /**
     * Looked up through ServiceLocator on the first poll and reused by every later poll.
     */
    protected IPerformanceService performanceService;
    /**
     * Row cap for datas: fillFrom drops the oldest row only when the size is already above this,
     * so the table settles at 10001 rows (10001 minus one, then plus one).
     */
    private final int              MAX_ROW_COUNT = 10000;
    /**
     * Header labels: index 0 is the time column and index i+1 is the display name of
     * counters.get(i), matching the cells of rows built in fillFrom and read back by both exports.
     */
    private List<String>           columnNames;

    public StatisticsForm(Composite parent, MonitorObject monitorObject) {
        super(parent, monitorObject);
    }

    @Override
    protected void initComp() {
        int size = counters.size();
        columnNames = new ArrayList<String>();
        // Label for cell 0, which holds the poll time string that fillFrom writes.
        columnNames.add(Messages.getMessage("dialog.performance.table.col"));

        for (int i = 0; i < size; i++) {
            columnNames.add(counters.get(i).getDisplayName());
        }
        tableViewer.setElements(columnNames.toArray(new String[columnNames.size()]), null);
    }

    @Override
    protected List<Counter> getAllCounters() {
        // Starts as an empty list, so a failed load returns no counters rather than null, after
        // the error has been shown in a dialog.
        List<Counter> counters = new ArrayList<Counter>();
        IPerformanceDao dao = DaoFactory.getDao(IPerformanceDao.class);
        try {
            counters = dao.getAllStatisticCounters(new StatisticPerformance(), 1);
        } catch (Exception e) {
            ExceptionDialog.showException(this.getShell(), e.getMessage(), e);
        }
        return counters;
    }

    @Override
    protected void showCounters() {
        // Each call builds a fresh list and leaves allCounters untouched; kept counters stay in
        // allCounters order, which then fixes chart order and column order.
        counters = new ArrayList<Counter>();
        for (Counter counter : allCounters) {
            String name = StringUtil.trim(counter.getName());
            // Names are trimmed before the test. The four statement groups match by prefix, so any
            // name beginning with "select statements" passes, while every other name must equal
            // its text exactly.
            if (StringUtil.equals(name, "transaction total count") || name.startsWith("select statements")
                    || name.startsWith("insert statements") || name.startsWith("delete statements")
                    || name.startsWith("update statements") || StringUtil.equals(name, "ddl statements")
                    || StringUtil.equals(name, "DDL in pl/sql count")
                    || StringUtil.equals(name, "total bytes received from client")
                    || StringUtil.equals(name, "total bytes sent to client")
                    || StringUtil.equals(name, "physical read count")
                    || StringUtil.equals(name, "physical write count")) {
                counters.add(counter);
            }
        }
    }

    /**
     * Empty override: this form adds no filter controls.
     */
    protected void createFilerSection(FormToolkit toolkit, Composite filterComp) {
    }

    @Override
    protected void drawGraph() {
        // Disposing the old container removes every chart inside it, so calling this again after
        // counters changes leaves no stale chart panels.
        if (chartContent != null && !chartContent.isDisposed()) {
            chartContent.dispose();
        }
        chartContent = new Composite(graphComposite, SWT.NONE);
        // Two columns, so the charts fill the area two per row in counter order.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        chartContent.setLayout(layout);
        graphComposite.setContent(chartContent);

        timeSeriesCharts = new ArrayList<TimeSeriesChart>();
        if (counters != null) {
            for (Counter c : counters) {
                Composite chartComp = new Composite(chartContent, SWT.EMBEDDED | SWT.BORDER);
                GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
                chartComp.setLayoutData(grid);
                // Each chart is an AWT component, so it is hosted in an AWT Frame embedded in a
                // composite created with SWT.EMBEDDED.
                Frame frame = SWT_AWT.new_Frame(chartComp);

                TimeSeriesChart chart = new TimeSeriesChart();
                chart.setTitle(c.getDisplayName());
                chart.createTimeSeriesChart();
                ChartPainter painter = ChartPainter.getInstance();
                painter.paint(frame, chart);
                // The series key is the counter id as text; fillFrom adds points under the same
                // key, so the two must stay in step.
                chart.addSeries(String.valueOf(c.getId()), c.getDisplayName());

                // Charts are appended in counters order, so timeSeriesCharts.get(i) is the chart
                // for counters.get(i), the pairing fillFrom relies on.
                timeSeriesCharts.add(chart);
            }
        }

        // Reserves 250 pixels of scrollable height per counter; for example, 6 kept counters need
        // a minimum of 1500.
        graphComposite.setMinHeight(counters.size() * 250);
        graphComposite.layout(true, true);
        chartContent.redraw();
        graphComposite.redraw();
    }

    @Override
    public void clear() {
        // Wipes the plotted points first, then rebuilds the charts and the headers from the
        // current counters.
        if (timeSeriesCharts != null && timeSeriesCharts.size() > 0) {
            for (TimeSeriesChart chart : timeSeriesCharts) {
                chart.clear();
            }
        }
        drawGraph();
        initComp();
    }

    @Override
    protected IAction[] getActions() {
        // Toolbar order: clear and add-counter, the time-range combo with auto-refresh and
        // refresh, the graph and table toggles, copy, then the two exports, with separators
        // between the groups.
        return new IAction[] { clearAction, addCounterAction, new SeparatorAction(),
                new TimeComboContribution.TimeComboAction(),
                autoRefreshAction, refreshAction, new SeparatorAction(), showGraphAction, showTableAction,
                new SeparatorAction(), copyAction, new SeparatorAction(), saveToTXTAction, saveToXMLAction};
    }

    @Override
    protected TimerTask createTask() {
        PerformanceTask performanceTask = new PerformanceTask();
        return performanceTask;
    }

    /**
     * One poll: getDatasFromServer asks the service for current values, and fillFrom pushes them
     * into the charts and the table.
     */
    private class PerformanceTask extends BaseMonitorTimerTask {
        @Override
        protected void getDatasFromServer() {
            if (performanceService == null) {
                performanceService = ServiceLocator.getService(IPerformanceService.class);
            }

            // Hands over the same counter objects whose getValue, getMinValue and getMaxValue
            // fillFrom reads afterwards.
            performanceService.getCounterValues(counters, (Performance) monitorObject, null);
        }

        @Override
        protected void fillFrom() {
            int len = counters.size();
            Date time = new Date();
            // One cell for the timestamp plus one per counter; for example, 5 counters give a
            // 6-cell row.
            SQLRow row = new SQLRow(len + 1);
            // Time is formatted to the second, and the same Date is used for every chart point of
            // this poll.
            row.setValue(0, DateUtil.getDate(time, "yyyy-MM-dd HH:mm:ss"));
            for (int i = 0; i < len; i++) {
                double value = counters.get(i).getValue();
                // Pairs chart i with counter i, so the chart list must have been rebuilt by
                // drawGraph for the current counters, or the index can miss or hit the wrong
                // chart.
                timeSeriesCharts.get(i).addValue(String.valueOf(counters.get(i).getId()), time, value,
                        counters.get(i).getMinValue(), counters.get(i).getMaxValue());

                row.setValue(i + 1, value);
            }

            // Removes the oldest row from the viewer and from datas together, keeping the two
            // aligned.
            if (datas.size() > MAX_ROW_COUNT) {
                tableViewer.remove(datas.get(0));
                datas.remove(0);
            }
            datas.add(row);
            tableViewer.add(row);
        }
    }

    @Override
    public void saveToTXT(final String fileName) throws IOException {
        ProgressDialog.Task task = new ProgressDialog.Task() {
            // Progress units for this export: one after the header, one after all the rows, and
            // the rest reported at the end.
            int totalWork = 20;

            @Override
            public void run() throws Exception {
                int worked = 0;
                PrintStream out = null;

                try {
                    FileUtil.ensureFileExists(fileName);
                    BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(fileName));
                    out = new PrintStream(os);

                    // Two lines starting with '#' come before the data: a creation time and, only
                    // when serverName is non-empty, the server name.
                    out.println(
                            new StringBuilder("#Performance log created by DM Monitor at ").append(DateUtil.getDateTime()).toString());
                    if (StringUtil.isNotEmpty(serverName)) {
                        out.println(new StringBuilder("#DM Server:").append(serverName).toString());
                    }

                    // Print column name
                    int len = columnNames.size();
                    // Header names are quoted and comma-separated with no trailing comma; the data
                    // values below are written unquoted.
                    for (int i = 0; i < len; i++) {
                        out.print("\"");
                        out.print(columnNames.get(i));
                        out.print("\"");
                        if (i != len - 1) {
                            out.print(",");
                        }
                    }
                    out.print(Constant.File.TXT_ROW_SEPERATOR);
                    worked(1);
                    worked++;

                    // Print column values.
                    for (SQLRow value : datas) {
                        // Reads columnNames.size() cells from each row, which matches the rows
                        // fillFrom builds only while initComp has run for the same counters.
                        for (int i = 0; i < len; i++) {
                            if (value.getValue(i) == null) {
                                // A null cell is written as the literal <NULL>.
                                out.print("<NULL>");
                                if (i != len - 1) {
                                    out.print(",");
                                }
                            }

                            else {
                                out.print(value.getValue(i));
                                if (i != len - 1) {
                                    out.print(",");
                                }
                            }
                        }
                        out.print(Constant.File.TXT_ROW_SEPERATOR);
                    }
                    worked(1);
                    worked++;

                    // Two extra row separators end the file after the last data row.
                    out.print(Constant.File.TXT_ROW_SEPERATOR);
                    out.print(Constant.File.TXT_ROW_SEPERATOR);
                    out.flush();
                    // Reports the remaining units, here 20 - 2 = 18, so the dialog reaches its
                    // total.
                    worked(totalWork - worked);
                } finally {
                    // Closing in finally releases the file even when writing fails; out stays null
                    // if opening the stream threw.
                    if (out != null) {
                        out.close();
                    }
                }
            }

            public int getTotalWork() {
                return totalWork;
            }

            public String getTitle() {
                return Messages.getMessage("action.savetofile.title");
            }

            public String getName() {
                return Messages.getMessage("editor.data.savetofile.name", new Object[] {fileName});
            }

            @Override
            public void handleException(Throwable t) {
                // Shows the failure in an error dialog that names the target file.
                SimpleMessageDialog.openError(StatisticsForm.this.getShell(),
                        Messages.getMessage("error.savetofile", new Object[] {fileName}), t);
            }
        };

        ProgressDialog.runWithProgress(this.getShell(), task);
    }

    @Override
    public void saveToXML(final String fileName) throws IOException {
        ProgressDialog.Task task = new ProgressDialog.Task() {
            int totalWork = 30;

            @Override
            public void run() throws Exception {
                int worked = 0;
                FileUtil.ensureFileExists(fileName);
                XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
                Object document = xmlWriter.createDocument();
                Object logElement = xmlWriter.addChildElement(document, "Log");
                xmlWriter.addAttribute(logElement, "server", serverName);
                xmlWriter.addAttribute(logElement, "time", DateUtil.getDateTime());
                Object threadsElement = xmlWriter.addChildElement(logElement, "datas");
                Object threadElement = null;
                // Each row becomes a data element holding one Column element per header, each with
                // name and value attributes.
                for (SQLRow row : datas) {
                    threadElement = xmlWriter.addChildElement(threadsElement, "data");
                    for (int i = 0; i < columnNames.size(); i++) {
                        Object column = xmlWriter.addChildElement(threadElement, "Column");
                        // String.valueOf turns a null cell into the text "null", unlike the <NULL>
                        // marker in the text export.
                        String value = String.valueOf(row.getValue(i));
                        xmlWriter.addAttribute(column, "name", columnNames.get(i));
                        xmlWriter.addAttribute(column, "value", value);
                        // One progress unit per cell, up to the total.
                        if (worked < totalWork) {
                            worked(1);
                            worked++;
                        }
                    }
                }
                // The whole document is built in memory and written in this single call, encoded
                // as UTF-8.
                xmlWriter.write(document, new File(fileName), "UTF-8");
                // For example, 2 rows of 5 columns report 10 units in the loop and 20 here; 3 rows
                // of 12 columns stop counting at 30 and report 0 here.
                worked(totalWork - worked);
            }

            public int getTotalWork() {
                return totalWork;
            }

            public String getTitle() {
                return Messages.getMessage("action.savetofile.title");
            }

            public String getName() {
                return Messages.getMessage("editor.data.savetofile.name", new Object[] {fileName});
            }

            @Override
            public void handleException(Throwable t) {
                SimpleMessageDialog.openError(StatisticsForm.this.getShell(),
                        Messages.getMessage("error.savetofile", new Object[] {fileName}), t);
            }
        };

        ProgressDialog.runWithProgress(this.getShell(), task);
    }
}
