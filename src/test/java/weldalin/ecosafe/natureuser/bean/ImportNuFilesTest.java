/*
 * Feeds hand-written import files to two nature-user importers taken from the service registry,
 * then checks what they stored through the shared NatureUserController. Each test writes its
 * inputs into a JUnit temporary folder, points an importer at a file with setPath, calls loadData,
 * checks size and calls saveData; findNatureUser and existsNatureUser then show what was kept. One
 * test expects a folder of the wrong kind to be refused with a given message. The last test runs
 * the same import through its Swing form and the modal compare view. start must run first, since
 * every test needs the database and the controller it sets up.
 */
package weldalin.ecosafe.natureuser.bean;

import static org.junit.jupiter.api.Assertions.*;

import weldalin.TestDb;
import weldalin.TestShell;
import weldalin.common.NatureUser;
import weldalin.common.Official;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.view.CompareDataView;
import weldalin.common.view.ImportFilePanel;
import weldalin.common.view.ImportTaskView;
import weldalin.ecosafe.imports.ImportFromEGRController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserImporter;
import weldalin.ecosafe.natureuser.client.view.NuDataPanel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ImportRusNuTask (the tables of the Rus program in a folder) and ImportFromEGRTask (EGRUL and
 * EGRIP extracts of the tax service) read nature users from files into the list.
 */
class ImportNuFilesTest {

	/**
	 * Set once in start and shared by every test to read back what an import saved.
	 */
	static NatureUserController nuController;

	@BeforeAll
	static void start() throws Exception {
		TestDb.startup();
		nuController = (NatureUserController) ServiceLocatorFactory.getLocator()
				.getService(NatureUserController.class.getName());
	}

	/**
	 * Looks the task up by its registry name and returns the controller it wraps; callers cast the
	 * result to the importer type they expect, so a wrong name fails with a ClassCastException.
	 */
	private static Object controller(String jndi) throws Exception {
		return ((TaskController) ServiceLocatorFactory.getLocator().getService(jndi)).getController();
	}

