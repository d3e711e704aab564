/*
 * Supplies the excavator task's icon, its calculation panel and a qualifiers popup with two
 * reference entries. Each entry is built lazily on first request and kept in a field, so later
 * menu builds reuse the same item and listener. Clicking an entry opens a classifier pane through
 * the inherited showClassifier.
 */
package weldalin.ecosafe.air.methodics.coalmining.excavator.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.coalmining.CoalminingTaskView;
import weldalin.ecosafe.air.methodics.coalmining.excavator.ExcavatorsController;
import weldalin.ecosafe.air.methodics.coalmining.view.SolidityPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ExcavatorTaskView extends CoalminingTaskView {

   @Override
   protected Icon createIcon() {
      return new ImageIcon(getClass()
         .getResource("/weldalin/ecosafe/air/methodics/coalmining/excavator/excavator.png"));
   }

   @Override
   protected Object createCalcPanel(CalcTaskView taskView) throws WeldalinException {
      try {
         return new ExcavatorPanel(taskView);
      } catch (DaoException e) {
         throw new WeldalinException(e);
      }
   }

   @Override
   protected JPopupMenu createQualifiersMenu() {
      // A new popup is built on each call but gets the cached items; Swing moves a component that
      // is added to a new container, so the items end up in the latest popup only.
      JPopupMenu qualifiersMenu = new JPopupMenu();      
      qualifiersMenu.add(getBurstKindMenuItem());
      qualifiersMenu.add(getSolidityMenuItem());
      return qualifiersMenu;
   }

   private JMenuItem excavatorKindtem;
   private JMenuItem getBurstKindMenuItem() {
      if (excavatorKindtem == null) {
         excavatorKindtem = new JMenuItem("Экскаваторы");
         excavatorKindtem.setIcon(getReferenceIcon());
         excavatorKindtem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               try {
                  // The controller must be an ExcavatorsController or this cast fails.
                  // actionPerformed cannot throw checked exceptions, so a DaoException is shown
                  // through the task shell instead.
                  showClassifier(new ExcavatorKindPane((ExcavatorsController)getController()));
               } catch (DaoException e1) {
                  getTaskShell().showError(e1);
               }
            }
         });
      }
      return excavatorKindtem;
   }

   private JMenuItem solidityItem;
   private JMenuItem getSolidityMenuItem() {
      if (solidityItem == null) {
         solidityItem = new JMenuItem("Коэффициенты крепости");
         solidityItem.setIcon(getReferenceIcon());
         solidityItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               showClassifier(new SolidityPanel());
            }
         });
      }
      return solidityItem;
   }
   


}
