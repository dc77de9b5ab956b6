/*
 * Builds a five-page wizard for analysing database performance: memory, I/O, network, storage and
 * a summary report. addPages creates each page with an empty table, and initDialog then loads
 * system, statistic, network, tablespace, log file, database and buffer pool data through the DAOs
 * and fills both the detail tables and the report tables. The storage page uses a checkable
 * two-level table of tablespace items with their data files, kept consistent by a check state
 * listener. The report page's save button writes the five report tables into an XML file inside a
 * progress dialog.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.model.Database;
import com.norrolix.monitor.dao.ILogDao;
import com.norrolix.monitor.dao.IPerformanceTuningDao;
import com.norrolix.monitor.dao.IStorageDao;
import com.norrolix.monitor.editor.TablespaceForm;
import com.norrolix.monitor.model.SysInfo;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 性能分析与调优向导。
 */
public class PerformanceAnalyAndTuneDialog extends BaseWizardDialog {

    /**
     * Detail tables on the memory, I/O, network and storage pages; each is created empty when its
     * page is built and gets its rows from initDialog.
     */
    private CommonTableViewer memTableViewer;
    private CommonTableViewer ioTableViewer;
    private CommonTableViewer netTableViewer;
    private CommonTableViewer dataFileTableViewer;
    private CommonTableViewer logFileTableViewer;

    /**
     * Row of the storage table: a data file, or through TableSpaceItem a tablespace, holding its
     * name, size in KB and used fraction.
     */
    class DataFileItem extends AbstractTreeNode implements Cloneable {
        private String name;
        /**
         * Size in KB: the MB size from TablespaceForm.getMBSize times 1024, truncated to int; e.g.
         * 1.5 MB gives 1536.
         */
        private int value;
        /**
         * Used share of the total size as a fraction, e.g. 0.75; when a data file's total and
         * subtracted sizes are both zero, the 0/0 division leaves NaN here.
         */
        private double usedRate;

        public DataFileItem() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public double getUsedRate() {
            return usedRate;
        }

        public void setUsedRate(double usedRate) {
            this.usedRate = usedRate;
        }


        /**
         * Leaf rows: loadChildren loads nothing and hasChildren is false; TableSpaceItem overrides
         * both.
         */
        protected void loadChildren() {
            // nothing to do
        }

        public boolean hasChildren() {
            return false;
        }

        /**
         * Sets only the parent link inherited from AbstractTreeNode, without adding this item to
         * the parent's child list; TableSpaceItem.addDataFileItem does both.
         */
        public void setParent(DataFileItem parent) {
            this.parent = parent;
        }

        /**
         * Copies the item through super.clone(), or on CloneNotSupportedException builds a new
         * item with the same name, value and used rate. The copy then gets its own children list
         * holding the same child objects, and each of those children has its parent set to the
         * copy, so afterwards the original's children point to the copy.
         */
        public DataFileItem clone() {
            DataFileItem datafile = null;
            try {
                datafile = (DataFileItem) super.clone();
            } catch (CloneNotSupportedException e) {
                datafile = new DataFileItem();
                datafile.name = this.name;
                datafile.value = this.value;
                datafile.usedRate = this.usedRate;
            }

            // A fresh list means adding or removing children on the copy does not change the
            // original's list; the child objects themselves stay shared.
            datafile.children = new ArrayList<ITreeNode>();
            datafile.children.addAll(this.children);

            // Every child must be a DataFileItem, or the cast throws ClassCastException.
            for (ITreeNode child : datafile.children) {
                ((DataFileItem) child).parent = datafile;
            }
            return datafile;
        }

    }

    /**
     * Column headers for the detail tables, one header per value in the rows each table shows.
     */
    private String[] memTVNames = {Messages.getMessage("dialog.performanceanalyandtune.mem.column.sysmem"),
            Messages.getMessage("dialog.performanceanalyandtune.mem.column.dbmem"),
            Messages.getMessage("dialog.performanceanalyandtune.mem.column.usedrate")};
    private String[] ioTVNames = {Messages.getMessage("dialog.performanceanalyandtune.io.column.readorwrite"),
            Messages.getMessage("dialog.performanceanalyandtune.io.column.fre")};
    private String[] netTVNames = {Messages.getMessage("dialog.performanceanalyandtune.net.recByte"),
            Messages.getMessage("dialog.performanceanalyandtune.net.sendByte")};
    /**
     * The empty first header belongs to column 0, which StoreAnalyTableViewer.getColumnText leaves
     * blank.
     */
    private String[] dataFileTVNames = {"", Messages.getMessage("dialog.performanceanalyandtune.storage.datafile.column.name"),
            Messages.getMessage("dialog.performanceanalyandtune.storage.datafile.column.value"),
            Messages.getMessage("dialog.performanceanalyandtune.storage.datafile.column.usedrate")};
    private String[] logFileTVNames = {Messages.getMessage("dialog.performanceanalyandtune.storage.logfile.column.totalsize"),
            Messages.getMessage("dialog.performanceanalyandtune.storage.logfile.column.freesize"),
            Messages.getMessage("dialog.performanceanalyandtune.storage.logfile.column.usedrate")};

