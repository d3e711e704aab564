/*
 * Holds reduction factors: an overall factor and three partial ones, with calcFes deriving the
 * overall value from the partials. The values go to and come from the XML attributes kf, kf1, kf2
 * and kf3. clone gives a field-by-field copy, which is complete because every field is a primitive
 * double.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.XMLWriten;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

/** Понижающие коэффициенты */
public class Factor implements Serializable, XMLWriten, Cloneable {
	private static final long serialVersionUID = 1L;
	/** Кф в целом */
	private double fes = 1.00;
	/** Кф1 */
	private double fes1;
	/** Кф2 */
	private double fes2;
	/** Кф3 */
	private double fes3;

	public Factor() {	
	}

	public double getFes() {
		return fes;
	}

	public void setFes(double fes) {
		this.fes = fes;
	}

	public double getFes1() {
		return fes1;
	}

	public void setFes1(double fes1) {
		this.fes1 = fes1;
	}

	public double getFes2() {
		return fes2;
	}

	public void setFes2(double fes2) {
		this.fes2 = fes2;
	}

	public double getFes3() {
		return fes3;
	}

	public void setFes3(double fes3) {
		this.fes3 = fes3;
	}

	/** Вычислить общий коэффициент */
	public void calcFes() {
		// Кф = кф1, но не меньше 1; затем умножаем на кф2 и кф3, если они заданы (> 0)
		fes = fes1;
		// kf1 is raised to at least 1, so a kf1 of 0 or 0.5 becomes 1 and the product never starts
		// below 1.
		if (fes < 1){
			fes = 1;
		}

		// A kf2 or kf3 of zero or less counts as not set and is skipped instead of zeroing the
		// result. Example: kf1=0.8, kf2=1.2, kf3=0 gives 1 * 1.2 = 1.2.
		if (fes2 > 0) {
			fes *= fes2;
		}
		if (fes3 > 0) {
			fes *= fes3;
		}
		// The stored overall factor is passed through Utilities.round with 2 as the precision
		// argument.
		fes = Utilities.round(fes , 2);
	}

    @Override
    public void toXML(StringBuffer xml) {
        // Only positive values are written, so a partial factor left at 0 produces no attribute.
        if (getFes() > 0) {
            xml.append(XMLCoder.field2Xml("kf", getFes()));
        }
        if (getFes1() > 0) {
            xml.append(XMLCoder.field2Xml("kf1", getFes1()));
        }
        if (getFes2() > 0) {
            xml.append(XMLCoder.field2Xml("kf2", getFes2()));
        }
        if (getFes3() > 0) {
            xml.append(XMLCoder.field2Xml("kf3", getFes3()));
        }
    }

    public void fromXML(Attributes attributes) {
        // An absent attribute leaves its field unchanged, so reading into a fresh object keeps fes
        // at 1.00 and the partials at 0.
        if (attributes.getValue("kf") != null) {
            fes = Utilities.parseDouble(attributes.getValue("kf"));
        }
        if (attributes.getValue("kf1") != null) {
            fes1 = Utilities.parseDouble(attributes.getValue("kf1"));
        }
        if (attributes.getValue("kf2") != null) {
            fes2 = Utilities.parseDouble(attributes.getValue("kf2"));
        }
        if (attributes.getValue("kf3") != null) {
            fes3 = Utilities.parseDouble(attributes.getValue("kf3"));
        }
    }
    
    @Override
    public Factor clone() {
        try {
            // The class implements Cloneable, so Object.clone does not throw here and the null
            // return is not reached.
            return (Factor) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
