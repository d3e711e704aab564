/*
 * Wraps a given ReferenceViewPanel in a reference dialog titled after that panel, with
 * setSelected(true) called before the inherited initialize runs.
 */
package weldalin.common.view;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Диалог выбора ссылки из справочника
 *
 * @param <E> тип записей справочника
 */
public class SelectReferenceDlg<E> extends ReferenceDlg {
	private ReferencePanel panel;

	public SelectReferenceDlg(Dialog owner, ReferenceViewPanel panel) {
		super(owner, panel.getTitle());
		this.panel = panel;
		initialize();
	}

	public SelectReferenceDlg(Frame owner, ReferenceViewPanel panel) {
		super(owner, panel.getTitle());
		this.panel = panel;

		initialize();
	}

	@Override
	protected void initialize() {
		setSelected(true);
		super.initialize();
		// On every focus gain the panel's find panel is shown.
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
				panel.showFindPanel();
			}
		});
	}

	@Override
	protected ReferencePanel getReferencePane() {
		// Always the panel from the constructor; nothing is created lazily here.
		return panel;
	}
}
