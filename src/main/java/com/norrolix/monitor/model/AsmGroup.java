package com.norrolix.monitor.model;

import java.util.List;

/**
 * An ASM disk group with its sizes and, once AsmForm has attached them, its disks (null until then).
 */
public class AsmGroup {

	private String id;

	private String name;

	private long totalSize;

	private long freeSize;

	private List<AsmDisk> asmDisks;

	public AsmGroup() {
	}

	public AsmGroup(String id, String name, long totalSize, long freeSize) {
		this.id = id;
		this.name = name;
		this.totalSize = totalSize;
		this.freeSize = freeSize;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getFreeSize() {
		return freeSize;
	}

	public List<AsmDisk> getAsmDisks() {
		return asmDisks;
	}

	public void setAsmDisks(List<AsmDisk> asmDisks) {
		this.asmDisks = asmDisks;
	}
}
