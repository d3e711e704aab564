/*
 * Tests the region choice apart from the task tree: the static SQL condition builder and code
 * truncation, a RegionsList holding its selection separately from its regions, and two
 * RegionsPanel screens driven on the event thread through TestShell. The two panel tests call
 * TestDb.startup first so that the service locator can hand out the RegionController. The dialog
 * test clicks the select button with invokeLater, so the test thread stays free to poll for
 * SelectRegionsDlg with TestShell.window.
 */
package weldalin.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.TestDb;
import weldalin.TestShell;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.qualifiers.region.RegionDetails;
import weldalin.ecosafe.regions.client.view.RegionsPanel;
import weldalin.ecosafe.regions.client.view.SelectRegionsDlg;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The region choice of the shell: SQL condition, selection and the saved form. */
class RegionsListTest {

	@Test
	void whereTakesChildRegionsByPrefix() {
		// A plain code with the flag false becomes an equality; the flag true makes every code a
		// prefix test, and a trailing '*' makes that code one in either case.
		assertEquals("REG='45'", RegionsList.getWhere(new String[] { "45" }, false, "REG"));
		assertEquals("REG starting with '45' or REG starting with '46'",
				RegionsList.getWhere(new String[] { "45", "46*" }, true, "REG"));
		assertEquals("REG='45' or REG starting with '46'", RegionsList.getWhere(new String[] { "45", "46*" }, false, "REG"));
		assertEquals("45263", RegionsList.truncCode("45263000000"));
	}

	@Test
	void selectionIsKeptApartFromTheList() throws Exception {
		RegionDetails top = new RegionDetails("45", "Москва", 0, Region.RegionType.Region, null, null);
		RegionDetails rayon = new RegionDetails("4501", "Центральный", 1, Region.RegionType.Rayon, null, null);
		rayon.setParent(top);
		top.setAllChilds(true);
		RegionsList list = new RegionsList();
		list.addRegion(top);
		list.addRegion(rayon);
		list.setSelected("4501", true);
		assertArrayEquals(new String[] { "4501" }, list.getSelectedRegions());
		// toString shows the list's regions, not the selection: the top region, with all its
		// children taken, prints as "45*" even though only "4501" is selected.
		assertEquals("45*", list.toString());
		assertEquals(rayon, list.createSelectedList().getSelectedRegion());
		// The path runs from the top region down to the rayon, following the parent set above.
		assertArrayEquals(new Region[] { top, rayon }, list.getRegionPath(rayon));
	}

	@Test
	void bothRegionsChosenInTheTableStayChosenWhenItRefreshes() throws Exception {
		TestDb.startup();
		RegionController rc = (RegionController) ServiceLocatorFactory.getLocator().getService(RegionController.class.getName());
		RegionsList list = new RegionsList();
		list.addRegion(new RegionDetails("45", "Москва", 0, Region.RegionType.Region, null, null));
		list.addRegion(new RegionDetails("46", "Московская область", 0, Region.RegionType.Region, null, null));
		TestShell.edt(() -> {
			RegionsPanel p = new RegionsPanel(null, rc, false, null);
			p.setRegionsList(list);
			JTable table = TestShell.all(p, JTable.class).get(0);
			// Both rows are selected before the refresh, so the assertions below check that the
			// selection survives the table being rebuilt.
			table.selectAll(); // both rows chosen
			// "Включая входящие" refreshes the table from the list
			TestShell.all(p, JCheckBox.class).stream().filter(b -> "Включая входящие".equals(b.getText())).findFirst().get().doClick();
			assertArrayEquals(new String[] { "45", "46" }, list.getSelectedRegions());
			assertEquals(2, table.getSelectedRowCount());
			return null;
		});
	}

	@Test
	void regionAddedInTheRegionDialogIsTakenBeforeAnyListWasSet() throws Exception {
		TestDb.startup();
		RegionController rc = (RegionController) ServiceLocatorFactory.getLocator().getService(RegionController.class.getName());
		RegionsPanel p = TestShell.edt(() -> {
			JFrame frame = new JFrame();
			// The panel starts with no regions list, so the one the dialog builds is its first.
			RegionsPanel panel = new RegionsPanel(frame, rc, false, null); // as the shell makes it, before its saved regions
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
			return panel;
		});
		AbstractButton select = TestShell.all(p, AbstractButton.class).stream().filter(b -> "Выбор регионов".equals(b.getToolTipText())).findFirst().get();
		SwingUtilities.invokeLater(select::doClick);
		SelectRegionsDlg dlg = TestShell.window(SelectRegionsDlg.class);
		Object shown = TestShell.edt(() -> {
			JTable regions = TestShell.all(dlg, JTable.class).get(0);
			regions.setRowSelectionInterval(0, 0);
			TestShell.all(dlg, AbstractButton.class).stream().filter(b -> "Добавить регион".equals(b.getToolTipText())).findFirst().get().doClick();
			TestShell.all(dlg, AbstractButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
			// The first row's column 1 is read for comparison with the chosen region's name and
			// sign.
			return regions.getValueAt(0, 1);
		});
		// Lets the panel's workers apply the dialog's choice before the list is read.
		TestShell.settle();
		RegionsList list = TestShell.edt(p::getRegionsList);
		// A null list counts as zero, so the test fails on the count rather than on a null.
		assertEquals(1, list == null ? 0 : list.size());
		Region chosen = list.iterator().next();
		assertEquals(shown, chosen.getName() + " " + chosen.getSign());
		TestShell.edt(() -> {
			SwingUtilities.getWindowAncestor(p).dispose();
			return null;
		});
	}
}
