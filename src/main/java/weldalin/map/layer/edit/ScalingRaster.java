package weldalin.map.layer.edit;

import weldalin.air.ond86.OND86Calculator;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.map.omGraphics.ImageRect;
import weldalin.map.proj.UTMProjection;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Масштабируемый <code>OMGraphic</code> типа <code>IRect</code>
 */
public class ScalingRaster extends ImageRect {
    private static final long serialVersionUID = 1L;
    /**
     * Transient: the calculator is not serialized, so a deserialized raster has no inventory until
     * it is set again.
     */
    private transient OND86Calculator ondCalculator;

    /**
     * Служебный default конструктор для механизма десериализации 
     */
    public ScalingRaster() {
        super();
    }

    /**
     * Служебный конструктор для создания 
     * редактируемого масштабируемого <code>OMGraphic</code>
     * @param bi - изображение
     * @param format - формат изображения
     */
    public ScalingRaster(BufferedImage bi, String format) {
		super (bi, format);
    }

    public ScalingRaster(UTMProjection proj, Point2D rllp1, Point2D rllp2, double rpix) {
		super(proj, rllp1, rllp2, rpix);
    }

    public void setOndCalculator (OND86Calculator ondCalculator) {
    	this.ondCalculator = ondCalculator;
    }

    /**
     * Returns null when no calculator has been set.
     */
    public Inventory getInventory() {
    	if ( ondCalculator != null ) {
    		return ondCalculator.getInventory();
    	}
    	return null;
    }
}
