/*
 * Substance picker that extends PollutantsDlg with one more toolbar button, which passes the
 * selected substance's code to the TaskShell to show information about it. The two constructors
 * differ only in the owner type and pass the lists on unchanged.
 */
package weldalin.firesafety.view;

import weldalin.common.ISubstance;
import weldalin.common.TaskShell;
import weldalin.common.view.PollutantsDlg;
import weldalin.firesafety.FireBaseAction;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;

public class SubstanceDlg extends PollutantsDlg {

    private static final long serialVersionUID = 1L;

    private TaskShell taskShell;

    private Action infoPollAction;

    public SubstanceDlg(Frame owner, Collection<? extends ISubstance> fullList, List<? extends ISubstance> selectedList, TaskShell taskShell) {
        // The raw casts let the wildcard-typed lists reach the superclass constructor.
        super(owner, (Collection) fullList, (List) selectedList);
        this.taskShell = taskShell;

    }

    public SubstanceDlg(Dialog owner, Collection<? extends ISubstance> fullList, List<? extends ISubstance> selectedList, TaskShell taskShell) {
        super(owner, (Collection) fullList, (List) selectedList);
        this.taskShell = taskShell;
    }

    @Override
    protected void initialize() {
        super.initialize();
        // The extra button is appended after the toolbar items that super.initialize adds.
        getReferencePane().getToolBar().add(getInfoPollAction()).setFocusable(false);

    }

    private Action getInfoPollAction() {
        if (infoPollAction == null) {
            infoPollAction = new FireBaseAction("info_poll"){

                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    // Does nothing when no substance is selected; otherwise the code is wrapped in
                    // single quotes, so a code of 123 is passed as '123'.
                    ISubstance poll = getReferencePane().getSelected();
                    if (poll != null) {
                        taskShell.showDllTask("klsvdop.dll", "KLSV", false, false,
                                "'" + poll.getCode() + "'", "");
                    }
                }
            };
        }
        return infoPollAction;
    }

}
