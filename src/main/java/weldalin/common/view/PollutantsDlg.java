/*
 * Dialog for picking substances, built on a PollutantsPane over the full list, which is told which
 * substances are already selected so it can leave them out. The constructors differ only in owner
 * type and an optional TaskView. The TaskView must be stored before initialize creates the pane,
 * because the pane receives it.
 */
package weldalin.common.view;

import weldalin.common.ISubstance;
import weldalin.common.TaskView;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.List;

public class PollutantsDlg extends ReferenceDlg<ISubstance> {

	private static final String TITLE = "Вещества";
	
	private static final long serialVersionUID = 1L;

	private PollutantsPane pollutantsPane;
	private TaskView taskView = null;
	
	
	public PollutantsDlg(Frame owner, 
			Collection<? extends ISubstance> fullList,
			List<? extends ISubstance> selectedList) {
		        super(owner, TITLE);
		        initialize(fullList, selectedList);
		    }
		    
	public PollutantsDlg(Frame owner, TaskView taskView, Collection<? extends ISubstance> fullList,
			List<? extends ISubstance> selectedList) {
        super(owner, TITLE);
        this.taskView = taskView;
        initialize(fullList, selectedList);
	}

	public PollutantsDlg(Dialog owner, Collection<? extends ISubstance> fullList,
			List<? extends ISubstance> selectedList) {
		        super(owner, TITLE);
		        initialize(fullList, selectedList);
		    }

	public PollutantsDlg(Dialog owner, TaskView taskView, Collection<? extends ISubstance> fullList,
			List<? extends ISubstance> selectedList) {
		super(owner, TITLE);
		this.taskView = taskView;
		initialize(fullList, selectedList);
	}
		    
	private void initialize(Collection<? extends ISubstance> fullList, List<? extends ISubstance> selectedList) {
		// The pane is created first because setSelectedList below forwards to it.
		pollutantsPane = createReferencePane(fullList); 
		setSelected(true);
		initialize();
		setSize(860, 460);
		setSelectedList(selectedList);
		// Each time the dialog window gains focus, the pane's find field is shown, focused and
		// cleared.
		addWindowFocusListener(new WindowAdapter() {
			public void windowGainedFocus(WindowEvent e) {
				pollutantsPane.showFindPanel();
			}
		});
	}

	protected PollutantsPane createReferencePane(Collection<? extends ISubstance> fullList) {
		return new PollutantsPane(taskView, fullList);
	}

	/**
	 * Hands the pane to the base dialog as its generic ReferencePanel.
	 */
	protected ReferencePanel<ISubstance> getReferencePane() {
		return pollutantsPane;
	}

	public void setSelectedList(List<? extends ISubstance> selectedList) {
		pollutantsPane.setSelectedList(selectedList);
	}


}
