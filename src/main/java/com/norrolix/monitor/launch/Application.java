/*
 * Runs the monitor as an Eclipse workbench. start creates the display, runs the workbench until it
 * closes, and turns the workbench's return code into an IApplication exit value. stop closes a
 * running workbench. Windows open in the perspective below, with a title, a status line and a
 * Window menu.
 */
package com.norrolix.monitor.launch;

import com.norrolix.monitor.view.navigator.PerformanceNavigator;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The application com.norrolix.monitor.application: opens the workbench with the monitor perspective, which shows
 * the PerformanceNavigator beside the editor area.
 */
public class Application implements IApplication {

	public static final String PERSPECTIVE_ID = "com.norrolix.monitor.perspective";

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				public String getInitialWindowPerspectiveId() {
					return PERSPECTIVE_ID;
				}

				public void initialize(IWorkbenchConfigurer configurer) {
					// With save and restore off, the window layout is not kept between runs, so
					// each start opens the perspective's initial layout.
					configurer.setSaveAndRestore(false);
				}

				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return new WorkbenchWindowAdvisor(configurer) {
						public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars) {
							return new ActionBarAdvisor(bars) {
								/** A Window menu with the show-view list, so that closed views can be opened again. */
								protected void fillMenuBar(IMenuManager menuBar) {
									MenuManager window = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
									// The shortlist shows the perspective's show-view shortcuts,
									// which Perspective sets to the navigator and the Properties
									// view.
									window.add(ContributionItemFactory.VIEWS_SHORTLIST.create(bars.getWindowConfigurer().getWindow()));
									menuBar.add(window);
								}
							};
						}

						public void preWindowOpen() {
							getWindowConfigurer().setTitle("Norrolix Performance Monitor");
							getWindowConfigurer().setShowStatusLine(true);
						}
					};
				}
			});
			// A restart request becomes EXIT_RESTART. RETURN_OK becomes EXIT_OK, which is Integer
			// 0, so Launcher exits with 0. Any other code is returned boxed, so Launcher exits
			// with 1.
			if (code == PlatformUI.RETURN_RESTART) {
				return EXIT_RESTART;
			}
			return code == PlatformUI.RETURN_OK ? EXIT_OK : Integer.valueOf(code);
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			// The workbench is closed on the UI thread: syncExec runs the close there and waits
			// for it, so stop can be called from another thread.
			display.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}

	/** The perspective: the navigator on the left of the editor area; it and the Properties view in the show-view list. */
	public static class Perspective implements IPerspectiveFactory {
		public void createInitialLayout(IPageLayout layout) {
			// The navigator is docked left of the editor area and takes 28 percent of the width.
			layout.addView(PerformanceNavigator.ID, IPageLayout.LEFT, 0.28f, layout.getEditorArea());
			layout.addShowViewShortcut(PerformanceNavigator.ID);
			layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
		}
	}
}
