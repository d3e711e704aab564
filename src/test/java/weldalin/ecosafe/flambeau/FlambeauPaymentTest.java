package weldalin.ecosafe.flambeau;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.BaseNatureUser;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.PaymentJobs;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.flambeau.view.FlambeauInvPanel;
import weldalin.ecosafe.flambeau.view.PayDeclTableModel;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The flare payment (PaymentPngTask): 100 of 1000 thousand m3 of the gas extracted in 2023 burnt
 * (Z = 10% over the allowed 5%), with metering and no costs of projects (I = 0); the NO2 of the
 * flares, 2 t, priced by the shipped sample rate of 2023, gives the sum worked by hand; the payment is
 * stored, exported by PaymentPngExportTask and imported back equal by PaymentPngImportTask.
 */
class FlambeauPaymentTest {

	static final String JNDI = "weldalin.ecosafe/FlambeauPayment.context/PaymentPngTask";

	@BeforeEach
	void clear() {
		PaymentJobs.ERRORS.clear();
	}

	@Test
	void paymentOfEnteredVolumesMatchesTheHandSumAndComesBackByImport(@TempDir File dir) throws Exception {
		FlambeauController controller = (FlambeauController) PaymentJobs.controller(JNDI).getController();
		Map<NormPollKey, PaymentNormPollutant> norms = controller.getNormativMap(2023);
		int[] k = controller.getKf(2023);

		FlambeauPayment p = new FlambeauPayment();
		p.setNuCode(PaymentJobs.natureUser().getId());
		p.setRegion(PaymentJobs.REGION);
		p.setYear(2023);
		p.setPeriod(0);
		p.getFactor().setFes(1);
		p.setMeasure(true);
		p.setYield(1000);
		p.setBurn(100);
		FlambeauPaymentPollutant no2 = new FlambeauPaymentPollutant(301, "Азота диоксид", 0, "Азота диоксид");
		no2.setEmissionFact(2);
		List<PaymentPollutant> polls = new ArrayList<PaymentPollutant>();
		polls.add(no2);
		p.setPollutants(polls);
		p.calcPayment(norms, 100.0 / 1000 * 100, 0, k);

		assertEquals(25, p.getK1(), 1e-9); // the rise for the gas burnt over the allowed share (flambeau_kf.sql)
		assertEquals(1, no2.getEmissionPdv(), 1e-9); // 2 t / 10% * 5%
		assertEquals(1, no2.getEmissionOverLim(), 1e-9);
		assertEquals(174.89, no2.getSumPdv(), 1e-9); // 1 * 138.8 * 1.26
		assertEquals(109305.00, no2.getSumOverLim(), 1e-9); // 1 * 138.8 * 1.26 * 25 (VSV rate) * 25 (K)
		assertEquals(109479.89, p.getSumAll(), 1e-9);

		controller.update(p);
		TaskParams params = PaymentJobs.params(2023, 0);
		assertEquals(109479.89, sumOf(controller, params), 1e-9);

		File file = new File(dir, "flam.zip");
		PaymentJobs.export("weldalin.ecosafe/FlambeauPayment.context/PaymentPngExportTask", params, file);
		controller.removePayment(controller.getPayment(params));
		assertEquals(null, controller.getPayment(params));

		assertEquals(1, PaymentJobs.importFile("weldalin.ecosafe/FlambeauPayment.context/PaymentPngImportTask", file));
		assertEquals(109479.89, sumOf(controller, params), 1e-9);

		Container panel = (Container) PaymentJobs.show(PaymentJobs.view(JNDI, 2023, 0));
		String text = PaymentJobs.print(PaymentJobs.menuItem(panel, "printPayment"));
		// the screen takes Z again from the flare volumes of the inventory, which this user has not
		// entered: Z = 0 (it was 0/0, NaN), all 2 t are within the allowed share, 2 * 138.8 * 1.26
		assertTrue(text.matches(".*\\|301\\|Азота диоксид\\|2\\|2\\|0\\|174[.,]89\\|4372[.,]20\\|349[.,]78\\|0[.,]00\\|349[.,]78\\|.*"), text);
		PaymentJobs.close(panel);
		PaymentJobs.assertNoErrors();
	}

	static double sumOf(FlambeauController controller, TaskParams params) throws Exception {
		// as the payment screen does after loading: the stored Z and I with the year's coefficients
		FlambeauPayment back = (FlambeauPayment) controller.getPayment(params);
		assertEquals(10, back.getZ(), 1e-9);
		back.calcPayment(controller.getNormativMap(2023), back.getZ(), back.getI(), controller.getKf(2023));
		return back.getSumAll();
	}

