/*
 * Shows ASM monitoring data: a row of five attribute labels sits above a tree table of disk groups
 * and their disks, with a detail table listing the ASM files of the selected group. The inner
 * timer task fetches attributes, groups and disks through IAsmDao, attaches each disk to its group
 * and rebuilds groupNodes. Its fillFrom then writes the labels and puts those nodes into the
 * viewer. Selecting a group or disk row loads that group's files into the detail table, and
 * selection in either table turns the copy action on or off. getSaveTableViewer flattens the same
 * tree and the details into row sets for export.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.ServiceException;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.IAsmDao;
import com.norrolix.monitor.model.AsmAttr;
import com.norrolix.monitor.model.AsmDisk;
import com.norrolix.monitor.model.AsmGroup;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.MonitorTableViewer;
import com.norrolix.monitor.table.TimeComboContribution;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * ASM监控界面
 * 
 */
@SuppressWarnings("deprecation")
public class AsmForm extends BaseMonitorForm {

	// 第一行,ASM属性
	private Label auSizeLabel;
	private Label extentSizeLabel;
	private Label localCodeLabel;
	private Label localLangLabel;
	private Label useShmLabel;

	/**
	 * Obtained lazily from DaoFactory by whichever needs it first, the timer task or the selection
	 * listener, and reused after that.
	 */
	private IAsmDao asmDao;

	/**
	 * One node per disk group, including a synthetic unused-disk group when needed. It is null
	 * until the first fetch, then cleared and refilled in place on every later fetch.
	 */
	private List<AsmGroupNode> groupNodes;

	/**
	 * Latest attributes from the server. While this is null, fillFrom leaves the five labels
	 * untouched.
	 */
	private AsmAttr asmAttr;

