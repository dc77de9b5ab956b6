/*
 * Base form for MPP performance pages that stacks a chart area and a read-only table in one
 * composite and switches between them with a pair of radio actions. initdata resets the site map,
 * loads counters, marks them all as selected, fills and checks the site list, and then calls
 * drawGraph. Counters, the counter map, column names, drawing and clearing are hooks that return
 * empty or null, or do nothing, at this level. The table contents can be exported to text or XML
 * inside a progress dialog. The add-counter dialog replaces the selected counters and triggers a
 * redraw.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.chart.chart.TimeSeriesChart;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.dialog.AddCounterDialog;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.table.TimeComboContribution;
import com.norrolix.tool.action.ActionBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MPPBaseMonitorGraphForm extends MPPBaseMonitorForm {
    /**
     * Both graphComposite and the table's control are children of the same composite, and
     * topControl decides which one is visible.
     */
    protected StackLayout stackLayout;

    protected ScrolledComposite graphComposite;

    protected List<TimeSeriesChart> timeSeriesCharts;

    protected Action showGraphAction;
    protected Action showTableAction;
    /**
     * Counter lists keyed by object, filled in initdata from getCountersMap.
     */
    protected Map<Object, List<Counter>> nameCounterMap;
    protected Composite chartContent;
    protected Action clearAction;
    protected Action addCounterAction;
    /**
     * Counters currently drawn. initdata sets this to the very same list as allCounters, and the
     * add-counter dialog later replaces it.
     */
    protected List<Counter> selectedCounters;
    protected List<Counter> allCounters;
    public MPPBaseMonitorGraphForm(Composite parent, MonitorObject monitor) {
        super(parent, monitor);
    }

    /**
     * The graph is put on top first, so the form opens in graph view. initActions runs last, after
     * both controls exist.
     */
    protected void createContentSection(FormToolkit toolkit, Composite comp) {
        stackLayout = new StackLayout();
        comp.setLayout(stackLayout);

        graphComposite = new ScrolledComposite(comp, SWT.H_SCROLL | SWT.V_SCROLL);
        graphComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true));
        graphComposite.setLayout(new GridLayout());
        graphComposite.setExpandHorizontal(true);
        graphComposite.setExpandVertical(true);


        // The table is created in the same stacked composite, so it stays hidden until showTable
        // puts it on top.
        tableViewer = getTableViewer(comp);
        tableViewer.getTable().setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true));

        stackLayout.topControl = graphComposite;
        
        initActions();
    }
    
    /**
     * Order matters here: counters are loaded before the counter map and table are set up, and
     * drawGraph runs only after every site has been checked.
     */
    protected void initdata(){
      resetSiteMap();  
      allCounters = new ArrayList<Counter>();
        allCounters = getAllCounters();
        showCounters();
        // monSiteMap refers to the same map object as siteMap, while orgMonSiteList gets its own
        // list holding the current sites.
        monSiteMap = siteMap;
        orgMonSiteList = new ArrayList<>();
        for (Long siteId : siteMap.keySet()) {
            orgMonSiteList.add(siteMap.get(siteId));
        }
        nameCounterMap=getCountersMap();
        initTableViewer();
        // Every site starts out checked, so all sites are monitored by default.
        siteTv.setElements(siteMap.values().toArray(new MPPSite[0]));
        for (Object element : siteTv.getElements()) {
            siteTv.setChecked(element, true);
        }
        
        drawGraph();
    }

    /**
     * After this method runs, selectedCounters and allCounters are one list, so a change made
     * through either one shows in the other.
     */
    protected void showCounters() {
        selectedCounters = new ArrayList<Counter>();
        selectedCounters=this.allCounters;
    }
    /**
     * Does nothing at this level. ClearAction calls it.
     */
    public void clear() {
    }

    protected List<Counter> getAllCounters() {
        return new ArrayList<Counter>();
    }

    /**
     * The table is read-only and has no row header. Each cell shows the raw row value at its
     * column index. Column 0 is 100 pixels wide, left-aligned, and shows a site icon for
     * MPPSiteItem elements.
     */
    protected CommonTableViewer getTableViewer(Composite parent) {
        CommonTableViewer tv = new CommonTableViewer(parent, SWT.MULTI | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION) {
            protected boolean canModify(Object element, int columnIndex) {
                return false;
            }

            public boolean isRowHeaderVisible() {
                return false;
            }

            protected Object getColumnText(Object element, int columnIndex) {
                // Every element is cast to SQLRow, so only SQLRow elements can be shown in this
                // viewer.
                SQLRow row = (SQLRow) element;
                Object value = row.getValue(columnIndex);
                return value;
            }

            protected int getColumnWidth(int columnIndex) {
                if (columnIndex == 0) {
                    return 100;
                }
                return super.getColumnWidth(columnIndex);
            }

            protected int getColumnStyle(int columnIndex) {
                if (columnIndex == 0) {
                    return SWT.LEFT;
                }
                return super.getColumnStyle(columnIndex);
            }

            protected Image getColumnImage(Object element, int columnIndex) {
                if (columnIndex == 0 && element instanceof MPPSiteItem) {
                    return ImageFactory.getImage(Images.MPP_SITE);
                }
                return null;
            }

        };
        return tv;
    }

    protected void drawGraph() {
    }

    protected Map<Object, List<Counter>> getCountersMap() {
        return new HashMap<Object, List<Counter>>();
    }

    protected void getCounterValues(List<Counter> counters, Object object) {
    }

    /**
     * This only acts when the table is on top, so calling it again does nothing. The parent must
     * be laid out again for the StackLayout to show the new top control.
     */
    public void showGraph() {
        if (stackLayout.topControl == tableViewer.getTable()) {
            stackLayout.topControl = graphComposite;
            showGraphAction.setEnabled(false);
            showTableAction.setEnabled(true);
            graphComposite.getParent().layout();
        }
    }

    /**
     * This mirrors showGraph: it acts only when the graph is on top and swaps which toggle action
     * is enabled.
     */
    public void showTable() {
        if (stackLayout.topControl == graphComposite) {
            stackLayout.topControl = tableViewer.getTable();
            showGraphAction.setEnabled(true);
            showTableAction.setEnabled(false);
            tableViewer.getTable().getParent().layout();
        }
    }

    /**
     * The show-graph action starts disabled because the graph is already on top. The inherited
     * save fields are replaced with this form's file-dialog actions.
     */
    protected void initActions() {
        super.initActions();
        showGraphAction = new ShowPerformanceGraphAction(this);
        showGraphAction.setEnabled(false);
        showTableAction = new ShowPerformanceTableAction(this);
        saveToTXTAction = new SaveToTXTAction(this);
        saveToXMLAction = new SaveToXMLAction(this);
        clearAction=new ClearAction(this);
        // addCounterAction is an inner class, so it reads and replaces this form's counter lists
        // directly.
        addCounterAction=new addCounterAction();
    }

    /**
     * Toolbar order: add counter, time range, auto refresh and refresh, the graph/table toggle,
     * then export.
     */
    protected IAction[] getToolBarAction() {
        return new IAction[] { addCounterAction,new SeparatorAction()
                ,new TimeComboContribution.TimeComboAction(), autoRefreshAction, refreshAction,new SeparatorAction(),  showGraphAction,
                showTableAction,new SeparatorAction(),saveToTXTAction , saveToXMLAction };
    }

    /**
     * Both save methods read header.length, so a form that exports must override this to return
     * non-null names. The number of names sets how many values are written per row.
     */
    protected String[] getColumnNames() {
        return null;
    }

    /**
     * The file starts with a timestamped comment line, then the quoted, comma-separated column
     * names, then one line per table element. Null values are written as <NULL>, and each line
     * ends with TXT_ROW_SEPERATOR. The work runs inside a progress dialog.
     */
    public void saveToTXT(final String fileName) {

        ProgressDialog.Task task = new ProgressDialog.Task() {
            // Progress budget. The header and each row add 1 until the budget is used up, and the
            // rest is reported at the end.
            // For example, a header and 10 rows give 11, then worked(29).
            int totalWork = 40;

            public void run() throws Exception {
                int worked = 0;
                String[] header = getColumnNames();
                int cols = header.length;
                Object[] datas = tableViewer.getElements();
                PrintStream os = null;
                try {
                    // The stream is closed in the finally block even when writing fails part-way.
                    FileUtil.ensureFileExists(fileName);
                    BufferedOutputStream stream = new BufferedOutputStream(
                            new FileOutputStream(fileName));
                    os = new PrintStream(stream);
                    os
                            .println("#performance data created by DM Monitor at "
                                    + DateUtil.getDateTime());
                    for (int i = 0; i < cols; i++) {
                        os.print("\"");
                        os.print(header[i]);
                        os.print("\"");
                        if (i == cols - 1) {
                            os.print(Constant.File.TXT_ROW_SEPERATOR);
                        } else {
                            os.print(",");
                        }
                    }
                    // The header line counts as the first unit of work.
                    worked(1);
                    worked++;

                    for (Object data : datas) {
                        SQLRow row = (SQLRow) data;
                        for (int i = 0; i < cols; i++) {
                            Object value = row.getValue(i);
                            if (value == null) {
                                os.print("<NULL>");
                            } else {
                                os.print(value);
                            }
                            if (i == cols - 1) {
                                os.print(Constant.File.TXT_ROW_SEPERATOR);
                            } else {
                                os.print(",");
                            }
                        }
                        if (worked < totalWork) {
                            worked(1);
                            worked++;
                        }

                    }
                    // An extra line break ends the file, and the stream is flushed before the
                    // remaining progress is reported.
                    os.println();
                    os.flush();
                    worked(totalWork - worked);
                } finally {
                    if (os != null) {
                        os.close();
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
                return Messages.getMessage(
                        "editor.performance.savetofile.name", new Object[] { fileName });
            }

            // Failures are shown in an error dialog that names the target file.
            public void handleException(Throwable t) {

                SimpleMessageDialog
                        .openError(getShell(), Messages.getMessage(
                                "error.savetofile", new Object[] { fileName }), t);
            }
        };
        ProgressDialog.runWithProgress(getShell(), task);
    }

    /**
     * Builds a Log root carrying a time attribute and a Performances child. Every cell becomes its
     * own Column element with name and value attributes, all direct children of Performances, so
     * rows appear only as runs of cols elements. For example, 2 columns and 3 rows give 6 Column
     * elements.
     */
    public void saveToXML(final String fileName) {
        ProgressDialog.Task task = new ProgressDialog.Task() {
            int totalWork = 40;

            public void run() throws Exception {
                int worked = 0;
                String[] header = getColumnNames();
                int cols = header.length;
                Object[] datas = tableViewer.getElements();
                FileUtil.ensureFileExists(fileName);

                XMLWriter writer = XMLHandlerFactory.getXMLWriter();

                Object document = writer.createDocument();
                Object root = writer.addChildElement(document, "Log");
                writer.addAttribute(root, "time", DateUtil.getDateTime());
                Object node = writer
                        .addChildElement(root, "Performances");

                for (Object data : datas) {
                    SQLRow row = (SQLRow) data;
                    for (int i = 0; i < cols; i++) {
                        Object column = writer.addChildElement(node,
                                "Column");
                        // String.valueOf writes a null cell as the text "null", unlike the TXT
                        // export.
                        String value = String.valueOf(row.getValue(i));
                        writer.addAttribute(column, "name",
                                header[i]);
                        writer.addAttribute(column, "value",
                                value);
                    }
                }

                // Progress is reported in two steps: 1 unit once the document is built, then the
                // other 39 of the 40 after the file is written as UTF-8.
                worked(1);
                worked++;

                writer.write(document, new File(fileName),
                        "UTF-8");

                worked(totalWork - worked);

            }

            public int getTotalWork() {
                return totalWork;
            }

            public String getTitle() {
                return Messages.getMessage("action.savetofile.title");
            }

            public String getName() {
                return Messages.getMessage("editor.buffer.savetofile.name",
                        new Object[] { fileName });
            }

            public void handleException(Throwable t) {
                SimpleMessageDialog
                        .openError(getShell(), Messages.getMessage(
                                "error.savetofile", new Object[] { fileName }), t);
            }
        };
        ProgressDialog.runWithProgress(getShell(), task);

    }

    /**
     * Asks for a target with a save dialog, offering a text filter or all files, and then confirms
     * before replacing an existing file.
     */
    private class SaveToTXTAction extends ActionBase {
        private MPPBaseMonitorGraphForm view;

        public SaveToTXTAction(MPPBaseMonitorGraphForm view) {
            super(Messages.getMessage("action.savetotxt.title"));
            this.setImageDescriptor(ImageFactory
                    .getImageDescriptor(Images.SAVETOTXT));
            this.view = view;
        }

        public void run() {
            String[] FILTER_NAMES = { Messages.getMessage("file.filter.txt"),
                    Messages.getMessage("file.filter.all") };

            String[] FILTER_EXTS = { "*.txt", "*.*;*" };
            FileDialog dlg = new FileDialog(view.getShell(), SWT.SAVE);
            dlg.setFilterNames(FILTER_NAMES);
            dlg.setFilterExtensions(FILTER_EXTS);
            String fileName = dlg.open();

            if (fileName != null) {
                File file = new File(fileName);
                // If the user declines to overwrite, the action returns without writing anything.
                if (file.exists()) {
                    if (!SimpleMessageDialog.openQuestion(view.getShell(),
                            Messages.getMessage("general.io.file.overwrite", new Object[] { fileName }))) {
                        return;
                    }
                }
                // Errors thrown while starting the save are caught here and shown with the same
                // error message as failures inside the task.
                try {
                    view.saveToTXT(fileName);
                } catch (Throwable t) {
                    SimpleMessageDialog.openError(view.getShell(), Messages
                            .getMessage("error.savetofile", new Object[] { fileName }), t);
                }
            }
        }

    }

    /**
     * Same flow as SaveToTXTAction, but with an XML filter and saveToXML.
     */
    private class SaveToXMLAction extends ActionBase {
        private MPPBaseMonitorGraphForm view;

        public SaveToXMLAction(MPPBaseMonitorGraphForm view) {
            super(Messages.getMessage("action.savetoxml.title"));
            this.setImageDescriptor(ImageFactory
                    .getImageDescriptor(Images.SAVETOXML));
            this.view = view;
        }

        public void run() {
            String[] FILTER_NAMES = { Messages.getMessage("file.filter.xml"),
                    Messages.getMessage("file.filter.all") };

            String[] FILTER_EXTS = { "*.xml", "*.*;*" };
            FileDialog dlg = new FileDialog(view.getShell(), SWT.SAVE);
            dlg.setFilterNames(FILTER_NAMES);
            dlg.setFilterExtensions(FILTER_EXTS);
            String fileName = dlg.open();

            if (fileName != null) {
                File file = new File(fileName);
                if (file.exists()) {
                    if (!SimpleMessageDialog.openQuestion(view.getShell(),
                            Messages.getMessage("general.io.file.overwrite", new Object[] { fileName }))) {
                        return;
                    }
                }
                try {
                    view.saveToXML(fileName);
                } catch (Throwable t) {
                    SimpleMessageDialog.openError(view.getShell(), Messages
                            .getMessage("error.savetofile", new Object[] { fileName }), t);
                }
            }
        }

    }

    /**
     * These radio-style actions only delegate to the form. showGraph and showTable keep their
     * enabled states opposite to each other.
     */
    private class ShowPerformanceGraphAction extends ActionBase {
        private MPPBaseMonitorGraphForm view;

        public ShowPerformanceGraphAction(MPPBaseMonitorGraphForm view) {
            super(Messages.getMessage("editor.action.showgraph"), IAction.AS_RADIO_BUTTON);
            this.setImageDescriptor(ImageFactory
                    .getImageDescriptor(Images.LINEGRAPH));
            this.view = view;
        }

        public void run() {
            view.showGraph();
        }
    }

    private class ShowPerformanceTableAction extends ActionBase {

        private MPPBaseMonitorGraphForm view;

        public ShowPerformanceTableAction(MPPBaseMonitorGraphForm view) {
            super(Messages.getMessage("editor.action.showdata"), Action.AS_RADIO_BUTTON);
            this.setImageDescriptor(ImageFactory
                    .getImageDescriptor(Images.SHOWINTABLE));
            this.setDisabledImageDescriptor(ImageFactory
                    .getImageDescriptor(Images.SHOWINTABLE_DISABLED));
            this.view = view;
        }

        public void run() {
            view.showTable();
        }
    }
    /**
     * This action delegates to clear(), which does nothing unless a subclass replaces it.
     */
    private class ClearAction extends ActionBase {
        private MPPBaseMonitorGraphForm view;

        public ClearAction(MPPBaseMonitorGraphForm view) {
            super(Messages.getMessage("action.cleargraph.title"));
            this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.CLEARGRAPH));
            this.setDisabledImageDescriptor(ImageFactory
                    .getImageDescriptor(Images.CLEARGRAPH_DISABLED));
            this.view = view;
        }

        public void run() {
            view.clear();
        }
    }
    
    /**
     * Opens the counter dialog with every available counter and the current selection. On OK it
     * stores the new selection, sets the inherited redraw flag and refreshes. On cancel nothing
     * changes.
     */
    private class addCounterAction extends ActionBase {
        public addCounterAction() {
            super(Messages.getMessage("action.addcounter.title"));
            this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.CHOOSE));
        }

        public void run() {
            AddCounterDialog dlg=new AddCounterDialog(getShell(),allCounters,selectedCounters);
            if (dlg.open()==Window.OK) {
                selectedCounters=dlg.getSelectedCounters();
                redraw=true;
                refresh();
            }
        }
    }
}