	/**
	 * Two flares of 2024 typed in as a user does (diameter, gas, volumes, air), their emissions
	 * calculated and saved, the second changed (both burnt-volume fields show the selected flare's)
	 * and saved again; the yearly payment (no metering, K = 120) takes their 1.2 + 0.6 t NO2:
	 * 1.8 * 138.8 * 1.32 * 25 * 120; the declaration of the year reads the same flares.
	 */
	@Test
	void twoFlaresGiveTheYearlyPaymentAndTheDeclaration() throws Exception {
		Container panel = (Container) PaymentJobs.show(PaymentJobs.view(JNDI, 2024, 0));
		click(panel, "nuKind"); // off: the flares of the enterprise
		flare(panel, 0, "8760", "0.5", "1000", "10000");
		flare(panel, 1, "4380", "0.3", "250", "0");
		click(panel, "save");
		JTable sources = table(panel, "FlambeauSourcesModel"); // the saved second flare chosen, changed and saved again
		PaymentJobs.edt(() -> sources.changeSelection(1, 0, false, false));
		JTextField amount = field(panel, "Объем сожженного", false), burnt = field(panel, "Сожжено ПНГ", false);
		assertEquals("250|250", amount.getText() + "|" + burnt.getText());
		type(amount, "400");
		assertEquals("400", burnt.getText()); // a value typed in one shows in the other
		type(burnt, "500");
		assertEquals("500", amount.getText());
		click(panel, "calcPolls");
		PaymentJobs.edt(() -> sources.changeSelection(0, 0, false, false));
		assertEquals("1000|1000", amount.getText() + "|" + burnt.getText());
		click(panel, "save");
		click(panel, "nuKind"); // on: its payment
		click(panel, "form_payment");
		click(panel, "save");
		String text = PaymentJobs.print(PaymentJobs.menuItem(panel, "printPayment"));
		assertTrue(text.matches(".*\\|301\\|Азота диоксид\\|1[.,]8\\|1[.,]8\\|0\\|183[.,]22\\|4580[.,]40\\|989366[.,]40\\|0[.,]00\\|989366[.,]40\\|.*"), text);
		PaymentJobs.close(panel);

		panel = (Container) PaymentJobs.show(PaymentJobs.view("weldalin.ecosafe/FlambeauPayment.context/PaymentPNGDeclTask", 2024, 0));
		PaymentJobs.addPayment(panel);
		click(panel, "form_payment");
		click(panel, "save");
		click(panel, "printPayment");
		text = PaymentJobs.shownReport();
		assertTrue(text.contains("Добыто ПНГ: 10000 тыс. м3; сожжено: 1500 тыс. м3;") && text.contains("|1|Факел|")
				&& text.contains("|2|Факел|") && text.matches(".*Итого по расчету\\|\\|0[.,]00\\|95785581[.,]60\\|.*"), text);
		PaymentJobs.close(panel);
		PaymentJobs.assertNoErrors();
	}

	/**
	 * A flare of 2018 and the measured declaration of that year (the panel of the years before the
	 * 2019 forms): the coefficient cell of the flare's row typed 1.5, then cleared, is left and keeps 1.5.
	 */
	@Test
	void clearedCoefficientOfADeclarationRowKeepsItsValue() throws Exception {
		Container panel = (Container) PaymentJobs.show(PaymentJobs.view(JNDI, 2018, 0));
		click(panel, "nuKind"); // off: the flares of the enterprise
		flare(panel, 0, "8760", "0.5", "1000", "10000");
		click(panel, "save");
		click(panel, "nuKind"); // on again, as the other cases find it
		PaymentJobs.close(panel);
		panel = (Container) PaymentJobs.show(PaymentJobs.view("weldalin.ecosafe/FlambeauPayment.context/PaymentPNGDeclTask", 2018, 0));
		PaymentJobs.addPayment(panel);
		if (!PaymentJobs.button(panel, "measure").isSelected())
			click(panel, "measure");
		click(panel, "form_payment");
		JTable polls = TestShell.all(panel, JTable.class).stream().filter(t -> t.getModel() instanceof PayDeclTableModel).findFirst().get();
		for (String text : new String[] { "1.5", "" })
			PaymentJobs.edt(() -> {
				polls.editCellAt(0, PayDeclTableModel.COLUMN_PAY_KEC);
				((JTextField) polls.getEditorComponent()).setText(text);
				polls.getCellEditor().stopCellEditing();
			});
		assertFalse(polls.isEditing());
		assertEquals(1.5, polls.getValueAt(0, PayDeclTableModel.COLUMN_PAY_KEC));
		PaymentJobs.close(panel);
	}

