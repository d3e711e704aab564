package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestDb;
import weldalin.TestShell;
import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.exchange.FileExporter;
import weldalin.common.exchange.FileImporter;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.view.ExportPanel;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import jdbreport.model.JReportModel;
import jdbreport.model.ReportBook;

/**
 * Opens an inventory job in the program's shell (weldalin.TestShell) with the test region and
 * nature user chosen: the task controller from the registry, its view made by the shell and shown.
 * Also the helpers the air jobs' tests share (the form 2-TP ones too).
 */
public final class InventoryJobs {

	/**
	 * Registry prefixes of the reporting year folder and the project data folder. The task name is
	 * appended to them.
	 */
	static final String YEAR = "weldalin.ecosafe/Air.context/Year.context/InvFolder.context/";
	static final String YEAR0 = "weldalin.ecosafe/Air.context/Year0.context/InvFolder.context/";

	private InventoryJobs() {
	}

	/** The program's shell with the test region and nature user chosen. */
	static TaskShell shell() throws Exception {
		InventoryData.natureUser();
		// The test region and nature user are chosen in the shell before any view is made.
		TestShell.choose(InventoryData.REGION, InventoryData.NU, null);
		return TestShell.shell();
	}

	/** The nature user code of the test region, a subdivision of owner when owner is given, inserted on first use. */
	public static NatureUser natureUser(String code, String name, String owner) throws Exception {
		TestDb.startup();
		NatureUserController nuc = (NatureUserController) TestShell.service(NatureUserController.class.getName());
		NatureUser nu = nuc.findNatureUser(code);
		if (nu == null) {
			BaseNatureUser b = new BaseNatureUser(code);
			b.setName(name);
			// The INN ends with the last three characters of code, so code needs at least three
			// characters or substring throws.
			b.setInn("7001000" + code.substring(code.length() - 3));
			b.setOkved("35.30.14");
			b.setRegionCode(InventoryData.REGION);
			b.setRegionCodes(java.util.Arrays.asList(InventoryData.REGION));
			b.setOwnerId(owner);
			nuc.insert(b);
			// Read back after the insert, so the caller gets the nature user as stored.
			nu = nuc.findNatureUser(code);
		}
		return nu;
	}

	/** The view of the task registered under jndi, in the shell, for the year and period. */
	static TaskView view(String jndi, int year, int period) throws Exception {
		return view(jndi, new TaskParams(InventoryData.REGION, year, period, InventoryData.NU));
	}

	/** The view of the task registered under jndi, made and shown by the shell, with the parameters a caller gives it. */
	static TaskView view(String jndi, TaskParams params) throws Exception {
		// The shell gets its region and nature user before the view is made, and the view reads
		// them there.
		shell();
		TaskController controller = (TaskController) TestShell.service(jndi);
		// The view is made, given its parameters and shown on the event thread.
		return TestShell.edt(() -> {
			TaskView view = TestShell.shell().createView(controller);
			view.setTaskParams(params);
			view.showView();
			return view;
		});
	}

	/**
	 * Exports what params name through the exporter of the export job, every package found marked,
	 * runs change, then imports the file back through the importer of the import job.
	 */
	public static void exchange(String exportJndi, String importJndi, TaskParams params, Callable<?> change) throws Exception {
		// an export panel opened before loads at once on its own thread, on the one shared connection
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().equals(ExportPanel.class.getName() + "$LoadThread"))
				t.join();
		FileExporter exporter = (FileExporter) ((TaskController) TestShell.service(exportJndi)).getController();
		exporter.load(params, null);
		// These parameters must give exactly one package. Each is marked so that save writes it.
		assertEquals(1, exporter.getExportInfoList().size());
		exporter.getExportInfoList().forEach(info -> info.setEnabled(true));
		File file = File.createTempFile("exchange", ".zip");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			exporter.save(out);
		}
		// Runs between export and import, so the import has something to restore.
		change.call();
		FileImporter importer = (FileImporter) ((TaskController) TestShell.service(importJndi)).getController();
		importer.setPath(file.getPath());
		importer.loadData();
		assertEquals(1, importer.getImportInfoList().size());
		for (ImportInfo info : importer.getImportInfoList()) {
			// An invalid package fails the test with its error report.
			assertTrue(info.isValid(), info.getErrorReport());
			info.setEnabled(true);
		}
		importer.saveData(null);
	}

	/** The texts of the cells of a report, a line a row, cells split by '|'. */
	public static String text(ReportBook book) {
		StringBuilder text = new StringBuilder();
		// Every sheet in turn, each cell followed by '|'. A row of 301 then reads "301|Азота
		// диоксид|0.6|13|" and a line break.
		for (JReportModel sheet : book)
			for (int r = 0; r < sheet.getRowCount(); r++) {
				for (int col = 0; col < sheet.getColumnCount(); col++)
					text.append(sheet.getReportCell(r, col).getText()).append('|');
				text.append('\n');
			}
		return text.toString();
	}
}
