/*
 * Writes the same log text to a file in each encoding, points the form's first text field at it
 * and presses the analyse button. The table is read back through the SQLFile getters and compared
 * with the expected rows. Each result is saved to Excel, .xlsx for UTF-8 and .xls for GB18030,
 * then read back with POI's DataFormatter so the cells compare as the same strings. Finally a row
 * is selected and its plan must show a scan of T.
 */
package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.model.SQLFile;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The SQL log analysis in a shell: a server SQL log in UTF-8 and in GB18030 is analysed on the server into one row per
 * statement (slowest first, with max, min, average and count), a row shows its plan, and the rows are saved to
 * .xlsx and .xls files that read back the same.
 */
class SqlFileAnalyFormTest extends FormShell {

	/**
	 * The first line has no statement header and yields no row. The update spans two lines and
	 * keeps its line break. The two identical selects merge: times 10 and 30 give max 30, min 10,
	 * average 20, count 2, with the later entry's start, trxid and stmt.
	 */
	static final String LOG = "server started\n"
			+ "2024-05-02 08:01:12.120 (EP[0] sess:0x7f10 thrd:41 user:SYSDBA trxid:1001 stmt:0x7f20 appname:disql ip:127.0.0.1) [SEL] select '中文' from T EXECTIME: 10(ms)\n"
			+ "2024-05-02 08:01:13.500 (EP[0] sess:0x7f11 thrd:42 user:SYSDBA trxid:NULL stmt:0x7f21 appname:disql ip:127.0.0.2) [UPD] update T\n"
			+ "   set V = 1 EXECTIME: 5(ms)\n"
			+ "2024-05-02 08:01:14.000 (EP[0] sess:0x7f10 thrd:41 user:SYSDBA trxid:1002 stmt:0x7f20 appname:disql ip:127.0.0.1) [SEL] select '中文' from T EXECTIME: 30(ms)\n";

	@Test
	void analysesALogInTwoEncodingsAndSavesItToExcel() throws Exception {
		// T must exist for the plan shown at the end.
		db.execute("CREATE TABLE T(V INT)");
		SqlFileAnalyForm form = show(parent -> new SqlFileAnalyForm(parent, new SQLFile("SQL log")));
		File dir = Files.createTempDirectory("sqllog").toFile();
		for (String encoding : List.of("UTF-8", "GB18030")) {
			File log = new File(dir, encoding + ".log");
			// Each charset writes the non-ASCII text as different bytes, so both encodings must be
			// read.
			Files.write(log.toPath(), LOG.getBytes(Charset.forName(encoding)));
			List<Text> fields = Ui.texts(shell);
			fields.get(0).setText(log.getPath());
			Ui.press(shell, Messages.getMessage("sqlloganaly.button.analy"));
			List<List<String>> rows = rows(form);
			// The slower statement comes first, and the update's NULL trxid appears as null.
			assertEquals(List.of(
					Arrays.asList("0", "select '中文' from T", "30.0", "10.0", "20.0", "2", "2024-05-02 08:01:14.000", "0x7f10", "1002", "0x7f20", "disql", "127.0.0.1"),
					Arrays.asList("1", "update T\n   set V = 1", "5.0", "5.0", "5.0", "1", "2024-05-02 08:01:13.500", "0x7f11", null, "0x7f21", "disql", "127.0.0.2")),
					rows);

			File excel = new File(dir, encoding.equals("UTF-8") ? "log.xlsx" : "log.xls");
			form.saveToExcel(excel.getPath());
			try (Workbook workbook = WorkbookFactory.create(excel)) {
				// The sheet is found by its message-defined name, and row 0 holds the column
				// titles.
				Sheet sheet = workbook.getSheet(Messages.getMessage("savetoexcel.sqllogfile.sheetname"));
				assertEquals(Messages.getMessage("sqllogile.column.sqlstr"), sheet.getRow(0).getCell(1).getStringCellValue());
				List<List<String>> read = new ArrayList<List<String>>();
				// Starts at row 1 to skip the header; all 12 columns of each row are read.
				for (int r = 1; r <= sheet.getLastRowNum(); r++) {
					Row row = sheet.getRow(r);
					List<String> values = new ArrayList<String>();
					for (int c = 0; c < 12; c++) {
						String value = new DataFormatter().formatCellValue(row.getCell(c));
						// An empty cell becomes null, matching the null trxid in the table.
						values.add(value.isEmpty() ? null : value);
					}
					read.add(values);
				}
				assertEquals(rows, read);
			}
		}
		// Selects row 0 of the table left by the last encoding analysed.
		tableViewer(form).setSelection(0);
		String plan = ((Text) Ui.find((Composite) Ui.field(form, "explainPlanTabItem"), Text.class)).getText();
		assertTrue(plan.contains("PUBLIC.T.tableScan"), plan);
	}

	@Test
	void aLogThatCannotBeReadIsReportedAsAnError() throws Exception {
		show(parent -> new SqlFileAnalyForm(parent, new SQLFile("SQL log")));
		// A path in a fresh temporary directory, so the file is sure not to exist.
		Ui.texts(shell).get(0).setText(new File(Files.createTempDirectory("sqllog").toFile(), "missing.log").getPath());
		String[] shown = new String[1];
		// Set before the button is pressed; only the dialog's title is checked.
		Ui.whenDialog(dialog -> {
			shown[0] = dialog.getText();
			Ui.press(dialog, IDialogConstants.OK_LABEL);
		});
		Ui.press(shell, Messages.getMessage("sqlloganaly.button.analy"));
		assertEquals(Messages.getMessage("dialog.title.error"), shown[0]);
	}

	static CommonTableViewer tableViewer(SqlFileAnalyForm form) {
		return Ui.field(form, "tableViewer");
	}

	/** The rows the table shows, as its 12 columns' values. */
	static List<List<String>> rows(SqlFileAnalyForm form) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (Object element : tableViewer(form).getElements()) {
			SQLFile f = (SQLFile) element;
			// Timings and count are joined to "" as their string form, so 30.0 reads "30.0".
			rows.add(Arrays.asList(f.getId(), f.getSqlStr(), "" + f.getMaxTime(), "" + f.getMinTime(), "" + f.getAvgTime(),
					"" + f.getCount(), f.getStartTime(), f.getSess(), f.getTrxid(), f.getStmt(), f.getAppname(), f.getIp()));
		}
		return rows;
	}
}
