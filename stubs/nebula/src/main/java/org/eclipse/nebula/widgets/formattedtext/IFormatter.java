/*
 * Stand-in for the Eclipse Nebula FormattedText formatter interface, which the build can't get
 * (Nebula is not on Maven Central). Written from its callers in com.norrolix.monitor; only what
 * they need.
 */
package org.eclipse.nebula.widgets.formattedtext;

/**
 * Turns a value into the text a widget shows.
 */
public interface IFormatter {

	void setValue(Object value);

	String getDisplayString();
}