	public AsmForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}

	@Override
	protected int getFormType() {
		return 50;
	}

	@Override
	protected IAction[] getActions() {
		return new IAction[] { new SeparatorAction(),
				new TimeComboContribution.TimeComboAction(), autoRefreshAction, refreshAction,
				new SeparatorAction(), copyAction, new SeparatorAction(),
				saveToTXTAction, saveToXMLAction };
	}

	@Override
	protected String getDetailTitle() {
		return Messages.getMessage("monitor.editor.asm.detail.title");
	}

	@Override
	protected void createContentSection(FormToolkit toolkit, Composite contentComp) {

		// 创建ASM属性组
		Composite asmAttrComp = new Composite(contentComp, SWT.NONE);
		// Five equal-width columns, one per attribute label, keep all labels on a single line.
		GridLayout gridLayout = new GridLayout(5, true);
		asmAttrComp.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		asmAttrComp.setLayoutData(gridData);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		auSizeLabel = new Label(asmAttrComp, SWT.NONE);
		auSizeLabel.setLayoutData(gridData);
		extentSizeLabel = new Label(asmAttrComp, SWT.NONE);
		extentSizeLabel.setLayoutData(gridData);
		localCodeLabel = new Label(asmAttrComp, SWT.NONE);
		localCodeLabel.setLayoutData(gridData);
		localLangLabel = new Label(asmAttrComp, SWT.NONE);
		localLangLabel.setLayoutData(gridData);
		useShmLabel = new Label(asmAttrComp, SWT.NONE);
		useShmLabel.setLayoutData(gridData);
		
		// 创建ASM视图
		createTableViewer(contentComp);
		// initComp configures contentTableViewer, so it must follow createTableViewer. The
		// showDetail check comes afterwards because initComp itself calls showDetailComp, and this
		// hide overrides that.
		initComp();
		if (!showDetail()) {
			contentTableViewer.hideDetailComp();
		}
	}

	@Override
	protected void initComp() {
		// Clearing first keeps repeated calls from adding the eight columns twice.
		columns.clear();
		ColumnInfo columnInfo = null;
		// The counter gives column numbers 0 to 7 in order, and these match the indices used by
		// getColumnText and by getSaveTableViewer.
		int i = 0;
		//第一列ASM磁盘组名或磁盘名
		columnInfo = new ColumnInfo();
		columnInfo.setDisplay(true);
		columnInfo.setColNO(i);
		columnInfo.setColType(1);
		columnInfo
				.setDisplayName(Messages.getMessage("monitor.editor.asm.columnname.name"));
		columnInfo.setColWidth(120);
		columns.add(columnInfo);
		i++;

		// 第二列总大小（只有磁盘组时有此值）
		columnInfo = new ColumnInfo();
		columnInfo.setDisplay(true);
		columnInfo.setColNO(i);
		columnInfo.setColType(0);
		columnInfo
				.setDisplayName(Messages
						.getMessage("monitor.editor.asm.columnname.totalSize"));
		columnInfo.setColWidth(110);
		columns.add(columnInfo);
		i++;

		// 第三列FREE SIZE（只有磁盘组时有此值）
		columnInfo = new ColumnInfo();
		columnInfo.setDisplay(true);
		columnInfo.setColNO(i);
		columnInfo.setColType(0);
		columnInfo
				.setDisplayName(Messages
						.getMessage("monitor.editor.asm.columnname.freeSize"));
		columnInfo.setColWidth(120);
		columns.add(columnInfo);
		i++;

		//第四列ASM磁盘路径（只有磁盘组下的磁盘有此值）
		columnInfo = new ColumnInfo();
		columnInfo.setDisplay(true);
		columnInfo.setColNO(i);
		columnInfo.setColType(1);
		columnInfo
				.setDisplayName(Messages
						.getMessage("monitor.editor.asm.columnname.path"));
		columnInfo.setColWidth(260);
		columns.add(columnInfo);
		i++;
		
		//第五列DISK大小（只有磁盘组下的磁盘有此值）
		columnInfo = new ColumnInfo();
		columnInfo.setDisplay(true);
		columnInfo.setColNO(i);
		columnInfo.setColType(0);
		columnInfo
				.setDisplayName(Messages
						.getMessage("monitor.editor.asm.columnname.size"));
		columnInfo.setColWidth(80);
		columns.add(columnInfo);
		i++;

		//第六列FREE AUNO（只有磁盘组下的磁盘有此值）
		columnInfo = new ColumnInfo();
		columnInfo.setDisplay(true);
		columnInfo.setColNO(i);
		columnInfo.setColType(0);
		columnInfo
				.setDisplayName(Messages
						.getMessage("monitor.editor.asm.columnname.freeAU"));
		columnInfo.setColWidth(90);
		columns.add(columnInfo);
		i++;

		//第七列创建时间（只有磁盘组下的磁盘有此值）
		columnInfo = new ColumnInfo();
		columnInfo.setDisplay(true);
		columnInfo.setColNO(i);
		columnInfo.setColType(1);
		columnInfo
				.setDisplayName(Messages
						.getMessage("monitor.editor.asm.columnname.createTime"));
		columnInfo.setColWidth(130);
		columns.add(columnInfo);
		i++;

		//第八列修改时间（只有磁盘组下的磁盘有此值）
		columnInfo = new ColumnInfo();
		columnInfo.setDisplay(true);
		columnInfo.setColNO(i);
		columnInfo.setColType(1);
		columnInfo
				.setDisplayName(Messages
						.getMessage("monitor.editor.asm.columnname.modifyTtime"));
		columnInfo.setColWidth(130);
		columns.add(columnInfo);
		i++;

		contentTableViewer.setTableViewColumns(columns);
		// This listener and the next one are both registered, so both run on every selection of
		// the main table.
		contentTableViewer.getTableViewer().addSelectionChangedListener(
				new ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();
						if (selection.isEmpty()) {
							copyAction.setEnabled(false);
						} else {
							copyAction.setEnabled(true);
						}
					}
				});
		// Splits the area between the main table and the detail table in a 4 to 6 ratio.
		contentTableViewer.setDetailWeights(new int[] { 4, 6 });
		contentTableViewer.showDetailComp();

		contentTableViewer.getTableViewer().addSelectionChangedListener(
				new ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();
						if (selection.isEmpty()) {
							copyAction.setEnabled(false);
						} else {
							// Only the first selected element counts. A disk row resolves to its
							// group id, so selecting any disk shows the files of its whole group.
							// For any other element type groupId stays null.
							Object item = selection.getFirstElement();
							String groupId = null;
							if(item instanceof AsmGroupNode){
								groupId = ((AsmGroup)((AsmGroupNode)item).getNodeObject()).getId();
							}
							else if(item instanceof AsmDiskNode){
								groupId = ((AsmDisk)((AsmDiskNode)item).getNodeObject()).getGroupId(); 
							}
							copyAction.setEnabled(true);
							SWTUtility.showBusyCursor();
							try {
								if (asmDao == null) {
									asmDao = DaoFactory.getDao(IAsmDao.class);
								}
								// 按所选磁盘组过滤ASM文件
								List<FilterCond> rowFilterCondList = new ArrayList<FilterCond>();
								rowFilterCondList.add(new FilterCond(
										6,
										1, groupId));
								// The result goes into the inherited details field, which
								// getSaveTableViewer also exports.
								details = asmDao.getAsmFiles(
										rowFilterCondList, null, 0, 0);
								contentTableViewer.setDetails(details
										.toArray(new SQLRow[0]));
							} catch (ServiceException se) {
								// On failure the detail table keeps its previous rows. The finally
								// block restores the cursor even though this branch returns early.
								se.printStackTrace();
								ExceptionDialog
								.showException(
										getShell(),
										Messages.getMessage("error.server.access"), se); //$NON-NLS-1$
								return;
							} finally {
								SWTUtility.showNormalCursor();
							}
						}
					}
				});
		//	详情初始化
		detailColumns = Util.getColumnInfos(50);
		contentTableViewer.setDetailTableViewColumns(detailColumns);
		contentTableViewer.getDetailTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				if(selection.isEmpty()){
					copyAction.setEnabled(false);
				}
				else{
					copyAction.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void setColumnInfos(List<ColumnInfo> columnInfos) {
		// After the columns are replaced, the existing group nodes are set again and expanded.
		// Before the first fetch groupNodes is null, so only the filter and layout are refreshed.
		contentTableViewer.setTableViewColumns(columnInfos);
		if (groupNodes != null) {
			contentTableViewer.getTableViewer().setElements(
					groupNodes.toArray(new AsmGroupNode[0]));
			contentTableViewer.getTableViewer().expandAll();
		}

		contentTableViewer.refreshFilter();
		contentTableViewer.layout();
	}

	@Override
	protected Map<ColumnInfo[], SQLRow[]> getSaveTableViewer() {
		// A LinkedHashMap keeps the main table's section ahead of the detail section in the
		// export.
		Map<ColumnInfo[], SQLRow[]> nameValueMap = new LinkedHashMap<ColumnInfo[], SQLRow[]>();
		if (groupNodes != null) {
			List<SQLRow> rows = new ArrayList<SQLRow>();
			SQLRow row = null;
			AsmGroup group = null;
			for (AsmGroupNode groupNode : groupNodes) {
				// Each row has columns.size() values, which is eight. Group rows fill only the
				// first three columns, and disk rows leave columns 1 and 2 blank, matching what
				// getColumnText shows. Example: a group with two disks exports three rows.
				row = new SQLRow(columns.size());
				group = (AsmGroup) groupNode.getNodeObject();
				row.setValue(0, group.getName());
				row.setValue(1, group.getTotalSize());
				row.setValue(2, group.getFreeSize());
				row.setValue(3, "");
				row.setValue(4, "");
				row.setValue(5, "");
				row.setValue(6, "");
				row.setValue(7, "");
				rows.add(row);

				List<AsmDisk> disks = group.getAsmDisks();
				if (disks != null) {
					for (AsmDisk disk : disks) {
						row = new SQLRow(columns.size());
						row.setValue(0, disk.getName());
						row.setValue(1, "");
						row.setValue(2, "");
						row.setValue(3, disk.getDiskPath());
						row.setValue(4, disk.getSize());
						row.setValue(5, disk.getFreeAuno());
						row.setValue(6, disk.getCreateTime());
						row.setValue(7, disk.getModifyTime());
						rows.add(row);
					}
				}
			}
			nameValueMap.put(columns.toArray(new ColumnInfo[columns.size()]), rows.toArray(new SQLRow[0]));
		}
		// The detail section is added only when files have been loaded and the list is not empty.
		if(details != null && details.size() > 0){
			nameValueMap.put(detailColumns.toArray(new ColumnInfo[detailColumns.size()]), details.toArray(new SQLRow[0]));
		}
		return nameValueMap;
	}

	@Override
	protected TimerTask createTask() {
		return new AsmTask();
	}

	@Override
	protected MonitorTableViewer doCreateContentTableViewer(Composite comp) {
		return new AsmMonitorTableView(comp);
	}

	private class AsmTask extends BaseMonitorTimerTask {

		@Override
		protected void fillFrom() {
			if(asmAttr != null){
				auSizeLabel.setText(Messages
						.getMessage("monitor.form.asm.label.auSize",
								asmAttr.getAuSize()));
				extentSizeLabel
				.setText(Messages.getMessage(
						"monitor.form.asm.label.extentSize",
						asmAttr.getExtentSize()));
				localCodeLabel.setText(Messages.getMessage(
						"monitor.form.asm.label.localCode",
						asmAttr.getLocalCode()));
				localLangLabel.setText(Messages.getMessage(
						"monitor.form.asm.label.localLang",
						asmAttr.getLocalLang()));
				// useShm counts as yes for any casing of "true" and as no for every other value.
				useShmLabel.setText(Messages
						.getMessage("monitor.form.asm.label.useShm",
								asmAttr.getUseShm().equalsIgnoreCase("true") ? Messages
										.getMessage("text.yes") : Messages
										.getMessage("text.no")));
			}


			// 把节点填充到视图中
			contentTableViewer.clearDatas();
			contentTableViewer.setDatas(groupNodes.toArray(new AsmGroupNode[0]));
			contentTableViewer.getTableViewer().expandAll();
		}

		@Override
		protected void getDatasFromServer() {
			if (asmDao == null) {
				asmDao = DaoFactory.getDao(IAsmDao.class);
			}
			asmAttr = asmDao.getAsmAttr();
			// Both queries use the inherited rowFilterCondList, so any active row filter also
			// limits the groups and disks fetched.
			List<AsmGroup> groups = asmDao.getAsmGroups(rowFilterCondList,
					null, 0, 0);
			// Indexing groups by id lets each disk find its group in one pass. If two groups share
			// an id, the later one replaces the earlier in the map and receives the disks.
			Map<String, AsmGroup> groupMap = new HashMap<String, AsmGroup>();
			for (AsmGroup group : groups) {
				groupMap.put(group.getId(), group);
			}

			List<AsmDisk> disks = asmDao.getAsmDisks(rowFilterCondList, null, 0,
					0);
			for (AsmDisk disk : disks) {
				AsmGroup group = groupMap.get(disk.getGroupId());
				// 组号为-1的磁盘归入"未使用"分组
				if (group == null && disk.getGroupId().equals("-1")) {
					group = new AsmGroup();
					group.setId("-1");
					group.setName(Messages
							.getMessage("monitor.form.asm.asmGroup.nouse"));
					groups.add(group);
					groupMap.put("-1", group);
				}
				if (group == null) {
					continue;
				}
				List<AsmDisk> asmDisks = group.getAsmDisks();
				if (asmDisks == null) {
					asmDisks = new ArrayList<AsmDisk>();
					group.setAsmDisks(asmDisks);
				}
				asmDisks.add(disk);
			}

			AsmGroupNode asmGroupNode = null;
			// The list object is created once and then cleared and refilled, so setColumnInfos
			// always sees the same instance.
			if (groupNodes == null) {
				groupNodes = new ArrayList<AsmGroupNode>();
			}
			groupNodes.clear();
			for (AsmGroup group : groups) {
				asmGroupNode = new AsmGroupNode(group);
				groupNodes.add(asmGroupNode);
			}
		}
	}

	private class AsmGroupNode extends AbstractTreeNode {

		public AsmGroupNode(AsmGroup asmGroup) {
			// A null parent marks a group node as top level in the tree.
			super(null, asmGroup);
		}

		@Override
		protected void loadChildren() {
			// Builds one AsmDiskNode child per disk, and builds none when the disk list is null.
			AsmGroup asmGroup = (AsmGroup) nodeObject;
			if (asmGroup.getAsmDisks() != null) {
				for (AsmDisk disk : asmGroup.getAsmDisks()) {
					this.addChild(new AsmDiskNode(this, disk));
				}
			}

		}

		/**
		 * Reports children even for a group with no disks.
		 */
		public boolean hasChildren() {
			return true;
		}
	}

	private class AsmDiskNode extends AbstractTreeNode {

		public AsmDiskNode(AbstractTreeNode parent, AsmDisk asmDisk) {
			super(parent, asmDisk);
		}

		@Override
		public boolean hasChildren() {
			return false;
		}

		@Override
		protected void loadChildren() {

		}
	}

	private class AsmMonitorTableView extends MonitorTableViewer {
		public AsmMonitorTableView(Composite parent) {
			super(parent);
		}

		@Override
		public int getTableType() {
			return 4;
		}

		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			// Group rows return values only for columns 0 to 2, and every other column falls
			// through to the empty string at the end. Disk rows map all eight columns.
			if (element instanceof AsmGroupNode) {
				AsmGroup group = (AsmGroup) ((AsmGroupNode) element)
						.getNodeObject();
				switch (columnIndex) {
				case 0:
					return group.getName();
				case 1:
					return group.getTotalSize();
				case 2:
					return group.getFreeSize();
				}
			} else if (element instanceof AsmDiskNode) {
				AsmDisk disk = (AsmDisk) ((AsmDiskNode) element).getNodeObject();
				switch (columnIndex) {
				case 0:
					return disk.getName();
				case 1:
					return "";
				case 2:
					return "";
				case 3:
					return disk.getDiskPath();
				case 4:
					return disk.getSize();
				case 5:
					return disk.getFreeAuno();
				case 6:
					return disk.getCreateTime();
				case 7:
					return disk.getModifyTime();
				}
			}
			return "";
		}

		@Override
        protected Color getColumnForeground(Object element, int columnIndex) {
            // Only the free-size column of group rows is drawn in red. Every other cell uses the
            // inherited colour.
            if(element instanceof AsmGroupNode && columnIndex == 2){
                return ColorFactory.getSystemColor(SWT.COLOR_RED);
            }
            return super.getColumnForeground(element, columnIndex);
        }
	}
}
