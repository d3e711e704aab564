/*
 * Dialog for picking emission sources from a given list, built with either a Frame or a Dialog as
 * owner. Its reference panel is an EmissionSourcePane over that list.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.inventory.EmissionSource;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

public class EmissionSourceDlg extends ReferenceDlg<EmissionSource> {
	private static final long serialVersionUID = 1L;
	private EmissionSourcePane referencePane;
	
	public static final int pAllSelect = 1;

	public EmissionSourceDlg(Frame owner, List<EmissionSource> list) {
		super(owner, "Выбор источников выброса");
		// The pane is built before setSelected and initialize run, so getReferencePane already
		// returns it during those calls.
		referencePane = new EmissionSourcePane(list);
		setSelected(true);
		initialize();
	}

	public EmissionSourceDlg(Dialog owner, List<EmissionSource> list) {
		super(owner, "Выбор источников выброса");
		referencePane = new EmissionSourcePane(list);
		setSelected(true);
		initialize();
	}

	protected ReferencePanel<EmissionSource> getReferencePane() {
		return referencePane;
	}
}
