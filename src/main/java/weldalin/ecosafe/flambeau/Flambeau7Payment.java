/*
 * Holds one flare payment and recalculates it from the measurement flag and the value z. Each
 * pollutant's actual emission is split into a within-limit part and an over-limit part, and the
 * over-limit part is charged with the coefficient K1. Both z and the flag travel through XML as
 * the attributes fl_z and fl_measure.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Flambeau7Payment extends PaymentDetails{

	private static final long serialVersionUID = 1L;
	
	public static final String TAG = "FlambeauPayment";
	public static final String TITLE = "Расчет платы за сжигание ПНГ";

    private boolean measure;
	private double z;

	public Flambeau7Payment() {
		super();
        // Only this constructor installs an empty pollutant list; the id constructor leaves the
        // list to the base class.
        setPollutants(new ArrayList<>());
	}

	public Flambeau7Payment(long id) {
		super(id);
	}

    public boolean isMeasure() {
        return measure;
    }

    public void setMeasure(boolean measure) {
        this.measure = measure;
    }

    @Override
    public String getRegion() {
		// Always returns an empty string and ignores any region stored in the base class.
		return "";
    }

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	/**
	 * Only stores z; the sums change only when recalc runs.
	 */
	public void calcPayment(double z){
		setZ(z);
	}

	/**
	 * Коэффициент К1 для платы за сверхлимитный выброс
	 * К1 = 6 без учета измерений
	 * К1 = 1 при z ≤ 5
	 * К1 = 4,5 при z > 5
	 */
	public double getK1(){
        // Without measurements K1 is 6 whatever z is. With them, z = 3 gives 1 and z = 7 gives
        // 4.5.
        if (!measure) {
            return 6;
        }
		double k1;
		if (z <= 5){
			k1 = 1;
		} else {
			k1 = 4.5;
		}
		return k1;
	}

    @Override
	public void recalc(Map<NormPollKey, PaymentNormPollutant> pollNorms) {
        double k1 = getK1();
        for (PaymentPollutant p : getPollutants()) {
            PaymentNormPollutant normPollutant = pollNorms.get(new NormPollKey(p.getCode(), p.getNumber()));
            // The base pollutant recalculation runs first, so emissionFact below is the value it
            // leaves behind.
            p.recalc(normPollutant, getFactor().getFes());
            double f = p.getEmissionFact();
            double fpdv = f;
            double fover = 0;
            // This branch runs whenever z > 5, because K1 is then 4.5 or 6. For example, z = 10
            // and f = 8 give kf = 2, a within-limit amount of 4 and an over-limit amount of 4.
            // With z ≤ 5 the whole emission stays within the limit.
            if (k1 > 1 && z > 5) {
                double kf = z / 5;
                fpdv = f / kf;
                fover = f - fpdv;
            } else {
                fpdv = f;
            }
            ((PaymentPollutantDetails) p).setEmissionPdv(Utilities.round(fpdv, PollutantAir.EMISSIONY_DECIMAL));
            ((PaymentPollutantDetails) p).setEmissionOverLim(Utilities.round(fover, PollutantAir.EMISSIONY_DECIMAL));
            // The sums read the emissions back through the getters after the rounded values have
            // been set, so these setters must come first. Every pollutant must be a
            // PaymentPollutantDetails, or the casts throw ClassCastException.
            if (normPollutant != null) {
                ((PaymentPollutantDetails) p).setSumPdv(Utilities.round(p.getEmissionPdv() * normPollutant.getPdv() * p.getIndexKf() * getFactor().getFes(), 2));
                ((PaymentPollutantDetails) p).setSumOverLim(Utilities.round(p.getEmissionOverLim() * normPollutant.getOver() * p.getIndexKf() * getFactor().getFes() * k1, 2));
            } else {
                ((PaymentPollutantDetails) p).setSumPdv(0);
                ((PaymentPollutantDetails) p).setSumOverLim(0);
            }
        }
        // Totals are rebuilt only after every pollutant has its new sums.
        calcSum();
    }

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void saveToXml(StringBuffer xml) {
		super.saveToXml(xml);
		xml.append(XMLCoder.field2Xml("fl_z", getZ()));
        xml.append(XMLCoder.field2Xml("fl_measure",isMeasure()));
    }

    @Override
    public void fromXML(Attributes attributes) throws SAXException {
        super.fromXML(attributes);
        // A missing fl_measure reads as false, while a missing fl_z leaves the current z
        // unchanged.
        measure = Boolean.parseBoolean(attributes.getValue("fl_measure"));
        if (attributes.getValue("fl_z") != null) {
            z = Utilities.parseDouble(attributes.getValue("fl_z"));
        }
    }
}
