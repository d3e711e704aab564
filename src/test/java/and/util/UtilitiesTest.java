package and.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

/** Quarter dates and period shares that payments and inventories compute with. */
class UtilitiesTest {

	@Test
	void quartersAndPeriodShare() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
		assertEquals("01.04.2024", f.format(Utilities.getStartDateQuarter(2, 2024)));
		assertEquals("30.06.2024", f.format(Utilities.getEndDateQuarter(2, 2024)));
		assertEquals("31.12.2023", f.format(Utilities.getEndDateQuarter(0, 2023)));
		assertEquals(91, Utilities.daysOfQuarter(2024, 2));
		assertEquals(366, Utilities.daysOfQuarter(2024, 0));
		// a quarter's share of its year
		assertEquals(91 / 366.0, Utilities.getPeriodCalc(Utilities.getStartDateQuarter(2, 2024),
				Utilities.getEndDateQuarter(2, 2024), 2024, 5), 1e-12);
		// dates cut to the period: 15.05-31.12 within quarter 2 is 15.05-30.06
		assertEquals(47 / 366.0, Utilities.getPeriodCalc(f.parse("15.05.2024"), f.parse("31.12.2024"), 2024, 2), 1e-12);
		assertEquals(2.35, Utilities.round(2.345, 2));
		assertEquals(1234.5, Utilities.parseDouble(" 1 234,5 "));
		assertEquals(0, Utilities.parseInt(null));
	}

	@Test
	void dirFromResource() throws Exception {
		assertEquals("file:/opt/app/", Utilities.getDirFromResource(
				new URL("jar:file:/opt/app/rus.jar!/weldalin/common/service/ServiceLocator.class")).toString());
		assertEquals("file:/opt/classes/weldalin/common/service/", Utilities.getDirFromResource(
				new URL("file:/opt/classes/weldalin/common/service/ServiceLocator.class")).toString());
	}
}
