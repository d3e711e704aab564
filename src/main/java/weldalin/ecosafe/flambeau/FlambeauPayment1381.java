/*
 * Recalculates the flaring payment at the older rates: each pollutant gets the volume and share
 * from the union totals or from this record, an optional extra volume cap and a year-based raising
 * coefficient kpr, then calcSum totals them; kpr is also saved to XML.
 */
package weldalin.ecosafe.flambeau;

import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;

import and.util.Utilities;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * Класс для расчета, хранения и сохранения/загрузки расчета платы за выброс при сжигании попутного нефтяного газа
 * по старым ставкам
 *
 */
@SuppressWarnings("serial")
public class FlambeauPayment1381 extends FlambeauPayment {

	private static final long serialVersionUID = 1L;

	public final static String TAG = "FlambeauPayment1381";
	
	private int kpr; // повышающий коэффициент

	public FlambeauPayment1381(long paymentDetailsID) {
		super(paymentDetailsID);
	}
	
	public FlambeauPayment1381() {
		super();
		
	}

	@Override
	public void recalc(Map<NormPollKey, PaymentNormPollutant> pollNorms) {
		double z = isByUnion()?getZindex():this.getZ();
		double i = isByUnion()?getIindex():this.getI();
		
		if (!isMeasure()) i = 0;
		
		for (PaymentPollutant p : getPollutants()) {
			// The cast requires every pollutant in the list to be a FlambeauPayment1381Pollutant;
			// any other type throws ClassCastException.
			FlambeauPayment1381Pollutant p1 = (FlambeauPayment1381Pollutant) p;
			// A dopZ of 0 means no cap, so the pollutant's max volume is left as it was.
			if (getDopZ() != 0)
				p1.setMaxZ(getDopZ());		
			
			if (getYear() < 2020)
				kpr = 25; // до 2020 года
			else
				kpr = 100;
			// Passes getKOld, so the share i does not lower the coefficient here, and kpr takes
			// the place of getK1 used by the parent.
			p1.recalc(pollNorms.get(new NormPollKey(p.getCode(), p.getNumber())), getFactor().getFes(), z, getKOld(), i, kpr);
		}
		
		calcSum();
	}

	@Override
	protected String getTag() {
		return TAG; 
	}
	
	protected void saveToXml(final StringBuffer xml) {
		super.saveToXml(xml);
		xml.append(and.util.xml.XMLCoder.field2Xml("flpay_kpr", kpr));
	}
	
	public void fromXML(final Attributes attributes) throws SAXException {
		super.fromXML(attributes);
		if (attributes.getValue("flpay_kpr") != null) kpr = Utilities.parseInt(attributes.getValue("flpay_kpr"));
	}

}
