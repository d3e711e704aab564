/*
 * A dialog for choosing substances from a full list, shown in a SubstancePane built with the given
 * controller and handed to the inherited reference-dialog logic through getReferencePane(). Each
 * constructor stores the controller before building the pane.
 */
package weldalin.firesafety.techblock.view;

import weldalin.common.ISubstance;
import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.qualifiers.SubstanceController;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.List;

public class SubstanceDlg extends ReferenceDlg<ISubstance> {

	private static final String TITLE = "Вещества";

	private static final long serialVersionUID = 1L;
	private SubstancePane pollutantsPane;
	private SubstanceController controller;

	public SubstanceDlg(Frame owner, Collection<? extends ISubstance> fullList,
			SubstanceController controller) {
		super(owner, TITLE);
		// Must be set before initialize, because createReferencePane passes this.controller to the
		// new pane.
		this.controller = controller;
		initialize(fullList, null);
	}
	
	public SubstanceDlg(Dialog owner, Collection<? extends ISubstance> fullList,
			SubstanceController controller) {
		super(owner, TITLE);
		this.controller = controller;
		initialize(fullList, null);
	}

	private void initialize(Collection<? extends ISubstance> fullList, List<? extends ISubstance> selectedList) {
		// Built before the inherited initialize() runs, so getReferencePane() already returns this
		// pane instead of null.
		this.pollutantsPane = createReferencePane(fullList);
		setSelected(true);
		initialize();
		// Both constructors pass null here; callers can set a selection later through the public
		// setSelectedList.
		setSelectedList(selectedList);
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
				// Runs on every focus gain, so the find panel is shown again each time the dialog
				// is reactivated.
				pollutantsPane.showFindPanel();
			}
		});
		this.setSize(800, 600);
	}

	protected SubstancePane createReferencePane(Collection<? extends ISubstance> fullList) {
		return new SubstancePane(fullList, this.controller);
	}

	@Override
	protected ReferencePanel<ISubstance> getReferencePane() {
		return pollutantsPane;
	}
	
	public void setSelectedList(List<? extends ISubstance> selectedList) {
		pollutantsPane.setSelectedList(selectedList);
	}

}
