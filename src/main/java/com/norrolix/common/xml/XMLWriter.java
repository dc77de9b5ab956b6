package com.norrolix.common.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds an XML document with org.w3c.dom and writes it to a file. Documents and elements are
 * passed around as Object.
 */
public class XMLWriter {

	XMLWriter() {
	}

	/** A new empty {@link Document}. */
	public Object createDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Appends a new element to the parent (the document or an element) and returns it.
	 */
	public Object addChildElement(Object parent, String name) {
		Node node = (Node) parent;
		Document document = node instanceof Document ? (Document) node : node.getOwnerDocument();
		Element element = document.createElement(name);
		node.appendChild(element);
		return element;
	}

	public void addAttribute(Object element, String name, String value) {
		((Element) element).setAttribute(name, value);
	}

	/** Sets the text content of the element. */
	public void setElementValue(Object element, String text) {
		((Element) element).setTextContent(text);
	}

	/**
	 * Writes the document, indented, to the file in the given encoding.
	 */
	public void write(Object document, File file, String encoding) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource((Document) document), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}
}
