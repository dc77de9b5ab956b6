package com.norrolix.common.xml;

/**
 * Hands out XML writers.
 */
public class XMLHandlerFactory {

	private XMLHandlerFactory() {
	}

	/** A new writer for one export. */
	public static XMLWriter getXMLWriter() {
		return new XMLWriter();
	}
}