    /**
     * Tables on the report page; their rows are what savetoFile writes into the XML report.
     */
    private CommonTableViewer databaseReportTableViewer;
    private CommonTableViewer memReportTableViewer;
    private CommonTableViewer ioReportTableViewer;
    private CommonTableViewer netReportTableViewer;
    private CommonTableViewer fileReportTableViewer;
    /**
     * Blank headers for the report tables, which are created with headers hidden; the lengths
     * match the two- and three-value rows they show.
     */
    private String[] reportTVNames_two = {"", ""};
    private String[] reportTVNames_third = {"", "", ""};
    /**
     * DAOs used by initDialog to load the data, obtained once when the dialog object is created.
     */
    private IDatabaseDao databaseDao = DaoFactory.getDao(IDatabaseDao.class);
    private IPerformanceTuningDao performanceTuningDao = DaoFactory.getDao(IPerformanceTuningDao.class);
    private IStorageDao storageDao = DaoFactory.getDao(IStorageDao.class);
    ILogDao logDao = DaoFactory.getDao(ILogDao.class);
    /**
     * valueFormater shows at most one decimal and no grouping, e.g. 8192.0 becomes "8192";
     * percentFormat multiplies by 100 with up to two decimals, e.g. 0.75 becomes "75%" and 0.1234
     * becomes "12.34%".
     */
    private DecimalFormat valueFormater = new DecimalFormat("###.#");
    private DecimalFormat percentFormat = new DecimalFormat("#.##%");
    /**
     * This holds -1 until the report page or initDialog reads the parameter. Only the value 0 adds
     * the red hints on the report page.
     */
    private int ennable_monitor = -1;

    public PerformanceAnalyAndTuneDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * Loads every data set inside one try block, then builds rows for the memory, I/O, network and
     * storage pages and finally for the report page, reusing the I/O rows for both places.
     */
    @Override
    protected void initDialog() {
        super.initDialog();
        // Offset added to tablespace and log file column indexes, so e.g. the tablespace name is
        // read at index 2 and the log file total at index 14.
        int start = 1;
        SysInfo sysInfo;
        List<SQLRow> statInfos = new ArrayList<SQLRow>();
        SQLRow netRow;
        List<SQLRow> tableSpaces = new ArrayList<SQLRow>();
        List<SQLRow> logFiles = new ArrayList<SQLRow>();
        Database database;
        List<SQLRow> bufferpools = new ArrayList<SQLRow>();
        try {
            ennable_monitor = performanceTuningDao.getParaValue(1, "enable_monitor");
            sysInfo = performanceTuningDao.getSysInfo(null);
            statInfos = performanceTuningDao.getPerformancePara();
            netRow = performanceTuningDao.getNetInfo();
            tableSpaces = storageDao.getTableSpace(null, null, 0L, 0L);
            logFiles = logDao.getRLog(null, null);
            database = databaseDao.getDatabase(null);
            bufferpools = performanceTuningDao.getBufferPool(null, false);
        } catch (Exception e) {
            // Any load failure shows the exception dialog and returns before anything is filled,
            // so every table keeps the empty rows addPages gave it.
            ExceptionDialog.showException(getShell(), e.getMessage(), e);
            return;
        }

        // Single memory row: total physical size, used memory in MB, and used divided by total as
        // a percent.
        SQLRow[] memRows = new SQLRow[1];
        List<SQLRow> ioRows = new ArrayList<SQLRow>();
        memRows[0] = new SQLRow(3);
        memRows[0].setValue(0, valueFormater.format(sysInfo.getTotal_phy_size()));
        double usedMemory = 0;
        // 获取内存和io的信息。
        for (SQLRow row : statInfos) {
            // Statistic rows are matched by the name in column 0, ignoring case; only the memory
            // name is trimmed first, so the other names must match without surrounding spaces.
            // Each I/O match appends a row, so the I/O table follows the order of the statistics,
            // not the order of these checks.
            if ("MEMORY USED BYTES".equalsIgnoreCase(String.valueOf(row.getValue(0)).trim())) {
                // Long division truncates to whole MB before the value becomes a double, e.g.
                // 3670016 bytes gives 3, not 3.5.
                usedMemory = Long.parseLong(String.valueOf(row.getValue(1))) / 1024 / 1024;
            }
            if ("LOGIC READ COUNT".equalsIgnoreCase(String.valueOf(row.getValue(0)))) {
                SQLRow ioRow = new SQLRow(2);
                ioRow.setValue(0, Messages.getMessage("dialog.performanceanalyandtune.io.column.logicalread"));
                ioRow.setValue(1, row.getValue(1));
                ioRows.add(ioRow);
            }
            if ("PHYSICAL READ COUNT".equalsIgnoreCase(String.valueOf(row.getValue(0)))) {
                SQLRow ioRow = new SQLRow(2);
                ioRow.setValue(0, Messages.getMessage("dialog.performanceanalyandtune.io.column.physicalread"));
                ioRow.setValue(1, row.getValue(1));
                ioRows.add(ioRow);
            }
            if ("PHYSICAL MULTI READ COUNT".equalsIgnoreCase(String.valueOf(row.getValue(0)))) {
                SQLRow ioRow = new SQLRow(2);
                ioRow.setValue(0, Messages.getMessage("dialog.performanceanalyandtune.io.column.physicalMultiread"));
                ioRow.setValue(1, row.getValue(1));
                ioRows.add(ioRow);
            }
            if ("PHYSICAL WRITE COUNT".equalsIgnoreCase(String.valueOf(row.getValue(0)))) {
                SQLRow ioRow = new SQLRow(2);
                ioRow.setValue(0, Messages.getMessage("dialog.performanceanalyandtune.io.column.physicalwrite"));
                ioRow.setValue(1, row.getValue(1));
                ioRows.add(ioRow);
            }
            if ("LOG WRITE BYTES".equalsIgnoreCase(String.valueOf(row.getValue(0)))) {
                SQLRow ioRow = new SQLRow(2);
                ioRow.setValue(0, Messages.getMessage("dialog.performanceanalyandtune.io.column.logicalwrite"));
                ioRow.setValue(1, row.getValue(1));
                ioRows.add(ioRow);
            }
        }

        // If no statistic is named MEMORY USED BYTES, used memory stays 0 and the rate shows "0%".
        memRows[0].setValue(1, usedMemory);
        memRows[0].setValue(2, percentFormat.format(usedMemory / sysInfo.getTotal_phy_size()));
        memTableViewer.setElements(memRows);
        ioTableViewer.setElements(ioRows.toArray(new SQLRow[ioRows.size()]));
        // The network table shows the single row from getNetInfo unchanged.
        netTableViewer.setElements(new SQLRow[]{netRow});

        // Only tablespace items go into the top-level list; their data files are attached to them
        // as children.
        List<DataFileItem> dataFileItems = new ArrayList<DataFileItem>();
        if (tableSpaces != null && tableSpaces.size() > 0) {
            for (SQLRow tableSpace : tableSpaces) {
                TableSpaceItem tableSpaceItem = new TableSpaceItem();
                tableSpaceItem.setName(String.valueOf(tableSpace.getValue(1 + start)));
                // Column 6+start holds the total size and 7+start the amount subtracted from it to
                // get the used part; e.g. a total of 100 and 25 gives a used rate of 0.75.
                tableSpaceItem.setValue((int) (TablespaceForm.getMBSize(String.valueOf(tableSpace.getValue(6 + start))) * 1024)); //显示KB
                double total = TablespaceForm.getMBSize(String.valueOf(tableSpace.getValue(6 + start)));
                double cur = total - TablespaceForm.getMBSize(String.valueOf(tableSpace.getValue(7 + start)));
                // A zero-size tablespace gets rate 0 instead of dividing by zero.
                if (total == 0) {
                    tableSpaceItem.setUsedRate(0);
                } else {
                    tableSpaceItem.setUsedRate(cur / total);
                }
                dataFileItems.add(tableSpaceItem);

                // Data files are fetched per tablespace using the id parsed from column 0+start.
                List<SQLRow> dataFiles = storageDao.getDataFile(Long.parseLong(String.valueOf(tableSpace.getValue(0
                        + start))), null);
                for (SQLRow dataFile : dataFiles) {
                    DataFileItem dataFileItem = new DataFileItem();
                    dataFileItem.setName(String.valueOf(dataFile.getValue(1)));
                    // Data file columns: 1 is the name, 2 the total size and 3 the amount
                    // subtracted for the used part; there is no zero check here, and a NaN rate is
                    // shown unformatted by StoreAnalyTableViewer.
                    dataFileItem.setValue((int) (TablespaceForm.getMBSize(String.valueOf(dataFile.getValue(2))) * 1024));
                    total = TablespaceForm.getMBSize(String.valueOf(dataFile.getValue(2)));
                    cur = total - TablespaceForm.getMBSize(String.valueOf(dataFile.getValue(3)));
                    dataFileItem.setUsedRate(cur / total);
                    tableSpaceItem.addDataFileItem(dataFileItem);
                }
            }
        }
        // The array holds only TableSpaceItem objects; the data files appear through each item's
        // children.
        dataFileTableViewer.setElements(dataFileItems.toArray());

        // Each log file row shows the values at 13+start and 12+start unchanged, then the first
        // minus the second over the first as a percent, e.g. 200 and 50 give "75%".
        SQLRow[] sqlRows = new SQLRow[logFiles.size()];
        for (int i = 0; i < logFiles.size(); i++) {
            sqlRows[i] = new SQLRow(4);
            sqlRows[i].setValue(0, logFiles.get(i).getValue(13 + start));
            sqlRows[i].setValue(1, logFiles.get(i).getValue(12 + start));
            double total = Double.parseDouble(String.valueOf(logFiles.get(i).getValue(13 + start)));
            double cur = total - Double.parseDouble(String.valueOf(logFiles.get(i).getValue(12 + start)));
            String text = percentFormat.format(cur / total);
            sqlRows[i].setValue(2, text);
        }
        logFileTableViewer.setElements(sqlRows);


        // Report rows for the database: its name, then its version.
        SQLRow[] dbReportRows = new SQLRow[2];
        dbReportRows[0] = new SQLRow(2);
        dbReportRows[0].setValue(0, Messages.getMessage("database.name"));
        dbReportRows[0].setValue(1, database.getName());
        dbReportRows[1] = new SQLRow(2);
        dbReportRows[1].setValue(0, Messages.getMessage("database.version"));
        dbReportRows[1].setValue(1, database.getDatabaseVersion());
        databaseReportTableViewer.setElements(dbReportRows);

        // One report row per buffer pool: the name from column 0, the used share from column 3 as
        // a percent, and the hit ratio from column 2.
        SQLRow[] memReportRows = new SQLRow[bufferpools.size()];
        for (int i = 0; i < bufferpools.size(); i++) {
            memReportRows[i] = new SQLRow(3);
            memReportRows[i].setValue(0, bufferpools.get(i).getValue(0) + " " + Messages.getMessage("label.buffer.name"));
            memReportRows[i].setValue(1, percentFormat.format(Double.parseDouble(String.valueOf(bufferpools.get(i).getValue(3)))) + " " + Messages.getMessage("label.used"));
            Double hit = Double.parseDouble(String.valueOf(bufferpools.get(i).getValue(2)));
            // A hit ratio that parses to NaN is stored as the Double itself, so it shows without
            // percent formatting or the hit label.
            if (Double.isNaN(hit)) {
                memReportRows[i].setValue(2, hit);
            } else {
                memReportRows[i].setValue(2, percentFormat.format(hit) + " " + Messages.getMessage("label.hit"));
            }
        }
        memReportTableViewer.setElements(memReportRows);

        // The I/O report shows the same rows built for the I/O page.
        ioReportTableViewer.setElements(ioRows.toArray(new SQLRow[0]));

        // The single network row's two values become two labelled rows, received bytes first, then
        // sent bytes.
        SQLRow[] netSqlRows = new SQLRow[2];
        netSqlRows[0] = new SQLRow(2);
        netSqlRows[0].setValue(0, Messages.getMessage("dialog.performanceanalyandtune.net.recByte"));
        netSqlRows[0].setValue(1, netRow.getValue(0));
        netSqlRows[1] = new SQLRow(2);
        netSqlRows[1].setValue(0, Messages.getMessage("dialog.performanceanalyandtune.net.sendByte"));
        netSqlRows[1].setValue(1, netRow.getValue(1));
        netReportTableViewer.setElements(reportTVNames_two, netSqlRows);

        //显示表空间和日志文件的占用率
        SQLRow[] fileReportRows = new SQLRow[3 + tableSpaces.size()];
        // The storage report holds one heading row, one row per tablespace, a blank spacer row and
        // one log file row, hence 3 + tablespace count rows; e.g. two tablespaces give five rows.
        // numCount steps through them in that order.
        int numCount = 0;
        fileReportRows[numCount] = new SQLRow(2);
        fileReportRows[numCount].setValue(0, Messages.getMessage("dialog.performanceanalyandtune.storage.label.datafile"));
        fileReportRows[numCount].setValue(1, "");
        numCount++;
        for (int i = 0; i < tableSpaces.size(); i++) {
            String text;
            double total = TablespaceForm.getMBSize(String.valueOf(tableSpaces.get(i).getValue(6 + start)));
            double cur = total - TablespaceForm.getMBSize(String.valueOf(tableSpaces.get(i).getValue(7 + start)));
            // Zero-size tablespaces get the "0 % " text directly instead of dividing.
            if (total == 0) {
                text = "0 % " + Messages.getMessage("label.used");
            } else {
                text = percentFormat.format(cur / total) + " " + Messages.getMessage("label.used");
            }
            fileReportRows[numCount] = new SQLRow(2);
            fileReportRows[numCount].setValue(0, String.valueOf(tableSpaces.get(i).getValue(1 + start)));
            fileReportRows[numCount].setValue(1, text);
            numCount++;
        }
        fileReportRows[numCount] = new SQLRow(2);
        fileReportRows[numCount].setValue(0, "");
        fileReportRows[numCount].setValue(1, "");
        numCount++;
        fileReportRows[numCount] = new SQLRow(2);
        fileReportRows[numCount].setValue(0, Messages.getMessage("dialog.performanceanalyandtune.storage.label.logfile"));
        String text = null;
        // Only the first log file is summarised here; a zero total gives "0%" from percentFormat.
        double total = Double.parseDouble(String.valueOf(logFiles.get(0).getValue(13 + start)));
        double cur = total - Double.parseDouble(String.valueOf(logFiles.get(0).getValue(12 + start)));
        if (total == 0) {
            text = percentFormat.format(0) + " " + Messages.getMessage("label.used");
        } else {
            text = percentFormat.format(cur / total) + " " + Messages.getMessage("label.used");
        }
        fileReportRows[numCount].setValue(1, text);
        numCount++;
        fileReportTableViewer.setElements(fileReportRows);

    }

