/*
 * Form that stacks a scrollable graph area and a read-only table in one composite and switches
 * between them with a StackLayout. createContentSection builds both views and puts the graph on
 * top. It then creates the actions, loads every counter through getAllCounters and picks the
 * displayed ones with showCounters. Finally it calls drawGraph and initComp, which subclasses use
 * to fill the chart and the table. The add-counter action replaces the displayed list with the
 * dialog's selection and repeats the drawing steps. The counter and drawing hooks are empty here
 * and are filled in by subclasses.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.chart.chart.TimeSeriesChart;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dialog.AddCounterDialog;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.action.ActionBase;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * 支持图形操作的监控编辑器中的表单公共基类
 */
public class BaseMonitorGraphForm extends BaseMonitorForm {

    /**
     * 用于切换显示图形和表格的布局类
     */
    protected StackLayout stackLayout;
    /**
     * 图形显示框
     */
    protected ScrolledComposite graphComposite;

    /**
     * 用于显示多个图形的容器
     */
    protected Composite chartContent;

    /**
     * 多个图形的绘图器
     */
    protected List<TimeSeriesChart> timeSeriesCharts;

    /**
     * 查看统计图
     */
    protected Action showGraphAction;
    /**
     * 查看统计表
     */
    protected Action showTableAction;

    /**
     * 清空统计图
     */
    protected Action clearAction;
    /**
     * 添加、删除计数器
     */
    protected Action addCounterAction;

    /**
     * 显示在图表上的计数器
     */
    protected List<Counter> counters;

    /**
     * 所有计数器
     */
    protected List<Counter> allCounters;

    /**
     * 表格
     */
    protected CommonTableViewer tableViewer;

    public BaseMonitorGraphForm(Composite parent, MonitorObject monitorObject) {
        super(parent, monitorObject);
    }

    /**
     * 创建内容面板
     */
    @Override
    protected void createContentSection(FormToolkit toolkit, Composite contentComp) {
        // The StackLayout shows only topControl; the graph area and the table are both children of
        // contentComp and share its space.
        stackLayout = new StackLayout();
        contentComp.setLayout(stackLayout);
        // 创建图形显示框
        graphComposite = new ScrolledComposite(contentComp, SWT.H_SCROLL | SWT.V_SCROLL);
        graphComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        graphComposite.setLayout(new GridLayout());
        // 设置scroll
        graphComposite.setExpandHorizontal(true);
        graphComposite.setExpandVertical(true);

        // 创建统计表
        createTableViewer(contentComp);

        // createTableViewer must have assigned tableViewer by now, or this line fails.
        tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // 设置默认显示的为图
        stackLayout.topControl = graphComposite;
        // 创建Action
        initActions();

        allCounters = new ArrayList<Counter>();
        // allCounters must be filled before showCounters, which reuses that list.
        allCounters = getAllCounters();
        showCounters();

        // drawGraph comes before initComp; the add-counter action follows the same order after a
        // selection changes.
        drawGraph();
        // 设置tableviewer
        initComp();
    }

    /**
     * 显示的计数器
     */
    protected void showCounters() {
        // By default counters becomes the same list object as allCounters, not a copy, until the
        // dialog assigns a new list.
        counters = new ArrayList<Counter>();
        // 默认显示全部
        counters = allCounters;
    }

    protected List<Counter> getAllCounters() {
        return new ArrayList<Counter>();
    }

