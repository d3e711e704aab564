/*
 * Holds the emission coefficients of a burst kind for one integer solidity; BurstKind keys its
 * rows by that solidity, and Burst reads the four Q values.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst;

public class BurstQ implements Cloneable {
    private int solidity;
    private double q1CO;
    private double q1NOx;
    private double q2CO;
    private double q2NOx;
    
    public BurstQ(int solidity) {
        this.solidity = solidity;
    }

    public double getQ1CO() {
        return q1CO;
    }

    public void setQ1CO(double q1co) {
        q1CO = q1co;
    }

    public double getQ1NOx() {
        return q1NOx;
    }

    public void setQ1NOx(double ox) {
        q1NOx = ox;
    }

    public double getQ2CO() {
        return q2CO;
    }

    public void setQ2CO(double q2co) {
        q2CO = q2co;
    }

    public double getQ2NOx() {
        return q2NOx;
    }

    public void setQ2NOx(double ox) {
        q2NOx = ox;
    }

    public int getSolidity() {
        return solidity;
    }
    
    public void setSolidity(int s) {
        this.solidity = s;
    }
    
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
    
}
