package weldalin.ecosafe.air.f2tp.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.TestDb;
import weldalin.common.BaseNatureUser;
import weldalin.common.INatureUser;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The summary form of an enterprise over its subdivisions (action "sum_2tp" of the form screen):
 * the forms of the subdivisions, not those of other enterprises, are added up.
 */
class Sum2tpDlgTest {

	private static void nu(NatureUserController nuc, String code, String owner) throws Exception {
		if (nuc.findNatureUser(code) == null) {
			BaseNatureUser b = new BaseNatureUser(code);
			b.setName("Подразделение " + code);
			b.setOkved("35.30.14");
			b.setRegionCode("45");
			b.setRegionCodes(java.util.Arrays.asList("45"));
			b.setOwnerId(owner);
			nuc.insert(b);
		}
	}

	private static void form(F2tpController c, String code, double row104) throws Exception {
		F2tpDetails f = c.getForm2tp(2022, "45", code);
		f.getR1Details(104).setC2(row104);
		f.calcSection1();
		c.update(f);
	}

	@Test
	void formsOfSubdivisionsAreSummed() throws Exception {
		TestDb.startup();
		NatureUserController nuc = (NatureUserController) ServiceLocatorFactory.getLocator()
				.getService(NatureUserController.class.getName());
		F2tpController c = (F2tpController) ServiceLocatorFactory.getLocator().getService(F2tpController.class.getName());
		nu(nuc, "SUMMAIN", null);
		nu(nuc, "SUMCH1", "SUMMAIN");
		nu(nuc, "SUMCH2", "SUMMAIN");
		nu(nuc, "SUMOTHER", null);
		form(c, "SUMCH1", 1.25);
		form(c, "SUMCH2", 2.5);
		form(c, "SUMOTHER", 100);

		List<INatureUser> nus = new ArrayList<INatureUser>();
		F2tpDetails sum = Sum2tpDlg.createSumForm(c, new TaskParams(new String[] { "45" }, true, 2022, 0, "SUMMAIN"), nus);
		assertEquals(3.75, sum.getR1Details(104).getC2(), 1e-9);
		assertEquals(3.75, sum.getR1Details(101).getC2(), 1e-9);
		assertEquals(2, nus.size());
	}
}
