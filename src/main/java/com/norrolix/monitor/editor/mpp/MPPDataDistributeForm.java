/*
 * Shows how many records each chosen table holds on each MPP site, either as one bar or pie chart
 * per table or as a grid with two rows per table. The user picks a schema and filters table names
 * in the side section, then checks tables and applies them. getCountersMap then builds one zero
 * counter per table and site, drawGraph creates one empty chart per table, and refresh fetches the
 * counts through the MPP monitor DAO and fills the charts and the grid. refresh indexes the chart
 * lists that drawGraph built, so drawGraph must run first for the same table set and chart type.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.chart.chart.BarChart;
import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.chart.PieChart;
import com.norrolix.common.chart.model.BarChartData;
import com.norrolix.common.chart.model.PieChartData;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.monitor.dao.IMPPMonitorDao;
import com.norrolix.monitor.editor.MonitorForm;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.table.TimeComboContribution;
import com.norrolix.tool.action.ActionBase;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class MPPDataDistributeForm extends MPPBaseMonitorGraphForm {

	/**
	 * Filled by drawGraph in the key order of nameCounterMap; refresh writes the dataset of entry
	 * i for the i-th table key.
	 */
	private java.util.List<BarChart> barCharts;

	private java.util.List<PieChart> pieCharts;

	private static int BAR = 0;

	private static int PIE = 1;

	/**
	 * Holds BAR or PIE; an unset int is 0, so a new form starts in bar mode, matching the bar
	 * action starting disabled.
	 */
	private int graphType;

	private Action showBarAction;

	private Action showPieAction;

	/**
	 * Tables the user checked and applied; while null or empty, getCountersMap yields an empty map
	 * and drawGraph shows only the placeholder chart.
	 */
	private Table[] tables;

	/**
	 * Text typed here narrows the table list by a case-insensitive substring match on the table
	 * name.
	 */
	private Text filterText;

	private Combo schemaCombo;

	private ISchemaDao schemaDao;

	public MPPDataDistributeForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}

	@Override
	protected void drawGraph() {

		// Drops the previous chart container so that repeated calls replace the charts instead of
		// stacking new ones under the old.
		if (this.chartContent != null && !this.chartContent.isDisposed()) {
			this.chartContent.dispose();
		}
		this.chartContent = new Composite(graphComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		this.chartContent.setLayout(layout);
		this.graphComposite.setContent(chartContent);

		barCharts = new ArrayList<BarChart>();
		pieCharts = new ArrayList<PieChart>();
		Iterator it = this.nameCounterMap.keySet().iterator();
		ChartPainter painter = ChartPainter.getInstance();

		// Default chart
		if (this.nameCounterMap.size() == 0) {
			Composite chartComp = new Composite(chartContent, SWT.EMBEDDED | SWT.BORDER);
			GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
			chartComp.setLayoutData(grid);
			Frame frame = SWT_AWT.new_Frame(chartComp);

			BarChart barChart = new BarChart();
			barChart.setTitle("");
			barChart.createBarChart();
			painter.paint(frame, barChart);
		}
		
		while (it.hasNext()) {
			Table table = (Table) it.next();

			Composite chartComp = new Composite(chartContent, SWT.EMBEDDED | SWT.BORDER);
			GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
			chartComp.setLayoutData(grid);
			// Each chart is an AWT component, so it gets its own embedded frame bridged into the
			// SWT composite.
			Frame frame = SWT_AWT.new_Frame(chartComp);

			// Only the list that matches the current graphType is filled; the other stays empty,
			// so refresh must use the same graphType.
			if (graphType == BAR) {
				BarChart barChart = new BarChart();
				barChart.setTitle(table.getName());
				barChart.createBarChart();
				painter.paint(frame, barChart);
				barCharts.add(barChart);
			} else if (graphType == PIE) {
				PieChart pieChart = new PieChart();
				pieChart.setTitle(table.getName());
				pieChart.createPieChart("{0}({1} {2})");
				painter.paint(frame, pieChart);
				pieCharts.add(pieChart);
			}
		}

		// Reserves 320 pixels of height per table, so three tables need a scroll area at least 960
		// pixels high.
		graphComposite.setMinHeight(nameCounterMap.size() * 320);
		graphComposite.setMinWidth(800);
		graphComposite.layout(true, true);
		chartContent.redraw();
		graphComposite.redraw();
	}

	protected void initTableViewer() {
		this.tableViewer.setElements(getColumnNames(), null);
	}

	/**
	 * For each table, fetches per-site counts, turns them into chart data for the active chart
	 * type, and appends two grid rows. The grid gets the table name in the first row, and in the
	 * second row the count for each site in site-map order.
	 */
	public void refresh() {
		int size = getSiteMap().size();
		Iterator it = this.nameCounterMap.keySet().iterator();
		int i = 0;
		List<SQLRow> rows = new ArrayList<SQLRow>();
		while (it.hasNext()) {
			Table table = (Table) it.next();
			List<Counter> counters = nameCounterMap.get(table);
			// Replaces the map value for a key that already exists, which leaves the key set and
			// this iteration undisturbed.
			getCounterValues(counters, table);
			List<BarChartData> barChartDatas = new ArrayList<BarChartData>();
			List<PieChartData> pieChartDatas = new ArrayList<PieChartData>();
			for (Counter c : counters) {
				String name = c.getDisplayName();
				double value = c.getValue();
				if (graphType == BAR) {
					BarChartData barChartData = new BarChartData();
					barChartData.setValue(value);
					barChartData.setSeries(table.getName());
					barChartData.setCategory(name);
					barChartDatas.add(barChartData);
				} else if (graphType == PIE) {
					PieChartData pieChartData = new PieChartData();
					pieChartData.setName(name);
					pieChartData.setValue(value);
					pieChartDatas.add(pieChartData);
				}
			}
			if (graphType == BAR) {
				// Index i matches the chart that drawGraph made for this table because both loops
				// walk the same unchanged key set.
				barCharts.get(i).setDataset(barChartDatas);
			} else if (graphType == PIE) {
				pieCharts.get(i).setDataset(pieChartDatas);
			}
			// Each row has one cell for the table name plus one per site. With 3 sites, both rows
			// hold 4 cells and row1 is the name followed by three blanks.
			SQLRow row1 = new SQLRow(size + 1);
			SQLRow row2 = new SQLRow(size + 1);
			row1.setValue(0, table.getName());
			row2.setValue(0, "");

			Iterator siteIt = getSiteMap().keySet().iterator();
			int j = 0;
			while (siteIt.hasNext()) {
				Long siteId = (Long) siteIt.next();
				row1.setValue(j + 1, "");
				int k;
				for (k = 0; k < counters.size(); k++) {
					Counter c = counters.get(k);
					// A counter's category holds the site id as text, as set in getCountersMap, so
					// it is parsed back to compare with the site key.
					if (siteId.longValue() == Long.parseLong(c.getCategory())) {
						row2.setValue(j + 1, c.getValue());
						break;
					}
				}
				// k reaching the end means no counter matched this site, so the cell shows 0
				// instead of staying unset.
				if (k == counters.size())
					row2.setValue(j + 1, 0);
				j++;
			}
			rows.add(row1);
			rows.add(row2);
			// The grid is reset with all rows collected so far on each pass; after the last table
			// it holds every table's two rows.
			tableViewer.setElements(rows.toArray(new SQLRow[rows.size()]));
			i++;
		}
	}

	/**
	 * Rebuilds nameCounterMap with one counter per applied table and site, each starting at 0.0
	 * and carrying the site name and site id. For 2 tables and 3 sites, the map has 2 keys with 3
	 * counters each.
	 */
	protected Map<Object, java.util.List<Counter>> getCountersMap() {
		this.nameCounterMap = new HashMap<Object, java.util.List<Counter>>();
		if (tables != null && tables.length > 0) {
			for (Table table : tables) {
				java.util.List<Counter> counters = new ArrayList<Counter>();
				Iterator<Long> it = this.getSiteMap().keySet().iterator();
				while (it.hasNext()) {
					Long siteId = it.next();
					String name = ((MPPSite) this.getSiteMap().get(siteId)).getName();
					Counter c = new Counter();
					c.setValue(0.0);
					c.setDisplayName(name);
					c.setCategory(((MPPSite) this.getSiteMap().get(siteId)).getId());
					counters.add(c);
				}
				this.nameCounterMap.put(table, counters);
			}
		} else {
			return this.nameCounterMap;
		}
		return this.nameCounterMap;
	}

	/**
	 * Asks the MPP monitor DAO for the record counts of this table per site, and stores the
	 * counter list it returns under the same table key.
	 */
	protected void getCounterValues(java.util.List<Counter> counters, Object table) {
		IMPPMonitorDao mppMonitorDao = DaoFactory.getDao(IMPPMonitorDao.class);
		counters = mppMonitorDao.getRecordCountBySite((Table) table, counters);
		this.nameCounterMap.put(table, counters);
	}

	/**
	 * Brings the chart area to the front, then rebuilds the charts for bar mode before filling
	 * them. refresh depends on barCharts, so drawGraph has to run before it.
	 */
	public void showBarGraph() {
		if (stackLayout.topControl != this.graphComposite) {
			stackLayout.topControl = this.graphComposite;
		}
		showBarAction.setEnabled(false);
		showPieAction.setEnabled(true);
		showTableAction.setEnabled(true);
		graphType = BAR;
		drawGraph();
		refresh();
		graphComposite.getParent().layout();
	}

	public void showPieGraph() {
		if (stackLayout.topControl != this.graphComposite) {
			stackLayout.topControl = this.graphComposite;
		}
		showBarAction.setEnabled(true);
		showPieAction.setEnabled(false);
		showTableAction.setEnabled(true);
		graphType = PIE;
		drawGraph();
		refresh();
		graphComposite.getParent().layout();
	}

	/**
	 * Only switches when the chart area is on top; if the grid is already showing, nothing
	 * changes.
	 */
	public void showTable() {
		if (stackLayout.topControl == this.graphComposite) {
			stackLayout.topControl = this.tableViewer.getTable();
			showBarAction.setEnabled(true);
			showPieAction.setEnabled(true);
			showTableAction.setEnabled(false);
			tableViewer.getTable().getParent().layout();
		}
	}

	/**
	 * The bar action starts disabled because a new form is already in bar mode.
	 */
	protected void initActions() {
		super.initActions();
		showBarAction = new ShowBarGraphAction(this);
		showPieAction = new ShowPieGraphAction(this);
		showBarAction.setEnabled(false);
		showPieAction.setEnabled(true);
		showTableAction.setEnabled(true);
	}

	protected IAction[] getToolBarAction() {
		return new IAction[] { new TimeComboContribution.TimeComboAction(), autoRefreshAction, refreshAction,
				new SeparatorAction(), showBarAction, showPieAction, showTableAction, new SeparatorAction(),
				saveToTXTAction, saveToXMLAction };
	}

	/**
	 * The first column is the table-name header, followed by one column per site in site-map key
	 * order. That is the same order refresh uses to fill the rows, so headers and cells line up;
	 * with 3 sites it returns 4 names.
	 */
	protected String[] getColumnNames() {
		int size = getSiteMap().size();
		String[] columnNames = new String[size + 1];

		columnNames[0] = Messages.getMessage("form.datadistribute.tv.col.tvname");

		Iterator it = this.getSiteMap().keySet().iterator();
		int i = 0;
		while (it.hasNext()) {
			Long key = (Long) it.next();
			MPPSite mppSite = (MPPSite) this.getSiteMap().get(key);
			columnNames[i + 1] = mppSite.getName();
			i++;
		}
		return columnNames;
	}

	public Table[] getTables() {
		return tables;
	}

	public void setTables(Table[] tables) {
		this.tables = tables;
	}

	/**
	 * Reloads the site map and keeps a list of its sites, resets the grid columns, and refills the
	 * schema combo with the database schemas plus a final "all" entry. It then clears the filter
	 * and the table list, and redraws for the currently applied tables.
	 */
	protected void initdata() {
		resetSiteMap();
		this.monSiteMap = this.siteMap;
		this.orgMonSiteList = new ArrayList<>();
		for (Long siteId : this.siteMap.keySet()) {
			this.orgMonSiteList.add(this.siteMap.get(siteId));
		}
		initTableViewer();
		this.schemaCombo.removeAll();
		for (String schemaName : this.schemaDao.getSchemaNames()) {
			this.schemaCombo.add(schemaName);
		}
		this.schemaCombo.add(Messages.getMessage("form.datadistribute.combo.all"));

		this.filterText.setText("");
		this.siteTv.setElements(new Object[0]);
		nameCounterMap = getCountersMap();
		drawGraph();
	}

	/**
	 * Builds the collapsible side section: a schema combo and a name filter above a checkable list
	 * of tables, with select, deselect and apply actions in its toolbar.
	 */
	protected Section createSiteSection(FormToolkit toolkit, Composite siteComp) {

		Section siteSection = toolkit.createSection(siteComp, Section.CLIENT_INDENT | Section.TWISTIE | Section.TITLE_BAR);
		siteSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		siteSection.setText(Messages.getMessage("form.datadistribute.section.selecttv"));

		final MonitorForm form = new MonitorForm(siteSection, toolkit.getOrientation());

		form.setBackground(toolkit.getColors().getBackground());
		form.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		form.setFont(JFaceResources.getHeaderFont());
		Color top = toolkit.getColors().getColor(IFormColors.H_GRADIENT_END);
		Color bot = toolkit.getColors().getColor(IFormColors.H_GRADIENT_START);
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
		form.setHeadColor(IFormColors.H_BOTTOM_KEYLINE1, toolkit.getColors().getColor(IFormColors.H_BOTTOM_KEYLINE1));
		form.setHeadColor(IFormColors.H_BOTTOM_KEYLINE2, toolkit.getColors().getColor(IFormColors.H_BOTTOM_KEYLINE2));
		form.setHeadColor(IFormColors.H_HOVER_LIGHT, toolkit.getColors().getColor(IFormColors.H_HOVER_LIGHT));
		form.setHeadColor(IFormColors.H_HOVER_FULL, toolkit.getColors().getColor(IFormColors.H_HOVER_FULL));
		form.setHeadColor(IFormColors.TB_TOGGLE, toolkit.getColors().getColor(IFormColors.TB_TOGGLE));
		form.setHeadColor(IFormColors.TB_TOGGLE_HOVER, toolkit.getColors().getColor(IFormColors.TB_TOGGLE_HOVER));

		Composite content = form.getBody();
		GridLayout gl = new GridLayout(2, false);
		gl.marginTop = 10;
		gl.marginHeight = 0;
		gl.marginWidth = 5;
		content.setLayout(gl);
		Label lbl = new Label(content, SWT.NONE);
		lbl.setText(Messages.getMessage("form.datadistribute.label.schema"));
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);

		this.schemaCombo = new Combo(content, SWT.READ_ONLY | SWT.BORDER | SWT.FLAT);
		this.schemaCombo.setLayoutData(gridData);
		this.schemaDao = DaoFactory.getDao(ISchemaDao.class);

		// Picking a schema reloads the table list for that schema, or for every schema when the
		// "all" entry is chosen.
		this.schemaCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e) {
				MPPDataDistributeForm.this.getTables(MPPDataDistributeForm.this.schemaCombo.getText());
			}

		});

		Label filterLabel = new Label(content, SWT.NONE);
		filterLabel.setText(Messages.getMessage("form.datadistribute.label.table"));
		filterLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.filterText = new Text(content, SWT.BORDER);

		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = 100;
		this.filterText.setLayoutData(gridData);

		// Each edit reloads the table list for the selected schema; the viewer filter then keeps
		// only names that contain the typed text.
		this.filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				MPPDataDistributeForm.this.getTables(MPPDataDistributeForm.this.schemaCombo.getText());
			}
		});
		// Although the field is named siteTv, this viewer lists Table objects with name and schema
		// columns.
		this.siteTv = new TableTableViewer(content);
		this.siteTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		this.siteTv.setElements(new String[] { Messages.getMessage("form.datadistribute.tv.col.tvname"),
				Messages.getMessage("form.datadistribute.tv.col.schname") }, null);
		this.siteTv.setSortable(true);
		Object[] elements = this.siteTv.getElements();
		for (Object element : elements) {
			this.siteTv.setChecked(element, true);
		}

		siteSection.setClient(form);

		IToolBarManager siteToolBarMgr = form.getToolBarManager();
		siteToolBarMgr.add(new Separator());
		siteToolBarMgr.add(new SiteSelectAction(this.siteTv, true));
		siteToolBarMgr.add(new SiteSelectAction(this.siteTv, false));
		siteToolBarMgr.add(new Separator());
		// Apply reads the checked rows of this list and redraws the charts for them.
		siteToolBarMgr.add(new TableApplyAction(this));

		siteToolBarMgr.update(true);
		return siteSection;
	}

	/**
	 * Clears the table list and fills it from the table DAO. For the "all" entry it loads the
	 * tables of every schema; otherwise it builds Table objects that carry only a name and a
	 * schema holding only the schema name.
	 */
	public void getTables(String schemaName) {
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
		this.siteTv.setElements(null);
		// Throws if schemaName is null, as the combo text is read straight into this call.
		if (schemaName.equals(Messages.getMessage("form.datadistribute.combo.all"))) {
			for (Schema schema : schemaDao.getSchemas()) {
				List<Table> tables = tableDao.getTables(schema, 2, false);
				for (Table table : tables) {
					this.siteTv.add(table);
				}
			}
		} else {
			List<String> tableNames = tableDao.getTableNames(schemaName, 2);
			for (String tableName : tableNames) {
				Table table = new Table();
				table.setName(tableName);
				Schema schema = new Schema();
				schema.setName(schemaName);
				table.setSchema(schema);
				this.siteTv.add(table);
			}
		}
	}

	class TableApplyAction extends ActionBase {

		private MPPDataDistributeForm form = null;

		private CommonTableViewer siteTv;

		public TableApplyAction(MPPDataDistributeForm form) {
			super(Messages.getMessage("action.apply"));
			this.form = form;
			this.siteTv = form.getSiteTv();
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.APPLY));
		}

		/**
		 * Collects the checked tables and, in order, stores them, rebuilds the counters, creates
		 * the charts and fills them. If nothing is checked it shows an error and leaves the
		 * current charts as they are.
		 */
		public void run() {
			Object[] elements = this.siteTv.getElements();
			List<Object> checkedElementList = new ArrayList<Object>();
			for (Object element : elements) {
				// The checked state is looked up by row index, so it relies on indexOf matching
				// the element's position in the viewer.
				if (this.siteTv.isChecked(this.siteTv.indexOf(element))) {
					checkedElementList.add(element);
				}
			}
			if (checkedElementList.size() > 0) {
				this.form.setTables(checkedElementList.toArray(new Table[0]));
				this.form.getCountersMap();
				this.form.drawGraph();
				this.form.refresh();
			} else {
				SimpleMessageDialog.openError(this.siteTv.getTable().getShell(),
						Messages.getMessage("error.table.apply.noselect"));
			}
		}
	}

	/**
	 * Radio-style toolbar action that switches the form to bar charts.
	 */
	private class ShowBarGraphAction extends ActionBase {
		private MPPDataDistributeForm view;

		public ShowBarGraphAction(MPPDataDistributeForm view) {
			super(Messages.getMessage("action.showbargraph.title"), IAction.AS_RADIO_BUTTON);
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.BARGRAPH));
			this.view = view;
		}

		public void run() {
			this.view.showBarGraph();
		}
	}

	/**
	 * Radio-style toolbar action that switches the form to pie charts.
	 */
	private class ShowPieGraphAction extends ActionBase {
		private MPPDataDistributeForm view;

		public ShowPieGraphAction(MPPDataDistributeForm view) {
			super(Messages.getMessage("form.datadistribute.action.showpie"), IAction.AS_RADIO_BUTTON);
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.PIEGRAPH));
			this.view = view;
		}

		public void run() {
			this.view.showPieGraph();
		}
	}

	/**
	 * Read-only, single-selection checkbox list of tables, shown without row headers and sortable
	 * by name or schema.
	 */
	public class TableTableViewer extends CommonTableViewer {
		public TableTableViewer(Composite parent) {
			super(parent, SWT.BORDER | SWT.SINGLE | SWT.CHECK | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
			init();
		}

		private void init() {

			ViewerFilter filter = new ViewerFilter() {
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					// An empty filter lets every table through; a missing filter field falls back
					// to an empty filter text below.
					if ((MPPDataDistributeForm.this.filterText != null)
							&& (StringUtil.isEmpty(MPPDataDistributeForm.this.filterText.getText())))
						return true;
					String filterTxt = MPPDataDistributeForm.this.filterText != null ? MPPDataDistributeForm.this.filterText
							.getText() : "";
					// Matching ignores case, so "ord" keeps a table named "ORDERS".
					boolean isFiltered = ((Table) element).getName().toUpperCase().indexOf(filterTxt.toUpperCase()) == -1;

					return !isFiltered;
				}
			};
			this.proxy.addFilter(filter);
		}

		protected boolean canModify(Object element, int columnIndex) {
			return false;
		}

		public boolean isRowHeaderVisible() {
			return false;
		}

		/**
		 * Column 0 shows the table name and column 1 its schema name; any other column gives an
		 * empty string.
		 */
		protected Object getColumnText(Object element, int columnIndex) {
			String text = "";
			Table table = (Table) element;
			switch (columnIndex) {
			case 0: {
				text = table.getName();
				break;
			}
			case 1: {
				text = table.getSchema().getName();
				break;
			}
			}
			return StringUtil.trimToEmpty(text);
		}

		protected int getColumnWidth(int columnIndex) {
			if (columnIndex == 0) {
				return 120;
			}
			return 100;
		}

		protected int getColumnStyle(int columnIndex) {
			return 16384;
		}

		/**
		 * Sorts by plain string order of the trimmed column text, so the comparison is
		 * case-sensitive.
		 */
		protected int compare(int column, Object element1, Object element2) {
			String text1 = StringUtil.trimToEmpty(getColumnText(element1, column).toString());
			String text2 = StringUtil.trimToEmpty(getColumnText(element2, column).toString());
			return text1.compareTo(text2);
		}
	}
}
