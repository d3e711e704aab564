/*
 * Drives the steam-veil job only through its Swing panel. The first test adds a calculation and
 * splits the panel's number fields into editable inputs and read-only results. It types six
 * values, confirming each with Enter, checks the derived results, then saves, prints and reads the
 * calculation back by its id. The second test leaves an edit unsaved and moves the list selection.
 * A global AWT listener answers the save prompt with Cancel, and the test checks that the open
 * calculation, its edit and the selection are kept.
 */
package weldalin.firesafety.steamveil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldalin.TestShell.button;

import weldalin.TestShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.firesafety.FireJobs;
import weldalin.firesafety.steamveil.view.SteamVeilCalcPanel;

import and.swing.NumericField;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The job "Противопожарные паровые завесы" (SteamVeilTask): a collector round a zone of 20 m and
 * 4 m high behind a 2 m fence on a 1.5 m support, steam of 1 MPa and 0.2 m3/kg, typed into the
 * panel, worked by hand.
 */
class SteamVeilTaskTest {

	@Test
	void valuesTypedInThePanelAreComputedSavedAndPrinted() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "SteamVeilTask");
		Container task = (Container) view.getPanel();
		TestShell.edt(() -> {
			button(task, "add_item").doClick();
			return null;
		});
		TestShell.settle();
		List<NumericField> typed = new ArrayList<NumericField>();
		List<NumericField> shown = new ArrayList<NumericField>();
		// The split keeps layout order, so typed.get(i) pairs with input[i] only while the panel's
		// editable fields stay in that order.
		for (NumericField f : TestShell.all(task, NumericField.class))
			(f.isEditable() ? typed : shown).add(f);
		// p1, V1, h; H, P, h0 as the panel lays them out
		String[] input = { "1000000", "0,2", "2", "4", "20", "1.5" };
		// V1 is typed with a decimal comma and h0 with a point; the read-back below expects 0.2
		// and 1.5.
		assertEquals(input.length, typed.size());
		TestShell.edt(() -> {
			for (int i = 0; i < input.length; i++) {
				NumericField f = typed.get(i);
				f.setText(input[i]);
				// Each value is committed by an Enter key press sent to the field on the event
				// thread, as a user confirming it would.
				f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			}
			return null;
		});
		TestShell.settle();
		// After layout, every input must be at least its preferred width and wider than 40 pixels.
		for (NumericField f : typed)
			assertTrue(f.getWidth() >= f.getPreferredSize().width && f.getWidth() > 40, "a number field is readable");
		List<String> results = shown.stream().map(NumericField::getText).toList();
		// Pb; X = 0.25 * 4 = 1; L = 20 + 8 * 1 = 28; l = 2 / 2 = 1; n = 28 / 1 + 1 = 29;
		// ρ0w0 = sqrt(2 * 1.3/0.3 * 1e6/0.2 * (0.101325^(2/1.3) - 0.101325^(2.3/1.3))) = 724.748;
		// hогр = 2 + 1.5; X1 = 0.25 * 2; Lогр = 28 + 0.5
		assertEquals(List.of("101325", "1", "28", "1", "29", "724.748", "3.5", "0.5", "28.5"), results);

		AbstractButton save = button(task, "save");
		assertTrue(save.isEnabled(), "the typed values can be saved");
		TestShell.edt(() -> {
			save.doClick();
			button(task, "print").doClick();
			return null;
		});
		String sheet = TestShell.printed();
		FireJobs.assertRow(sheet, "Давление пара, Па", "1000000");
		FireJobs.assertRow(sheet, "Число отверстий коллектора", "29");
		// The printed flux is matched as the prefix 724.747, not the field's 724.748, so any
		// further digits in that row go unchecked.
		assertTrue(sheet.contains("\nПлотность потока пара из отверстий, кг/(м2*с)|724.747"), sheet);

		long id = TestShell.all(task, SteamVeilCalcPanel.class).get(0).getCalc().getId();
		SteamVeilCalc again = ((SteamVeilCalcController) view.getController()).find(FireJobs.NU_CODE, id);
		assertEquals(1e6, again.getP1(), 1e-9);
		assertEquals(0.2, again.getV1(), 1e-9);
		assertEquals(1.5, again.geth0(), 1e-9);
	}

	@Test
	void cancelOnTheSavePromptKeepsTheOpenCalculation() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE, "SteamVeilTask");
		Container task = (Container) view.getPanel();
		TestShell.edt(() -> {
			button(task, "add_item").doClick();
			button(task, "add_item").doClick();
			return null;
		});
		TestShell.settle();
		// The list of calculations is the table not nested in a CalcPanel, which sets it apart
		// from tables inside the open calculation.
		JTable calcs = TestShell.all(task, JTable.class).stream()
				.filter(t -> SwingUtilities.getAncestorOfClass(CalcPanel.class, t) == null).findFirst().get();
		SteamVeilCalcPanel open = TestShell.all(task, SteamVeilCalcPanel.class).get(0);
		NumericField p1 = TestShell.all(open, NumericField.class).stream().filter(NumericField::isEditable).findFirst().get();
		// the save prompt is answered "Cancel" as soon as it opens
		AWTEventListener cancel = e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
				List<JOptionPane> panes = TestShell.all((JDialog) e.getSource(), JOptionPane.class);
				if (!panes.isEmpty() && panes.get(0).getOptionType() == JOptionPane.YES_NO_CANCEL_OPTION)
					panes.get(0).setValue(JOptionPane.CANCEL_OPTION);
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(cancel, AWTEvent.WINDOW_EVENT_MASK);
		try {
			// The edit and the move to the row above run in one event-thread task, so the change
			// is still unsaved when the selection moves. r is returned to check that the selection
			// comes back.
			int row = TestShell.edt(() -> {
				p1.setText("500000");
				p1.dispatchEvent(new KeyEvent(p1, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
				int r = calcs.getSelectedRow();
				calcs.changeSelection(r - 1, 0, false, false);
				return r;
			});
			TestShell.settle();
			assertEquals(List.of(open), TestShell.all(task, SteamVeilCalcPanel.class), "the open calculation stays");
			assertEquals(5e5, open.getCalc().getP1(), 1e-9);
			assertTrue(open.isDirty());
			assertEquals(row, calcs.getSelectedRow(), "the selection goes back to its row");
		} finally {
			// Removing the listener in finally keeps it from answering prompts in later tests.
			Toolkit.getDefaultToolkit().removeAWTEventListener(cancel);
		}
	}
}
