/*
 * Base editor for monitor views. createPartControl takes the session from the input's tree node,
 * or from SessionContext when the node has none, and builds a margin-free container. It then asks
 * the subclass for a form, runs initContentForm, attaches an optional context menu and sets the
 * help ID. Subclasses shape the editor only through the protected hook methods. Saving is a no-op
 * and the editor never reports itself dirty.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.editor.EditorPartBase;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public abstract class BaseMonitorEditor extends EditorPartBase implements ISessionProvider {
	protected Composite content = null;
	protected AbstractMonitorForm form = null;
	protected Session session = null;
	protected BaseMonitorEditorInput input;

	public void createPartControl(Composite parent) {
		// The input field must be set before createContentForm runs, because subclass forms read
		// input.getTreeNode() to get their monitor object.
		input = (BaseMonitorEditorInput) getEditorInput();
		// 获得Session
		if (input != null && input.getTreeNode() != null) {
			session = input.getTreeNode().getSession();
		}
		if (session == null) {
			session = SessionContext.currentSession();
		}

		setPartName(input.getName());

		// getControl and setFocus both use this container, so it exists only after
		// createPartControl has run.
		content = new Composite(parent, SWT.BORDER | SWT.SINGLE);
		GridLayout gl = new GridLayout(1, false);
		// Zero margins let the single form fill the whole editor area.
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		content.setLayout(gl);

		form = createContentForm(content);
		// The default createContentForm returns null, so layout data is set only when a subclass
		// supplies a form.
		if (form != null) {
			form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}

		// This runs after the form exists; the default implementation calls refresh, so the first
		// data load happens as the editor opens.
		initContentForm(content);
		hookContextMenu();
		WorkbenchManager.setHelp(parent, getHelp());
	}

	protected String getHelp() {
		return null;
	}

	protected AbstractMonitorForm createContentForm(Composite parent) {
		return null;
	}

	protected void initContentForm(Composite parent) {
		refresh();
	}

	public void refresh() {
		if (form != null) {
			form.refresh();
		}
	}

	/**
	 * 插入右键弹出菜单
	 */
	private void hookContextMenu() {
		IAction[] contextActions = getContextActions();
		// With no actions the method returns early and no menu is created.
		if (contextActions == null || contextActions.length == 0) {
			return;
		}

		MenuManager menuMgr = new MenuManager("#PopupMenu");
		for (IAction action : contextActions) {
			// A SeparatorAction is added as its separator item instead of as a clickable action.
			if (action instanceof SeparatorAction) {
				menuMgr.add(((SeparatorAction) action).getSeparator());
			} else {
				menuMgr.add(action);
			}
		}

		// This runs each time before the menu opens, so subclasses can update action state from
		// the current selection.
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				beforeShowContextMenu();
			}
		});
		Composite comp = getContextComposite();
		// The menu is attached only if a subclass names a target composite; the default returns
		// null.
		if (comp != null) {
			Menu menu = menuMgr.createContextMenu(comp);
			comp.setMenu(menu);
		}
	}

	protected IAction[] getContextActions() {
		return null;
	}

	protected Composite getContextComposite() {
		return null;
	}

	protected void beforeShowContextMenu() {

	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {

	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	@Override
	public Session getSession() {
		// When no session is cached, the input's tree node is asked again on every call.
		if (session != null) {
			return session;
		}
		return ((BaseMonitorEditorInput) getEditorInput()).getTreeNode().getSession();
	}
	
	protected Control getControl() {
		return content;
	}

	public void setFocus() {
		content.setFocus();
	}

	@Override
	public Image getTitleImage() {
		// The title image is the tree node's collapse image; without a node the workbench default
		// is used.
		BaseMonitorEditorInput input = (BaseMonitorEditorInput) getEditorInput();
		if (input != null && input.getTreeNode() != null) {
			return ImageFactory.getImage(input.getTreeNode().getCollapseImage());
		} else {
			return super.getTitleImage();
		}
	}
	
	public AbstractMonitorForm getForm() {
		return form;
	}
}
