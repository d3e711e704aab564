/*
 * Extends a source-level payment row with a node code and with optional per-row band multipliers
 * that override the norm's. recalc splits the actual emission into the within-PDV, within-ВСВ and
 * over-limit bands using the pdv and vsv limits, and caps the privileged amount. It then prices
 * each band with the norm, the indexation factor and kec. The node code takes part in XML output,
 * equals and hashCode, so rows that differ only by node are distinct.
 */
package weldalin.ecosafe.air.payment;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;

/**
 * Оплата за выброс ВВ источником с привязкой к узлу
 */
public class PaymentNuSrcPollutantDetails extends PaymentSrcPollutantDetails  implements PaymentNuSrcPollutant{

	private static final long serialVersionUID = 1L;
	private static final Logger log = LoggerFactory.getLogger(PaymentNuSrcPollutantDetails.class);
	public static final String SOURCE_NUM = "sourceNumber";

	/**
	 * Код узла
	 */
	private String nuCode;

	/**
	 * A null value means the row has no override and the getters fall back to the norm's
	 * multiplier; getKvrV and getKprV return the raw value.
	 */
	private Integer kvr;
	private Integer kpr;

	/**
	 * @param code
	 * @param name
	 */
	public PaymentNuSrcPollutantDetails(int code, String name) {
		super(code, name);
	}
	
	@Override
	public String getNuCode() {
		return nuCode;
	}
	@Override
	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}

	/**
	 * @param code
	 * @param nuCode Код узла
	 * @param srcNumber
	 * @param name
	 * @param number
	 * @param namePost
	 */
	public PaymentNuSrcPollutantDetails(int code, String nuCode,  int srcNumber, String name, int number,
			String namePost) {
		super(code, srcNumber, name, number, namePost);
		this.nuCode = nuCode;
	}

	/**
	 * Copies code, source number and node code out of the key.
	 */
	public PaymentNuSrcPollutantDetails(NuSrcPollKey key, String name, int number,
			String namePost) {
		super(key.code, key.srcNumber, name, number, namePost);
		this.nuCode = key.nuCode;
	}

	@Override
	protected void writeXMLParams(StringBuffer xml) {
		super.writeXMLParams(xml);
		// The node code is written whenever it is set, also for rows without a source number.
		if(getNuCode() != null) {
			xml.append(XMLCoder.field2Xml("nuCode", getNuCode()));
		}
	}

	@Override
	public void fromXML(Attributes attributes) {
		super.fromXML(attributes);
		// Attributes.getValue returns null when the attribute is absent, so a row read without
		// nuCode ends up with a null node code.
		nuCode = attributes.getValue("nuCode");
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A null node code contributes zero to the hash.
		result = prime * result + (nuCode == null ? 0 : nuCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		PaymentNuSrcPollutantDetails other = (PaymentNuSrcPollutantDetails) obj;
		// Null-safe comparison: two null node codes are equal, and null never equals a non-null
		// code.
		if (nuCode == null ? other.nuCode != null : !nuCode.equals(other.nuCode))
			return false;
		return true;
	}
	public Integer getKvr() {
		// Example: with kvr unset and a norm whose kVsv is 5, the result is 5; with neither set it
		// is 0.
		if(kvr != null) return kvr;
		if(getNormPollutant() != null) return getNormPollutant().getKVsv();
		return 0;
	}
	public Integer getKvrV() {
		return kvr;
	}
	public void setKvr(int value) {
		this.kvr = value;
	}
	public Integer getKpr() {
		if(kpr != null) return kpr;
		if(getNormPollutant() != null) return getNormPollutant().getKOver();
		return 0;
	}
	public Integer getKprV() {
		return kpr;
	}
	public void setKpr(int value) {
		this.kpr = value;
	}
	@Override
	public double getNormVsv() {
		// Example: getNorm 12 and getKvr 5 give 60, passed through Utilities.round with 2.
		double normVsv = getNorm() * getKvr();
		normVsv = Utilities.round(normVsv,  2);
		return normVsv;
	}
	@Override
	public double getNormOver() {
		double normOver = getNorm() * getKpr();
		normOver = Utilities.round(normOver,  2);
		return normOver;
	}
	public double getNorm() {
		// This is the norm's getPdv, which already includes indexation when the norm's useKfInd is
		// set; with no norm it is 0.
		if(normPollutant != null) return normPollutant.getPdv();
		return 0;
	}
	@Override
	public void recalc() {
		double f = emissionFact;
		// Both upper bands are reset first so that a smaller actual emission leaves no values from
		// an earlier call; emissionPdv is assigned on every path.
		emissionVsv = 0;
		emissionOverLim = 0;
		// Example: pdv 10, vsv 5 and actual 18 give emissionPdv 10, then 8 left over, which
		// exceeds 5, so emissionVsv is 5 and the over-limit amount is the remaining 3.
		if(f > pdv) {
			emissionPdv = pdv;
			f -= pdv;
			if(f > vsv) {
				emissionVsv = vsv;
				f -= vsv;
				emissionOverLim  = Utilities.round(f, round); 
			}else {
				emissionVsv = Utilities.round(f, round);
			}
		}else {
			emissionPdv = Utilities.round(f, round);
		}
		// The privileged amount cannot exceed the within-PDV amount: priv 12 with emissionPdv 10
		// becomes 10.
		if (emissionPriv>emissionPdv) emissionPriv=emissionPdv;
		if (normPollutant != null) {
			// getKfInd returns 1.0 when the norm already carries indexation, so the factor is not
			// applied twice in the sums below.
			indexKf = normPollutant.getKfInd();
			namePost = normPollutant.getNamePost();
			
			//Оплата в пределах ПДВ = ЭВе х Нзв х Ка х Кэс 
			sumPdv = Utilities.round(emissionPdv * getNorm() * indexKf * kec, 2);
			// The ВСВ band also multiplies by getKvr and the over-limit band by getKpr, both using
			// the row override when one is set.
			sumVsv = Utilities.round(emissionVsv * getNorm() * getKvr() * indexKf * kec, 2);
			sumOverLim = Utilities.round(emissionOverLim * getNorm() * getKpr()  * indexKf* kec, 2);
			sumPriv = Utilities.round(emissionPriv * getNorm() * indexKf * kec, 2);
		}else {
			// Without a norm, all sums are zero and indexKf is reset to 1.0.
			sumPdv = 0;
			sumVsv = 0;
			sumOverLim = 0;
			sumPriv = 0;
			indexKf = 1.0;
		}
		
	}

}
