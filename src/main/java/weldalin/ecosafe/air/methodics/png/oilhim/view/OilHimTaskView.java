/*
 * Swing view for a calculation task. It supplies a classpath icon, builds an OilHimPanel for a
 * parent CalcTaskView, and offers a qualifiers popup with two reference entries. Each entry opens
 * a classifier view through the inherited showClassifier when the user picks it.
 */
package weldalin.ecosafe.air.methodics.png.oilhim.view;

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

public class OilHimTaskView extends PNGTaskView{

  protected Icon createIcon(){
    // The icon is loaded from a fixed classpath path, which is the same resource OilRefTaskView
    // uses.
    return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif"));
  }

  /**
   * DaoException from building the panel is wrapped so callers only handle WeldalinException.
   */
  public Object createCalcPanel(CalcTaskView parent) throws WeldalinException{
    try{
      // A new panel is created on every call, so no panel state is shared between calls.
      return new OilHimPanel(parent);
    }
    catch(DaoException e){
      throw new WeldalinException(e);
    }
  }

  protected JPopupMenu createQualifiersMenu(){
    JPopupMenu qualifiersMenu = new JPopupMenu();
    // The order of the add calls sets the order of the entries in the popup: fuel conversion
    // coefficients first, then carbon content.
    qualifiersMenu.add(getFuelKIndMenuItem());
    qualifiersMenu.add(getCCOnsMenuItem());
    return qualifiersMenu;
  }

  private JMenuItem getFuelKIndMenuItem(){
    JMenuItem fuelItem = new JMenuItem("Коэффициенты перевода расхода топлива ");
    fuelItem.setIcon(getReferenceIcon());
    // The classifier view is looked up from Classifiers only when the item is clicked, not when
    // the menu is built.
    fuelItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        showClassifier(Classifiers.getFuelKindClassifierView());
      }
    });
    return fuelItem;
  }

  private JMenuItem getCCOnsMenuItem(){
    JMenuItem fuelItem = new JMenuItem("Содержание углерода в сырье и продуктах");
    fuelItem.setIcon(getReferenceIcon());
    fuelItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // This handler differs from the fuel item only in which Classifiers view it opens.
        showClassifier(Classifiers.getCConsClassifierView());
      }
    });
    return fuelItem;
  }

}
