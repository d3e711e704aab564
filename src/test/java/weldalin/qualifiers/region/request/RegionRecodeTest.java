package weldalin.qualifiers.region.request;

import static org.junit.jupiter.api.Assertions.*;

import weldalin.TestDb;
import weldalin.TestShell;
import weldalin.common.BaseNatureUser;
import weldalin.common.Region;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.regions.client.view.EditRegionDlg;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Region recoding (RegionRecoderController, as RecodeDlg runs it): old region codes are mapped by ALTNAMES (altnames.sql) or
 * else to the nearest parent in KLREG, and the nature users of an old region move to the new one.
 */
class RegionRecodeTest {

	@Test
	void oldRegionOfANatureUserIsRecoded() throws Exception {
		TestDb.startup();
		RegionController rc = (RegionController) ServiceLocatorFactory.getLocator()
				.getService(RegionController.class.getName());
		assertEquals("Курганская обл.", rc.getRegion("45").getName()); // klreg.sql
		assertEquals("4501", rc.getNewCode("4502")); // by ALTNAMES
		assertNull(rc.getNewCode("4501")); // in KLREG already
		assertEquals("45", rc.getNewCode("4503")); // the parent in KLREG
		// A code with neither an ALTNAMES row nor a parent in KLREG gives null.
		assertNull(rc.getNewCode("99"));

		NatureUserController nuc = (NatureUserController) ServiceLocatorFactory.getLocator()
				.getService(NatureUserController.class.getName());
		BaseNatureUser nu = new BaseNatureUser("45029901");
		nu.setName("Старый район");
		nu.getRegionCodes().add("4502");
		nuc.update(nu);

		// the recoding walks every table of the program with a column REG (INVENTORY among them)
		((InventoryController) ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName()))
				.getInventory(2023, -1, "45029901", "45");
		RegionRecoderController recoder = new RegionRecoderController();
		recoder.recode(TestShell.QUIET);
		// The old code is replaced, not kept beside the new one.
		assertEquals(List.of("4501"), nuc.getRegionCodes("45029901"));
	}

	@Test
	void postcodeEditedInTheRegionsPropertiesIsReadBack() throws Exception {
		TestDb.startup();
		RegionController rc = (RegionController) ServiceLocatorFactory.getLocator()
				.getService(RegionController.class.getName());
		Region region = rc.getRegion("4501");
		assertEquals("641130", region.getPostcode()); // klreg.sql
		// The postcode is changed and then set back to the klreg.sql value, so the database is
		// left as the other tests expect it.
		for (String postcode : new String[] { "641131", "641130" }) {
			// as the region panel's "Свойства" button opens it: the user types the postcode and presses OK
			EditRegionDlg dlg = TestShell.edt(() -> new EditRegionDlg(null, rc.getRegion("4501"), rc));
			TestShell.edt(() -> {
				// The field is found by the postcode it shows, so region must follow the stored
				// value on each pass.
				TestShell.all(dlg, JTextField.class).stream().filter(f -> f.getText().equals(region.getPostcode()))
						.findFirst().get().setText(postcode);
				TestShell.all(dlg, JButton.class).stream().filter(b -> b.getText().trim().equals("OK"))
						.findFirst().get().doClick();
				return null;
			});
			// Read back through the controller, so this proves the value was stored and not only
			// set on the dialog's Region.
			assertEquals(postcode, rc.getRegion("4501").getPostcode());
			region.setPostcode(postcode);
		}
	}
}
