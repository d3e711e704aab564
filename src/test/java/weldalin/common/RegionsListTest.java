package weldalin.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.TestDb;
import weldalin.TestShell;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.qualifiers.region.RegionDetails;
import weldalin.ecosafe.regions.client.view.RegionsPanel;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The region choice of the shell: SQL condition, selection and the saved form. */
class RegionsListTest {

	@Test
	void whereTakesChildRegionsByPrefix() {
		// With false a plain code is matched exactly, while a code ending in "*" is matched with
		// its child codes by prefix. With true, every code is matched by prefix.
		assertEquals("REG='45'", RegionsList.getWhere(new String[] { "45" }, false, "REG"));
		assertEquals("REG starting with '45' or REG starting with '46'",
				RegionsList.getWhere(new String[] { "45", "46*" }, true, "REG"));
		assertEquals("REG='45' or REG starting with '46'", RegionsList.getWhere(new String[] { "45", "46*" }, false, "REG"));
		// A full code is cut back to its leading part: 45263000000 gives 45263.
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
		// Selecting the child leaves toString alone: it still gives the top region with all
		// children as "45*".
		assertEquals("45*", list.toString());
		assertEquals(rayon, list.createSelectedList().getSelectedRegion());
		// The path runs from the top region down to the given one, following the parent set by
		// setParent.
		assertArrayEquals(new Region[] { top, rayon }, list.getRegionPath(rayon));
	}

	@Test
	void bothRegionsChosenInTheTableStayChosenWhenItRefreshes() throws Exception {
		// Startup must come first so that the locator has a RegionController bound.
		TestDb.startup();
		RegionController rc = (RegionController) ServiceLocatorFactory.getLocator().getService(RegionController.class.getName());
		RegionsList list = new RegionsList();
		list.addRegion(new RegionDetails("45", "Москва", 0, Region.RegionType.Region, null, null));
		list.addRegion(new RegionDetails("46", "Московская область", 0, Region.RegionType.Region, null, null));
		TestShell.edt(() -> {
			RegionsPanel p = new RegionsPanel(null, rc, false, null);
			p.setRegionsList(list);
			JTable table = TestShell.all(p, JTable.class).get(0);
			// The rows are chosen in the table, so the list's selection must be taken from the
			// table.
			table.selectAll(); // both rows chosen
			// "Включая входящие" refreshes the table from the list
			TestShell.all(p, JCheckBox.class).stream().filter(b -> "Включая входящие".equals(b.getText())).findFirst().get().doClick();
			// After the refresh, both the list and the table must still hold both regions.
			assertArrayEquals(new String[] { "45", "46" }, list.getSelectedRegions());
			assertEquals(2, table.getSelectedRowCount());
			return null;
		});
	}
}
