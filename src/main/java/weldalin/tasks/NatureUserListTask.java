/*
 * Prepares the task panel after making sure the current nature user's children are loaded. If the
 * user has children that are not yet loaded, they are fetched for the regions selected in the
 * shell's region list and stored on the user. The panel is then built for this task.
 */
package weldalin.tasks;

import weldalin.common.AbstractTaskView;
import weldalin.common.NatureUser;
import weldalin.shell.ZelukTaskPanel;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Task showing the list of nature users; loads the children of the current
 * nature user for the selected regions before building the panel.
 */
public class NatureUserListTask extends AbstractTaskView {


    protected Icon createIcon() {
      return new ImageIcon(getClass().getResource(
          "/weldalin/shell/resources/info_forms.gif"));
    }

    @Override
    protected Object createPanel() {
        try {
            NatureUser nu = getTaskShell().getNatureUserExt();

            if (nu!=null && nu.isExistsChilds()) {
              // The fetch is skipped when the children are already loaded.
              if (!nu.isChildLoad()) {
                String[] regions = getTaskShell().getRegionsList().
                    getSelectedRegions();
                nu.setChilds(getTaskShell().getNatureUserController().
                    getINatureUserList(regions,true,nu.getId()));

              }

            }

            if (nu != null) {
                nu.isExistsChilds();
            }

            return new ZelukTaskPanel(this);
        }
        catch (Exception e) {
            // Any failure, including one during the child fetch, is printed to stderr and returns
            // null instead of a panel.
            System.err.println(e.getMessage());
            return null;
        }
    }
}
