/*
 * Lets the user tick performance indexes in a tree grouped by category, and returns the ticked
 * Index objects. Indexes are fetched from the performance service once and kept in a static map
 * keyed by category, shared by every later instance of the dialog. createDialogArea wraps each map
 * entry in a CountCategoryNode whose children are CountNode wrappers around its indexes, and a
 * check listener copies a category's state to its children. okPressed collects the Index of each
 * checked leaf, which getSelectedIndexes returns afterwards.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.model.Index;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.service.IPerformanceService;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AddIndexDialog extends AbstractDialog {
	private CommonTableViewer countersViewer;
	private Button selectAllBtn;
	private Button unSelectBtn;
	private static final int ADD_ID = 1000;
	/**
	 * Category name to its indexes; filled on the first construction and reused afterwards, so
	 * indexes the service adds later are not shown.
	 */
	private  static  HashMap<String, List<Index>> counterMap;
	/**
	 * Null until OK is pressed, so a cancelled dialog leaves getSelectedIndexes returning null.
	 */
	private ArrayList<Index>selectedIndexes;

	private SelectionListener selectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Both buttons share this listener; every element the viewer holds, categories and
			// indexes alike, is selected and then checked or unchecked according to the clicked
			// button.
			boolean checked = (e.getSource() == selectAllBtn);
			countersViewer.selectElements(countersViewer.getElements());
			for (Object element : countersViewer.getElements()) {
				countersViewer.setChecked(element, checked);
			}
		}
	};

	public AddIndexDialog(Shell parentShell) {
		super(parentShell);
		// The map is built only when absent; each index is appended to its category's list, and
		// the list is created on first sight of the category.
		if (null == counterMap){
		counterMap = new HashMap<String, List<Index>>();
		IPerformanceService service = ServiceLocator.getService(IPerformanceService.class);
		List<Index> allCounters = service.getAllIndexes();
		for (Index c  :allCounters){
			if (counterMap.containsKey(c.getCategory())){
				counterMap.get(c.getCategory()).add(c);
			}else{
				List<Index> list = new ArrayList<Index>();
				list.add(c);
				counterMap.put(c.getCategory(),list);
			}
		}
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topComp = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(1, false);
		topComp.setLayout(layout);
		Label lbl = new Label(topComp,SWT.NONE);
		lbl.setText(Messages.getMessage("dialog.addcounter.label.selectcounter"));
		GridData gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
		// Gives the table a preferred height of 300 while letting it fill the dialog in both
		// directions.
		gridData.heightHint  = 300;
		countersViewer = new CommonTableViewer(topComp, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK) {

			@Override
			public int getTableType() {
				return 4;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// Category rows show only their name in column 0; index rows show display name and
				// description.
				if (element instanceof CountCategoryNode) {
					String category = (String) ((CountCategoryNode) element).getNodeObject();
					if (columnIndex == 0){
						return category;
					}
				}else {
					Index index = (Index) ((CountNode)element).getNodeObject();
					if (columnIndex == 0){
						return index.getDisplayName();
					}else if (columnIndex == 1){
						return index.getDescription();
					}
				}
			    return "";
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				if (columnIndex == 0){
					return 200;
				}
				return 250;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

		};
		
		countersViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				// Only category rows propagate: a toggled category passes its new state to each
				// child node, while toggling a single index leaves its category unchanged.
				if ((element!=null) && (!(element instanceof CountNode))) {
					ITreeNode[] childs = ((CountCategoryNode)element).getChildren();
					for (ITreeNode child : childs){
						countersViewer.setChecked(child, event.getChecked());
					}
				}
			}
		});
		List<CountCategoryNode>elements = new ArrayList<CountCategoryNode>();
		// One category node per map entry; HashMap iteration order decides the category order, and
		// that order has no guaranteed sequence.
		for (Map.Entry<String, List<Index>> entry : counterMap.entrySet()) {
			elements.add(new CountCategoryNode(null, entry.getKey(),entry.getValue()));
		}
		countersViewer.setElements(new String[]{
				Messages.getMessage("dialog.addcounter.countertable.column.name"),
				Messages.getMessage("dialog.addcounter.countertable.column.desc")}, 
				elements.toArray());
		countersViewer.getTable().setLayoutData(gridData);
		
		countersViewer.expandAll();
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		Composite btnComp = new Composite(topComp, SWT.NONE);
		btnComp.setLayoutData(gridData);
		GridLayout btnLayout = new GridLayout(2, false);
		btnLayout.marginHeight = 0;
		btnLayout.marginWidth = 0;
		btnComp.setLayout(btnLayout);

		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		selectAllBtn = new Button(btnComp, SWT.PUSH);
		selectAllBtn.setText(Messages.getMessage("dialog.addcounter.button.selectionall"));
		selectAllBtn.setLayoutData(gridData);
		selectAllBtn.addSelectionListener(selectionListener);

		gridData = new GridData(SWT.END, SWT.CENTER, false, false);
		unSelectBtn = new Button(btnComp, SWT.PUSH);
		unSelectBtn.setText(Messages.getMessage("dialog.addcounter.button.unselection"));
		unSelectBtn.setLayoutData(gridData);
		unSelectBtn.addSelectionListener(selectionListener);

		WorkbenchManager.setHelp(topComp, "com.norrolix.monitor.AddCounterDialog");
		return topComp;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dialog.addindex.title"));
		newShell.setImage(ImageFactory.getImage(Images.CHOOSE));
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		// The superclass handles the button first; a Close button additionally closes the dialog.
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		}
	}

	@Override
	protected void okPressed() {
		selectedIndexes = new ArrayList<Index>();
		for (Object element : countersViewer.getElements()){
			// The check state is looked up by the element's position in the viewer; only checked
			// CountNode leaves contribute, so a category counts only through its checked children.
			if (countersViewer.isChecked(countersViewer.indexOf(element)))  {
				if (element instanceof CountNode){
				selectedIndexes.add((Index)((CountNode)element).getNodeObject());
				}
			}
		}
		super.okPressed();
	}
	
	public List<Index> getSelectedIndexes() {
		return selectedIndexes;
	}

	/**
	 * Category node whose node object is the category string; its children are built from the
	 * index list when loaded.
	 */
	class CountCategoryNode extends AbstractTreeNode{
		private List<Index>indexes;
		
		public CountCategoryNode(ITreeNode parent,String category,List<Index>indexes){
			super(parent,category);
			this.indexes = indexes;
		}

		@Override
		protected void loadChildren() {
			// A null list yields no children, yet hasChildren still reports true, so the row stays
			// expandable.
			if (indexes == null){
				return;
			}
			for (Index index : indexes){
				addChild(new CountNode(this,index));
			}
		}

		@Override
		public void addChild(ITreeNode child) {
		  super.addChild(child);
		}

		@Override
		public boolean hasChildren() {
			return true;
		}

		public List<Index> getIndexes() {
			return indexes;
		}
		
		/**
		 * Two category nodes are equal when their category strings are equal; other objects fall
		 * back to the inherited equality.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof CountCategoryNode)){
				return super.equals(obj);
			}
			return ((CountCategoryNode)obj).getNodeObject().equals(this.getNodeObject());
		}
		
	}
	
	/**
	 * Leaf node whose node object is a single Index.
	 */
	class CountNode extends AbstractTreeNode{
		
		public CountNode(ITreeNode parent,Index index){
			super(parent,index);
		}

		@Override
		public boolean hasChildren() {
			return false;
		}

		@Override
		protected void loadChildren() {
		}
		
		/**
		 * Two leaves are equal when the Index objects they wrap are equal; other objects fall back
		 * to the inherited equality.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof CountNode)){
				return super.equals(obj);
			}
			return ((CountNode)obj).getNodeObject().equals(this.getNodeObject());
		}
	}
}
