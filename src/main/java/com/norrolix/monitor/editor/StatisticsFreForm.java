/*
 * Polls the counters carried by its StatisticPerformance monitor object and records each poll in
 * per-counter charts and a capped table. getAllCounters reads the list straight from the monitor
 * object, with no DAO call. drawGraph, initComp and PerformanceTask.fillFrom all walk counters by
 * index, so charts, headers and row cells line up only when all three see the same list. Both
 * exports write datas under columnNames inside a progress dialog task.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.chart.TimeSeriesChart;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.Performance;
import com.norrolix.monitor.model.StatisticPerformance;
import com.norrolix.monitor.service.IPerformanceService;
import com.norrolix.monitor.table.TimeComboContribution;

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

/**
 * Same polling, chart and export flow as StatisticsForm, but the charts stack in a single column
 * and the counters are the ones PerformanceSection loaded for the category.
 */
public class StatisticsFreForm extends BaseMonitorGraphForm {
    /**
     * Resolved through ServiceLocator on the first poll, then kept for later polls.
     */
    protected IPerformanceService performanceService;
    /**
     * fillFrom trims only once the size is above this, so datas peaks at 10001 rows.
     */
    private final int              MAX_ROW_COUNT = 10000;
    /**
     * Label 0 is the time column; label i+1 names counters.get(i).
     */
    private List<String>           columnNames;

    public StatisticsFreForm(Composite parent, MonitorObject monitorObject) {
        super(parent, monitorObject);
    }

    /**
     * Rebuilds the headers from counters, which the exports also write. Run it after counters
     * changes so the column count matches the rows fillFrom builds.
     */
    @Override
    protected void initComp() {
        columnNames = new ArrayList<String>();
        // Label for cell 0, the formatted poll time.
        columnNames.add(Messages.getMessage("dialog.performance.table.col"));
        for (Counter c : counters) {
            columnNames.add(c.getDisplayName());
        }
        tableViewer.setElements(columnNames.toArray(new String[columnNames.size()]), null);
    }

    /**
     * The counters PerformanceSection set on the StatisticPerformance for this category.
     */
    @Override
    protected List<Counter> getAllCounters() {
        // The cast throws ClassCastException unless the monitor object is a StatisticPerformance.
        return ((StatisticPerformance) monitorObject).getCounters();
    }

    /**
     * This form adds no filter controls.
     */
    protected void createFilerSection(FormToolkit toolkit, Composite filterComp) {
    }

    @Override
    protected void drawGraph() {
        // Disposes the old container together with its charts, so repeated calls do not stack
        // chart panels.
        if (chartContent != null && !chartContent.isDisposed()) {
            chartContent.dispose();
        }
        chartContent = new Composite(graphComposite, SWT.NONE);
        // A single column: each chart spans the full width, and the charts stack in counter order.
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        chartContent.setLayout(layout);
        graphComposite.setContent(chartContent);

        timeSeriesCharts = new ArrayList<TimeSeriesChart>();
        if (counters != null) {
            for (Counter c : counters) {
                Composite chartComp = new Composite(chartContent, SWT.EMBEDDED | SWT.BORDER);
                GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
                chartComp.setLayoutData(grid);
                // Embedded AWT frame that hosts the AWT-based chart inside the SWT composite.
                Frame frame = SWT_AWT.new_Frame(chartComp);

                TimeSeriesChart chart = new TimeSeriesChart();
                chart.setTitle(c.getDisplayName());
                chart.createTimeSeriesChart();
                ChartPainter painter = ChartPainter.getInstance();
                painter.paint(frame, chart);
                // The series is keyed by the counter id as text, the same key fillFrom uses when
                // adding points.
                chart.addSeries(String.valueOf(c.getId()), c.getDisplayName());

                // Index i of timeSeriesCharts belongs to counters.get(i).
                timeSeriesCharts.add(chart);
            }
        }

        // 250 pixels per counter, or 0 when counters is null; for example, 3 counters need 750.
        graphComposite.setMinHeight(counters == null ? 0 : counters.size() * 250);
        graphComposite.layout(true, true);
        chartContent.redraw();
        graphComposite.redraw();
    }

