package weldalin.ecosafe.air.f2tp.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.INatureUser;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpJobs;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The summary form of an enterprise over its subdivisions (action "sum_2tp" of the form screen):
 * the forms of the subdivisions, not those of other enterprises, are added up.
 */
class Sum2tpDlgTest {

	@Test
	void formsOfSubdivisionsAreSummed() throws Exception {
		F2tpJobs.natureUser("SUMMAIN", null);
		F2tpJobs.natureUser("SUMCH1", "SUMMAIN");
		F2tpJobs.natureUser("SUMCH2", "SUMMAIN");
		F2tpJobs.enter("SUMCH1", 1.0);
		F2tpJobs.enter("SUMCH2", 2.0);
		// SUMOTHER is not under SUMMAIN; with k = 100, taking it by mistake would show plainly in
		// the sums.
		F2tpJobs.enter("SUMOTHER", 100);

		List<INatureUser> nus = new ArrayList<INatureUser>();
		F2tpDetails sum = Sum2tpDlg.createSumForm(F2tpJobs.controller(),
				new TaskParams(new String[] { F2tpJobs.REGION }, true, F2tpJobs.YEAR, 0, "SUMMAIN"), nus);
		// row 104: 1.5 per unit, row 101: 2 + 1.5 + 3 per unit; units 1 + 2
		assertEquals(4.5, sum.getR1Details(104).getC2(), 1e-9);
		assertEquals(19.5, sum.getR1Details(101).getC2(), 1e-9);
		// nus is filled with the nature users whose forms were summed: the two subdivisions.
		assertEquals(2, nus.size());
	}
}
