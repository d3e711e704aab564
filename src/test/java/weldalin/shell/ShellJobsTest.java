package weldalin.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestDb;
import weldalin.TestShell;
import weldalin.common.AbstractTaskView;
import weldalin.common.BaseNatureUser;
import weldalin.common.Region;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.common.exchange.FileExporter;
import weldalin.common.exchange.FileImporter;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;
import weldalin.common.dao.ConstDAO;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.view.ImportFromFileView;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.startup.Startup;
import weldalin.gias.request.GiasExportTaskController;
import weldalin.natureuser.request.NatureAttributeGroupDAO;
import weldalin.shell.rus.RusFrame;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the shell, created behind the licence check as the program joins them: the main
 * window with a nature user chosen, its settings, users and about box, and the tasks that the
 * registry gives it (each controller's view made by the shell).
 */
class ShellJobsTest {

	static AbstractGiasShellPanel shell;

	@BeforeAll
	static void openShell() throws Exception {
		TestDb.startup();
		ConstDAO constDao = new ConstDAO();
		if (constDao.getValue(0) == null)
			constDao.insert(0, "Версия", AbstractGiasShellPanel.VERSION);
		// classifier rows that the nature-user list needs (TestDb fills the export menu)
		new NatureAttributeGroupDAO().getList();
		Connection c = DAOFactory.getInstance().getConnection();
		try (Statement st = c.createStatement()) {
			if (count(st, "NU_ATTR_LIST") == 0)
				st.executeUpdate("insert into NU_ATTR_LIST (ID, TYPE, NAME, SELTYPE, IND) values (1, 0, 'Категория', 0, 1)");
		}
		c.commit();
		shell = TestShell.shell();
		TestShell.choose("45", "7701", "Заря");
	}

	private static int count(Statement st, String table) throws Exception {
		try (ResultSet rs = st.executeQuery("select count(*) from " + table)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static TaskView view(String name) throws Exception {
		TaskController controller = (TaskController) ServiceLocatorFactory.getLocator().getService(name);
		return shell.createView(controller);
	}

	private static List<String> texts(Container c, List<String> out) {
		for (Component x : c.getComponents()) {
			if (x instanceof JLabel)
				out.add(((JLabel) x).getText());
			if (x instanceof JTextComponent)
				out.add(((JTextComponent) x).getText());
			if (x instanceof JTable) {
				JTable t = (JTable) x;
				for (int r = 0; r < t.getRowCount(); r++)
					for (int col = 0; col < t.getColumnCount(); col++)
						out.add(String.valueOf(t.getValueAt(r, col)));
			}
			if (x instanceof Container)
				texts((Container) x, out);
		}
		return out;
	}

	@Test
	void settingsHoldTheDatabaseUsersAndViewTabs() throws Exception {
		PreferencesDlg dlg = new PreferencesDlg(shell, shell.getGiasTaskView());
		try {
			JTabbedPane tabs = dlg.getTabbedPane();
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < tabs.getTabCount(); i++)
				titles.add(tabs.getTitleAt(i));
			assertEquals(List.of("Общие", "База данных", "Пользователи", "Вид"), titles);
		} finally {
			dlg.dispose();
		}
	}

	@Test
	void aboutBoxSaysThatTheLicenceIsNotFound() throws Exception {
		javax.swing.JDialog dlg = shell.createAboutDlg();
		try {
			assertTrue(texts(dlg.getContentPane(), new ArrayList<String>()).contains("Лицензия не найдена!"));
		} finally {
			dlg.dispose();
		}
	}

	@Test
	void commonInfoTaskShowsTheChosenNatureUsersCard() throws Exception {
		TaskView view = view("weldalin.ecosafe/CommonInfo.context/CommonInfoTask");
		assertEquals("weldalin.tasks.CommonInfoTask", view.getClass().getName());
		List<String> texts = texts((Container) view.getPanel(), new ArrayList<String>());
		assertTrue(texts.contains("Заря"), texts.toString());
	}

	@Test
	void natureUserListTaskListsTheRegionsNatureUsers() throws Exception {
		TaskView view = view("weldalin.ecosafe/CommonInfo.context/NatureUserList");
		assertEquals("weldalin.tasks.NatureUserListTask", view.getClass().getName());
		List<String> texts = texts((Container) view.getPanel(), new ArrayList<String>());
		assertTrue(texts.contains("Заря"), texts.toString());
	}

	@Test
	void importFolderOffersNoImportWithoutALicence() throws Exception {
		TaskView view = view("weldalin.ecosafe/GiasImport");
		assertEquals("weldalin.tasks.ImportFolderTask", view.getClass().getName());
		assertTrue(view.isFolder());
		assertTrue(view.getSubTasks().isEmpty());
		TaskView nuImport = view("weldalin.ecosafe.imports.context/NuAllDataImport");
		assertEquals("weldalin.tasks.NuAllDataImportTask", nuImport.getClass().getName());
	}

	@Test
	void importFromFileTaskTellsTheKindOfAFile(@TempDir Path dir) throws Exception {
		TaskView view = view("weldalin.ecosafe.imports.context/ImportFromFileController");
		ImportFromFileView fileView = assertInstanceOf(ImportFromFileView.class, view);
		assertEquals("weldalin.tasks.ImportFromFileTask", view.getClass().getName());
		File inf = Files.writeString(dir.resolve("TableList.inf"), "Code=199\nYear=2025\n").toFile();
		assertEquals("rus199", fileView.getKind(inf));
		File other = Files.writeString(dir.resolve("data.txt"), "x").toFile();
		assertThrows(UserException.class, () -> fileView.getKind(other));
	}

	@Test
	void exportMenuComesFromItsTable() throws Exception {
		TaskController export = (TaskController) ServiceLocatorFactory.getLocator()
				.getService(GiasExportTaskController.class.getName());
		List<String> views = new ArrayList<String>();
		for (TaskController task : export.getSubTasks()) {
			TaskView view = AbstractTaskView.getTaskView(task);
			view.setTaskShell(shell);
			views.add(view.getClass().getSimpleName() + ":" + view.getTitle());
			if (view.getChilds() != null)
				for (TaskView child : view.getChilds())
					views.add(child.getClass().getSimpleName() + ":" + child.getTitle() + ":" + child.isAllowed());
		}
		assertEquals("[NuAllDataExportTask:Данные предприятия, RusDataExportTask:Данные Русь, ExportFolderTask:Отчеты, "
				+ "ExportItemTask:Отчет:true]", views.toString());
		assertNotNull(shell.getNatureUser());
	}

	@Test
	void wholeDataPackagesAreExportedAndImported(@TempDir Path dir) throws Exception {
		NatureUserController nuc = (NatureUserController) ServiceLocatorFactory.getLocator()
				.getService(NatureUserController.class.getName());
		ProgressListener quiet = new ProgressListener() {
			public boolean changeProgress(ProgressEvent e) { return true; }
			public void hideProgress(ProgressEvent e) { }
			public void showProgress(ProgressEvent e) { }
		};
		TaskController export = (TaskController) ServiceLocatorFactory.getLocator()
				.getService(GiasExportTaskController.class.getName());
		String[][] jobs = { { "NuAllDataExportTask", "weldalin.ecosafe.imports.context/NuAllDataImport" },
				{ "RusDataExportTask", "weldalin.ecosafe.imports.context/RusDataImport" } };
		for (String[] job : jobs) {
			BaseNatureUser nu = new BaseNatureUser("45010091");
			nu.setName("Луч");
			nu.setInn("4501009100");
			nu.setOk29("01.11");
			nu.getRegionCodes().add("4501");
			nuc.update(nu);
			TaskController task = export.getSubTasks().stream().filter(t -> job[0].equals(t.getTaskName())).findFirst().get();
			FileExporter exporter = (FileExporter) task.getController();
			// the chosen nature user's package, as the view passes the shell's nature user
			exporter.load(new TaskParams("4501", 2025, 0, "45010091"), quiet);
			File file = dir.resolve(job[0] + ".zip").toFile();
			try (OutputStream out = new FileOutputStream(file)) {
				exporter.save(out);
			}
			try (JarFile jar = new JarFile(file)) {
				assertEquals("NatureUser-AllData", jar.getManifest().getMainAttributes().getValue("Package-Kind"), job[0]);
			}
			// the whole-data package brings the card back; the Rus-data one carries only the old modules' data
			boolean allData = job[0].startsWith("NuAllData");
			if (allData)
				nuc.removeNatureUser("45010091");
			FileImporter importer = (FileImporter) ((TaskController) ServiceLocatorFactory.getLocator().getService(job[1])).getController();
			importer.setPath(file.getPath());
			importer.loadData();
			assertEquals(1, importer.size(), job[0]);
			importer.saveData(quiet);
			assertEquals("Луч", nuc.findNatureUser("45010091").getName(), job[0]);
		}
		nuc.removeNatureUser("45010091");
	}
}