    @Override
    public void clear() {
        // Existing points are cleared before drawGraph replaces the charts and initComp resets the
        // headers.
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
        // Same toolbar layout and order as StatisticsForm.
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
     * One poll: fetch values into the counters, then record them in the charts and the table.
     */
    private class PerformanceTask extends BaseMonitorTimerTask {
        @Override
        protected void getDatasFromServer() {
            if (performanceService == null) {
                performanceService = ServiceLocator.getService(IPerformanceService.class);
            }
            // The service receives the same counter objects that fillFrom reads values from
            // afterwards.
            performanceService.getCounterValues(counters, (Performance) monitorObject, null);
        }

        @Override
        protected void fillFrom() {
            int len = counters.size();
            Date time = new Date();
            // Cell 0 holds the timestamp and cells 1..len hold the values; for example, 4 counters
            // make a 5-cell row.
            SQLRow row = new SQLRow(len + 1);
            row.setValue(0, DateUtil.getDate(time, "yyyy-MM-dd HH:mm:ss"));
            for (int i = 0; i < len; i++) {
                double value = counters.get(i).getValue();
                // Chart i must be counter i's chart; if counters changed without drawGraph
                // running, get(i) can miss or land on the wrong chart.
                timeSeriesCharts.get(i).addValue(String.valueOf(counters.get(i).getId()), time, value,
                        counters.get(i).getMinValue(), counters.get(i).getMaxValue());
                row.setValue(i + 1, value);
            }

            // The oldest row leaves the viewer and datas together, so both keep the same rows.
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
            // 20 progress units in all: 1 after the header, 1 after the data, and 18 at the end.
            int totalWork = 20;

            @Override
            public void run() throws Exception {
                int worked = 0;
                PrintStream out = null;

                try {
                    FileUtil.ensureFileExists(fileName);
                    BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(fileName));
                    out = new PrintStream(os);

                    out.println(
                            new StringBuilder("#Performance log created by DM Monitor at ").append(DateUtil.getDateTime()).toString());
                    // The server line is written only when serverName is non-empty.
                    if (StringUtil.isNotEmpty(serverName)) {
                        out.println(new StringBuilder("#DM Server:").append(serverName).toString());
                    }

                    // Print column name
                    int len = columnNames.size();
                    // Header names are quoted and separated by commas, with no comma after the
                    // last.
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
                        // Cells are written in column order, with a comma between cells and none
                        // after the last.
                        for (int i = 0; i < len; i++) {
                            if (value.getValue(i) == null) {
                                // <NULL> marks a missing cell.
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

                    // The file ends with two extra row separators after the data.
                    out.print(Constant.File.TXT_ROW_SEPERATOR);
                    out.print(Constant.File.TXT_ROW_SEPERATOR);
                    out.flush();
                    worked(totalWork - worked);
                } finally {
                    // The finally block closes the stream on success and failure alike.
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
                // Opens an error dialog with the file name and the throwable.
                SimpleMessageDialog.openError(StatisticsFreForm.this.getShell(),
                        Messages.getMessage("error.savetofile", new Object[] {fileName}), t);
            }
        };

        ProgressDialog.runWithProgress(this.getShell(), task);
    }

    @Override
    public void saveToXML(final String fileName) throws IOException {
        ProgressDialog.Task task = new ProgressDialog.Task() {
            // 30 units: one per written cell until 30 is reached, and the rest after the write.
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
                for (SQLRow row : datas) {
                    threadElement = xmlWriter.addChildElement(threadsElement, "data");
                    for (int i = 0; i < columnNames.size(); i++) {
                        Object column = xmlWriter.addChildElement(threadElement, "Column");
                        // A null cell becomes the string "null" here.
                        String value = String.valueOf(row.getValue(i));
                        xmlWriter.addAttribute(column, "name", columnNames.get(i));
                        xmlWriter.addAttribute(column, "value", value);
                        if (worked < totalWork) {
                            worked(1);
                            worked++;
                        }
                    }
                }
                // The whole tree is written at once, in UTF-8, after the loop.
                xmlWriter.write(document, new File(fileName), "UTF-8");
                // For example, 4 rows of 3 columns report 12 units in the loop and 18 here.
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
                SimpleMessageDialog.openError(StatisticsFreForm.this.getShell(),
                        Messages.getMessage("error.savetofile", new Object[] {fileName}), t);
            }
        };

        ProgressDialog.runWithProgress(this.getShell(), task);
    }
}
