/*
 * Shows dictionary cache rows for a site in a read-only table and paints column 3 as a usage bar.
 * getColumnValues fetches rows through IPerformanceDao, and getColumnText leaves column 3 blank.
 * configTable first runs the base setup, then adds a PaintItem listener that reads columns 1 and 2
 * of the drawn row and draws a bar and a percentage in that cell. The shared valueFormater limits
 * the percentage to at most three decimal places.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.tool.WorkbenchManager;

import java.text.DecimalFormat;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ViewDictCacheDialog extends BaseMonitorDialog{

	/**
	 * The pattern "###.###" prints no grouping and up to three fraction digits, so 33.3333 becomes
	 * 33.333 and 25.0 becomes 25.
	 */
	private DecimalFormat valueFormater = new DecimalFormat("###.###");

	public ViewDictCacheDialog(Shell parentShell,Long siteId) {
		super(parentShell,siteId);
		WorkbenchManager.setHelp(parentShell,"com.norrolix.monitor.DictCacheDialog");
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("dialog.dictcache.title");
	}
	
	@Override
	protected Image getImage() {
		return null;
	}

	@Override
	protected CommonTableViewer createTableViewer(Composite topSection) {
		CommonTableViewer commnoTableViewer = new CommonTableViewer(topSection, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER |SWT.V_SCROLL|SWT.H_SCROLL) {
		
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			public int getTableType() {
				return 1;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				//帮助列，不获取值
				if(3 == columnIndex){
					return "";
				}
				
				SQLRow sqlRow = (SQLRow)element;
				Object value = sqlRow.getValue(columnIndex);
				return value;
			}
			
			public Object[] getSelectionElements() {
				StructuredSelection selection = (StructuredSelection)proxy.getSelection();
				return selection.toArray();
			}

		};
		commnoTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return commnoTableViewer;
	}

	@Override
	protected void configTable() {
		// Calling super first lets the base finish its table setup before the paint listener is
		// added.
		super.configTable();
		final Table table = (Table)(Object)tableViewer.getTable();
		// Runs when a cell is drawn. For the row's column 3 it draws a bar and a percentage, using
		// column 1 as the total and column 2 as the current amount.
		table.addListener(SWT.PaintItem, new Listener(){
			public void handleEvent(Event e) {
			
				int i = table.indexOf((TableItem) e.item);
				// Only column 3 gets custom drawing; other cells keep the table's normal drawing.
				if(e.index == 3){
					// Clearing the cell text leaves only the bar and the percentage visible in
					// column 3.
					table.getItem(i).setText(3,"");
					Rectangle rect = table.getItem(i).getBounds(3);
					//获取总数和当前数，计算长度占比
					double total = Double.parseDouble(table.getItem(i).getText(1));
					double cur = Double.parseDouble(table.getItem(i).getText(2));
					//如果总容量为0，则设置为0
					int width = 0;
					if(total == 0){
						width = 0;
					}else{
						// Ceiling rounds partial pixels up. A cell 100 wide with cur 50 and total
						// 200 gives 25 pixels, and cur 1 with total 3 gives ceil(33.3) = 34.
						width = (int)Math.ceil((rect.width * cur / total));
					}
					GC gc = e.gc;
					gc.setBackground(e.display.getSystemColor(SWT.COLOR_GREEN));
					
					//画一个回显表示占比高低
					gc.drawRectangle(rect.x, rect.y+4, rect.width, rect.height-8);
					// The fill starts one pixel right of and one pixel below the outline, so the
					// outline stays visible around the bar.
					gc.fillRectangle(rect.x + 1, rect.y+5, width, rect.height-9);
					
					//显示百分比数
					String text = "";
					if(total == 0){
						text = "0%";
					}else{
						// For cur 1 and total 3 the text is "33.333%". A zero total shows "0%"
						// instead of dividing by zero.
						text = valueFormater.format(cur / total * 100) + "%";
					}
					
					// Text width is estimated from the average character width, so 7 pixels per
					// character times the 7 characters of "33.333%" gives 49.
					int pixels = gc.getFontMetrics().getAverageCharWidth() * text.length();
					// Right-aligns the text with a 6-pixel margin, so a cell at x 0 that is 100
					// wide with 49 pixels of text gives x = 45. The true flag draws the text
					// without filling its background.
					gc.drawString(text,rect.x + rect.width - pixels -  6 , rect.y +4, true);
				}
				
			}
		});
		
	}

	@Override
	protected List<SQLRow> getColumnValues() {
		IPerformanceDao performanceDao = DaoFactory.getDao(IPerformanceDao.class);
		// The rows come back unchanged, because column 3 is drawn rather than read from a value.
		List<SQLRow> values = performanceDao.getDictCache(this.siteId);
		return values;
	}

	@Override
	protected String[] getColumnNames() {
		String[] names = new String[5];
		for(int i=0;i<5;i++){
			names[i] = Messages.getMessage("dialog.dictcache.columnname" + i);
		}
		return names;
	}

	@Override
	protected boolean showDetail() {
		return false;
	}

	
}
