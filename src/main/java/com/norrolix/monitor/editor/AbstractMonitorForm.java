/*
 * Base composite for monitor views: subclasses supply refresh and auto-refresh behaviour and, if
 * they choose, the elements to copy. This class builds the copy, refresh and auto-refresh actions
 * around itself and turns the copy elements into comma-separated text on the system clipboard. The
 * three action fields stay null until initActions runs. The form also carries the session read
 * when it is constructed and a site id that callers set from outside.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.action.AutoRefreshAction;
import com.norrolix.monitor.action.CopyAction;
import com.norrolix.monitor.action.RefreshAction;
import com.norrolix.monitor.table.DataItem;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;

/**
 * 编辑器父类
 * <p>
 * 继承该类实现具体的监控视图
 */
public abstract class AbstractMonitorForm extends Composite {

	/**
	 * 复制行为
	 */
	protected Action copyAction;
	/**
	 * 刷新行为
	 */
	protected Action refreshAction;
	/**
	 * 自动刷新行为
	 */
	protected Action autoRefreshAction;

	/**
	 * Read once by the field initializer when the form is constructed, and not looked up again
	 * afterwards.
	 */
	protected Session session = SessionContext.currentSession();
	
	private Long siteId;

	public AbstractMonitorForm(Composite parent, int style) {
		super(parent, style);
	}

	protected void initActions() {
		copyAction = new CopyAction(this);
		refreshAction = new RefreshAction(this);
		autoRefreshAction = new AutoRefreshAction(this);
	}

	/**
	 * 刷新视图
	 */
	public abstract void refresh();
	
	/**
	 * 启动自动刷新
	 */
	public abstract void enableAutoRefresh();
	
	/**
	 * 关闭自动刷新
	 */
	public abstract void disableAutoRefresh();

	/**
	 * 复制
	 */
	@SuppressWarnings("rawtypes")
	public void copy() {
		// A null result ends copy at once, and the default getCopyElements returns null, so copy
		// does nothing unless a subclass overrides it.
		Object[] elements = getCopyElements();
		if (elements == null) {
			return;
		}
		StringBuilder sb = new StringBuilder(128);
		SQLRow row = null;
		for (Object element : elements) {
			// Elements are either DataItem wrappers, unwrapped to their row, or SQLRow instances
			// themselves.
			if (element instanceof DataItem) {
				DataItem item = (DataItem) element;
				row = item.getRow();
			} else {
				row = (SQLRow) element;
			}
			Object[] values = row.getValues();
			int size = values.length;
			// Example: values {"a", 3, null} become "a",3,null followed by the row separator,
			// because only strings are quoted and String.valueOf turns null into "null".
			for (int j = 0; j < size; j++) {
				Object value = values[j];
				// 字符串才会保留双引号
				if (value instanceof String) {
					sb.append("\"");
					sb.append(value);
					sb.append("\"");
				} else {
					sb.append(String.valueOf(value));
				}
				if (j == size - 1) {
					sb.append(Constant.File.TXT_ROW_SEPERATOR);
				} else {
					sb.append(",");
				}
			}
		}
		// With no elements, or only rows without values, nothing was appended and the clipboard is
		// left untouched.
		if (sb.length() > 0) {
			// A new Clipboard is created for each copy and disposed right after setContents, which
			// releases its native resources.
			Clipboard cb = new Clipboard(getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			cb.setContents(new Object[] { sb.toString() },
					new Transfer[] { textTransfer });
			cb.dispose();
		}
	}

	/**
	 * 获取待复制的元素
	 * 
	 * @return the copyElements
	 */
	protected Object[] getCopyElements() {
		return null;
	}

	/**
	 * Returns the session.
	 * 
	 * @return the session
	 */
	public Session getSession() {
		return session;
	}
	

	/**
	 * @return the siteId
	 */
	public Long getSiteId() {
		return siteId;
	}

	/**
	 * @param siteId the siteId to set
	 */
	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}


}
