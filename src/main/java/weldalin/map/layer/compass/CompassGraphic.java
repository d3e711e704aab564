/*
 * Draws a two-tone compass arrow with a letter label at hard-coded pixel coordinates. render never
 * reads the point's own location, so the arrow lands in the same screen spot on every projection.
 */
package weldalin.map.layer.compass;

import com.bbn.openmap.omGraphics.OMPoint;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * Compass arrow drawn at a fixed screen position.
 */
public class CompassGraphic extends OMPoint {

	private static final long serialVersionUID = 1L;
    private Font font = new Font("Times New Roman", Font.BOLD, 12);

    public CompassGraphic() {
        super(25, 50);
    }
    
    @Override
    public void render(Graphics g1) {
        // Left half of the arrow: base (21,60), side (18,56) and tip (21,28). Both gradients run
        // from the lighter colour at the base to the darker one at the tip.
        int[] x = {21, 18, 21};
        int[] y = {60, 56, 28};
        
        g1.drawPolygon(x, y, 3);
        // gradient paint for draw compass
        Color lineC = new Color(203, 45, 1);
        Color bgC = new Color(255, 210, 88);
        
        Graphics2D g = (Graphics2D)g1;

        GradientPaint p = new GradientPaint(new Point(x[0], y[0]), 
                bgC, new Point(x[2], y[2]), lineC);
        g.setPaint(p);
        g.fillPolygon(x, y, 3);
        
        // Mirrors the side point across the arrow's axis: 21 + (21 - 18) + 1 = 25.
        x[1] = x[2] + (x[0] - x[1]) + 1;
        //Draw right triangle
        g1.drawPolygon(x, y, 3);
        
        lineC = new Color(78, 18, 11);
        bgC = new Color(119, 85, 0);

        p = new GradientPaint(new Point(x[0], y[0]), 
                bgC, new Point(x[2], y[2]), lineC);
        g.setPaint(p);
        g.fillPolygon(x, y, 3);
        
        Font oldFont = g1.getFont();
        // The finally block restores the caller's font even if drawing the label fails.
        try {
            g1.setColor(Color.BLACK);
            g1.setFont(font);
            g1.drawString("С", x[2] - 4, y[2] - 4);
        } finally {
            g1.setFont(oldFont);
        }
        
    }

}
