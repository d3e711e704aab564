/*
 * Opens one shell over the test database in openShell, with a nature user chosen, and the tests
 * then share that static shell. A test reaches a task by its registry name through the service
 * locator and has the shell build the view, as the program does. It then searches the Swing
 * component tree with the TestShell helpers, runs UI actions on the event thread through
 * TestShell.edt and waits for queued work with TestShell.settle. Some tests change shared state
 * (users, shell properties, nature user cards, JVM proxy properties), and the state that later
 * tests depend on is reset in finally blocks or at the end.
 */
package weldalin.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestDb;
import weldalin.TestShell;
import weldalin.common.BaseNatureUser;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.common.exchange.FileExporter;
import weldalin.common.exchange.FileImporter;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.view.ImportFilePanel;
import weldalin.common.view.ImportFromFileView;
import weldalin.common.view.ImportTaskView;
import weldalin.ecosafe.imports.ImportFromFileController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.client.view.NuBaseNode;
import weldalin.gias.FormTreeInfoPanel;
import weldalin.gias.FormsInfoPanel;
import weldalin.gias.request.GiasExportTaskController;
import weldalin.gias.tree.request.User;
import weldalin.natureuser.request.NatureAttributeGroupDAO;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.sun.net.httpserver.HttpServer;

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

	/**
	 * The order matters: the database is started first, then the attribute group list is read and
	 * the attribute row inserted and committed, all before TestShell.shell() builds the shell.
	 * Choosing region "45" and user "7701" named "Заря" fixes the values that later tests search
	 * for.
	 */
	@BeforeAll
	static void openShell() throws Exception {
		TestDb.startup();
		// classifier rows that the nature-user list needs
		new NatureAttributeGroupDAO().getList();
		// The connection comes from the DAO factory and is not closed here; only the statement is
		// closed by try-with-resources.
		Connection c = DAOFactory.getInstance().getConnection();
		try (Statement st = c.createStatement()) {
			// The row is inserted only when the table is empty, so a database that already has
			// rows keeps them and ID 1 is never inserted twice.
			if (count(st, "NU_ATTR_LIST") == 0)
				st.executeUpdate("insert into NU_ATTR_LIST (ID, TYPE, NAME, SELTYPE, IND) values (1, 0, 'Категория', 0, 1)");
		}
		// Stores the insert before the shell is opened.
		c.commit();
		shell = TestShell.shell();
		TestShell.choose("45", "7701", "Заря");
	}

	/**
	 * Reads the single row that count(*) always returns. The table name is joined into the SQL,
	 * and it is only called with a fixed name from this class.
	 */
	private static int count(Statement st, String table) throws Exception {
		try (ResultSet rs = st.executeQuery("select count(*) from " + table)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Looks the controller up by name and lets the shell build its view. A service that is not a
	 * TaskController fails the cast with ClassCastException.
	 */
	private static TaskView view(String name) throws Exception {
		TaskController controller = (TaskController) ServiceLocatorFactory.getLocator().getService(name);
		return shell.createView(controller);
	}

	/**
	 * Walks the tree depth first and collects label texts, text component texts and every table
	 * cell. String.valueOf turns a null cell into "null", and a 2-row, 3-column table adds 6
	 * strings. The list passed in is filled and returned, so callers can pass a new list inline.
	 */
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
			// Every Swing component is a Container, so labels, text fields and tables are searched
			// inside as well. Only plain AWT leaf components end the recursion.
			if (x instanceof Container)
				texts((Container) x, out);
		}
		return out;
	}

	@Test
	void settingsHoldTheDatabaseUsersAndViewTabs() throws Exception {
		// The dialog is disposed in finally, so a failed assertion does not leave it open while
		// the other tests run.
		PreferencesDlg dlg = new PreferencesDlg(shell, shell.getGiasTaskView());
		try {
			JTabbedPane tabs = dlg.getTabbedPane();
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < tabs.getTabCount(); i++)
				titles.add(tabs.getTitleAt(i));
			// Comparing whole lists checks that there are exactly four tabs, their titles and
			// their order.
			assertEquals(List.of("Общие", "База данных", "Пользователи", "Вид"), titles);
		} finally {
			dlg.dispose();
		}
	}

	@Test
	void userAddedInTheUsersTabMayBeAllowedToAddEnterprises() throws Exception {
		PreferencesDlg dlg = new PreferencesDlg(shell, shell.getGiasTaskView());
		try {
			// Takes the first AccessPane found anywhere in the dialog.
			AccessPane users = TestShell.all(dlg, AccessPane.class).get(0);
			SwingUtilities.invokeLater(TestShell.button(users, "user_add")::doClick); // its dialog is modal
			UserAccessDlg shown = TestShell.window(UserAccessDlg.class);
			// The name is taken from the clock modulo 1000000, so 1700000123456 ms gives
			// "user123456", which keeps repeated runs on one database from reusing a name.
			String name = "user" + System.currentTimeMillis() % 1000000;
			// The edits and clicks run in one event-thread block. Only a showing checkbox whose
			// text starts with "Добавление" is clicked, and the OK button must match its padded
			// text exactly, spaces included.
			TestShell.edt(() -> {
				TestShell.all(shown, JTextField.class).get(0).setText(name);
				TestShell.all(shown, JCheckBox.class).stream()
						.filter(b -> b.isShowing() && b.getText().startsWith("Добавление")).findFirst().get().doClick();
				TestShell.all(shown, JButton.class).stream().filter(b -> "   ОК   ".equals(b.getText())).findFirst().get().doClick();
				return null;
			});
			// settle lets the OK handling finish before the user list is read. If the user was not
			// stored, findFirst().get() throws NoSuchElementException.
			TestShell.settle();
			User user = (User) shell.getSecurityController().getUserList().stream()
					.filter(p -> p.getName().equals(name)).findFirst().get();
			assertTrue(user.isCanAddNu());
		} finally {
			dlg.dispose();
		}
	}

	@Test
	void windowIsOfTheProgramsVersionAndItsAboutBoxSaysThatTheLicenceIsNotFound() throws Exception {
		// Only the start of the title is checked, so text after the name and version may vary. The
		// title is passed as the failure message.
		String title = ((JFrame) SwingUtilities.getWindowAncestor(shell)).getTitle();
		assertTrue(title.startsWith("Русь 8.9"), title);
		// The notice is looked for among all labels, text components and table cells of the about
		// dialog's content pane.
		javax.swing.JDialog dlg = shell.createAboutDlg();
		try {
			assertTrue(texts(dlg.getContentPane(), new ArrayList<String>()).contains("Лицензия не найдена!"));
		} finally {
			dlg.dispose();
		}
	}

	@Test
	void commonInfoTaskShowsTheChosenNatureUsersCard() throws Exception {
		// The view class is compared by its name string, so no reference to the class is needed.
		TaskView view = view("weldalin.ecosafe/CommonInfo.context/CommonInfoTask");
		assertEquals("weldalin.tasks.CommonInfoTask", view.getClass().getName());
		List<String> texts = texts((Container) view.getPanel(), new ArrayList<String>());
		// "Заря" is the name given to the chosen user in openShell.
		assertTrue(texts.contains("Заря"), texts.toString());
	}

	@Test
	void formTreeShowsTheFormsOfTheNatureUserChosenInItsTree() throws Exception {
		TaskView view = view("weldalin.ecosafe/CommonInfo.context/CommonInfoTask");
		// The panel is built on the event thread, and edt returns what the block returns.
		FormTreeInfoPanel panel = TestShell.edt(() -> new FormTreeInfoPanel(view));
		JTree tree = TestShell.all(panel, JTree.class).get(0);
		// Selects each row whose node holds nature user "7701", so the last match stays selected.
		// The cast expects every row, the root included if it is shown, to be a NuBaseNode.
		TestShell.edt(() -> {
			for (int r = 0; r < tree.getRowCount(); r++)
				if ("7701".equals(((NuBaseNode) tree.getPathForRow(r).getLastPathComponent()).getNatureUser().getId()))
					tree.setSelectionRow(r);
			return null;
		});
		// The check passes if at least one forms panel is visible after the selection.
		assertTrue(TestShell.all(panel, FormsInfoPanel.class).stream().anyMatch(Component::isVisible));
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
		// The folder view lists no subtasks, yet the import task it would hold still resolves by
		// its own registry name.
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
		// A file named TableList.inf holding Code=199 must give the kind "rus199", while a plain
		// text file is refused with UserException.
		File inf = Files.writeString(dir.resolve("TableList.inf"), "Code=199\nYear=2025\n").toFile();
		assertEquals("rus199", fileView.getKind(inf));
		File other = Files.writeString(dir.resolve("data.txt"), "x").toFile();
		assertThrows(UserException.class, () -> fileView.getKind(other));
	}

	@Test
	void enterprisePanelNamesItsActions() throws Exception {
		// The add button opens a popup instead of acting at once. The click and the search share
		// one event-thread block so the popup is found while it shows, and all windows are
		// searched because a popup may sit in a window of its own. If none is showing, null is
		// returned and the next line throws.
		JButton add = TestShell.all(shell.getNUPanel(), JButton.class).stream()
				.filter(b -> "Добавить".equals(b.getText())).findFirst().get();
		JPopupMenu popup = TestShell.edt(() -> {
			add.doClick();
			for (Window w : Window.getWindows())
				for (JPopupMenu p : TestShell.all(w, JPopupMenu.class))
					if (p.isShowing())
						return p;
			return null;
		});
		assertEquals("Добавить предприятие", ((JMenuItem) popup.getComponent(0)).getText());
		// Hides the popup so it does not stay open for the following tests.
		TestShell.edt(() -> { popup.setVisible(false); return null; });
		assertTrue(TestShell.all(shell.getNUPanel(), JButton.class).stream()
				.anyMatch(b -> "Изменить".equals(b.getText()) && "Изменить предприятие".equals(b.getToolTipText())));
	}

	/**
	 * Data that the calling program asks the shell to download (ShellCaller.getInetData) goes
	 * through the proxy set as the update window saves it, which answers only its user "ivan" with
	 * the password "secret".
	 */
	@Test
	void internetDataComesThroughAProxyThatWantsItsUser() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the proxy settings. The
		// handler builds the Basic credential from the user and password and answers 200 when the
		// Proxy-Authorization header matches, 407 otherwise, with the same body in both cases.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			String login = "Basic " + Base64.getEncoder().encodeToString("ivan:secret".getBytes());
			byte[] body = "tile".getBytes();
			ex.sendResponseHeaders(login.equals(ex.getRequestHeaders().getFirst("Proxy-Authorization")) ? 200 : 407, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		proxy.start();
		try {
			shell.setProperty("proxyServerPreference", "127.0.0.1");
			shell.setProperty("proxyPortPreference", String.valueOf(proxy.getAddress().getPort()));
			shell.setProperty("proxyUser", "ivan");
			shell.setProperty("proxyPassword", "secret");
			assertEquals("tile", new ShellCaller().getInetData("http://tiles.example/data"));
		} finally {
			proxy.stop(0);
			// The shell properties are set back to empty strings. The http.proxyHost and
			// http.proxyPort system properties are JVM-wide, so they are cleared too, which keeps
			// later HTTP calls off the stopped server.
			for (String key : List.of("proxyServerPreference", "proxyPortPreference", "proxyUser", "proxyPassword"))
				shell.setProperty(key, "");
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	void databaseMadeByTheScriptIsOfTheProgramsVersion() throws Exception {
		// Only dialogs recorded after the count taken here are compared, so dialogs left by
		// earlier tests do not count. An empty sublist means checkVersion showed none.
		int before = TestShell.DIALOGS.size();
		TestShell.edt(() -> { shell.checkVersion(); return null; });
		TestShell.settle();
		assertEquals(List.of(), TestShell.DIALOGS.subList(before, TestShell.DIALOGS.size()));
	}

	@Test
	void exportMenuListsTheShippedRowsAndTheExports() throws Exception {
		JMenuBar bar = ((JFrame) SwingUtilities.getWindowAncestor(shell)).getJMenuBar();
		JMenu service = TestShell.all(bar, JMenu.class).stream().filter(m -> "Сервис".equals(m.getText())).findFirst().get();
		// Selecting the menu fires its menu listeners before the submenu is searched.
		TestShell.edt(() -> { service.setSelected(true); service.setSelected(false); return null; });
		JMenu export = TestShell.all(service, JMenu.class).stream().filter(m -> "Выгрузка".equals(m.getText())).findFirst().get();
		List<String> items = new ArrayList<String>();
		for (JMenuItem item : TestShell.all(export, JMenuItem.class))
			items.add(item.getText());
		// containsAll lets the menu hold other items and ignores their order.
		assertTrue(items.containsAll(List.of("Данные предприятия", "Данные Русь", "Инвентаризация источников выбросов",
				"Форма 2-тп (воздух)", "Парниковые газы")), items.toString());
	}

	@Test
	void everyExportedPackageIsTakenByTheImportOfItsKind(@TempDir Path dir) throws Exception {
		// One file-import view tells the kind of every package written below.
		ImportFromFileView files = (ImportFromFileView) shell.createView(
				(TaskController) TestShell.service("weldalin.ecosafe.imports.context/ImportFromFileController"));
		// The walk is breadth first. The list grows while it is read by index, so each folder
		// appends its children and they are reached later, and a task whose getSubTasks is null is
		// a leaf. Starting from [A, X] with A holding [Y, Z], the list becomes [A, X, Y, Z].
		// Leaves whose controller is not a FileExporter are skipped.
		List<TaskController> exports = new ArrayList<TaskController>(((TaskController) TestShell.service("weldalin.ecosafe.exports")).getSubTasks());
		exports.addAll(((TaskController) TestShell.service(GiasExportTaskController.class.getName())).getSubTasks());
		List<String> kinds = new ArrayList<String>();
		for (int i = 0; i < exports.size(); i++) {
			TaskController task = exports.get(i);
			if (task.getSubTasks() != null) {
				exports.addAll(task.getSubTasks());
			} else if (task.getController() instanceof FileExporter) {
				FileExporter exporter = (FileExporter) task.getController();
				// Region 45, year 2025 and user 7701 match the shell's chosen user. The file is
				// named after the index, for example "2.aipkg", so every package gets its own
				// file.
				exporter.load(new TaskParams("45", 2025, 0, "7701"), TestShell.QUIET);
				File file = dir.resolve(i + ".aipkg").toFile();
				try (OutputStream out = new FileOutputStream(file)) {
					exporter.save(out);
				}
				String kind = files.getKind(file);
				TaskController found = ((ImportFromFileController) files.getTaskController()).findTaskController(kind);
				FileImporter importer = (FileImporter) ((ImportTaskView) shell.createView(found)).getController();
				importer.setPath(file.getPath());
				importer.loadData(); // a package of another kind is refused
				// The kind is listed only after loadData returns, so a refused package fails the
				// test before its kind is counted.
				kinds.add(kind);
			}
		}
		// All seven kinds must appear among those found, whatever else is listed.
		assertTrue(kinds.containsAll(List.of("NatureUser", "NatureUser-AllData", "Inventory", "Form2tpAir", "PaymentAir",
				"PermissionAir", "HotbedGas")), kinds.toString());
	}

	@Test
	void importOpenedFromTheFolderImportsTheFileChosenInIt(@TempDir Path dir) throws Exception {
		// Opening the import must add no dialog.
		int before = TestShell.DIALOGS.size();
		ImportTaskView view = (ImportTaskView) TestShell.open("weldalin.ecosafe.imports.context/ImportFromEGR");
		TestShell.settle();
		assertEquals(List.of(), TestShell.DIALOGS.subList(before, TestShell.DIALOGS.size()));
		// Writes one UL record, which the form must show as exactly one table row.
		File egrul = Files.writeString(dir.resolve("egrul.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<EGRUL_UL_DATA>"
				+ "<UL INN=\"4501123457\" OGRN=\"1024500000003\"><STATUS ID=\"5\"/><UL_NAME NAMES=\"ООО Нива\"/>"
				+ "<UL_ADDRESS><ADDRESS><RAION KOD_KL=\"4500100000000\"/></ADDRESS></UL_ADDRESS></UL></EGRUL_UL_DATA>").toFile();
		// what its open button does with the chosen file, of another kind than the empty form's
		ImportFilePanel form = TestShell.importForm(view, 5, egrul);
		assertEquals(1, TestShell.all(form, JTable.class).get(0).getRowCount());
	}

	@Test
	void wholeDataPackagesAreExportedAndImported(@TempDir Path dir) throws Exception {
		// The loop runs once for each of the two export tasks, and both packages must resolve to
		// the whole-data import.
		NatureUserController nuc = (NatureUserController) ServiceLocatorFactory.getLocator()
				.getService(NatureUserController.class.getName());
		TaskController export = (TaskController) ServiceLocatorFactory.getLocator()
				.getService(GiasExportTaskController.class.getName());
		for (String job : new String[] { "NuAllDataExportTask", "RusDataExportTask" }) {
			// The card is written again on each pass, so the second pass starts with the user
			// present. On the first pass it is removed after export and only the import brings it
			// back.
			BaseNatureUser nu = new BaseNatureUser("45010091");
			nu.setName("Луч");
			nu.setInn("4501009100");
			nu.setOk29("01.11");
			nu.getRegionCodes().add("4501");
			nuc.update(nu);
			// If the export folder has no subtask of that name, get() throws
			// NoSuchElementException.
			TaskController task = export.getSubTasks().stream().filter(t -> job.equals(t.getTaskName())).findFirst().get();
			FileExporter exporter = (FileExporter) task.getController();
			// the chosen nature user's package, as the view passes the shell's nature user
			exporter.load(new TaskParams("4501", 2025, 0, "45010091"), TestShell.QUIET);
			File file = dir.resolve(job + ".aipkg").toFile();
			try (OutputStream out = new FileOutputStream(file)) {
				exporter.save(out);
			}
			// the whole-data package brings the card back; the Rus-data one carries only the old modules' data
			if (job.startsWith("NuAllData"))
				nuc.removeNatureUser("45010091");
			// as "Загрузка из файла" takes it: the import of the package's kind
			ImportFromFileView files = (ImportFromFileView) view("weldalin.ecosafe.imports.context/ImportFromFileController");
			TaskController found = ((ImportFromFileController) files.getTaskController()).findTaskController(files.getKind(file));
			assertEquals("NuAllDataImportTask", found.getTaskName(), job);
			FileImporter importer = (FileImporter) ((ImportTaskView) shell.createView(found)).getController();
			importer.setPath(file.getPath());
			importer.loadData();
			// Each package must hold exactly one nature user before it is saved.
			assertEquals(1, importer.size(), job);
			importer.saveData(TestShell.QUIET);
			assertEquals("Луч", nuc.findNatureUser("45010091").getName(), job);
		}
		// Removes the card left by the second pass so its ID is free for the next run.
		nuc.removeNatureUser("45010091");
	}
}
