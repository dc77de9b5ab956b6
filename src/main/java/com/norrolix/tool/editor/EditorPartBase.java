package com.norrolix.tool.editor;

import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.SessionContext;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Base of the suite's editors: takes the site and the input it is opened with. An editor that works on a session
 * (ISessionProvider) makes it the current session of the UI thread whenever it becomes the active part, so that
 * what the user does in it (selecting a row, editing a cell) runs on its own server. An editor that contributes tabbed
 * properties (ITabbedPropertySheetPageContributor, tabs and sections in plugin.xml) shows them in the Properties view,
 * with its input as the selection they are about.
 */
public abstract class EditorPartBase extends EditorPart {

	private final IPartListener2 activation = new IPartListener2() {
		public void partActivated(IWorkbenchPartReference ref) {
			if (ref.getPart(false) == EditorPartBase.this && EditorPartBase.this instanceof ISessionProvider) {
				SessionContext.setCurrentSession(((ISessionProvider) EditorPartBase.this).getSession());
			}
		}
	};

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		site.getPage().addPartListener(activation);
		if (this instanceof ITabbedPropertySheetPageContributor) {
			site.setSelectionProvider(new InputSelection());
		}
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IPropertySheetPage.class && this instanceof ITabbedPropertySheetPageContributor) {
			return adapter.cast(new TabbedPropertySheetPage((ITabbedPropertySheetPageContributor) this));
		}
		return super.getAdapter(adapter);
	}

	/** The editor's fixed selection: its input. */
	private class InputSelection implements ISelectionProvider {

		public ISelection getSelection() {
			return new StructuredSelection(getEditorInput());
		}

		public void setSelection(ISelection selection) {
		}

		public void addSelectionChangedListener(ISelectionChangedListener listener) {
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		}
	}

	@Override
	public void dispose() {
		getSite().getPage().removePartListener(activation);
		super.dispose();
	}
}
