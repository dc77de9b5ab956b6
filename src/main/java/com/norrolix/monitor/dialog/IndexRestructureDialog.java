/*
 * Runs a two-page wizard that rebuilds an index and charts its segment information. The first page
 * picks a schema, a table and an index through three cascading read-only combos filled from DAOs.
 * The second page embeds an AWT line chart and has buttons that rebuild the chosen index or plot
 * its segment data. selectIndex is the state both pages share: changing the schema or table clears
 * it, and after creation nextPressed and selectionPageChanged refuse to reach the second page
 * while it is null. Each DAO lookup first makes the dialog's session current.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.chart.LineChart;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.monitor.dao.IPerformanceTuningDao;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.awt.Frame;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class IndexRestructureDialog extends BaseWizardDialog {

	private Combo schemaCombo; /** SCHEMA-Combo */
	private Combo tableCombo; /** 表-Combo */
	private Combo indexCombo; /** 索引-Combo */
	/**
	 * Stays null until a table with indexes is picked or an index is chosen; both the rebuild and
	 * the analyse buttons use it.
	 */
	private Index selectIndex;

	
	private ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
	private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
	/**
	 * These lists line up with the combo items, so a combo's selection index is used as an index
	 * into them; each refresh fills list and combo together.
	 */
	private List<Schema> schemas;
	private List<Table> tables;
	private List<Index> indexs;
	
	/**
	 * The page checks in nextPressed and selectionPageChanged apply only once this is set, so page
	 * changes made while the dialog is still being built pass through.
	 */
	private boolean isAfterCreate = false;
	
	private LineChart lineChart;

	public IndexRestructureDialog(Shell parent) {
		super(parent);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dialog.indexrestructure.title"));
		newShell.setImage(ImageFactory.getImage(Images.INDEX_REBUILD));
		WorkbenchManager.setHelp(newShell, "com.norrolix.monitor.IndexrRestructureDialog");
	}

	protected void addPages() {
		// 加载添加索引候选面板
		addIndexPage();
		// 向导中加载索引段信息面板
		addIndexSegmentPage();
	}

	/**
	 * 加载添加索引候选面板
	 */
	private void addIndexPage() {
		Composite page = newPage(Messages.getMessage("dialog.indexrestructure.page.addindex"));
		
		GridLayout rootContainerLayout = new GridLayout();
		rootContainerLayout.marginHeight = 0;
		rootContainerLayout.marginWidth = 5;
		rootContainerLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		rootContainerLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		rootContainerLayout.numColumns = 2;
		page.setLayout(rootContainerLayout);
		Label describeLabel = new Label(page, SWT.NONE);
		describeLabel.setText(Messages.getMessage("dialog.indexrestructure.label.describe")); 
		// The description spans both grid columns; every other row pairs a label with its combo.
		describeLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false,2,1));

		Label schemaLabel = new Label(page, SWT.NONE);
		schemaLabel.setText(Messages.getMessage("dialog.indexrestructure.label.schema")); 
		schemaCombo = new Combo(page, SWT.READ_ONLY);
		schemaCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		schemaCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = schemaCombo.getSelectionIndex();
				refreshTableCombo(index);
			}
		});
		Label tableLabel = new Label(page, SWT.NONE);
		tableLabel.setText(Messages.getMessage("dialog.indexrestructure.label.table"));
		tableCombo = new Combo(page, SWT.READ_ONLY);
		tableCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		tableCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = tableCombo.getSelectionIndex();
				refreshIndexCombo(index);
			}
		});
		Label indexLabel = new Label(page, SWT.NONE);
		indexLabel.setText(Messages.getMessage("dialog.indexrestructure.label.index"));
		indexCombo = new Combo(page, SWT.READ_ONLY);
		indexCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		indexCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The index combo position maps straight into indexs, which refreshIndexCombo
				// filled for the current table.
				selectIndex=indexs.get(indexCombo.getSelectionIndex());
			}
		});
		// 初始化候选索引项
		initSchemaCombo();
	}
	
	private void initSchemaCombo(){
	    // The session is made current before DAO calls here and in both refresh methods.
	    SessionContext.setCurrentSession(getSession());
		// 获得Schema列表
		schemas = schemaDao.getSchemas(); 
		if(schemas!=null){
			for (Schema schema : schemas) {
				schemaCombo.add(schema.getName()); // 设置Schema
			}
			if(schemas.size()>0){
				// In SWT, select does not fire selection listeners, so choosing the first schema
				// and table here does not load any indexes, and selectIndex stays null until the
				// user picks a table.
				schemaCombo.select(0); // 默认选中第一项
				tables = tableDao.getTables(schemas.get(0), 2, true);
				if(tables!=null){
					for (Table table : tables) {
						tableCombo.add(table.getName());// 设置表
					}
					if(tables.size()>0){
						tableCombo.select(0);// 默认选中第一项
					}
				}
			}
		}
	}

	private void refreshTableCombo(int selected) {
	    SessionContext.setCurrentSession(getSession());
		// 获得表列表
		tables = tableDao.getTables(schemas.get(selected), null,
				2, true); 
		tableCombo.removeAll();
		// The index of the previous schema's table no longer applies: as at the start, Next wants a
		// table picked again.
		indexCombo.removeAll();
		selectIndex=null;
		if(tables!=null){
			for (Table table : tables) {
				tableCombo.add(table.getName());// 设置表
			}
			// 默认选中第一项
			if(tables.size()>0){
				// As at start-up, this select fires no listener, so the index combo stays empty
				// until a table is picked by hand.
				tableCombo.select(0);
			}
		}
	}
	
	private void refreshIndexCombo(int selected) {
	    SessionContext.setCurrentSession(getSession());
		// selected is the table combo position, which matches the order of tables.
		indexs = tableDao.getTableIndexes(tables.get(selected));//索引列表
		indexCombo.removeAll();
		selectIndex=null;
		if(indexs!=null){
			for (Index index : indexs) {
				indexCombo.add(index.getName());
			}
			if(indexs.size()>0){
				indexCombo.select(0);
				// Selecting a table makes its first index the selection, so Next works without
				// touching the index combo. If the table has no indexes, nothing is selected.
				selectIndex=indexs.get(0);
			}
		}
	}

	/**
	 * 加载索引段信息面板
	 */
	private void addIndexSegmentPage() {
		Composite page = newPage(Messages.getMessage("dialog.indexrestructure.page.indexsegment"));
		
		// The composite must have the SWT.EMBEDDED style for SWT_AWT.new_Frame to host an AWT
		// frame in it.
		Composite chartComp = new Composite(page, SWT.EMBEDDED | SWT.BORDER);
		GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		chartComp.setLayoutData(grid);
		
		Frame frame = SWT_AWT.new_Frame(chartComp);
		lineChart = new LineChart();
		lineChart.setTitle(Messages.getMessage("dialog.indexrestructure.linechart.title"));
		lineChart.setxLabel(Messages.getMessage("dialog.indexrestructure.linechart.xlabel"));
		lineChart.setyLabel(Messages.getMessage("dialog.indexrestructure.linechart.ylabel"));		
		// The chart is created with its title and axis labels and no data; the analyse button
		// supplies the points later.
		lineChart.createLineChart();
		
		ChartPainter painter = ChartPainter.getInstance();
		painter.paint(frame, lineChart);
	
		
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		Composite btnComp=new Composite(page, SWT.NONE);
		btnComp.setLayoutData(gridData);
		GridLayout buttonLayout = new GridLayout(2, false);
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		btnComp.setLayout(buttonLayout);
		// One GridData, twice the default button width, is shared by both buttons so they have the
		// same size.
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = GUIConstant.BUTTON_DEFAULT_WIDTH*2;
		Button restructureBtn = new Button(btnComp, SWT.PUSH);
		restructureBtn.setText(Messages.getMessage("dialog.indexrestructure.button.restructure")); // 重建索引
		restructureBtn.setLayoutData(gridData);
		restructureBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// On a DataAccessException the failure message names the index and the method
					// returns, so the success message appears only when the rebuild goes through.
					tableDao.rebuildIndex(selectIndex);
				} catch (DataAccessException ex) {
					ExceptionDialog.showException(getShell(), Messages.getMessage
							("message.indexRestructure.fail",new Object[]{selectIndex.getFullName()}),
							ex);
					return;
				}
				SimpleMessageDialog.openInformation(getShell(), Messages.getMessage
						("message.indexRestructure.success",new Object[]{selectIndex.getFullName()}));
			}
		});
		Button analyBtn = new Button(btnComp, SWT.PUSH);
		analyBtn.setText(Messages.getMessage("dialog.indexrestructure.button.analy")); // 解析索引
		analyBtn.setLayoutData(gridData);
		analyBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IPerformanceTuningDao performanceTuningDao = DaoFactory.getDao(IPerformanceTuningDao.class);
				// Segment data for the selected index comes back as x-to-y points and replaces the
				// chart's dataset.
				Map<Double, Double> xyPoints = performanceTuningDao.getSegmentInfo(selectIndex.getId());
				lineChart.setDataset(xyPoints);
			}
		});
	}
	
	protected void afterCreate() {
		super.afterCreate();
		// Set once the dialog is built, so the checks for a missing index start from here on.
		isAfterCreate = true;
	}
	
	public void nextPressed() {
		// Blocks moving forward with an error while no index is selected.
		if(isAfterCreate&&selectIndex==null){
			SimpleMessageDialog.openError(getShell(), 
					Messages.getMessage("dialog.indexrestructure.error.index.noselect"));
			return;
		}
		super.nextPressed();
	}
	
	protected void selectionPageChanged(int index) {
		// Covers page changes that do not go through Next: switching to the second page with no
		// index shows the error and goes back to the first page.
		if(index==1&&isAfterCreate&&selectIndex==null){
			SimpleMessageDialog.openError(getShell(), 
					Messages.getMessage("dialog.indexrestructure.error.index.noselect"));
			super.selectPage(0);
			return;
		}
		super.selectionPageChanged(index);
	}
}
