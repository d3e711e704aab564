/*
 * Wraps a substance-selection pane in a reference dialog that can be owned by a frame or by
 * another dialog. Each constructor stores the optional task view before delegating to initialize.
 * This order matters because createReferencePane hands that view to the pane, which adds its help
 * button only when a view is present. The dialog exposes the pane through getReferencePane and
 * forwards selected-list updates to it.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.ISubstance;
import weldalin.common.TaskView;
import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.List;

public class F2tpPollutantsDlg extends ReferenceDlg<ISubstance> {
	private static final String TITLE = "Вещества";

	private static final long serialVersionUID = 1L;

	private F2tpPollutantsPane pollutantsPane;
	
	private TaskView taskView = null;

	public F2tpPollutantsDlg(Frame owner, Collection<? extends ISubstance> fullList,
			List<? extends ISubstance> selectedList) {
		super(owner, TITLE);
		initialize(fullList, selectedList);
	}

	
	public F2tpPollutantsDlg(Frame owner, TaskView taskView, Collection<? extends ISubstance> fullList,
			List<? extends ISubstance> selectedList) {
		super(owner, TITLE);
		this.taskView = taskView;
		initialize(fullList, selectedList);
	}

	public F2tpPollutantsDlg(Dialog owner, Collection<? extends ISubstance> fullList,
			List<? extends ISubstance> selectedList) {
		super(owner, TITLE);
		initialize(fullList, selectedList);
	}


	public F2tpPollutantsDlg(Dialog owner, TaskView taskView, Collection<? extends ISubstance> fullList,
			List<? extends ISubstance> selectedList) {
		super(owner, TITLE);
		this.taskView = taskView;
		initialize(fullList, selectedList);
	}

	/**
	 * The pane is created first because setSelectedList dereferences it; the selected list is
	 * applied only after the base initialize() has run.
	 */
	private void initialize(Collection<? extends ISubstance> fullList,
			List<? extends ISubstance> selectedList) {
		pollutantsPane = createReferencePane(fullList);
		setSelected(true);
		initialize();
		setSelectedList(selectedList);
		// Each time the dialog regains focus, the pane reopens its find panel with an empty search
		// field.
		addWindowFocusListener(new WindowAdapter() {
			public void windowGainedFocus(WindowEvent e) {
				pollutantsPane.showFindPanel();
			}
		});
	}

	protected F2tpPollutantsPane createReferencePane(
			Collection<? extends ISubstance> fullList) {
		// In the constructors without a task view this passes null, so the pane gets no help
		// button.
		return new F2tpPollutantsPane(taskView, fullList);
	}

	@Override
	protected ReferencePanel<ISubstance> getReferencePane() {
		return pollutantsPane;
	}

	public void setSelectedList(List<? extends ISubstance> selectedList) {
		pollutantsPane.setSelectedList(selectedList);
	}


}
