package com.norrolix.monitor.model;

/**
 * A data file. As a monitor object (id = tablespace id, name = tablespace name) it selects the data files of one
 * tablespace for the space graph; as a row of the physical maintenance wizard it carries the file's size in MB, its
 * use ratio (0..1) and the size it had before the user edited it.
 */
public class DataFile extends MonitorObject {

	private String filePath;

	private int fileSize;

	private int oldFileSize;

	private double fileUseRatio;

	private TableSpace tableSpace;

	public DataFile() {
	}

	/**
	 * A file as read from the server; its old size starts equal to its size, so an unedited file is not resized.
	 */
	public DataFile(String filePath, int fileSize, double fileUseRatio, TableSpace tableSpace) {
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.oldFileSize = fileSize;
		this.fileUseRatio = fileUseRatio;
		this.tableSpace = tableSpace;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getOldFileSize() {
		return oldFileSize;
	}

	public double getFileUseRatio() {
		return fileUseRatio;
	}

	public TableSpace getTableSpace() {
		return tableSpace;
	}
}
