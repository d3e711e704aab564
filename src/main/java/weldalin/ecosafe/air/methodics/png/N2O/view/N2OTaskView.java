/*
 * Swing view for the N2O task: it supplies the task icon, builds the calculation panel, and offers
 * a popup menu whose single item opens the N2O emission coefficient classifier.
 */
package weldalin.ecosafe.air.methodics.png.N2O.view;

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

public class N2OTaskView
    extends PNGTaskView {

    protected Icon createIcon() {
        // The icon is read from a classpath resource path outside this package.
        return new ImageIcon( getClass().getResource( "/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif") );
    }

    @Override
    public Object createCalcPanel( CalcTaskView taskView ) throws WeldalinException {
        try {
            // Creating the panel can fail with DaoException, which is wrapped so that callers only
            // handle WeldalinException.
            return new N2OPanel( taskView );
        }
        catch( DaoException e ) {
            throw new WeldalinException( e );
        }
    }


    protected JPopupMenu createQualifiersMenu() {
        JPopupMenu qualifiersMenu = new JPopupMenu();
        qualifiersMenu.add( getN2OMenuItem() );
        return qualifiersMenu;
    }

    private JMenuItem getN2OMenuItem() {
        JMenuItem N2OItem = new JMenuItem( "Коэффициенты выбросов N2O" );
        N2OItem.setIcon( getReferenceIcon() );
        // The listener fetches the classifier view from Classifiers at click time, not when the
        // menu is built.
        N2OItem.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                showClassifier( Classifiers.getN2OClassifierView() );
            }
        } );
        return N2OItem;
    }
}
