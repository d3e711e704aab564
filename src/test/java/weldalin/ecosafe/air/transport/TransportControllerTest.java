/*
 * Vehicles of two Transport subclasses are stored together as one TransportsData and read back
 * under the same year, code and region "45". They are checked per subclass, counted for export,
 * and then deleted through importObject. A second test reads stored vehicles back through the
 * emissions report. A third test stores a transport payment with its own Factor and reads the
 * payment list back.
 */
package weldalin.ecosafe.air.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestDb;
import weldalin.TestShell;
import weldalin.common.TaskParams;
import weldalin.common.exchange.ImportKind;
import weldalin.ecosafe.air.inventory.InventoryJobs;
import weldalin.ecosafe.air.payment.Factor;
import weldalin.ecosafe.air.payment.Fuel;
import weldalin.ecosafe.air.payment.PaymentJobs;
import weldalin.ecosafe.air.payment.TransportPayment;
import weldalin.ecosafe.air.payment.TransportPaymentController;
import weldalin.ecosafe.air.payment.TransportPaymentDetails;
import weldalin.ecosafe.air.payment.TransportPaymentFuel;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The transport emissions of an enterprise (the vehicles kept with its inventory): stored by kind,
 * read back, offered for export, removed by an import of kind DELETE, listed by the emissions report.
 */
class TransportControllerTest {

	@Test
	void vehiclesAreStoredByKindAndExported() throws Exception {
		// Each test that fetches the controller through TestShell.service starts the test database
		// first.
		TestDb.startup();
		TransportController c = (TransportController) TestShell.service(TransportController.class.getName());
		TransportsData data = new TransportsData(2023, "TRANS01", "45");
		AutomobileTransport car = new AutomobileTransport();
		car.setName("Легковой");
		car.setCount(3);
		car.setRun(12000);
		car.setMotorAmount(2);
		TruckTransport truck = new TruckTransport();
		truck.setName("Самосвал");
		truck.setCount(1);
		truck.setTonnage(10.5);
		data.setTransports(new java.util.ArrayList<Transport>(List.of(car, truck)));
		c.update(data);

		TransportsData back = c.getTransportData(2023, "TRANS01", "45");
		assertEquals(2, back.getTransports().size());
		// Each row comes back as its own subclass: the truck keeps its tonnage of 10.5 and the car
		// its motor amount of 2. Any other subclass would fail the cast.
		for (Transport t : back.getTransports()) {
			if (t instanceof TruckTransport)
				assertEquals(10.5, ((TruckTransport) t).getTonnage(), 1e-9);
			else
				assertEquals(2, ((AutomobileTransport) t).getMotorAmount());
		}
		assertEquals(1, c.getExportPackages(new TaskParams("45", 2023, 0, "TRANS01")).size());

		// A DELETE import of the read-back data removes the vehicles. The same lookup then gives
		// an empty list rather than null.
		c.importObject(ImportKind.DELETE, back, null);
		assertTrue(c.getTransportData(2023, "TRANS01", "45").getTransports().isEmpty());
	}

	/** The emissions report of an enterprise (ShellCaller's 3320) lists its stored vehicles. */
	@Test
	void emissionsReportListsTheStoredVehicles() throws Exception {
		TestDb.startup();
		TransportController c = (TransportController) TestShell.service(TransportController.class.getName());
		TransportsData data = new TransportsData(2023, "TRANS02", "45");
		AutomobileTransport car = new AutomobileTransport();
		car.setName("Легковой");
		car.setCount(3);
		car.setRun(12000);
		data.setTransports(new java.util.ArrayList<Transport>(List.of(car)));
		c.update(data);
		// The report rows are pipe-separated: name, kind in lower case, count, then run.
		String text = InventoryJobs.text(c.printReport("emissions", new TaskParams("45", 2023, 0, "TRANS02")));
		assertTrue(text.contains("\nЛегковой|легковой|3|12000|"), text);
	}

	/** A transport payment read for the export carries its own coefficient (Kec2 1.5), not the stationary one (1). */
	@Test
	void transportPaymentIsExportedWithItsCoefficient() throws Exception {
		String nu = PaymentJobs.natureUser().getId();
		TransportPaymentController c = (TransportPaymentController) PaymentJobs.service(TransportPaymentController.class.getName());
		TransportPaymentDetails p = new TransportPaymentDetails(nu, PaymentJobs.REGION, 2022, 0);
		p.getFuelList().add(new TransportPaymentFuel(new Fuel(1, 1, "Бензин", "т", 1.3)));
		Factor f = new Factor();
		f.setFes2(1.5);
		// calcFes turns the Kec2 of 1.5 into the total that getFes returns. Reading 1.5 back shows
		// that the stored factor is loaded.
		f.calcFes();
		p.setFactor(f);
		c.update(p);
		List<TransportPayment> back = c.getPaymentList(new TaskParams(PaymentJobs.REGION, 2022, 0, nu));
		assertEquals(1, back.size());
		assertEquals(1.5, back.get(0).getFactor().getFes(), 1e-9);
	}
}
