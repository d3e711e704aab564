/*
 * Drives the classifier choosers of the nature-user card from the test thread. chooser clicks a
 * card button later on the event thread and polls every window for the chooser component that the
 * modal dialog shows. click selects a tree row and sends a mouse click so that the chooser fills
 * its table, and choose presses the dialog's "Выбрать" button. The test picks an ОКТМО code and a
 * category, types a note and applies the card. It then checks the stored values and the ОКТМО that
 * a reopened card shows.
 */
package weldalin.ecosafe.natureuser.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.TestShell;
import weldalin.common.NatureUser;
import weldalin.common.view.Nu_KatClassifierPane;
import weldalin.common.view.OktmoNClassifierPane;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import and.swing.treetable.JTreeTable;

import org.junit.jupiter.api.Test;

/**
 * The card of a nature user (NatureUserDlg, as "Изменить" opens it): its ОКТМО and category
 * choosers list their books and put the chosen code into the card, and its note is stored.
 */
class NuCardChoosersTest {

	/** The chooser that a click on the card's button opens (a modal dialog). */
	static <T extends Component> T chooser(AbstractButton button, Class<T> type) throws Exception {
		// invokeLater is used because the modal dialog blocks the thread that shows it; this
		// thread stays free to poll.
		SwingUtilities.invokeLater(button::doClick);
		// Up to 50 polls 200 ms apart, about 10 seconds, before giving up.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(200);
			// Searches every window, since the chooser sits in a new dialog, and returns the first
			// matching component that is showing.
			for (Window w : Window.getWindows())
				for (T t : TestShell.all(w, type))
					if (t.isShowing())
						return t;
		}
		throw new AssertionError("no chooser " + type.getSimpleName());
	}

	static void choose(Component pane) throws Exception {
		// The button is found by its tooltip anywhere in the chooser's window, not only inside the
		// pane.
		AbstractButton select = TestShell.all(SwingUtilities.getWindowAncestor(pane), AbstractButton.class)
				.stream().filter(b -> "Выбрать".equals(b.getToolTipText())).findFirst().get();
		// Pressed later on the event thread, then settle waits so that the chooser can close and
		// put the code into the card.
		SwingUtilities.invokeLater(select::doClick);
		TestShell.settle();
	}

	static void click(JTreeTable table, int row) throws Exception {
		TestShell.edt(() -> {
			// The tree row is selected first, then a click just inside column 1 of that row is
			// dispatched; the chooser fills its table in response to that click.
			table.getTree().setSelectionRow(row);
			Rectangle r = table.getCellRect(row, 1, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false));
			return null;
		});
	}

	@Test
	void oktmoCategoryAndNoteArePutIntoTheCard() throws Exception {
		NatureUser nu = TestShell.choose("4501", "45010093", "Колос");
		NatureUserDlg dlg = TestShell.edt(() -> new NatureUserDlg((Frame) null, nu, TestShell.shell(), false));
		NuDataPanel card = NuCardTest.field(NatureUserDlg.class, dlg, "nuDataPanel");

		OktmoNClassifierPane oktmo = chooser(NuCardTest.<JButton>field(NuDataPanel.class, card, "oktmoJButton"), OktmoNClassifierPane.class);
		JTreeTable tree = TestShell.all(oktmo, JTreeTable.class).get(0);
		JTree rows = tree.getTree();
		TestShell.edt(() -> {
			// getRowCount is read again on each pass, so rows revealed by expanding a node are
			// expanded as well and the whole tree ends up open.
			for (int i = 0; i < rows.getRowCount(); i++)
				rows.expandRow(i);
			return null;
		});
		click(tree, 0); // the root has no parent
		// The last row of the fully opened tree, expected to be this rural council with two rows
		// in the table.
		click(tree, rows.getRowCount() - 1);
		assertEquals("Альменевский сельсовет", String.valueOf(rows.getPathForRow(rows.getRowCount() - 1).getLastPathComponent()));
		assertEquals(2, oktmo.getTable().getRowCount());
		TestShell.edt(() -> { oktmo.getTable().setRowSelectionInterval(0, 0); return null; });
		choose(oktmo);

		AbstractButton category = TestShell.button(dlg, "KL_NU_KAT");
		Nu_KatClassifierPane kat = chooser(category, Nu_KatClassifierPane.class);
		// The category book has four rows; row 1 is picked, and the card is expected to store it
		// as category 2.
		assertEquals(4, kat.getTable().getRowCount());
		TestShell.edt(() -> { kat.getTable().setRowSelectionInterval(1, 1); return null; });
		choose(kat);

		TestShell.edt(() -> {
			NuCardTest.<JTextComponent>field(NuDataPanel.class, card, "descrField").setText("Пыль от котельной");
			// apply stores the card as its "ok" would, before the dialog is disposed.
			card.apply();
			dlg.dispose();
			return null;
		});
		NatureUserController c = (NatureUserController) TestShell.service(NatureUserController.class.getName());
		assertEquals(2, c.findNatureUser("45010093").getNu_Kat());
		assertEquals("Пыль от котельной", c.getDescription("45010093"));
		// A new card built from the stored user shows that the ОКТМО picked in the table was
		// saved.
		NatureUserDlg again = TestShell.edt(() -> new NatureUserDlg((Frame) null, c.findNatureUser("45010093"), TestShell.shell(), false));
		NuDataPanel read = NuCardTest.field(NatureUserDlg.class, again, "nuDataPanel");
		assertEquals("37602404101", NuCardTest.<JTextField>field(NuDataPanel.class, read, "oktmoField").getText());
		TestShell.edt(() -> { again.dispose(); return null; });
	}
}
