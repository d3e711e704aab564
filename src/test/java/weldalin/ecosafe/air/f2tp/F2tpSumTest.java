package weldalin.ecosafe.air.f2tp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.RegionsList;
import weldalin.common.TaskParams;

import org.junit.jupiter.api.Test;

/**
 * The summary of the forms of a region (the form of the region printed by the report folders of
 * AirReportTask): sections added up, section 1 totals recalculated, section 2 merged by pollutant.
 */
class F2tpSumTest {

	@Test
	void formsOfRegionAreSummed() throws Exception {
		F2tpController c = F2tpJobs.controller();
		for (F2tpDetails f : c.getForm2tp(F2tpJobs.YEAR, c.getRegionController().createRegionList(
				new String[] { F2tpJobs.REGION }, true)))
			c.delete(f);
		F2tpJobs.enter("F2TP003", 1.0);
		F2tpJobs.enter("F2TP004", 2.0);
		RegionsList regions = c.getRegionController().createRegionList(new String[] { F2tpJobs.REGION }, true);

		F2tpDetails sum = c.getSumByRegion(F2tpJobs.YEAR, regions);
		// rows 104 and 106: 1.5 + 3.0 per unit, row 102: 2.0 per unit; units 1 + 2
		assertEquals(13.5, sum.getR1Details(103).getC2(), 1e-9);
		assertEquals(19.5, sum.getR1Details(101).getC2(), 1e-9);
		assertEquals(9.0, sum.getR2Details(301).getC2(), 1e-9);
		assertEquals(8.0, sum.getR2Details(301).getC4(), 1e-9);
		assertEquals(8, (int) sum.getR3Details(301).getC1());
		assertEquals(2, c.getFormPresence(F2tpJobs.YEAR, new String[] { F2tpJobs.REGION }, 1).size());

		// the summary form of the region printed as the report folders do (no nature user chosen)
		String text = F2tpJobs.text(c.printReport(F2tpController.F2TP_FORM,
				new TaskParams(new String[] { F2tpJobs.REGION }, true, F2tpJobs.YEAR, 0, null)));
		assertTrue(text.contains("|101|19.5|"), text);
	}
}
