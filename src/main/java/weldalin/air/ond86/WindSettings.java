/*
 * Stores the wind settings for a calculation: a direction range with its step, a speed mode with
 * one fixed speed value, and five selection flags.
 */
package weldalin.air.ond86;

public class WindSettings {

	public static enum SpeedKind {
		pickUmin_Umax, choosingFromEnum, value
	}

	/**
	 * The defaults cover the full circle from 0 to 359 in 1-degree steps. setWindAngle is the only
	 * writer of these three fields.
	 */
	private int minAngle = 0;
	private int maxAngle = 359;
	private int stepAngle = 1;
    private SpeedKind speedKind = SpeedKind.choosingFromEnum;
    
    private float speedValue = 0.5f;
    private boolean select05 = true;
    
    /**
     * All four flags start as true and have plain setters.
     */
    private boolean select05Um = true;
    private boolean select1Um = true;
    private boolean select15Um = true;
    private boolean selectUmax = true;

    public int getMaxAngle() {
        return maxAngle;
    }

    public int getMinAngle() {
        return minAngle;
    }

    public int getStepAngle() {
        return stepAngle;
    }

    /**
     * Clamps min to 0..359 first, then max to min..359, then step to 1..10. Max is checked against
     * the already clamped min. For example, (-5, 400, 20) stores 0, 359 and 10, and (100, 50, 0)
     * stores 100, 100 and 1.
     */
    public void setWindAngle(int min, int max, int step) {

    	if (min < 0) {
    		min = 0;
    	} else if (min > 359) {
    		min = 359;
    	}
    	if (max < min) {
    		max = min;
    	} else if (max > 359) {
    		max = 359;
    	}
    	if (step < 1) {
    		step = 1;
    	}
    	if (step > 10) {
    		step = 10;
    	}
    		
        minAngle = min;
        maxAngle = max;
        stepAngle = step;
    }
   

	public SpeedKind getSpeedKind() {
		return speedKind;
	}

	/**
	 * Unlike the angles, the mode and the speed value are stored as given, with no range checks.
	 */
	public void setSpeedKind(SpeedKind speedKind) {
		this.speedKind = speedKind;
	}

	
	public float getSpeedValue() {
		return speedValue;
	}

	public void setSpeedValue(float speedValue) {
		this.speedValue = speedValue;
	}

    public boolean isSelect05() {
		return select05;
	}

	public void setSelect05(boolean select05) {
		this.select05 = select05;
	}

	public boolean isSelect05Um() {
		return select05Um;
	}

	public void setSelect05Um(boolean select05Um) {
		this.select05Um = select05Um;
	}

	public boolean isSelect1Um() {
		return select1Um;
	}

	public void setSelect1Um(boolean select1Um) {
		this.select1Um = select1Um;
	}

	public boolean isSelect15Um() {
		return select15Um;
	}

	public void setSelect15Um(boolean select15Um) {
		this.select15Um = select15Um;
	}

	public boolean isSelectUmax() {
		return selectUmax;
	}

	public void setSelectUmax(boolean selectUmax) {
		this.selectUmax = selectUmax;
	}

}
