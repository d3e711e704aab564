/*
 * Checks the card that adds or edits a nature user by setting its private fields through
 * reflection and calling apply, then reading the user back through NatureUserController. One test
 * adds a user on a new card, opens it in the NuDataTask view and sees a four-character code
 * refused; the other stores a 13-digit OGRN.
 */
package weldalin.ecosafe.natureuser.client.view;

import static org.junit.jupiter.api.Assertions.*;

import weldalin.TestShell;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.map.MapJobs;

import java.awt.Frame;
import java.lang.reflect.Field;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The nature-user card (NatureUserDlg, as the list opens it for "add", with today as its date of entry) stores what is typed, and
 * the job "Общие сведения" (NuDataTask) shows it back; a short code is refused.
 */
class NuCardTest {

	/**
	 * getDeclaredField looks only at the given class, not its superclasses, so callers name the
	 * class that declares the field; the value is cast unchecked to whatever type the caller
	 * expects.
	 */
	static <T> T field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		T t = (T) f.get(o);
		return t;
	}

	/**
	 * Shorthand for the text fields of NuDataPanel.
	 */
	static JTextField field(NuDataPanel p, String name) throws Exception {
		return field(NuDataPanel.class, p, name);
	}

	@Test
	void addedOnTheCardIsShownByNuDataTask() throws Exception {
		TaskShell shell = MapJobs.shell(MapJobs.NU, MapJobs.YEAR, -1);
		NatureUserController c = (NatureUserController) ServiceLocatorFactory.getLocator()
				.getService(NatureUserController.class.getName());
		// Removed first so that a repeated run can add the same code on a new card.
		if (c.existsNatureUser("45019901"))
			c.removeNatureUser("45019901");
		// A one-slot array lets the lambda hand the dialog back out.
		NatureUserDlg[] dlg = new NatureUserDlg[1];
		MapJobs.edt(() -> {
			// A null nature user makes this an empty card for a new entry.
			dlg[0] = new NatureUserDlg((Frame) null, null, shell, false);
			dlg[0].addRegion(shell.getRegionsList().getSelectedRegion()); // as AbstractNuPanel.newNu
			NuDataPanel p = field(NatureUserDlg.class, dlg[0], "nuDataPanel");
			field(p, "codeField").setText("45019901");
			field(p, "nameField").setText("Карточка");
			field(p, "innField").setText("4501990100");
			p.apply(); // what its "ok" does; an error would open a modal message
			dlg[0].dispose();
		});
		assertEquals("4501990100", c.findNatureUser("45019901").getInn());
		// The card gives the new user a creation date.
		assertNotNull(c.findNatureUser("45019901").getCreateDate()); // today, as the card shows it

		TaskView view = MapJobs.view("weldalin.ecosafe/NuData", "45019901", MapJobs.YEAR, -1);
		assertEquals("weldalin.tasks.NuDataTask", view.getClass().getName());
		Object panel = MapJobs.show(view);
		NuDataPanel data = MapJobs.find((java.awt.Container) panel, NuDataPanel.class, null);
		assertEquals("Карточка", field(data, "nameField").getText());
		// Four characters against a minimum of eight, so apply throws with the message checked
		// below.
		field(data, "codeField").setText("4501");
		Exception e = assertThrows(Exception.class, data::apply);
		assertEquals("Код предприятия должен быть не менее 8 символов", e.getMessage());
		MapJobs.close(panel);
	}

	@Test
	void ogrnOfThirteenDigitsIsStoredWhole() throws Exception {
		NatureUserController c = (NatureUserController) ServiceLocatorFactory.getLocator()
				.getService(NatureUserController.class.getName());
		NatureUser nu = TestShell.choose("4501", "45010093", "Колос");
		NatureUserDlg dlg = TestShell.edt(() -> new NatureUserDlg((Frame) null, nu, TestShell.shell(), false));
		TestShell.edt(() -> {
			NuDataPanel p = field(NatureUserDlg.class, dlg, "nuDataPanel");
			// Thirteen digits, expected back unchanged after apply.
			field(p, "ogrnField").setText("1024500000093");
			p.apply();
			dlg.dispose();
			return null;
		});
		assertEquals("1024500000093", c.findNatureUser("45010093").getOgrn());
	}
}
