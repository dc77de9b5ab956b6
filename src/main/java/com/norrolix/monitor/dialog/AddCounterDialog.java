/*
 * Shows a checkable two-level tree of performance counters grouped into categories, and returns
 * the counters the user ticks. Either constructor turns a counter list into CounterCategory rows,
 * each holding one CounterItem per counter, and keeps the original Counter objects in counterList.
 * createDialogArea hands those rows to an AddCounterTableViewer, pre-checks any row whose name
 * matches a counter in selectedCounters, and adds a listener that keeps category and counter check
 * marks consistent. okPressed maps the checked rows back to Counter objects by name and replaces
 * selectedCounters, which callers read through getSelectedCounters.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.monitor.model.BufferPerformance;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.service.IPerformanceService;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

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
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public final class AddCounterDialog extends AbstractDialog {
	/**
	 * Every Counter shown in the tree, in input order; okPressed searches it by name to turn
	 * checked rows back into counters.
	 */
	private List<Counter> counterList;
	/**
	 * Top-level category rows, in the order their first counter appeared; these become the
	 * viewer's root elements.
	 */
	private List<CounterItem> counterItems;
	private AddCounterTableViewer countersViewer;
	private Button selectAllBtn;
	private Button unSelectBtn;
	/**
	 * Counters to pre-check when the dialog opens, and after OK the counters the user checked;
	 * when built from a MonitorObject it stays null until set or until OK is pressed.
	 */
	private List<Counter> selectedCounters;
	
	/**
	 * Leaf row of the tree, carrying the counter name and description shown in columns 1 and 2.
	 */
	class CounterItem extends AbstractTreeNode implements Cloneable{
		private String name;
		private String desc;

		public CounterItem()
		{}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		@Override
		protected void loadChildren() {

		}
		@Override
		public boolean hasChildren() {
			return false;
		}
		
		public void setParent(CounterItem parent){
			this.parent  = parent;
		}
		
		/**
		 * Copies the row and its children list, but the children themselves are shared with the
		 * original, and each one's parent is repointed to the copy, so afterwards they report the
		 * copy as their parent. If Object.clone refuses, a fresh item with the same name and
		 * description is used instead.
		 */
		public CounterItem clone(){
			CounterItem count = null;
			try {
				count = (CounterItem)super.clone();
			} catch (CloneNotSupportedException e) {
				count = new CounterItem();
				count.name = this.name;
				count.desc = this.desc;
			}
			
			count.children = new ArrayList<ITreeNode>();
			count.children.addAll(this.children);
			for(ITreeNode child :count.children){
				((CounterItem)child).parent = count;
			}
			
			return count;
	    }
	}
	
	/**
	 * Category row; it reports children straight from the list filled by addCounter rather than
	 * loading them, and always claims to have children.
	 */
	class CounterCategory extends CounterItem{
		public CounterCategory()
		{
			super();
		}
		
		public void addCounter(CounterItem counter)
		{
			addChild(counter);
			counter.setParent(this);
		}
		
		public ITreeNode[] getChildren(boolean reload) {
			return (ITreeNode[]) children.toArray(new ITreeNode[children.size()]);
		}
		
		public boolean hasChildren() {
			return true;
		}
		
		protected void loadChildren() {
		}
	}
	
	/**
	 * Shared by both buttons: the event source decides whether every row is checked or unchecked.
	 */
	private SelectionListener buttonSelectionListener = new SelectionAdapter(){
		@Override
		public void widgetSelected(SelectionEvent e) {
			Item[] items = countersViewer.getRootItems();
			boolean checked = e.getSource() == selectAllBtn;
			for(Item item : items){
				setChecked(item, checked);
			}
		}
		
		// Recurses through the item's descendants and clears each gray mark, so a category and all
		// its counters end in the same plain checked or unchecked state.
		private void setChecked(Item item,boolean checked){
			countersViewer.setGrayed(item, false);
			countersViewer.setChecked(item,checked);
			Item[] items = countersViewer.getChildItems(item);
			for(Item childItem : items){
				setChecked(childItem,checked);
			}
		}
	};
	
	/**
	 * Maps a counter's category id to its localized heading; only ids 1 to 16 and 20 have keys, so
	 * id 20 gives the "other" heading while id 17 gives an empty name.
	 */
	private String getCategoryNameById(int categoryId){
		switch(categoryId){
		case 1:
			return Messages.getMessage("dialog.addcounter.categoryname.dict_info");
		case 2:
			return Messages.getMessage("dialog.addcounter.categoryname.sql");
		case 3:
			return Messages.getMessage("dialog.addcounter.categoryname.transaction");
		case 4:
			return Messages.getMessage("dialog.addcounter.categoryname.checkpoint");
		case 5:
			return Messages.getMessage("dialog.addcounter.categoryname.rlog");
		case 6:
			return Messages.getMessage("dialog.addcounter.categoryname.undo");
		case 7:
			return Messages.getMessage("dialog.addcounter.categoryname.io");
		case 8:
			return Messages.getMessage("dialog.addcounter.categoryname.btree");
		case 9:
			return Messages.getMessage("dialog.addcounter.categoryname.network");
		case 10:
			return Messages.getMessage("dialog.addcounter.categoryname.file");
		case 11:
			return Messages.getMessage("dialog.addcounter.categoryname.memory");
		case 12:
			return Messages.getMessage("dialog.addcounter.categoryname.cpu");
		case 13:
			return Messages.getMessage("dialog.addcounter.categoryname.os");
		case 14:
			return Messages.getMessage("dialog.addcounter.categoryname.svrlog");
		case 15:
			return Messages.getMessage("dialog.addcounter.categoryname.current_limiting");
		case 16:
			return Messages.getMessage("dialog.addcounter.categoryname.dmdpc");
		case 20:
			return Messages.getMessage("dialog.addcounter.categoryname.other");
		default:	
			return "";
		}
	}
	
	public AddCounterDialog(Shell parentShell,List<Counter> allCounters,List<Counter> selectedCounters) {
		super(parentShell);
		this.selectedCounters = selectedCounters;
		
		counterList = new ArrayList<Counter>();
		counterItems = new ArrayList<CounterItem>();
		Map<Integer,CounterCategory> categoryMap = new Hashtable<Integer,CounterCategory>();
		// Counters are grouped by category id; a category row is created and appended to
		// counterItems the first time its id is seen, so categories appear in order of first
		// occurrence. With ids 2, 5, 2 the tree gets two categories, the first holding two
		// counters.
		if(allCounters != null && allCounters.size() > 0){
			CounterCategory counterCategory = null;
			for(Counter c : allCounters)
			{
				if(categoryMap.get(c.getCategoryId()) == null)
				{
					counterCategory  = new CounterCategory();
					counterCategory.setName(getCategoryNameById(c.getCategoryId()));
					counterItems.add(counterCategory);
					
					categoryMap.put(c.getCategoryId(), counterCategory);
				}
				// Looks the category up again so a counter whose id was seen earlier joins that
				// earlier row rather than the most recently created one.
				counterCategory = categoryMap.get(c.getCategoryId());
				
				counterList.add(c);
				
				CounterItem counterItem = new CounterItem();
				counterItem.setName(c.getName());
				counterItem.setDesc(c.getDescription());
				counterCategory.addCounter(counterItem);
			}
		}
	}
	
	/**
	 * Builds a single category, named after the monitored object, that holds all counters of that
	 * object's kind; selectedCounters is left unset, so nothing is pre-checked.
	 */
	public AddCounterDialog(Shell parentShell,MonitorObject performance) {
		super(parentShell);
		counterList = new ArrayList<Counter>();
		counterItems = new ArrayList<CounterItem>();
		List<Counter> allCounters=null;
		// Buffer objects take their counters from the performance service; every other object
		// reads memory counters through the DAO and fills in their values before display.
		if(performance instanceof BufferPerformance){
			IPerformanceService performanceService = ServiceLocator.getService(IPerformanceService.class);
			 allCounters = performanceService.getBufferCounters();
		}else{
			IPerformanceDao performanceDao = DaoFactory.getDao(IPerformanceDao.class);
			allCounters = performanceDao.getMemoryCounters(null);
			performanceDao.fillMemoryCounterValues(null,allCounters);
		}
		
		if(allCounters != null && allCounters.size() > 0){
			CounterCategory counterCategory = new CounterCategory();
			counterCategory.setName(performance.getName());
			counterItems.add(counterCategory);
			for(Counter c : allCounters)
			{
				counterList.add(c);
				CounterItem counterItem = new CounterItem();
				counterItem.setName(c.getName());
				counterItem.setDesc(c.getDescription());
				counterCategory.addCounter(counterItem);
			}
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setSize(700, 500);
		newShell.setText(Messages.getMessage("dialog.addcounter.title"));
		newShell.setImage(ImageFactory.getImage("/icons/addcounter.png"));
		// Size, title and icon are set before the superclass configuration runs.
		super.configureShell(newShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topComp = (Composite)super.createDialogArea(parent);
		
		Label lbl = new Label(topComp,SWT.NONE);
		lbl.setText(Messages.getMessage("dialog.addcounter.label.selectcounter"));
		
		countersViewer = new AddCounterTableViewer(topComp);
		// The first column has an empty header and holds only the check box; columns 1 and 2 show
		// name and description.
		countersViewer.setElements(new String[]{"",
				Messages.getMessage("dialog.addcounter.countertable.column.name"),
				Messages.getMessage("dialog.addcounter.countertable.column.desc")}, 
				counterItems.toArray());
		countersViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				boolean currentChecked = event.getChecked();
				Object element = event.getElement();
				Item item = countersViewer.getItem(element);
				// Toggling a category clears its gray mark and gives every counter beneath it the
				// category's new state.
				if(element instanceof CounterCategory){
					if(countersViewer.isGrayed(item)){
						countersViewer.setGrayed(item, false);
					}
					Item []items = countersViewer.getChildItems(item);
					for(Item childItem : items){
						countersViewer.setChecked(childItem, currentChecked);
					}
				}else if(element instanceof CounterItem){
					// Toggling a counter first sets its category to the same plain state, then
					// grays the category if any sibling disagrees. With three counters of which
					// only one is checked, unchecking it leaves no checked sibling, so the
					// category ends unchecked and not gray; checking one of three unchecked
					// counters leaves the category checked but gray.
					Item parentItem = countersViewer.getParentItem(item);
					countersViewer.setGrayed(parentItem, false);
					countersViewer.setChecked(parentItem, currentChecked);
					
					Item []items = countersViewer.getChildItems(parentItem);
					for(Item childItem : items){
						if(currentChecked && !countersViewer.isChecked(childItem)){
							countersViewer.setGrayed(parentItem, true);
							break;
						}else if(!currentChecked && countersViewer.isChecked(childItem)){
							countersViewer.setGrayed(parentItem, true);
							countersViewer.setChecked(parentItem, true);
							break;
						}
					}
				}
			}
		});
		for(CounterItem counterItem : counterItems){
			countersViewer.expandOrCollapseTreeNode(counterItem);
		}
		// check the counters that were already selected
		Item []items = countersViewer.getRootItems();
		for(Item item : items){
			Item []childItems = countersViewer.getChildItems(item);
			for(Item childItem : childItems){
				// Names are compared ignoring case; a match checks the counter and marks its
				// category checked and gray, even when every counter in it ends up matched.
				if(null != selectedCounters && selectedCounters.size()>0)
				{
					for(Counter c : selectedCounters){
						if(c.getName().equalsIgnoreCase(((CounterItem)childItem.getData()).getName())){
							countersViewer.setChecked(childItem, true);
							countersViewer.setChecked(item, true);
							countersViewer.setGrayed(item, true);
							
						}
					}
				}
			}	
		}
				
		// The double cast through Object lets the compiler accept converting the viewer's control
		// to Tree; at run time it has to be a Tree or a ClassCastException is thrown.
		Tree tree = (Tree) (Object) countersViewer.getTable();
		tree.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		
		// The button row fills the width; the select-all cell grabs the spare space and aligns its
		// button to the end, so both buttons sit at the right.
		GridData gridData = new GridData(GridData.FILL,SWT.CENTER,true,false);
		Composite btnComp = new Composite(topComp,SWT.NONE);
		btnComp.setLayoutData(gridData);
		GridLayout btnLayout = new GridLayout(2,false);
		btnLayout.marginHeight = 0;
		btnLayout.marginWidth = 0;
		btnComp.setLayout(btnLayout);
		
		gridData = new GridData(SWT.END,SWT.CENTER,true,false);
		selectAllBtn = new Button(btnComp,SWT.PUSH);
		selectAllBtn.setText(Messages.getMessage("dialog.addcounter.button.selectionall"));
		selectAllBtn.setLayoutData(gridData);
		selectAllBtn.addSelectionListener(buttonSelectionListener);
		
		gridData = new GridData(SWT.END,SWT.CENTER,false,false);
		unSelectBtn = new Button(btnComp,SWT.PUSH);
		unSelectBtn.setText(Messages.getMessage("dialog.addcounter.button.unselection"));
		unSelectBtn.setLayoutData(gridData);
		unSelectBtn.addSelectionListener(buttonSelectionListener);
		
		WorkbenchManager.setHelp(topComp, "com.norrolix.monitor.AddCounterDialog");
		return topComp;
	}
	
	@Override
	protected void okPressed() {
		// A new list replaces the one passed in, so the caller's list object is not modified.
		selectedCounters = new ArrayList<Counter>();
		Item []rootItems = countersViewer.getRootItems();
		for(Item item : rootItems){
			Item [] childItems = countersViewer.getChildItems(item);
			for(Item childItem : childItems){
				// For each checked counter row, every Counter with the same name, compared
				// case-sensitively, is added once; two counters sharing a name in different
				// categories are both returned when either row is checked.
				if(countersViewer.isChecked(childItem)){
					CounterItem counterItem = (CounterItem)childItem.getData();
					for(Counter c : counterList){
						if(!selectedCounters.contains(c) && 
								c.getName().equals(counterItem.getName())){
							selectedCounters.add(c);
						}
					}
				}
			}
		}
		super.okPressed();
	}

	public void setSelectedCounters(List<Counter> selectedCounters) {
		this.selectedCounters = selectedCounters;
	}

	public List<Counter> getSelectedCounters() {
		return selectedCounters;
	}
	
	/**
	 * Tree viewer for the counter rows: a centered checkbox column 70 wide, then left-aligned name
	 * and description columns 275 wide each.
	 */
	class AddCounterTableViewer extends CommonTableViewer{

		public AddCounterTableViewer(Composite parent) {
			super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK | 8);
		}
		
		public int getTableType(){
			return 3;
		}
		
		protected int getColumnWidth(int columnIndex){
			if(columnIndex == 0){
				return 70;
			}else if(columnIndex == 1){
				return 275;
			}else if(columnIndex == 2){
				return 275;
			}
			return super.getColumnWidth(columnIndex);
		}
		
		protected Object getColumnText(Object element, int columnIndex){
			// Every element is cast to CounterItem, which also covers CounterCategory rows; a
			// category shows its name in column 1 and its never-set description, null, in column
			// 2.
			CounterItem counterItem = (CounterItem)element;
			if(columnIndex ==1){
				return counterItem.getName();
			}else if(columnIndex == 2){
				return counterItem.getDesc();
			}
			return "";
		}
		
		protected int getColumnStyle(int columnIndex){
			if(columnIndex == 1 || columnIndex == 2){
				return SWT.LEFT;
			}
			return SWT.CENTER;
		}
	}
}
