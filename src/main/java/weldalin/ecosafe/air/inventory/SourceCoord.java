/*
 * Holds the placement of a source as integer X and Y offsets, an integer angle and a direction
 * flag. The values are set in the constructor and changed through setters without any range check.
 */
package weldalin.ecosafe.air.inventory;

/**
 * Координаты и параметры источника
 *
 */
public class SourceCoord {


	private boolean rightDirect;
	private int angle;
	private int offsetX;
	private int offsetY;


	public SourceCoord(int offsetX, int offsetY, int angle, boolean rightDirect) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.angle = angle;
		this.rightDirect = rightDirect;

	}

	public boolean getRightDirect() {
		return rightDirect;
	}

	public void setRightDirect(boolean rightDirect) {
		this.rightDirect = rightDirect;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}



}
