/*
 * Computes the declaration payment for emissions from flare installations. calcPayment copies the
 * coefficients and the z and i values into this object, then calls recalc. recalc looks up the
 * norm for each pollutant and hands it the shared coefficients, and then calcSum totals the
 * result. When isByUnion() is set, the stored zindex and iindex values take the place of z and i.
 * The op1 flag is saved to and read from XML as flpay_op1.
 */
package weldalin.ecosafe.flambeau;

import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Расчет платы для декларации
 */
public class FlambeauDeclPayment extends FlambeauPayment1381 {
	private static final long serialVersionUID = 597949362382532547L;
	public static final String TAG = "FlambeauDeclPayment";
	public static final String TITLE = "Декларация о плате за НВОС. Раздел 1.1, 1.2. Расчет платы за выброс факельными установками";
	static final int MAX_Z = 5;

	public FlambeauDeclPayment() {
		super();
	}

	public FlambeauDeclPayment(long id) {
		super(id);
	}

	@Override
	public void calcPayment(Map<NormPollKey, PaymentNormPollutant> pollNorms, double z, double i, int[] k) {
		// k[0] is the coefficient that getK1 returns for measured data above the limit, and k[1]
		// is km, used when data are not measured. An optional third element sets kf1; a
		// two-element array leaves kf1 unchanged, and an array with fewer than two elements throws
		// ArrayIndexOutOfBoundsException.
		this.k = k[0];
		km = k[1];
		if (k.length == 3) kf1 = k[2];
		setZ(z);
		setI(i);
		// recalc has to run after setZ and setI, because getCalcZ, getCalcI and getK1 read those
		// values.
		recalc(pollNorms);
	}

	@Override
	public void recalc(Map<NormPollKey, PaymentNormPollutant>pollNorms) {
		for (PaymentPollutant p : getPollutants()) {
			if (p instanceof FlambeauDeclPaymentPollutant) {
				FlambeauDeclPaymentPollutant fp = (FlambeauDeclPaymentPollutant)p;
				// Norms are keyed by pollutant code and number, and a missing norm arrives as
				// null. The argument order puts getKF1 into the pollutant's k1 and getK1 into its
				// k.
				fp.recalc(pollNorms.get(new NormPollKey(p.getCode(), p.getNumber())), getFactor().getFes(),
						getCalcZ(), getKF1(), getCalcI(), getK1(), getKnmm());
			} else {
				// Any pollutant that is not a declaration pollutant must be a
				// FlambeauPaymentPollutant, or this cast throws ClassCastException.
				FlambeauPaymentPollutant fp = (FlambeauPaymentPollutant)p;
				fp.recalc(pollNorms.get(new NormPollKey(p.getCode(), p.getNumber())), getFactor().getFes(),
						getCalcZ(), getKF1(), getCalcI(), getK1());
				
			}
		}
		// The sum is taken only after every pollutant has been recalculated.
		calcSum();
	}

	@Override
	public double getK1() {
		// Unmeasured data give km. Measured data give 1 when z is below getLimitZ() or the K
		// factor equals 1, and give k otherwise.
		if (!isMeasure()) {
			return km;
		}
		double z = isByUnion() ? zindex : this.z;
		if ((z < getLimitZ()) || getKFactor().getKFactor() == 1) {
			return 1;
		} 
		return k;

	}

	public double getKi() {
		if (!isMeasure()) {
			return getK1();
		}
		double i = getCalcI();
		if (i > 1) return 1;
		// With K1 = 100 and i = 0.25 this returns 75.0. Any i above 1 returns 1, and i = 1 returns
		// 0.
		return Utilities.round(getK1() * (1 - i), 2);
	}

	public double getCalcZ() {
		return isByUnion() ? zindex : z;
	}

	public double getCalcI() {
		// iindex is scaled by 1/100, so an iindex of 25 gives 0.25.
		return isByUnion() ? iindex / 100.0 : i;
	}
	
	private boolean op1;
	public boolean isOp1() {
		return op1;
	}

	public void setOp1(boolean value) {
		this.op1 = value;
	}

	@Override
	protected String getTag() {
		return TAG;
	}
	
	
	@Override
	protected void saveToXml(StringBuffer xml) {
		super.saveToXml(xml);
		xml.append(XMLCoder.field2Xml("flpay_op1", op1));
	}

	@Override public void fromXML(Attributes attributes) throws SAXException {
		super.fromXML(attributes);
		// If the attribute is absent, op1 keeps its current value.
		if (attributes.getValue("flpay_op1") != null) {
			op1 = Boolean.parseBoolean(attributes.getValue("flpay_op1"));
		}
	}
}
