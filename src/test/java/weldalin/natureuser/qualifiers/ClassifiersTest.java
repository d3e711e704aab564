package weldalin.natureuser.qualifiers;

import static org.junit.jupiter.api.Assertions.*;

import weldalin.TestDb;
import weldalin.common.OkatoController;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.qualifiers.Okato;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The classifier choosers of the nature-user card (ОКВЭД, ОК 029, ОКОПФ, ОКФС, ОКАТО) list and find
 * the rows of their scripts (okved.sql, ...) through the nature-user controller.
 */
class ClassifiersTest {

	@Test
	void choosersListAndFindTheScriptedRows() throws Exception {
		// The database must be started before the locator can hand out the controller.
		TestDb.startup();
		NatureUserController c = (NatureUserController) ServiceLocatorFactory.getLocator()
				.getService(NatureUserController.class.getName());
		assertTrue(c.getOkvedList().stream().anyMatch(o -> "01.11.1".equals(o.getCode())));
		assertEquals("Производство мяса", c.getOkved("15.11").getName());
		assertEquals("Переработка и консервирование мяса", c.getOk29("10.11").getName());
		assertEquals("Общества с ограниченной ответственностью", c.getOkopf(12300).getName());
		// getOkfs takes a short, hence the cast.
		assertEquals("Федеральная собственность", c.getOkfs((short) 12).getName());
		// An unknown code gives null rather than an error.
		assertNull(c.getOkved("99.99"));

		OkatoController okato = c.getOkatoController();
		assertEquals("Альменевский район", okato.find("37202000000").getName());
		// the children of a district, without the dividing headings ending in '/'
		List<Okato> childs = okato.getList("37202");
		// District 37202 has exactly one child once the headings are left out.
		assertEquals(List.of("37202804000"), childs.stream().map(Okato::getCode).toList());
	}
}
