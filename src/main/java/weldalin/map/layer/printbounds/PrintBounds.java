package weldalin.map.layer.printbounds;

import com.bbn.openmap.omGraphics.OMRect;

import java.awt.BasicStroke;
import java.awt.Color;

import jdbreport.util.GraphicUtil;

public class PrintBounds extends OMRect {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Frame size in screen pixels, scaled from 470 by the horizontal screen scale.
	 */
	public static final int WIDTH = (int)Math.round(470 * GraphicUtil.getScreenScaleX());
	
	private final static int x = 50;
    /**
     * Side length of the square, 20 pixels less than WIDTH; both axes use it.
     */
    private final static int width = WIDTH - 20;
    /**
     * Create a square print frame with a dashed border.
     */
    public PrintBounds() {
        // Corners at (50,50) and (50+width, 50+width), so the frame is square.
        super(x, x, width + x, width + x);
        setLinePaint(new Color(50, 50, 255, 128));
        float dash[] = { 6.0f, 6.0f };
        
        BasicStroke s = new BasicStroke(1, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
        setStroke(s);

    }

    /**
     * Set the location of this rectangle using X,Y pixel offsets.
     * The size stays fixed: the changed edge moves the opposite one.
     * 
     * @param x1 Pixel offset for the left edge.
     * @param y1 Pixel offset for the top edge.
     * @param x2 Pixel offset for the right edge.
     * @param y2 Pixel offset for the bottom edge.
     */
    @Override
    public void setLocation(int x1, int y1, int x2, int y2) {
        
        // A moved right edge drags the left edge along; otherwise a moved left edge drags the
        // right one. The same rule applies vertically, so dragging never resizes the square.
        if (x2 != getRight()) {
            x1 = x2 - width;
        } else if (x1 != getLeft()) {
            x2 = x1 + width;
        }
        
        if (y2 != getBottom()) {
            y1 = y2 - width;
        } else if (y1 != getTop()) {
            y2 = y1 + width;
        }

        super.setLocation(x1, y1, x2, y2);
    }

}
