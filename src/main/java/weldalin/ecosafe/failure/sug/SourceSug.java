package weldalin.ecosafe.failure.sug;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * Источник аварийного выброса: положение на карте (м, система координат карты), название и
 * высота выброса (м).
 */
public class SourceSug implements Serializable {

	/**
	 * Fixed at 1, so serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; height defaults to 0.
	 */
	private Point2D point;
	private String name;
	private double height;

	public Point2D getPoint() {
		return point;
	}

	public void setPoint(Point2D point) {
		this.point = point;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}
}
