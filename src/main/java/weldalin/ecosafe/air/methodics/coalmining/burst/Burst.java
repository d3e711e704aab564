/*
 * Models one blasting entry: it holds the mineral, burst kind, annual and single-event quantities,
 * dust suppression and depth flag, and derives from them the gas and dust emissions that
 * Bursts.calc sums. Gas coefficients come from the kind's BurstQ row for the mineral's rounded
 * solidity, and dust coefficients come from a fixed table at the same index. toXML writes the
 * fields as attributes that BurstParser reads back.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Minerals;

import and.util.xml.XMLCoder;

public class Burst {
    public static final String TAG = "burst";

    /**
     * Dust coefficient indexed by rounded solidity and read by getQDust; indexes 0 and 1 give 0,
     * and solidities of 14 and above take the last value, 0.11.
     */
    private static final double [] Q_DUST = new double [] {
        0,          //0	
        0,          //1      
        0.03,       //2          
        0.03,       //3       
        0.04,       //4        
        0.04,       //5        
        0.04,       //6        
        0.05,       //7        
        0.06,       //8        
        0.07,       //9        
        0.08,       //10      
        0.09,       //11       
        0.09,       //12       
        0.10,       //13       
        0.11        //14
    };
    
    private Minerals minerals;
    
    /**
     * Default pollutant looked up by code 2909; setPollutant replaces it, and the parser does so
     * when a pollCode attribute is present.
     */
    private IPollutant poll = DustPollutants.getPollutant(2909);

    private BurstKind burstKind;
    
    private double quantityY;
    
    private double quantity;
    
    private double amountY;

    private double amount;
    
    private double dustSuppress;
    
    private boolean depth15;
    
    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmountY() {
        return amountY;
    }

    public void setAmountY(double amountY) {
        this.amountY = amountY;
    }

    public BurstKind getBurstKind() {
        return burstKind;
    }
    
    public void setBurstKind(BurstKind burstKind) {
        this.burstKind = burstKind;
    }

    public boolean isDepth15() {
        return depth15;
    }

    public void setDepth15(boolean depth) {
        this.depth15 = depth;
    }

    public double getDustSuppress() {
        return dustSuppress;
    }

    /**
     * Clamps to the range 0 to 1, so 1.5 is stored as 1.0, which zeroes every term multiplied by
     * (1 - dustSuppress).
     */
    public void setDustSuppress(double dustSuppress) {
        if (dustSuppress < 0.00) {
            dustSuppress = 0;
        } else if (dustSuppress > 1.00) {
            dustSuppress = 1.00;
        }
        this.dustSuppress = dustSuppress;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getQuantityY() {
        return quantityY;
    }

    public void setQuantityY(double quantityY) {
        this.quantityY = quantityY;
    }
    
    /**
     * Rounds the mineral's solidity to the nearest integer, e.g. 6.5 gives 7; without minerals it
     * is 0, which selects the first dust coefficient and the kind's row 0.
     */
    public int getSolidity() {
        return minerals == null ? 0 : (int)Math.round(minerals.getSolidity());
    }

    public void setMinerals(Minerals minerals) {
        this.minerals = minerals;
    }

    public Minerals getMinerals() {
        return minerals;
    }

    public double getQDust() {
        int i = getSolidity();
        if (i >= Q_DUST.length) {
            return Q_DUST[Q_DUST.length - 1];
        }
        return Q_DUST[i];
    }

    /**
     * A missing kind, or a kind with no row for this solidity, yields 0 rather than failing; the
     * other three coefficient getters follow the same pattern.
     */
    public double getQ1CO() {
        if (getBurstKind() == null) {
            return 0;
        }
        BurstQ q = getBurstKind().getBurstQ(getSolidity());
        return q == null ? 0 : q.getQ1CO();
    }
    
    public double getQ1NOx() {
        if (getBurstKind() == null) {
            return 0;
        }
        BurstQ q = getBurstKind().getBurstQ(getSolidity());
        return q == null ? 0 : q.getQ1NOx();
    }
    
    public double getQ2CO() {
        if (getBurstKind() == null) {
            return 0;
        }
        BurstQ q = getBurstKind().getBurstQ(getSolidity());
        return q == null ? 0 : q.getQ2CO();
    }
    
    public double getQ2NOx() {
        if (getBurstKind() == null) {
            return 0;
        }
        BurstQ q = getBurstKind().getBurstQ(getSolidity());
        return q == null ? 0 : q.getQ2NOx();
    }
    
    /**
     * Only the Q1 part of the annual gas emission is reduced by suppression; the Q2 parts below
     * are not.
     */
    public double getSurgeY1CO() {
        return getQ1CO() * getQuantityY() * (1 - getDustSuppress());
    }
    
    public double getSurgeY1NOx() {
        return getQ1NOx() * getQuantityY() * (1 - getDustSuppress());
    }    
    
    public double getSurgeY2CO() {
        return getQ2CO() * getQuantityY();
    }
    
    public double getSurgeY2NOx() {
        return getQ2NOx() * getQuantityY();
    }
    
    public double getSurgeYCO() {
        return getSurgeY1CO() + getSurgeY2CO(); 
    }
    
    public double getSurgeYNOx() {
        return getSurgeY1NOx() + getSurgeY2NOx(); 
    }
    
    /**
     * Example: solidity 7 gives 0.05; with amountY 1000 and suppression 0.5, 0.16 * 0.05 * 1000 *
     * 0.5 / 1000 = 0.004.
     */
    public double getSurgeYDust() {
        return 0.16 * getQDust() * getAmountY() * (1 - getDustSuppress()) / 1000;
    }
    
    /**
     * The single-event gas values use the Q1 coefficient only. Example: q1CO 0.002, quantity 600
     * and no suppression give 0.002 * 600 * 1000000 / 1200 = 1000.
     */
    public double getSurgeCO() {
        return getQ1CO() * getQuantity() * (1 - getDustSuppress()) * 1000000 / 1200; 
    }
    
    public double getSurgeNOx() {
        return getQ1NOx() * getQuantity() * (1 - getDustSuppress()) * 1000000 / 1200;
    }
    
    public double getSurgeDust() {
        return 0.16 * getQDust() * getAmount() * (1 - getDustSuppress()) * 1000 / 1200;
    }
    
    /**
     * Example: quantity 100 gives 164 + 25.8 = 189.8, which becomes 151.84 when depth15 is set.
     */
    public double getDustHeight() {
        double b = isDepth15() ? 0.80d : 1.00;
        return b * (164 + 0.258 * getQuantity());
    }

    public IPollutant getPollutant() {
        return poll;
    }

    public void setPollutant(IPollutant poll) {
        this.poll = poll;
    }
    
    public int getPollCode() {
        return poll.getCode();
    }
    
    /**
     * The burst kind and mineral attributes are written only when they are set.
     */
    public String toXML() {
        // Writes an element with no content: each attribute comes from field2Xml and the tag
        // closes as <burst ...></burst>, which BurstParser reads attribute by attribute.
        StringBuffer xml = new StringBuffer();
        
        xml.append("<");
        xml.append(TAG);
        xml.append(' ');
        if (getBurstKind() != null) {
            xml.append(field2Xml("burstKind", getBurstKind().getCode()));
        }
        xml.append(field2Xml("quantityY", getQuantityY()));
        xml.append(field2Xml("quantity", getQuantity()));
        xml.append(field2Xml("amountY", getAmountY()));
        xml.append(field2Xml("amount", getAmount()));
        xml.append(field2Xml("dustSuppress", getDustSuppress()));
        xml.append(field2Xml("depth15", isDepth15()));
        if (getMinerals() != null) {
            xml.append(field2Xml("mineral", getMinerals().getCode()));
        }
        xml.append(field2Xml("pollCode", getPollCode()));
        xml.append('>');       
        xml.append("</");
        xml.append(TAG);
        xml.append(">");
        return xml.toString();
    }
    
    /**
     * Returns name="value" followed by a space, with special characters replaced by XMLCoder, or
     * an empty string for null so that the attribute is omitted.
     */
    protected String field2Xml(String nameField, Object value) {
        if (value != null) {
            return  new StringBuilder(nameField)
            .append("=\"")
            .append(XMLCoder.replaceSpecChar(value.toString()))
            .append("\" ").toString();
        }
        return "";
    }
    
}