	/**
	 * Writes UTF-8 bytes to match the encoding the XML headers declare, so the Cyrillic names
	 * reach the parser intact.
	 */
	private static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void rusTablesOfAFolder(@TempDir File dir) throws Exception {
		// The importer is pointed at this list file; its Code line is the one the next test
		// changes to get a refusal.
		write(new File(dir, "TableList.inf"), "Code=199\nCaption=Perechen\n");
		// One row with code 45010301, the code later passed to findNatureUser; PNAZ holds
		// XML-escaped quotes, which come back as plain quotes in the full name.
		write(new File(dir, "b0002.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ROWS>"
				+ "<ROW KOD=\"45010301\" SNAZ=\"Маяк\" PNAZ=\"ООО &quot;Маяк&quot;\" INN=\"4501030100\""
				+ " OK29=\"10.11\" KREG=\"4501\"/></ROWS>");
		// Links the same code through KODP; the region list is expected to hold 4501, which KREG
		// in b0002 also carries.
		write(new File(dir, "spisokkr.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ROWS>"
				+ "<ROW KODP=\"45010301\" NGDU=\"4501\"/></ROWS>");
		// The official row, expected back as the Boss official with this name.
		write(new File(dir, "sprdolj.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ROWS>"
				+ "<ROW KODP=\"45010301\" KODD=\"1\" FIO=\"Сидоров С.С.\" NDOLJ=\"Директор\"/></ROWS>");

		NatureUserImporter importer = (NatureUserImporter) controller("weldalin.ecosafe.imports.context/ImportRusNu");
		importer.setPath(new File(dir, "TableList.inf").getPath());
		importer.loadData();
		// All four tables describe one nature user, so exactly one record is loaded.
		assertEquals(1, importer.size());
		importer.saveData(TestShell.QUIET);

		NatureUser nu = nuController.findNatureUser("45010301");
		assertEquals("Маяк", nu.getName());
		assertEquals("ООО \"Маяк\"", nu.getFullName());
		assertEquals(List.of("4501"), nu.getRegionCodes());
		assertEquals("Сидоров С.С.", nu.getOfficial(Official.OfficialCode.Boss).getName());
	}

	@Test
	void rusFolderOfAnotherKindIsRejected(@TempDir File dir) throws Exception {
		// The same list file with Code 200 and no tables at all, so the refusal comes from the
		// list file alone.
		write(new File(dir, "TableList.inf"), "Code=200\n");
		NatureUserImporter importer = (NatureUserImporter) controller("weldalin.ecosafe.imports.context/ImportRusNu");
		importer.setPath(new File(dir, "TableList.inf").getPath());
		// loadData must throw, and its message is compared word for word.
		Exception e = assertThrows(Exception.class, importer::loadData);
		assertEquals("Неверный тип данных", e.getMessage());
	}

	@Test
	void egrulAndEgripOfTheRegion(@TempDir File dir) throws Exception {
		File egrul = new File(dir, "egrul.xml");
		// Three UL entries; only the first, with status ID 5 and a RAION code starting with 45, is
		// expected to pass the filter set below.
		write(egrul, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<EGRUL_UL_DATA>"
				// active, of region 45: taken
				+ "<UL INN=\"4501123456\" OGRN=\"1024500000001\" KPP=\"450101001\"><STATUS ID=\"5\"/>"
				+ "<UL_NAME NAMEP=\"Общество с ограниченной ответственностью Колос\" NAMES=\"ООО Колос\">"
				+ "<OPF KOD_OPF=\"12300\"/></UL_NAME>"
				+ "<UL_ADDRESS><ADDRESS OKATO=\"37202804001\" INDEKS=\"641130\" DOM=\"5\">"
				+ "<RAION KOD_KL=\"4500100000000\"/><STREET NAME=\"Ленина\"/></ADDRESS></UL_ADDRESS>"
				+ "<OKVED KOD_OKVED=\"01.11.1\" MAIN=\"1\"/>"
				+ "<DOLGNFL DOLGN=\"Директор\"><FL FAM_FL=\"Иванов\" NAME_FL=\"Иван\" OTCH_FL=\"Иванович\"/></DOLGNFL></UL>"
				// liquidated: left out
				+ "<UL INN=\"4501999999\" OGRN=\"1024500000002\"><STATUS ID=\"1\"/>"
				+ "<UL_NAME NAMES=\"ООО Закрыто\"/><UL_ADDRESS><ADDRESS><RAION KOD_KL=\"4500100000000\"/></ADDRESS></UL_ADDRESS></UL>"
				// of another region: left out
				+ "<UL INN=\"7701123456\" OGRN=\"1027700000001\"><STATUS ID=\"5\"/>"
				+ "<UL_NAME NAMES=\"ООО Москва\"/><UL_ADDRESS><ADDRESS><REGION KOD_KL=\"7700000000000\"/></ADDRESS></UL_ADDRESS></UL>"
				+ "</EGRUL_UL_DATA>");
		ImportFromEGRController importer = (ImportFromEGRController) controller("weldalin.ecosafe.imports.context/ImportFromEGR");
		// Region 45 decides which entries are kept: the entry under REGION 7700000000000 is
		// dropped, and so is the STATUS ID 1 entry even though its RAION matches.
		importer.setRegionCode("45");
		importer.setPath(egrul.getPath());
		importer.loadData();
		// One of the three entries is loaded, the one that matches the filter.
		assertEquals(1, importer.size());
		importer.saveData(TestShell.QUIET);

		NatureUser nu = nuController.findNatureUser("4501123456");
		// The short name NAMES, not NAMEP, becomes the name; OGRN, OKOPF and OKVED come from their
		// attributes, and the boss name joins surname, first name and patronymic with spaces.
		assertEquals("ООО Колос", nu.getName());
		assertEquals("1024500000001", nu.getOgrn());
		assertEquals("12300", nu.getOkopf());
		assertEquals("01.11.1", nu.getOkved());
		assertEquals("Иванов Иван Иванович", nu.getBossName());
		assertEquals(List.of("4501"), nu.getRegionCodes());
		// Entries that were filtered out must not be stored at all.
		assertFalse(nuController.existsNatureUser("4501999999"));
		assertFalse(nuController.existsNatureUser("7701123456"));

		File egrip = new File(dir, "egrip.xml");
		// The IP record carries no address, so the region it is filed under comes from
		// setTargetRegionCode below.
		write(egrip, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<EGRIP_IP_DATA>"
				+ "<IP INN=\"450100112233\" OGRNIP=\"304450100000012\"><FL FAM_FL=\"Смирнов\" NAME_FL=\"Олег\" OTCH_FL=\"Петрович\"/>"
				+ "<OKVED KOD_OKVED=\"01.11.1\" MAIN=\"1\"/></IP></EGRIP_IP_DATA>");
		// Fetched again and set up from scratch, so nothing from the EGRUL run is relied on.
		importer = (ImportFromEGRController) controller("weldalin.ecosafe.imports.context/ImportFromEGR");
		importer.setRegionCode("45");
		importer.setTargetRegionCode("4501");
		importer.setPath(egrip.getPath());
		importer.loadData();
		importer.saveData(TestShell.QUIET);
		NatureUser ip = nuController.findNatureUser("450100112233");
		// An individual entrepreneur is named by the three FL name parts joined with spaces.
		assertEquals("Смирнов Олег Петрович", ip.getName());
		assertEquals(List.of("4501"), ip.getRegionCodes());
	}

	@Test
	void egrulEntryIsShownByView(@TempDir File dir) throws Exception {
		File egrul = new File(dir, "egrul.xml");
		// A single active entry of region 45; its INN is what the compare view must show.
		write(egrul, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<EGRUL_UL_DATA>"
				+ "<UL INN=\"4501123458\" OGRN=\"1024500000004\"><STATUS ID=\"5\"/><UL_NAME NAMES=\"ООО Рассвет\"/>"
				+ "<UL_ADDRESS><ADDRESS><RAION KOD_KL=\"4500100000000\"/></ADDRESS></UL_ADDRESS></UL></EGRUL_UL_DATA>");
		// Opens the import task through the shell, so the form and its buttons are the real ones.
		ImportTaskView view = (ImportTaskView) TestShell.open("weldalin.ecosafe.imports.context/ImportFromEGR");
		ImportFilePanel form = TestShell.importForm(view, 5, egrul);
		JTable table = TestShell.all(form, JTable.class).get(0);
		// Row 0 is the single loaded entry; the view button acts on the selected row.
		TestShell.edt(() -> { table.setRowSelectionInterval(0, 0); return null; });
		AbstractButton show = TestShell.button(form, "view_data");
		// Clicked later on the event thread, because the modal compare view would block a
		// synchronous call; the test thread then waits for the window to appear.
		SwingUtilities.invokeLater(show::doClick); // the compare view is modal
		CompareDataView shown = TestShell.window(CompareDataView.class);
		NuDataPanel card = TestShell.all(shown, NuDataPanel.class).get(0);
		// One of the card's text components must hold the INN.
		assertTrue(TestShell.all(card, JTextComponent.class).stream().anyMatch(t -> "4501123458".equals(t.getText())));
		CompareDataView close = shown;
		// Disposed on the event thread so the modal loop ends and later tests find no open window.
		TestShell.edt(() -> { close.dispose(); return null; });
	}
}