    @Override
    protected void createTableViewer(Composite contentSection) {
        tableViewer = new CommonTableViewer(contentSection, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
            | SWT.BORDER | SWT.FULL_SELECTION) {

            @Override
            protected boolean canModify(Object element, int columnIndex) {
                // Every cell is read-only.
                return false;
            }

            @Override
            public int getTableType() {

                return 1;
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                // Columns map to row values by position: column 0 shows value 0, column 1 shows
                // value 1, and so on.
                SQLRow sqlRow = (SQLRow) element;
                Object value = sqlRow.getValue(columnIndex);
                return value;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {

                return super.getColumnStyle(columnIndex);
            }

            @Override
            protected int compare(int column, Object element1, Object element2) {

                return super.compare(column, element1, element2);
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                // The first column is 80 pixels wide and every other column is 150.
                if (columnIndex == 0) {
                    return 80;
                } else {
                    return 150;
                }
            }
        };
    }

    protected String[] getColumnNames() {
        return null;
    }

    /**
     * 绘图
     */
    protected void drawGraph() {

    }

    /**
     * 查看统计图
     */
    public void showGraph() {
        // Does nothing if the graph is already on top. Otherwise it swaps views and enables only
        // the action for the hidden view. Calling layout on the parent is needed, because a
        // StackLayout shows a new topControl only after a relayout.
        if (stackLayout.topControl == tableViewer.getTable()) {
            stackLayout.topControl = graphComposite;
            showGraphAction.setEnabled(false);
            showTableAction.setEnabled(true);
            graphComposite.getParent().layout();
        }

    }

    /**
     * 查看统计表
     */
    public void showTable() {
        // Mirror of showGraph: it acts only while the graph is on top, then shows the table and
        // flips which action is enabled.
        if (stackLayout.topControl == graphComposite) {
            stackLayout.topControl = tableViewer.getTable();
            showGraphAction.setEnabled(true);
            showTableAction.setEnabled(false);
            tableViewer.getTable().getParent().layout();
        }
    }

    /**
     * 清空统计图
     */
    @Override
    public void clear() {

    }

    /**
     * 初始化Action
     */
    @Override
    protected void initActions() {
        super.initActions();
        // The graph is shown first, so only the table action starts enabled.
        showGraphAction = new ShowPerformanceGraphAction(this);
        showGraphAction.setEnabled(false);

        showTableAction = new ShowPerformanceTableAction(this);
        clearAction = new ClearAction(this);

        addCounterAction = new addCounterAction();
    }

    /** 查看统计图 */
    private class ShowPerformanceGraphAction extends ActionBase {
        private BaseMonitorGraphForm view;

        public ShowPerformanceGraphAction(BaseMonitorGraphForm view) {
            // These are radio-style actions, so the graph and table actions behave as a pair of
            // toggle options.
            super(Messages.getMessage("editor.action.showgraph"), Action.AS_RADIO_BUTTON);

            setImageDescriptor(ImageFactory.getImageDescriptor(Images.LINEGRAPH));
            this.view = view;
        }

        @Override
        public void run() {
            view.showGraph();
        }
    }

    /** 查看统计表 */
    private class ShowPerformanceTableAction extends ActionBase {
        private BaseMonitorGraphForm view;

        public ShowPerformanceTableAction(BaseMonitorGraphForm view) {
            super(Messages.getMessage("editor.action.showdata"), Action.AS_RADIO_BUTTON);
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.SHOWINTABLE));
            setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.SHOWINTABLE_DISABLED));
            this.view = view;
        }

        @Override
        public void run() {
            view.showTable();
        }
    }

    /** 清空统计图 */
    private class ClearAction extends ActionBase {
        private BaseMonitorGraphForm view;

        public ClearAction(BaseMonitorGraphForm view) {
            super(Messages.getMessage("action.cleargraph.title"));
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.CLEARGRAPH));
            setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.CLEARGRAPH_DISABLED));
            this.view = view;
        }

        @Override
        public void run() {
            view.clear();
        }
    }

    /** 添加、删除计数器 */
    private class addCounterAction extends ActionBase {

        public addCounterAction() {
            super(Messages.getMessage("action.addcounter.title"));
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.CHOOSE));
        }

        @Override
        public void run() {
            // The dialog gets the full list and the current selection. Only OK replaces counters
            // and redraws; Cancel leaves the display unchanged.
            AddCounterDialog dlg = new AddCounterDialog(getShell(), allCounters, counters);

            if (dlg.open() == Window.OK) {
                counters = dlg.getSelectedCounters();
                drawGraph();
                initComp();
            }
        }
    }

}