	/**
	 * A flare added, unsaved, on the inventory card of an enterprise (not a legal entity), then its
	 * branch chosen in the tree and the save question answered "Отмена": the card and the flare stay.
	 */
	@Test
	void cancelledSaveQuestionKeepsTheEditedCard() throws Exception {
		PaymentJobs.natureUser();
		NatureUserController nuc = (NatureUserController) PaymentJobs.service(NatureUserController.class.getName());
		if (nuc.findNatureUser("FLAMPAR") == null)
			for (String code : new String[] { "FLAMPAR", "FLAMBR" }) {
				BaseNatureUser nu = new BaseNatureUser(code);
				nu.setName(code);
				nu.setRegionCode(PaymentJobs.REGION);
				nu.setRegionCodes(Arrays.asList(PaymentJobs.REGION));
				nu.setKind(code.equals("FLAMPAR") ? 2 : 0);
				nu.setOwnerId(code.equals("FLAMPAR") ? null : "FLAMPAR");
				nuc.insert(nu);
			}
		TestShell.choose(PaymentJobs.REGION, "FLAMPAR", "FLAMPAR");
		Container panel = (Container) PaymentJobs.show(TestShell.open(JNDI));
		click(panel, "add_source");
		Deque<Integer> answers = new ArrayDeque<Integer>(List.of(JOptionPane.CANCEL_OPTION));
		AWTEventListener answer = TestShell.answering(answers);
		Toolkit.getDefaultToolkit().addAWTEventListener(answer, AWTEvent.WINDOW_EVENT_MASK);
		try {
			PaymentJobs.edt(() -> TestShell.all(panel, JTree.class).get(0).setSelectionRow(1)); // the branch
		} finally {
			Toolkit.getDefaultToolkit().removeAWTEventListener(answer);
		}
		assertTrue(answers.isEmpty(), "the save question was asked");
		FlambeauInvPanel card = TestShell.all(panel, FlambeauInvPanel.class).get(0);
		assertTrue(card.isVisible() && card.isDirty() && "FLAMPAR".equals(card.getInventory().getNuCode()));
		PaymentJobs.close(panel);
	}

	static final Map<Object, Double> SHARES = Map.of("CH4", 90.0, "C2H6", 5.0, "C3H8", 3.0, "CO2", 2.0);

	/**
	 * The 1381 payment of two flares (2022, no metering, K = 120) formed, drawn and saved at once, opened
	 * again and printed: a row per flare and pollutant, NO2 1.2 and 0.6 t * 138.8 * 1.19 (rate) * 25
	 * (VSV) * 120.
	 */
	@Test
	void payment1381OfTwoFlaresIsSavedAndPrinted() throws Exception {
		String jndi = "weldalin.ecosafe/FlambeauPayment.context/PaymentPNG1381Task";
		Container panel = (Container) PaymentJobs.show(PaymentJobs.view(jndi, 2022, 0));
		click(panel, "nuKind"); // off: the flares of the enterprise
		flare(panel, 0, "8760", "0.5", "1000", "10000");
		flare(panel, 1, "4380", "0.3", "500", "0");
		for (String command : new String[] { "save", "nuKind", "form_payment", "save" }) // saved straight after forming
			click(panel, command);
		assertTrue(table(panel, "PollTableModel").getHeight() > 0); // the formed rows are drawn
		PaymentJobs.close(panel);
		panel = (Container) PaymentJobs.show(PaymentJobs.view(jndi, 2022, 0));
		String text = PaymentJobs.print(PaymentJobs.menuItem(panel, "printPayment"));
		assertTrue(text.matches(".*\\|301\\|Азота диоксид\\|1[.,]2\\|1[.,]2\\|0\\|165[.,]17\\|4129[.,]30\\|594619[.,]20\\|"
				+ ".*\\|301\\|Азота диоксид\\|0[.,]6\\|0[.,]6\\|0\\|165[.,]17\\|4129[.,]30\\|297309[.,]60\\|.*"), text);
		PaymentJobs.close(panel);
		PaymentJobs.assertNoErrors();
	}

