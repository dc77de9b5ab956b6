/*
 * Opens the performance form on a connection node that carries the test database's session and
 * waits until the session label no longer shows "#". It then reads each chart's current, minimum
 * and maximum figures out of its label text. A second session is connected and the form refreshed
 * until the session maximum reaches 2, while the session minimum must stay 1.
 */
package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.monitor.launch.Ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

/**
 * The performance overview charts the stand-in's memory, CPU, threads and sessions, and follows a new session.
 */
class PerformanceMainFormTest extends FormShell {

	static String text(PerformanceMainForm form, String label) {
		return ((Label) Ui.field(form, label)).getText();
	}

	/** The numbers of a chart's label (current, minimum, maximum). */
	static double[] figures(PerformanceMainForm form, String label) {
		// The pattern matches runs that start with a digit and continue with digits, dots or
		// commas; commas are dropped before parsing, so "1,234.5" reads as 1234.5.
		Matcher m = Pattern.compile("\\d[\\d.,]*").matcher(text(form, label));
		double[] values = new double[3];
		// Stops after three numbers or when the text runs out, so on a label with a single number
		// the minimum and maximum slots stay 0.
		for (int i = 0; i < 3 && m.find(); i++) {
			values[i] = Double.parseDouble(m.group().replace(",", ""));
		}
		return values;
	}

	@Test
	void showsTheServersFiguresAndANewSession() throws Exception {
		ServerConnectionNode node = new ServerConnectionNode(null, null);
		node.setSession(db.session);
		PerformanceMainForm form = show(parent -> new PerformanceMainForm(parent, node));
		Ui.waitUntil(() -> !text(form, "sessionLable").contains("#"));
		assertTrue(figures(form, "memLable")[0] > 0);
		assertTrue(figures(form, "memLable")[1] > 0, "the smallest reading, not 0");
		assertEquals(1, figures(form, "sessionLable")[2]);
		Session other = db.connect("SYSDBA", "SYSDBA");
		refresh(form, () -> figures(form, "sessionLable")[2] == 2);
		assertEquals(2, figures(form, "sessionLable")[2]);
		assertEquals(1, figures(form, "sessionLable")[1]);
		other.close();
	}
}
