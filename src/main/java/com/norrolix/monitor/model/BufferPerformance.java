/*
 * Performance subtype with no state of its own; both constructors only reach the superclass.
 */
package com.norrolix.monitor.model;

/**
 * 缓冲区
 * 
 * 
 */
public class BufferPerformance extends Performance {

	public BufferPerformance() {
	}

	public BufferPerformance(String name) {
		super(name);
	}
}
