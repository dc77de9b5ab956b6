package com.norrolix.tool;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Static access to the running workbench: its active page, shell, views and editors.
 */
public class WorkbenchManager {

	/** The active window, or the first one while a dialog has the focus. */
	private static IWorkbenchWindow getWindow() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		return window;
	}

	public static IWorkbenchPage getActivePage() {
		return getWindow().getActivePage();
	}

	/** The shell to open dialogs on: the active shell, else the workbench window's. */
	public static Shell getActiveShell() {
		Shell shell = Display.getDefault().getActiveShell();
		if (shell == null && PlatformUI.isWorkbenchRunning() && getWindow() != null) {
			shell = getWindow().getShell();
		}
		return shell;
	}

	/** The open view of that id, or null; it does not create the view. */
	public static IViewPart getView(String viewId) {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.findView(viewId);
	}

	public static IEditorPart openEditor(IEditorInput input, String editorId, boolean activate)
			throws PartInitException {
		return getActivePage().openEditor(input, editorId, activate);
	}

	/** Binds the help context to the control; a null id binds nothing. */
	public static void setHelp(Control control, String contextId) {
		if (contextId != null && PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
		}
	}
}
