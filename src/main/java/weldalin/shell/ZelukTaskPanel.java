/*
 * Embeds an editable ZelukPane2 in a task panel, scoped to the regions currently selected in the
 * panel's own region list. When any are selected, the shell's list is narrowed to them with only
 * the first one selected. Otherwise the pane gets a clone of the shell's full list with nothing
 * selected.
 */
package weldalin.shell;

import weldalin.common.RegionsList;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ZelukPane2;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;

public class ZelukTaskPanel extends TaskPanel {

    private static final long serialVersionUID = 1L;

    public ZelukTaskPanel(TaskView taskView) {
        super(taskView);
        initialize();
    }

    private void initialize() {
        setBorder(BorderFactory.createEmptyBorder());
        setLayout(new BorderLayout());
        RegionsList regList;
        // A null or empty array both fall through to the full-list branch.
        String[] regions = getRegionsList().getSelectedRegions();
        if (regions != null && regions.length > 0) {
            List<String> list = new ArrayList<String>();
            for (String region : regions) {
                list.add(region);
            }
            // Unlike the dialog, this uses the two-argument createSelectedList. Example: selected
            // regions R1 and R2 give a list of R1 and R2 with only R1 selected.
            regList = getTaskView().getTaskShell().getRegionsList().createSelectedList(list, true);
            regList.clearSelection();
            regList.setSelected(regions[0], true);

        } else {
            regList = getTaskView().getTaskShell().getRegionsList().clone();
            regList.clearSelection();
        }
        ZelukPane2 nuDataPanel = new ZelukPane2(getTaskView().getTaskShell(), regList, getNatureUser());
        nuDataPanel.setEditable(true);
        add(nuDataPanel, BorderLayout.CENTER);
    }

}
