/*
 * Swing view for the oil refining task. It supplies an icon, builds an OilRefPanel for the given
 * parent view, and offers a one-entry qualifiers popup. Choosing that entry opens the fuel kind
 * classifier through showClassifier.
 */
package weldalin.ecosafe.air.methodics.png.oilref.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class OilRefTaskView extends PNGTaskView{
  

  protected Icon createIcon(){
    return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
  }


  /**
   * Wraps DaoException from panel construction into WeldalinException.
   */
  public Object createCalcPanel(CalcTaskView parent) throws WeldalinException{
    try{
      // A fresh OilRefPanel is built on each call.
      return new OilRefPanel(parent);
    }
    catch(DaoException e){
      throw new WeldalinException(e);
    }
  }
  
  
  protected JPopupMenu createQualifiersMenu(){
    JPopupMenu qualifiersMenu = new JPopupMenu();
    // The popup holds only the fuel conversion coefficients entry.
    qualifiersMenu.add(getFuelKIndMenuItem());
      return qualifiersMenu;
    }
    
    private JMenuItem getFuelKIndMenuItem() {
      JMenuItem fuelItem = new JMenuItem("Коэффициенты перевода расхода топлива ");
      fuelItem.setIcon(getReferenceIcon());
      // The listener fetches the fuel kind classifier view from Classifiers at click time and
      // passes it to the inherited showClassifier.
      fuelItem.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          showClassifier(Classifiers.getFuelKindClassifierView());
        }
      });
      return fuelItem;
    }

  
}
