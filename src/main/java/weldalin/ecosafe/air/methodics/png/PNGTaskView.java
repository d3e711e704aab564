/*
 * Base view for PNG methodics tasks: it gives a fixed full methodics title, uses the current time
 * as its start date, delegates getCalcPanel to the subclass's createCalcPanel, and allows the task
 * only for a shell with a nature user.
 */
package weldalin.ecosafe.air.methodics.png;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskView;

import java.util.Date;

public abstract class PNGTaskView extends MethodicsTaskView {

  public String getFullName() {
    return "Методические указания и руководства по количественному определению объема выбросов парниковых газов организациями, осуществляющими хозяйственную и иную деятельность в Российской Федерации. Приказ МПР России №300 от 30 июня 2015г.";
  }

  public Date getStartDate() {
    // Builds a new Date on each call, so the value moves forward between calls.
    return new Date( System.currentTimeMillis() );
  }

  public abstract Object createCalcPanel( CalcTaskView taskView ) throws WeldalinException;

  public Object getCalcPanel( CalcTaskView taskView ) throws WeldalinException {
    // A new panel is built on every call; nothing is cached.
    return createCalcPanel( taskView );
  }
    
  public boolean isAllowed() {
    if (this.getTaskShell().getNatureUser() != null)
      return true;
    return false;
  }
}
