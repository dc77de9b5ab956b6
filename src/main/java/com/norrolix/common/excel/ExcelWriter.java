package com.norrolix.common.excel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes one workbook to a file with Apache POI (HSSF for .xls, XSSF for .xlsx). Workbooks, sheets
 * and cell styles are passed around as Object.
 */
public class ExcelWriter {

	private final boolean xlsx;
	private String fileName;

	ExcelWriter(boolean xlsx) {
		this.xlsx = xlsx;
	}

	/**
	 * A new empty workbook that {@link #write(Object)} will save to fileName (any content of that
	 * file is replaced).
	 */
	public Object createWorkbook(String fileName) {
		this.fileName = fileName;
		return xlsx ? new XSSFWorkbook() : new HSSFWorkbook();
	}

	/** Creates the sheet and moves it to the given position. */
	public Object createSheet(Object workbook, String sheetName, int index) {
		Workbook wb = (Workbook) workbook;
		Sheet sheet = wb.createSheet(sheetName);
		wb.setSheetOrder(sheetName, index);
		return sheet;
	}

	/**
	 * Sets a cell: numbers as numeric cells, null as an empty cell, anything else as its text. A
	 * non-null cellStyle is a POI {@link CellStyle} of the same workbook.
	 */
	public void setCellValue(Object sheet, int row, int column, Object value, Object cellStyle) {
		Sheet s = (Sheet) sheet;
		Row r = s.getRow(row);
		if (r == null) {
			r = s.createRow(row);
		}
		Cell cell = r.createCell(column);
		if (value instanceof Number) {
			cell.setCellValue(((Number) value).doubleValue());
		} else if (value != null) {
			cell.setCellValue(value.toString());
		}
		if (cellStyle != null) {
			cell.setCellStyle((CellStyle) cellStyle);
		}
	}

	/** Saves the workbook to the file given to {@link #createWorkbook(String)}. */
	public void write(Object workbook) throws IOException {
		try (OutputStream out = new FileOutputStream(fileName)) {
			((Workbook) workbook).write(out);
		}
	}

	public void close(Object workbook) throws IOException {
		((Workbook) workbook).close();
	}
}
