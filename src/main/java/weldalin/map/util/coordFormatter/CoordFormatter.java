/*
 * Builds the status-line text for a map cursor position. With a geographic point it shows degrees,
 * minutes and seconds with hemisphere suffixes, prefixed by metre coordinates when the enclosing
 * map panel uses UTMProjection. Without a point it shows the raw pixel position. The map panel is
 * found by walking up the component tree from the mouse mode's info delegator.
 */
package weldalin.map.util.coordFormatter;

import weldalin.map.proj.UTMProjection;

import com.bbn.openmap.event.CoordMouseMode;
import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.util.coordFormatter.BasicCoordInfoFormatter;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

public class CoordFormatter extends BasicCoordInfoFormatter {
    public CoordFormatter() {
        // Replaces the inherited formatter so metre values print with no fractional digits, for
        // example 512345.6 as 512346.
        df = new DecimalFormat("0");
    }

    public String createCoordinateInformationLine(int x, int y,
            java.awt.geom.Point2D llp, Object source) {
        String latCoordinate;
        if (llp != null) {
            // Поиск панели карты среди родительских компонентов
            CoordMouseMode mm = (CoordMouseMode)source;
            Component comp = mm.getInfoDelegator().getParent();
            // Stops at the first BasicMapPanel ancestor or at the top of the hierarchy; if none is
            // found, the metre part stays empty.
            while (!(comp instanceof BasicMapPanel) && comp.getParent() != null) {
                comp = comp.getParent();
            }
            String coordM = "";
            if (comp instanceof BasicMapPanel
                    && ((BasicMapPanel)comp).getMapBean().getProjection() instanceof UTMProjection) {
                UTMProjection proj = (UTMProjection)((BasicMapPanel)comp).getMapBean().getProjection();
                // Point2D holds longitude in X and latitude in Y, so Y is passed first; both are
                // converted from degrees to radians.
                Point2D p =
                    proj.radtoUTM(Math.toRadians(llp.getY()),
                        Math.toRadians(llp.getX()));
                coordM =
                    "Координаты: в метрах - ("
                            + df.format(p.getX()) + ", " + df.format(p.getY())
                            + "); ";
            }
            double llpy = llp.getY();
            // The sign selects the hemisphere suffix and is then dropped before toGradus, so -33.5
            // becomes 33.5 with the southern suffix.
            if (llpy < 0) {
                latCoordinate = "Ю.Ш.";
                llpy = -llpy;
            } else {
                latCoordinate = "C.Ш.";
            }
            // The three array entries are printed below as degrees, minutes and seconds.
            int[] lat = UTMProjection.toGradus(llpy);
            double llpx = llp.getX();
            // Western longitudes are shown as positive degrees with a western suffix.
            String lonCoordinate;
            if (llpx < 0) {
                lonCoordinate = "З.Д.";
                llpx = -llpx;
            } else {
                lonCoordinate = "В.Д.";
            }
            int[] lon = UTMProjection.toGradus(llpx);

            return coordM + "в градусах - (" + lat[0] + "° " + lat[1] + "' "
                    + lat[2] + "'' " + latCoordinate + ", " + lon[0] + "° "
                    + lon[1] + "' " + lon[2] + "'' " + lonCoordinate + ")";
        } else {
            // Without a geographic point only the pixel position under the cursor is reported.
            return "x, y (" + x + ", " + y + ")";
        }
    }

}
