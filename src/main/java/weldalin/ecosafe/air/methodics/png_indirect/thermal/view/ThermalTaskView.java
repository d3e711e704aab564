/*
 * Supplies the interface parts of the heat-consumption task: an icon loaded from a classpath
 * image, and a ThermalPanel built around the given CalcTaskView.
 */
package weldalin.ecosafe.air.methodics.png_indirect.thermal.view;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.png.PNGTaskView;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class ThermalTaskView extends PNGTaskView
{

    private JMenuItem coalItem;
    private JMenuItem coalSimpItem;

    protected Icon createIcon()
    { return new ImageIcon( getClass().getResource( "/weldalin/ecosafe/air/methodics/coalmining/boiler/boiler.gif" ) );
    }

    public Object createCalcPanel( CalcTaskView taskView ) throws WeldalinException
    {
        try
        {
            // Each call builds a new panel for the given task view.
            return new ThermalPanel( taskView );
        }
        catch (DaoException e)
        {
            // DaoException from building the panel is wrapped so callers deal with WeldalinException
            // only.
            throw new WeldalinException(e);
        }
    }

}