    /**
     * Builds the pages in display order: memory, I/O, network, storage, report. Each page's tables
     * start empty until initDialog fills them.
     */
    protected void addPages() {
        addMemPage();
        addIOPage();
        addNetPage();
        addStorePage();
        addReportPage();
    }

    /**
     * Memory page: one read-only table with headers and grid lines that fills the page.
     */
    private void addMemPage() {
        Composite memComposite = newPage(Messages.getMessage("dialog.performanceanalyandtune.page.mem"));
        memTableViewer = createTableViewer(memComposite, true, true);
        memTableViewer.setElements(memTVNames, new SQLRow[0]);
        memTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    private void addIOPage() {
        Composite ioComposite = newPage(Messages.getMessage("dialog.performanceanalyandtune.page.io"));
        // The enable_monitor hint is shown on this page whatever the setting's value; the same
        // holds for the network page.
        Label label = new Label(ioComposite, SWT.NONE);
        label.setText(Messages.getMessage("tip.enable_monitor.message"));
        ioTableViewer = createTableViewer(ioComposite, true, true);
        ioTableViewer.setElements(ioTVNames, new SQLRow[0]);
        ioTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    private void addNetPage() {
        Composite netComposite = newPage(Messages.getMessage("dialog.performanceanalyandtune.page.net"));
        Label label = new Label(netComposite, SWT.NONE);
        label.setText(Messages.getMessage("tip.enable_monitor.message"));
        netTableViewer = createTableViewer(netComposite, true, true);
        netTableViewer.setElements(netTVNames, new SQLRow[0]);
        netTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * Storage page: the data file table with its check-state rules, then a plain table of log
     * files, spaced closer than the default.
     */
    private void addStorePage() {
        Composite storeComposite = newPage(Messages.getMessage("dialog.performanceanalyandtune.page.storage"));
        ((GridLayout) storeComposite.getLayout()).verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
        Label datafileLabel = new Label(storeComposite, SWT.NONE);
        datafileLabel.setText(Messages.getMessage("dialog.performanceanalyandtune.storage.label.datafile"));
        // Uses its own viewer class instead of createTableViewer because its rows are DataFileItem
        // objects, not SQLRow.
        dataFileTableViewer = new StoreAnalyTableViewer(storeComposite);
        dataFileTableViewer.setElements(dataFileTVNames, new DataFileItem[0]);
        // Keeps tablespace and data file check marks consistent: checking a tablespace sets all
        // its files alike, while checking a file leaves its tablespace checked and grayed if the
        // files differ, checked and not grayed when all are checked, and unchecked only when none
        // is.
        dataFileTableViewer.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                boolean currentChecked = event.getChecked();
                Object element = event.getElement();
                Item item = dataFileTableViewer.getItem(element);

                if (element instanceof TableSpaceItem) { // 如果表空间被选中（或聚焦）
                    // 如果表空间项是半选状态(grayed)，取消半选。
                    if (dataFileTableViewer.isGrayed(item)) {
                        dataFileTableViewer.setGrayed(item, false);
                    }

                    // 将所有子项设置为与表空间相同的选中状态
                    for (Item childItem : dataFileTableViewer.getChildItems(item)) {
                        dataFileTableViewer.setChecked(childItem, currentChecked);
                    }

                    // Returning here keeps a TableSpaceItem out of the DataFileItem branch below,
                    // which it would also match as a subclass.
                    return;
                }

                if (element instanceof DataFileItem) { // 如果数据文件被选中
                    Item parentItem = dataFileTableViewer.getParentItem(item);
                    dataFileTableViewer.setGrayed(parentItem, false); // 将父项设置为非半选
                    dataFileTableViewer.setChecked(parentItem, currentChecked); // 将父项设置为跟选中的子项相同

                    // The parent starts ungrayed with the clicked file's state, and the scan looks
                    // for any sibling whose state differs; the clicked file never differs. E.g.
                    // with three files, checking the first finds an unchecked sibling and grays
                    // the parent, while unchecking the last checked one finds none and leaves the
                    // parent unchecked.
                    for (Item childItem : dataFileTableViewer.getChildItems(parentItem)) {
                        if (currentChecked && !dataFileTableViewer.isChecked(childItem)) {
                            dataFileTableViewer.setGrayed(parentItem, true); // 设置父项为半选
                            break;
                        } else if (!currentChecked && dataFileTableViewer.isChecked(childItem)) {
                            dataFileTableViewer.setGrayed(parentItem, true); // 设置父项为半选
                            dataFileTableViewer.setChecked(parentItem, true); // 设置父项为选中
                            break;
                        }
                    }
                }
            }
        });
        dataFileTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label logfileLabel = new Label(storeComposite, SWT.NONE);
        logfileLabel.setText(Messages.getMessage("dialog.performanceanalyandtune.storage.label.logfile"));
        logFileTableViewer = createTableViewer(storeComposite, true, true);
        logFileTableViewer.setElements(logFileTVNames, new SQLRow[0]);
        logFileTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * Report page in a two-column grid: each section label spans both columns, except that when
     * monitoring is off the I/O and network labels share their row with a red hint. Each table
     * spans both columns and takes the extra space.
     */
    private void addReportPage() {
        Composite reportComposite = newPage(Messages.getMessage("dialog.performanceanalyandtune.page.report"));

        GridLayout gridLayout = (GridLayout) reportComposite.getLayout();
        gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
        gridLayout.numColumns = 2;
        Label databaseLabel = new Label(reportComposite, SWT.NONE);
        databaseLabel.setText(Messages.getMessage("dialog.performanceanalyandtune.report.label.db"));
        databaseLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
        // This one GridData object, spanning two columns, is set on every report table.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        databaseReportTableViewer = createTableViewer(reportComposite, false, false);
        databaseReportTableViewer.setElements(reportTVNames_two, new SQLRow[0]);
        databaseReportTableViewer.getTable().setLayoutData(gridData);

        Label memLabel = new Label(reportComposite, SWT.NONE);
        memLabel.setText(Messages.getMessage("dialog.performanceanalyandtune.report.label.mem"));
        memLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
        memReportTableViewer = createTableViewer(reportComposite, false, false);
        memReportTableViewer.setElements(reportTVNames_third, new SQLRow[0]);
        memReportTableViewer.getTable().setLayoutData(gridData);

        Label ioLabel = new Label(reportComposite, SWT.NONE);
        ioLabel.setText(Messages.getMessage("dialog.performanceanalyandtune.report.label.io"));
        // Read while building the page because the hint labels are decided here; on failure the
        // field keeps its previous value.
        try {
            ennable_monitor = performanceTuningDao.getParaValue(1, "enable_monitor");
        } catch (Exception e) {
            // keep -1; initDialog reports the load error
        }
        if (ennable_monitor == 0) {
            Label label = new Label(reportComposite, SWT.NONE);
            label.setForeground(ColorFactory.getSystemColor(SWT.COLOR_RED));
            label.setText("(" + Messages.getMessage("tip.enable_monitor.message") + ")");
        } else {
            // With no hint beside it, the label alone spans both columns so the next table starts
            // on a new row.
            ioLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
        }

        ioReportTableViewer = createTableViewer(reportComposite, false, false);
        ioReportTableViewer.setElements(reportTVNames_two, new SQLRow[0]);
        ioReportTableViewer.getTable().setLayoutData(gridData);

        Label netLabel = new Label(reportComposite, SWT.NONE);
        netLabel.setText(Messages.getMessage("dialog.performanceanalyandtune.report.label.net"));
        if (ennable_monitor == 0) {
            Label label = new Label(reportComposite, SWT.NONE);
            label.setForeground(ColorFactory.getSystemColor(SWT.COLOR_RED));
            label.setText("(" + Messages.getMessage("tip.enable_monitor.message") + ")");
        } else {
            netLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
        }

        netReportTableViewer = createTableViewer(reportComposite, false, false);
        netReportTableViewer.setElements(reportTVNames_two, new SQLRow[0]);
        netReportTableViewer.getTable().setLayoutData(gridData);

        Label fileLabel = new Label(reportComposite, SWT.NONE);
        fileLabel.setText(Messages.getMessage("dialog.performanceanalyandtune.report.label.storage"));
        fileLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
        fileReportTableViewer = createTableViewer(reportComposite, false, false);
        fileReportTableViewer.setElements(reportTVNames_two, new SQLRow[0]);
        fileReportTableViewer.getTable().setLayoutData(gridData);

        // An invisible placeholder fills the first grid column so the save button lands in the
        // second, aligned to the end.
        Label label = new Label(reportComposite, SWT.NONE);
        label.setVisible(false);

        Button saveToFileButton = new Button(reportComposite, SWT.PUSH);
        saveToFileButton.setText(Messages.getMessage("dialog.performanceanalyandtune.report.action.savetofile"));
        saveToFileButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Offers XML and all-files filters; open returns null on cancel, which skips
                // saving.
                String FILTER_NAMES[] = {Messages.getMessage("file.filter.xml"), Messages.getMessage("file.filter.all")};
                String FILTER_EXTS[] = {"*.xml", "*.*;*"};

                FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
                dlg.setFilterNames(FILTER_NAMES);
                dlg.setFilterExtensions(FILTER_EXTS);
                String fileName = dlg.open();
                if (fileName != null) {
                    File file = new File(fileName);
                    // An existing file is overwritten only after the user confirms; declining
                    // returns without writing.
                    if (file.exists()) {
                        if (!SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage(
                                "general.io.file.overwrite", new Object[]{fileName}))) {
                            return;
                        }
                    }

                    // Anything thrown from savetoFile is shown in an error dialog instead of
                    // leaving the listener.
                    try {
                        savetoFile(fileName);
                    } catch (Throwable t) {
                        SimpleMessageDialog.openError(getShell(), Messages
                                .getMessage("dialog.performanceanalyandtune.report.error.savetofile"), t);
                    }
                }
            }
        });

        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END);
        saveToFileButton.setLayoutData(data);
    }

    /**
     * Creates a read-only table for SQLRow elements in which each column shows the row value at
     * the same index, every column 150 pixels wide; header and grid line visibility come from the
     * arguments.
     */
    private CommonTableViewer createTableViewer(Composite composite, boolean isHearderVisible, boolean isLinesVisible) {
        CommonTableViewer tableViewer = new CommonTableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.BORDER | SWT.FULL_SELECTION) {

            @Override
            protected boolean canModify(Object element, int columnIndex) {
                return false; // 不允许修改
            }

            @Override
            public int getTableType() {
                return 1;
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                SQLRow sqlRow = (SQLRow) element;
                Object value = sqlRow.getValue(columnIndex);
                return value;
            }

            @Override
            protected int getColumnWidth(int i) {
                return 150;
            }

            @Override
            public boolean isHeaderVisible() {
                return isHearderVisible;
            }

            @Override
            public boolean isLinesVisible() {
                return isLinesVisible;
            }
        };

        return tableViewer;
    }

    /**
     * Sets the window title, icon and help context id for the dialog's shell.
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("dialog.performanceanalyandtune.title"));
        newShell.setImage(ImageFactory.getImage(Images.PERFORMANCE_ANALYZER_GUIDE));
        WorkbenchManager.setHelp(newShell, "com.norrolix.monitor.PerformanceAnaAndTuneDialog");
    }

    /**
     * Writes the report tables into an XML file as a progress dialog task: a Report root with a
     * time attribute, then one child per section holding one Column element per table row. The
     * database, memory and storage section names come from message resources, while io and net are
     * fixed names.
     */
    private void savetoFile(final String fileName) {
        ProgressDialog.Task task = new ProgressDialog.Task() {
            int totalWork = 0;

            {
                // Total work is counted when the task is created: the element counts of the
                // database, memory, I/O and storage report tables plus 30; the network table is
                // not counted. E.g. 2 + 3 + 5 + 5 + 30 = 45.
                totalWork += databaseReportTableViewer.getElementCount() + memReportTableViewer.getElementCount()
                        + ioReportTableViewer.getElementCount() + fileReportTableViewer.getElementCount() + 30; // 其它30
            }

            @Override
            public void run() throws Exception {
                // Counts the units reported so far, so the final call can report the remainder.
                int worked = 0;
                // Makes sure the target file exists before the document is built and written.
                FileUtil.ensureFileExists(fileName);
                XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
                Object document = xmlWriter.createDocument();
                Object reportElement = xmlWriter.addChildElement(document, "Report");
                xmlWriter.addAttribute(reportElement, "time", DateUtil.getDateTime());

                // database
                Object databasesElement = xmlWriter.addChildElement(reportElement, Messages
                        .getMessage("dialog.performanceanalyandtune.report.database"));
                for (Object element : databaseReportTableViewer.getElements()) {
                    SQLRow row = (SQLRow) element;
                    Object column = xmlWriter.addChildElement(databasesElement, "Column");
                    xmlWriter.addAttribute(column, "name", String.valueOf(row.getValue(0)));
                    xmlWriter.addAttribute(column, "value", String.valueOf(row.getValue(1)));
                }
                worked(1);
                worked++;


                // mem
                Object memElement = xmlWriter.addChildElement(reportElement, Messages
                        .getMessage("dialog.performanceanalyandtune.report.mem"));
                for (Object element : memReportTableViewer.getElements()) {
                    SQLRow row = (SQLRow) element;
                    Object column = xmlWriter.addChildElement(memElement, "Column");
                    xmlWriter.addAttribute(column, "name", String.valueOf(row.getValue(0)));
                    // Memory rows carry three values, written as name, used and hit attributes;
                    // the other sections write name and value.
                    xmlWriter.addAttribute(column, "used", String.valueOf(row.getValue(1)));
                    xmlWriter.addAttribute(column, "hit", String.valueOf(row.getValue(2)));
                }
                worked(1);
                worked++;

                // io
                Object ioElement = xmlWriter.addChildElement(reportElement, "io");
                for (Object element : ioReportTableViewer.getElements()) {
                    SQLRow row = (SQLRow) element;
                    Object column = xmlWriter.addChildElement(ioElement, "Column");
                    xmlWriter.addAttribute(column, "name", String.valueOf(row.getValue(0)));
                    xmlWriter.addAttribute(column, "value", String.valueOf(row.getValue(1)));
                }
                worked(1);
                worked++;

                // net
                Object netElement = xmlWriter.addChildElement(reportElement, "net");
                for (Object element : netReportTableViewer.getElements()) {
                    SQLRow row = (SQLRow) element;
                    Object column = xmlWriter.addChildElement(netElement, "Column");
                    xmlWriter.addAttribute(column, "name", String.valueOf(row.getValue(0)));
                    xmlWriter.addAttribute(column, "value", String.valueOf(row.getValue(1)));
                }
                worked(1);
                worked++;

                // file
                Object fileElement = xmlWriter.addChildElement(reportElement, Messages
                        .getMessage("dialog.performanceanalyandtune.report.store"));
                for (Object element : fileReportTableViewer.getElements()) {
                    SQLRow row = (SQLRow) element;
                    Object column = xmlWriter.addChildElement(fileElement, "Column");
                    xmlWriter.addAttribute(column, "name", String.valueOf(row.getValue(0)));
                    xmlWriter.addAttribute(column, "value", String.valueOf(row.getValue(1)));
                }
                worked(1);
                worked++;


                // The whole document is written once, in UTF-8, after all five sections are built.
                xmlWriter.write(document, new File(fileName), "UTF-8");

                // Reports the remaining units so the total reported equals totalWork; with 45 in
                // total and five sections done, this adds 40.
                worked(totalWork - worked);
            }

            @Override
            public int getTotalWork() {
                return totalWork;
            }

            @Override
            public String getTitle() {
                return Messages.getMessage("dialog.performanceanalyandtune.report.save.title");
            }

            @Override
            public String getName() {
                return Messages.getMessage("dialog.performanceanalyandtune.report.save.name", new Object[]{fileName});
            }

            // Errors raised inside the task go to the same error message the save button uses.
            @Override
            public void handleException(Throwable t) {
                SimpleMessageDialog.openError(PerformanceAnalyAndTuneDialog.this.getShell(), Messages
                        .getMessage("dialog.performanceanalyandtune.report.error.savetofile"), t);
            }

        };
        ProgressDialog.runWithProgress(getShell(), task);
    }

    /**
     * Table viewer for the storage page's DataFileItem rows: a blank first column, then name, size
     * in KB and used rate.
     */
    class StoreAnalyTableViewer extends CommonTableViewer {
        public StoreAnalyTableViewer(Composite parent) {
            super(parent, 68360);
        }

        @Override
        public int getTableType() {
            return 3;
        }

        /**
         * Column 0 is 40 pixels and the name column 200; the rest use CommonTableViewer's default
         * width.
         */
        @Override
        protected int getColumnWidth(int columnIndex) {
            if (columnIndex == 0) {
                return 40;
            }
            if (columnIndex == 1) {
                return 200;
            }
            return super.getColumnWidth(columnIndex);
        }

        @Override
        protected Object getColumnText(Object element, int columnIndex) {
            // Every element, TableSpaceItem rows included, is cast to DataFileItem.
            DataFileItem dataFileItem = (DataFileItem) element;
            if (columnIndex == 1) { // name
                return dataFileItem.getName();
            }

            if (columnIndex == 2) { // value
                return dataFileItem.getValue();
            }

            // A NaN rate is returned as the double itself; other rates are shown as percents, e.g.
            // 0.5 as "50%".
            if (columnIndex == 3) { // used rate
                if (Double.isNaN(dataFileItem.getUsedRate())) {
                    return dataFileItem.getUsedRate();
                } else {
                    return percentFormat.format(dataFileItem.getUsedRate());
                }
            }

            return "";
        }

        /**
         * Name and size are left-aligned; the blank column and the rate are centered.
         */
        @Override
        protected int getColumnStyle(int columnIndex) {
            if (columnIndex == 1 || columnIndex == 2) {
                return SWT.LEFT;
            }
            return SWT.CENTER;
        }

    }

    /**
     * Top-level row of the storage table: a tablespace whose children are its data files, kept in
     * the children list inherited from AbstractTreeNode.
     */
    class TableSpaceItem extends DataFileItem {

        public TableSpaceItem() {
            super();
        }

        /**
         * Links both ways: adds the file to this item's children and sets the file's parent to
         * this item.
         */
        public void addDataFileItem(DataFileItem dataFileItem) {
            this.addChild(dataFileItem);
            dataFileItem.setParent(this);
        }

        /**
         * Ignores reload and returns the children added so far, since loadChildren loads nothing.
         */
        @Override
        public ITreeNode[] getChildren(boolean reload) {
            return children.toArray(new ITreeNode[children.size()]);
        }

        /**
         * Returns true, so a tablespace is treated as having children even when it has no data
         * files.
         */
        @Override
        public boolean hasChildren() {
            return true;
        }

        @Override
        protected void loadChildren() {
            // nothing to do

        }

    }
}
