/*
 * Supplies the crusher-source task view: its icon, a KibblerPanel as calculation panel, and a
 * qualifiers popup menu with one item that opens the crusher-kind classifier for editing. Database
 * errors become a WeldalinException when the panel is built and are shown through the task shell
 * when the classifier is opened.
 */
package weldalin.ecosafe.air.methodics.coalmining.kibbler.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.coalmining.CoalminingTaskView;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerController;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerKindController;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * GUI для источников дробилок угля
 */
public class KibblerTaskView extends CoalminingTaskView {

  /**
   * Created on first request and reused afterwards, so the menu item and its listener exist only
   * once.
   */
  private JMenuItem kindtem;

  protected Icon createIcon() {
    return new ImageIcon(this.getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/kibbler/kibbler.png"));
  }

  /**
   * Создать панель расчета
   * @throws WeldalinException 
   *
   */
  protected Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
    try {
      return new KibblerPanel(taskView);
    }
    catch (DaoException e) {
      // The panel constructor's DaoException is wrapped because this method declares only
      // WeldalinException.
      throw new WeldalinException(e);
    }
  }

  protected JPopupMenu createQualifiersMenu() {
    JPopupMenu qualifiersMenu = new JPopupMenu();
    qualifiersMenu.add(getBurstKindMenuItem());
    return qualifiersMenu;
  }

  /**
   * Этот метод инициализирует kindtem 
   * 
   * @return javax.swing.JMenuItem  
   */
  private JMenuItem getBurstKindMenuItem() {
    if (kindtem == null) {
      kindtem = new JMenuItem();
      kindtem.setText("Дробильные установки");
      kindtem.setIcon(getReferenceIcon());
      kindtem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // The cast needs this view's controller to be a KibblerController; a DaoException
            // while getting the kind controller is shown rather than thrown.
            KibblerKindController controller = ((KibblerController)getController()).getKibblerKindController();
            KibblerKindPane pane = new KibblerKindPane(controller);
            showClassifier(pane);
          }
          catch (DaoException e1) {
            getTaskShell().showError(e1);
          }
        }
      });
    }
    return kindtem;
  }

}
