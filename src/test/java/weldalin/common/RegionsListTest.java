package weldalin.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.qualifiers.region.RegionDetails;

import org.junit.jupiter.api.Test;

/** The region choice of the shell: SQL condition, selection and the saved form. */
class RegionsListTest {

	@Test
	void whereTakesChildRegionsByPrefix() {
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
		assertEquals("45*", list.toString());
		assertEquals(rayon, list.createSelectedList().getSelectedRegion());
		assertArrayEquals(new Region[] { top, rayon }, list.getRegionPath(rayon));
	}
}
