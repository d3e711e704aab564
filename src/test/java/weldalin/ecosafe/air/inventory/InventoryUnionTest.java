package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.List;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import weldalin.common.BaseNatureUser;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.view.InventoryUnionPanel;
import weldalin.ecosafe.natureuser.NatureUserController;

/** InventoryTask0 of an enterprise with subdivisions: the union card, with the subdivisions' sources. */
class InventoryUnionTest {

	@Test
	void enterpriseWithSubdivisionsOpensTheUnionCard() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, 0);
		NatureUserController nuc = (NatureUserController) ServiceLocatorFactory.getLocator()
				.getService(NatureUserController.class.getName());
		if (nuc.findNatureUser("INVUNION") == null) {
			BaseNatureUser union = new BaseNatureUser("INVUNION");
			union.setName("Объединение \"Тест\"");
			union.setRegionCode(InventoryData.REGION);
			union.setRegionCodes(List.of(InventoryData.REGION));
			nuc.insert(union);
			BaseNatureUser child = (BaseNatureUser) nuc.findNatureUser(InventoryData.NU);
			child.setOwnerId("INVUNION");
			nuc.update(child);
		}
		TaskParams params = new TaskParams(InventoryData.REGION, 0, -1, "INVUNION");
		Component panel = (Component) InventoryJobs.view(InventoryJobs.YEAR0 + "InventoryTask0", params).getPanel();
		assertTrue(panel instanceof InventoryUnionPanel, panel.getClass().getName());
		// the enterprise tree of the card shows the subdivision under the union
		JTree tree = InventoryJobs.find(panel, JTree.class).get(1);
		assertEquals("[Объединение \"Тест\", Завод \"Тест\"]", String.valueOf(tree.getPathForRow(tree.getRowCount() - 1)));
	}
}
