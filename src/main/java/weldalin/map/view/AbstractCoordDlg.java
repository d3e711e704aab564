/*
 * Base for coordinate-binding dialogs. initialize gives a subclass dispose-on-close, a "close"
 * property event once the window is closed, the map icon and always-on-top behaviour. Subclasses
 * supply pixel and projection coordinates for a numbered reference point.
 */
package weldalin.map.view;

import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

public abstract class AbstractCoordDlg extends JDialog {
    private static final long serialVersionUID = 1L;

    protected void initialize() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // Old and new values differ, so the event is delivered to any listener registered
                // for close.
                firePropertyChange("close", false, true);
                super.windowClosed(e);
            }
        });
        setIconImage(((ImageIcon)MapResources.getInstance().getIcon("map.png")).
                getImage());
        setAlwaysOnTop(true);
    }
    
    public abstract Point getPixelsCoord(int p);
    public abstract Point2D getProjCoord(int p);    

}
