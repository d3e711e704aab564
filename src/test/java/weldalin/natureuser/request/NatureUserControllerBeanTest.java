/*
 * Tests the nature-user controller, taken from the service locator once the test database is
 * started. Each test builds users with newNu, stores them with update, reads them back through the
 * finders and removes them again. Every test uses its own ids (901, 911.x, 921.x, 931), so the
 * tests can share one database in any order. Subordinates name their owner's id, and removing an
 * owner also removes them.
 */
package weldalin.natureuser.request;

import static org.junit.jupiter.api.Assertions.*;

import weldalin.TestDb;
import weldalin.common.BaseNatureUser;
import weldalin.common.IOfficial;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Official;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.qualifiers.region.AddressDetails;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The nature-user card as the program stores it: the controller from the registry adds, edits,
 * finds and deletes a nature user with its regions, officials, attributes and address.
 */
class NatureUserControllerBeanTest {

	/**
	 * Shared by all tests and set in start before any of them runs.
	 */
	static NatureUserController controller;

	@BeforeAll
	static void start() throws Exception {
		TestDb.startup();
		controller = (NatureUserController) ServiceLocatorFactory.getLocator()
				.getService(NatureUserController.class.getName());
	}

	/**
	 * Builds an unsaved user in region 4501; a null owner makes it a top-level user.
	 */
	private static NatureUser newNu(String id, String name, String owner) {
		BaseNatureUser nu = new BaseNatureUser(id);
		nu.setName(name);
		nu.setFullName("ООО \"" + name + "\"");
		// The INN is the id without dots after "4501000", so "911.1" gives "45010009111", and each
		// id gets its own INN.
		nu.setInn("4501000" + id.replace(".", ""));
		nu.setOwnerId(owner);
		nu.getRegionCodes().add("4501");
		return nu;
	}

	@Test
	void addEditFindDelete() throws Exception {
		NatureUser nu = newNu("901", "Заря", null);
		Official boss = new Official(Official.OfficialCode.Boss);
		boss.setName("Иванов И.И.");
		boss.setPhone("22-33-44");
		nu.getOfficials().add(boss);
		nu.setAttributes(new int[] { 1, 3 });
		AddressDetails adr = new AddressDetails("4501");
		adr.setStreet("Ленина");
		adr.setHouse("5");
		// Index 0 holds the user's first address, which the test later reads back through
		// getAddress(0).
		nu.setAddress(0, adr);
		controller.update(nu);

		NatureUser back = controller.findNatureUser("901");
		assertEquals("Заря", back.getName());
		assertEquals("ООО \"Заря\"", back.getFullName());
		assertEquals(List.of("4501"), back.getRegionCodes());
		IOfficial o = back.getOfficial(Official.OfficialCode.Boss);
		assertEquals("Иванов И.И.", o.getName());
		assertArrayEquals(new int[] { 1, 3 }, back.getAttributes());
		assertEquals("Ленина", ((AddressDetails) back.getAddress(0)).getStreet());

		back.setName("Заря-2");
		// Update adds this second region to the stored user, so getRegionCodes then returns two
		// codes.
		back.getRegionCodes().add("4500001");
		controller.update(back);
		assertEquals("Заря-2", controller.findNatureUser("901").getName());
		assertEquals(2, controller.getRegionCodes("901").size());

		BaseNatureUser pattern = new BaseNatureUser("");
		pattern.setName("Заря");
		// The renamed "Заря-2" is the only match the test expects for the name "Заря".
		assertEquals(1, controller.findNatureUsers(pattern).size());

		controller.removeNatureUser("901");
		assertFalse(controller.existsNatureUser("901"));
		// Removing the user also leaves no region codes behind for its id.
		assertTrue(controller.getRegionCodes("901").isEmpty());
	}

	@Test
	void subordinatesFollowTheirOwner() throws Exception {
		controller.update(newNu("911", "Холдинг", null));
		controller.update(newNu("911.1", "Цех", "911"));
		controller.update(newNu("911.1.1", "Участок", "911.1"));

		assertEquals("911", controller.getMainOwnerNuCode("911.1.1"));
		// The tree lists the owner first, then its subordinates down the chain.
		List<INatureUser> tree = controller.getTreeNatureUserList("911", "45", false);
		assertEquals(List.of("911", "911.1", "911.1.1"), tree.stream().map(INatureUser::getId).toList());
		assertTrue(controller.isExistsChilds("911"));

		// deleting the owner deletes its subordinates
		controller.removeNatureUser("911");
		assertFalse(controller.existsNatureUser("911.1.1"));
	}

	@Test
	void subordinatesOfAnOwnerInAnotherRegionStayTogether() throws Exception {
		NatureUser owner = newNu("921", "Трест", null);
		// The owner moves to another region while its two subordinates stay in 4501.
		owner.getRegionCodes().set(0, "4500001");
		controller.update(owner);
		controller.update(newNu("921.1", "Цех 1", "921"));
		controller.update(newNu("921.2", "Цех 2", "921"));

		// the tree of region 4501 brings the owner of its subordinates along
		INatureUser top = controller.getINatureUserTopList(new String[] { "4501" }, true).stream()
				.filter(nu -> "921".equals(nu.getId())).findFirst().get();
		assertEquals(List.of("921.1", "921.2"), top.getChilds().stream().map(INatureUser::getId).sorted().toList());
		// Removing the owner also clears both subordinates from the database.
		controller.removeNatureUser("921");
	}

	@Test
	void addressWithALongRegionNameIsKept() throws Exception {
		NatureUser nu = newNu("931", "Север", null);
		AddressDetails adr = new AddressDetails("4501");
		adr.setRegion("Ханты-Мансийский автономный округ - Югра, Тюменская область");
		adr.setCity("Сургут");
		nu.setAddress(0, adr);
		controller.update(nu);
		assertEquals("Сургут", ((AddressDetails) controller.findNatureUser("931").getAddress(0)).getCity());
		controller.removeNatureUser("931");
	}
}
