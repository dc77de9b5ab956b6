package com.norrolix.common.gui.dialog;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs a task on a worker thread while a modal progress dialog is shown.
 */
public class ProgressDialog {

	private ProgressDialog() {
	}

	/**
	 * Runs task.run() on a worker thread that has the caller's current session, and returns when it
	 * has ended. Then, on the calling (UI) thread, afterFinish() follows a successful run and
	 * handleException(t) a failed one. A cancelled run ends without either.
	 */
	public static void runWithProgress(Shell shell, final Task task) {
		final Session session = SessionContext.currentSession();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell) {
			@Override
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText(task.getTitle());
			}
		};
		try {
			dialog.run(true, task.isCancelable(), new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					SessionContext.setCurrentSession(session);
					task.monitor = monitor;
					monitor.beginTask(task.getName(), task.getTotalWork());
					try {
						task.run();
					} catch (Exception e) {
						throw new InvocationTargetException(e);
					} finally {
						monitor.done();
					}
					if (monitor.isCanceled()) {
						throw new InterruptedException();
					}
				}
			});
		} catch (InvocationTargetException e) {
			task.handleException(e.getTargetException());
			return;
		} catch (InterruptedException e) {
			return;
		}
		task.afterFinish();
	}

	/**
	 * A piece of work run by runWithProgress.
	 */
	public static abstract class Task {

		private IProgressMonitor monitor;

		public Task() {
		}

		/** The work; runs on a worker thread (widgets only through Display.syncExec). */
		public abstract void run() throws Exception;

		/** Title of the progress dialog. */
		public abstract String getTitle();

		/** Name of the task shown in the progress dialog. */
		public abstract String getName();

		/** Reports a failure of run(); called on the UI thread. */
		public abstract void handleException(Throwable t);

		/** Total units of work, IProgressMonitor.UNKNOWN when not known. */
		public int getTotalWork() {
			return IProgressMonitor.UNKNOWN;
		}

		public boolean isCancelable() {
			return false;
		}

		/** Hook called on the UI thread after run() has ended successfully. */
		public void afterFinish() {
		}

		/** Reports that the given number of work units is done. */
		protected void worked(int work) {
			monitor.worked(work);
		}
	}
}