	/**
	 * A flare of 2021 and the declaration of that year with the coefficient Kнмм switched on, formed
	 * and saved: the export (PaymentPngExportTask) writes the switch with the declaration.
	 */
	@Test
	void exportedDeclarationKeepsTheKnmmSwitch(@TempDir File dir) throws Exception {
		Container panel = (Container) PaymentJobs.show(PaymentJobs.view(JNDI, 2021, 0));
		click(panel, "nuKind"); // off: the flares of the enterprise
		flare(panel, 0, "8760", "0.5", "1000", "10000");
		click(panel, "save");
		click(panel, "nuKind"); // on again
		PaymentJobs.close(panel);
		panel = (Container) PaymentJobs.show(PaymentJobs.view("weldalin.ecosafe/FlambeauPayment.context/PaymentPNGDeclTask", 2021, 0));
		PaymentJobs.addPayment(panel);
		JLabel label = TestShell.all(panel, JLabel.class).stream().filter(l -> String.valueOf(l.getText()).contains("K<sub>нмм")).findFirst().get();
		List<Component> row = Arrays.asList(label.getParent().getComponents());
		JCheckBox kNmm = (JCheckBox) row.get(row.indexOf(label) + 1);
		if (!kNmm.isSelected())
			PaymentJobs.edt(kNmm::doClick);
		click(panel, "form_payment");
		click(panel, "save");
		PaymentJobs.close(panel);
		File file = new File(dir, "decl.zip");
		PaymentJobs.export("weldalin.ecosafe/FlambeauPayment.context/PaymentPngExportTask", PaymentJobs.params(2021, 0), file);
		StringBuilder xml = new StringBuilder();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
			while (zip.getNextEntry() != null)
				xml.append(new String(zip.readAllBytes(), "Cp1251"));
		}
		assertTrue(xml.toString().matches("(?s).*<FlambeauDeclPayment [^>]*flpay_kNmmUse=\"true\".*"), xml.toString());
		PaymentJobs.assertNoErrors();
	}

	/** A flare added to the inventory and its data typed into the fields, then its emissions calculated. */
	static void flare(Container panel, int row, String hours, String diameter, String burn, String extract) throws Exception {
		click(panel, "add_source");
		JTable sources = table(panel, "FlambeauSourcesModel");
		PaymentJobs.edt(() -> {
			sources.changeSelection(row, 0, false, false);
			sources.setValueAt(Integer.valueOf(hours), row, 5); // Время
			sources.setValueAt(EmissionSource.Kind.факел_точечный, row, 4); // Тип источника
		});
		type(field(panel, "Диаметр", true), diameter);
		JTable gas = table(panel, "PngTableModel");
		PaymentJobs.edt(() -> {
			for (int r = 0; r < gas.getRowCount(); r++)
				if (SHARES.containsKey(gas.getValueAt(r, 1)))
					gas.setValueAt(SHARES.get(gas.getValueAt(r, 1)), r, 2); // Объем, %
		});
		String[][] values = { { "Плотность газа", "0.75" }, { "Объем сожженного", burn }, { "Температура воздуха", "10" },
				{ "Атмосферное давление", "750" }, { "Относительная влажность", "60" }, { "Влагосодержание", "0.005" },
				{ "Добыто ПНГ,", extract } };
		for (String[] v : values)
			type(field(panel, v[0], false), v[1]);
		click(panel, "calcPolls");
	}

	static void click(Container panel, String command) throws Exception {
		PaymentJobs.clickLater(panel, command);
		PaymentJobs.settle();
		PaymentJobs.settle();
	}

	/** Types the text into the field: its key listener reads it when the key is released. */
	static void type(JTextField f, String text) throws Exception {
		PaymentJobs.edt(() -> {
			f.setText(text);
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, '0'));
		});
	}

	static JTable table(Container panel, String model) {
		return TestShell.all(panel, JTable.class).stream()
				.filter(t -> t.isShowing() && model.equals(t.getModel().getClass().getSimpleName())).findFirst().get();
	}

	/** The field right of (or under) the shown label that starts with the text. */
	static JTextField field(Container panel, String label, boolean under) {
		JLabel l = TestShell.all(panel, JLabel.class).stream().filter(x -> x.isShowing() && x.getText() != null
				&& x.getText().replaceAll("<[^>]*>", "").startsWith(label)).findFirst().get();
		Point p = l.getLocationOnScreen();
		return TestShell.all(panel, JTextField.class).stream().filter(Component::isShowing).filter(f -> {
			Point q = f.getLocationOnScreen();
			return under ? Math.abs(q.x - p.x) < 20 && q.y > p.y && q.y < p.y + 40
					: q.x >= p.x + l.getWidth() - 5 && Math.abs(q.y + f.getHeight() / 2 - p.y - l.getHeight() / 2) < 14;
		}).min(Comparator.comparingInt(f -> f.getLocationOnScreen().x)).get();
	}
}
