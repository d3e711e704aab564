/*
 * Wires a ReferenceFrame the same way as the selection dialog: the given panel supplies the title,
 * setSelected(true) precedes the inherited initialize, and focus brings up the find panel.
 */
package weldalin.common.view;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * Фрейм выбора ссылки из справочника
 *
 * @param <E> тип записей в справочнике
 */
public class SelectReferenceFrame<E> extends ReferenceFrame {
	private ReferencePanel panel;

	public SelectReferenceFrame(Dialog owner, ReferenceViewPanel panel) {
		super(owner, panel.getTitle());
		this.panel = panel;

		initialize();
	}

	public SelectReferenceFrame(Frame owner, ReferenceViewPanel panel) {
		super(owner, panel.getTitle());
		this.panel = panel;
		initialize();
	}

	@Override
	protected void initialize() {
		setSelected(true);
		super.initialize();
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
				panel.showFindPanel();
			}

		});
	}

	@Override
	public boolean isOk() {
		// isOk also displays the frame: it passes the owner's window ancestor, or null when owner
		// has none, and the panel to viewAsModal, and reads the inherited result only after that
		// call returns.
		Window w = SwingUtilities.getWindowAncestor(owner);
		viewAsModal(w, panel);
		return super.isOk();
	}

	@Override
	protected ReferencePanel getReferencePane() {
		return panel;
	}
}
