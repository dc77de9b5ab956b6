package com.norrolix.common.excel;

/**
 * Hands out Excel writers for a file name.
 */
public class ExcelHandlerFactory {

	private ExcelHandlerFactory() {
	}

	/**
	 * A writer for the file: the .xlsx format when the name ends with ".xlsx", the .xls format
	 * otherwise.
	 */
	public static ExcelWriter getExcelWriter(String fileName) {
		return new ExcelWriter(fileName.toLowerCase().endsWith(".xlsx"));
	}
}
