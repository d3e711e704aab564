/*
 * Task view that chooses its panel from the shell's current nature user and can hold task
 * parameters that override the inherited ones.
 */
package weldalin.ecosafe.air.pdv.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Задача ПДВ: для природопользователя с дочерними предприятиями (или без выбранного)
 * открывается панель с выбором предприятия, иначе - список ПДВ.
 */
public class TomPDVTaskView extends AbstractTaskView {
	private TaskParams taskParams;

	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/pdv/resources/pdv.png"));
	}

	protected Object createPanel() {
      try {
         // A missing nature user, or one with at least one child, gets TomPDVManyPane; a user
         // whose child list is null or empty gets TomPDVListPanel directly.
         if (getTaskShell().getNatureUser() == null || 
        	    (getTaskShell().getNatureUser().getChilds()!=null	 && getTaskShell().getNatureUser().getChilds().size() > 0)) {
            return new TomPDVManyPane(this);
         } 
         return new TomPDVListPanel(this);
      } catch (WeldalinException e) {
         getTaskShell().showError(e);
      } catch (DaoException e) {
         getTaskShell().showError(e);
      }
      // After an error has been shown, the view is left with no panel.
      return null;
	}

	@Override
	public TaskParams getTaskParams() {
		// The inherited parameters are returned until setTaskParams receives a non-null value;
		// setting null restores that fallback.
		return taskParams == null ? super.getTaskParams() : taskParams;
	}
	
   public void setTaskParams(TaskParams params) {
      this.taskParams = params;
   }
}
