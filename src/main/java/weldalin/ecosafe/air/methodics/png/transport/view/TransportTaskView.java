/*
 * Provides the task view for the transport methodics. It builds the calculation panel, returns a
 * fixed icon and offers a popup menu of classifiers. The calculation panel is a TransportPanel
 * bound to its owning CalcTaskView, and the menu holds one item that opens the transport fuel
 * classifier.
 */
package weldalin.ecosafe.air.methodics.png.transport.view;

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

public class TransportTaskView extends PNGTaskView {

    private JMenuItem transportFuelItem ;
    
    public TransportTaskView() {
        super();
    }

    protected Icon createIcon() {
        return new ImageIcon( getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif") );
    }
    
    @Override
    public Object createCalcPanel(CalcTaskView owner) throws WeldalinException {
        // A DaoException raised while building the panel is rethrown wrapped in WeldalinException,
        // the only checked type this method declares.
        try {
            return new TransportPanel(owner) ;
        } catch (DaoException e) {
            throw new WeldalinException(e);
        }
    }

    protected JPopupMenu createQualifiersMenu() {
        JPopupMenu qualifiersMenu = new JPopupMenu() ;
        qualifiersMenu.add(getTransportFuelMenuItem());
        return qualifiersMenu;
    }
    
    /**
     * The item is built on the first call and cached in transportFuelItem, so repeated menu builds
     * reuse one item and one listener. Its label comes from the transport fuel classifier's title.
     */
    private JMenuItem getTransportFuelMenuItem() {
        if (transportFuelItem == null) {
            transportFuelItem = new JMenuItem(Classifiers.getClassifierTransportFuel().getClassifierTitle()) ;
            transportFuelItem.setIcon( getReferenceIcon());
            transportFuelItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    showClassifier(Classifiers.getTransportFuelClassifierView());
                }
                
            });
        }
        return transportFuelItem;
    }

}
