package com.norrolix.monitor.model;

/**
 * An ASM disk: its name, path, size, free allocation units, times, and the id of its disk group ("-1" when it belongs
 * to no group).
 */
public class AsmDisk {

	private final String groupId;

	private final String name;

	private final String diskPath;

	private final long size;

	private final long freeAuno;

	private final String createTime;

	private final String modifyTime;

	public AsmDisk(String groupId, String name, String diskPath, long size, long freeAuno, String createTime,
			String modifyTime) {
		this.groupId = groupId;
		this.name = name;
		this.diskPath = diskPath;
		this.size = size;
		this.freeAuno = freeAuno;
		this.createTime = createTime;
		this.modifyTime = modifyTime;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public String getDiskPath() {
		return diskPath;
	}

	public long getSize() {
		return size;
	}

	public long getFreeAuno() {
		return freeAuno;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}
}
