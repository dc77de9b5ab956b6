package com.norrolix.monitor.launch;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for the steps that run inside the program (see Workbench): work on the UI thread, and answer the dialog
 * that an action opens, as a user would.
 */
public final class Ui {

	/** Runs the code on the UI thread and returns its result; what it throws is thrown here. */
	public static <T> T sync(Callable<T> code) throws Exception {
		AtomicReference<T> value = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		AtomicReference<Error> fault = new AtomicReference<Error>();
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				value.set(code.call());
			} catch (Exception e) {
				error.set(e);
			} catch (Error e) {
				fault.set(e);
			}
		});
		if (fault.get() != null) {
			throw fault.get();
		}
		if (error.get() != null) {
			throw error.get();
		}
		return value.get();
	}

	/** Runs the UI of this (UI) thread until the condition holds, at most 20 s. */
	public static void waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> {
				});
				display.sleep();
			}
		}
	}

	/**
	 * Once the next dialog other than a progress dialog opens, hands its shell to the answer (call before the action that
	 * opens it).
	 */
	public static void whenDialog(Consumer<Shell> answer) {
		Display display = Display.getCurrent();
		Shell[] before = display.getShells();
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof Window && !(shell.getData() instanceof ProgressMonitorDialog)
							&& shell.isVisible() && !List.of(before).contains(shell)) {
						answer.accept(shell);
						return;
					}
				}
				display.timerExec(200, this);
			}
		});
	}

	/** The editable text fields of the shell, in the order they were created. */
	public static List<Text> texts(Composite parent) {
		return all(parent, Text.class).stream().filter(Text::getEditable).toList();
	}

	/** Every control of that type under the parent, in the order they were created. */
	public static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}

	/** The value of the object's field of that name, declared by its class or a superclass. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					try {
						field.setAccessible(true);
						return (T) field.get(owner);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException("no field " + name);
	}

	/** The first control of that type under the parent. */
	public static Control find(Composite parent, Class<? extends Control> type) {
		return all(parent, type).stream().findFirst().orElse(null);
	}

	/** Presses the button of that label in the shell. */
	public static void press(Composite parent, String label) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && label.equals(((Button) child).getText())) {
				child.notifyListeners(SWT.Selection, new Event());
				return;
			} else if (child instanceof Composite) {
				press((Composite) child, label);
			}
		}
	}

	/** The action of that text on a tool bar under the parent (a form's or a section's), or null. */
	public static IAction action(Composite parent, String text) {
		for (ToolBar bar : all(parent, ToolBar.class)) {
			for (ToolItem item : bar.getItems()) {
				if (item.getData() instanceof ActionContributionItem
						&& text.equals(((ActionContributionItem) item.getData()).getAction().getText())) {
					return ((ActionContributionItem) item.getData()).getAction();
				}
			}
		}
		return null;
	}

	/** Waits until the workbench window is open. */
	public static class WaitForWindow implements Callable<Object> {
		public Object call() throws Exception {
			while (!PlatformUI.isWorkbenchRunning()
					|| sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow()) == null) {
				Thread.sleep(100);
			}
			return null;
		}
	}

	/** Closes the workbench. */
	public static class CloseWorkbench implements Callable<Object> {
		public Object call() throws Exception {
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
			return null;
		}
	}
}
