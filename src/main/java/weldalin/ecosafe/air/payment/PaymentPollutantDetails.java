/*
 * Holds one air pollutant's payment figures: the actual emission, the limits pdv and vsv, how the
 * emission splits across those bands, and the payment sum for each band. recalc fills the bands
 * from emissionFact in order pdv, vsv, then over-limit. It caps emissionPriv at the pdv band and
 * prices each band with its rate from normPollutant, times indexKf and kec, rounded to 2 decimals.
 * recalc(norm, kec) installs the norm and kec first, while fixKec can hold kec against later
 * changes. writeXMLParams and fromXML move the fields through XML attributes.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.air.PollutantAir;
import weldalin.common.air.PollutantBase;

import and.util.Debug;
import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class PaymentPollutantDetails extends PollutantBase implements PaymentPollutant {
	/**
	 * Attribute names shared by writeXMLParams and fromXML, so a renamed key must change in both
	 * places for values to round-trip.
	 */
	static final String SUM_PRIV = "sum_priv";
	static final String EMISS_PRIV = "emiss_priv";
	static final String SUM_SLIM = "sum_slim";
	static final String SUM_VSV = "sum_vsv";
	static final String SUM_PDV = "sum_pdv";
	static final String VSV = "vsv";
	static final String PDV = "pdv";
	static final String KEC = "kec";
	static final String EMISS_SLIM = "emiss_slim";
	static final String EMISS_VSV = "emiss_vsv";
	static final String EMISS_PDV = "emiss_pdv";
	static final String EMISS_FACT = "emiss_fact";
	public static final String NUM = "num";
	static final String NAME_POST = "namePost";

	private static final long serialVersionUID = 1L;

	protected double emissionFact;
	protected double emissionOverLim;
	protected double emissionPdv;
	protected double emissionPriv;
	protected double emissionVsv;
	protected double indexKf;
	protected double kec;
	protected int number;
	protected double pdv;
	protected double sumOverLim;
	protected double sumPdv;
	protected double sumPriv;
	protected double sumVsv;
	protected double vsv;
	/**
	 * Total vsv limit including pdv, kept so setPdv can re-derive vsv when pdv changes; stays 0
	 * until a positive vsv is set.
	 */
	protected double allVsv;
	protected int rowNumber;
	protected String namePost;
	/**
	 * Source of rates and kfInd for recalc; when null, recalc zeroes every sum and sets indexKf to
	 * 1.
	 */
	protected PaymentNormPollutant normPollutant;
	protected int[] kPay;
	/**
	 * Decimal places for emission amounts, while pdvround applies to the pdv and vsv limits and
	 * allVsv.
	 */
	protected int round;
	protected int pdvround;
	/**
	 * When true, setKec ignores its argument, so recalc(norm, kec) keeps the current kec;
	 * forceSetKec still overrides it.
	 */
	private boolean fixKec = false;

	public PaymentPollutantDetails(int code, String name) {
		super(code, name);
		// Code 703 rounds emissions to BENZ_EMISSIONS_DECIMAL, and every other code uses
		// FACT_EMISSIONS_DECIMAL.
		if (code == 703)
			round = PollutantAir.BENZ_EMISSIONS_DECIMAL;
		else
			round = PollutantAir.FACT_EMISSIONS_DECIMAL;
		pdvround = PollutantAir.PDV_EMISSIONS_DECIMAL;
	}

	public PaymentPollutantDetails(int code, String name, int number, String namePost) {
		super(code, name);
		this.namePost = namePost;
		this.number = number;
		if (code == 703)
			round = PollutantAir.BENZ_EMISSIONS_DECIMAL;
		else
			round = PollutantAir.FACT_EMISSIONS_DECIMAL;
		pdvround = PollutantAir.PDV_EMISSIONS_DECIMAL;

	}

	@Override
	public double getEmissionFact() {
		return emissionFact;
	}

	@Override
	public double getEmissionOverLim() {
		return emissionOverLim;
	}

	@Override
	public double getEmissionPdv() {
		return emissionPdv;
	}

	@Override
	public double getEmissionPriv() {
		return emissionPriv;
	}

	@Override
	public void setEmissionPriv(double emissionPriv) {
		this.emissionPriv = emissionPriv;
	}

	@Override
	public double getEmissionVsv() {
		return emissionVsv;
	}

	@Override
	public double getIndexKf() {
		return indexKf;
	}

	@Override
	public int getNumber() {
		return number;
	}

	@Override
	public double getPdv() {
		return pdv;
	}

	@Override
	public double getSumOverLim() {
		return sumOverLim;
	}

	@Override
	public double getSumPdv() {
		return sumPdv;
	}

	public void setSumPdv(double sumPdv) {
		this.sumPdv = sumPdv;
	}

	@Override
	public double getSumPriv() {
		return sumPriv;
	}

	public void setSumPriv(double sumPriv) {
		this.sumPriv = sumPriv;
	}

	@Override
	public double getSumVsv() {
		return sumVsv;
	}

	public void setSumVsv(double sumVsv) {
		this.sumVsv = sumVsv;
	}

	@Override
	public double getSumAllNPriv() {
		// Same total as getSumAll but without subtracting the privileged part from the pdv sum.
		return sumPdv + sumVsv + sumOverLim;
	}

	@Override
	public double getSumPdvPriv() {
		// Floored at zero, so a privilege larger than the pdv sum never makes it negative: sumPdv
		// 100 and sumPriv 130 give 0.
		return Math.max(sumPdv - sumPriv, 0);
	}

	@Override
	public double getSumAll() {
		return getSumPdvPriv() + sumVsv + sumOverLim;
	}

	@Override
	public double getVsv() {
		return vsv;
	}

	@Override
	public void setVsv(double vsv) {
		// vsv is given relative to pdv, so the current pdv must be set before this call: pdv 2 and
		// vsv 3 make allVsv 5.
		this.vsv = Utilities.round(vsv, pdvround);
		if (vsv > 0) {
			allVsv = Utilities.round(vsv + pdv, pdvround);
		} else {
			allVsv = 0;
		}
	}

	@Override
	public double getAllVsv() {
		return allVsv;
	}

	public void setAllVsv(double allVsv) {
		this.allVsv = allVsv;
	}

	@Override
	public void setEmissionFact(double emissionFact) {
		// Negative emissions are clamped to zero before rounding.
		if (emissionFact < 0.0) {
			emissionFact = 0.0;
		}
		this.emissionFact = Utilities.round(emissionFact, round);
	}

	public void setEmissionOverLim(double emissionOverLim) {
		this.emissionOverLim = Utilities.round(emissionOverLim, round);
	}

	public void setEmissionPdv(double emissionPdv) {
		this.emissionPdv = Utilities.round(emissionPdv, round);
	}

	public void setEmissionVsv(double emissionVsv) {
		this.emissionVsv = Utilities.round(emissionVsv, round);
	}

	public void setIndexKf(double indexKf) {
		// recalc overwrites this from normPollutant whenever a norm is present.
		this.indexKf = indexKf;
		Debug.show("  " + toString(), 3);
	}

	@Override
	public void setPdv(double pdv) {
		this.pdv = Utilities.round(pdv, pdvround);
		// Keeps allVsv fixed and shifts the vsv band: with allVsv 5, a new pdv of 4 gives vsv 1,
		// and a pdv of 6 gives vsv 0 after the floor.
		if (allVsv > 0) {
			vsv = Utilities.round(allVsv - pdv, pdvround);
			if (vsv < 0) {
				vsv = 0;
			}
		}
	}

	public void setSumOverLim(double sumOverLim) {
		this.sumOverLim = sumOverLim;
	}

	@Override
	public int getRowNumber() {
		return rowNumber;
	}

	@Override
	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	@Override
	public String getNamePost() {
		return namePost;
	}

	protected void setNamePost(String name) {
		namePost = name;
	}

	@Override
	public String getNameAny() {
		// Prefers namePost, which recalc copies from the norm, and falls back to the base name.
		return (getNamePost() != null) ? getNamePost() : getName();
	}

	@Override
	public double getNormPdv() {
		return normPollutant != null ? normPollutant.getPdv() : 0;
	}

	@Override
	public double getNormVsv() {
		return normPollutant != null ? normPollutant.getVsv() : 0;
	}

	@Override
	public double getNormOver() {
		return normPollutant != null ? normPollutant.getOver() : 0;
	}

	protected void setNormPollutant(PaymentNormPollutant normPollutant) {
		this.normPollutant = normPollutant;
	}

	@Override
	public PaymentNormPollutant getNormPollutant() {
		return normPollutant;
	}

	public void recalc() {
		// Fills the bands in order: emissionFact 10, pdv 4 and vsv 3 give emissionPdv 4,
		// emissionVsv 3 and emissionOverLim 3, while emissionFact 5 gives 4, 1 and 0.
		double f = emissionFact;
		emissionVsv = 0;
		emissionOverLim = 0;
		if (f > pdv) {
			emissionPdv = pdv;
			f = f - pdv;
			if (f > vsv) {
				emissionVsv = vsv;
				f = f - vsv;
				emissionOverLim = Utilities.round(f, round);
			} else {
				emissionVsv = Utilities.round(f, round);
			}
		} else {
			emissionPdv = Utilities.round(f, round);
		}

		// The privileged emission can't exceed what falls inside the pdv band.
		if (emissionPriv > emissionPdv) {
			emissionPriv = emissionPdv;
		}
		if (normPollutant != null) {
			indexKf = normPollutant.getKfInd();
			namePost = normPollutant.getNamePost();
			// The pdv band and the privileged part are both priced at the pdv rate, so
			// getSumPdvPriv nets them at the same price.
			sumPdv = Utilities.round(emissionPdv * normPollutant.getPdv() * indexKf * kec, 2);
			sumVsv = Utilities.round(emissionVsv * normPollutant.getVsv() * indexKf * kec, 2);
			sumOverLim = Utilities.round(emissionOverLim * normPollutant.getOver() * indexKf * kec, 2);
			sumPriv = Utilities.round(emissionPriv * normPollutant.getPdv() * indexKf * kec, 2);
		} else {
			sumPdv = 0;
			sumVsv = 0;
			sumOverLim = 0;
			sumPriv = 0;
			indexKf = 1;
		}
	}

	@Override
	public void recalc(PaymentNormPollutant normPollutant, double kec) {
		// Goes through setKec, so a fixed kec survives this call.
		setKec(kec);
		this.normPollutant = normPollutant;
		recalc();
	}

	@Override
	protected void writeXMLParams(StringBuffer xml) {
		// Zero and negative values, and a number of 0 or less, are left out entirely; namePost is
		// always written.
		super.writeXMLParams(xml);
		if (getNumber() > 0)
			xml.append(XMLCoder.field2Xml(NUM, getNumber()));
		xml.append(XMLCoder.field2Xml(NAME_POST, getNamePost()));
		if (getEmissionFact() > 0.0) {
			xml.append(XMLCoder.field2Xml(EMISS_FACT, getEmissionFact()));
		}
		if (getEmissionPdv() > 0.0) {
			xml.append(XMLCoder.field2Xml(EMISS_PDV, getEmissionPdv()));
		}
		if (getEmissionVsv() > 0.0) {
			xml.append(XMLCoder.field2Xml(EMISS_VSV, getEmissionVsv()));
		}
		if (getEmissionOverLim() > 0.0) {
			xml.append(XMLCoder.field2Xml(EMISS_SLIM, getEmissionOverLim()));
		}
		if (getPdv() > 0.0) {
			xml.append(XMLCoder.field2Xml(PDV, getPdv()));
		}
		if (getVsv() > 0.0) {
			xml.append(XMLCoder.field2Xml(VSV, getVsv()));
		}
		if (getSumPdv() > 0.0) {
			xml.append(XMLCoder.field2Xml(SUM_PDV, getSumPdv()));
		}
		if (getSumVsv() > 0.0) {
			xml.append(XMLCoder.field2Xml(SUM_VSV, getSumVsv()));
		}
		if (getSumOverLim() > 0.0) {
			xml.append(XMLCoder.field2Xml(SUM_SLIM, getSumOverLim()));
		}
		if (getEmissionPriv() > 0.0) {
			xml.append(XMLCoder.field2Xml(EMISS_PRIV, getEmissionPriv()));
		}
		if (getSumPriv() > 0.0) {
			xml.append(XMLCoder.field2Xml(SUM_PRIV, getSumPriv()));
		}
		if (getKec() > 0.0) {
			xml.append(XMLCoder.field2Xml(KEC, getKec()));
		}
	}

	@Override
	public void fromXML(Attributes attributes) {
		super.fromXML(attributes);
		// Values are loaded as stored, without rounding or recalc; allVsv is not restored, so
		// setPdv won't adjust vsv until setVsv is called again.
		number = Utilities.parseInt(attributes.getValue(NUM));
		namePost = attributes.getValue(NAME_POST);
		emissionFact = Utilities.parseDouble(attributes.getValue(EMISS_FACT));
		emissionPdv = Utilities.parseDouble(attributes.getValue(EMISS_PDV));
		emissionVsv = Utilities.parseDouble(attributes.getValue(EMISS_VSV));
		emissionOverLim = Utilities.parseDouble(attributes.getValue(EMISS_SLIM));
		pdv = Utilities.parseDouble(attributes.getValue(PDV));
		vsv = Utilities.parseDouble(attributes.getValue(VSV));
		sumPdv = Utilities.parseDouble(attributes.getValue(SUM_PDV));
		sumVsv = Utilities.parseDouble(attributes.getValue(SUM_VSV));
		sumOverLim = Utilities.parseDouble(attributes.getValue(SUM_SLIM));
		emissionPriv = Utilities.parseDouble(attributes.getValue(EMISS_PRIV));
		sumPriv = Utilities.parseDouble(attributes.getValue(SUM_PRIV));
		kec = Utilities.parseDouble(attributes.getValue(KEC));
	}

	@Override
	public int compareTo(PollutantBase o) {
		// Orders by row number first, then by the base comparison; o must implement
		// PaymentPollutant, or the cast throws ClassCastException.
		int result = rowNumber - ((PaymentPollutant) o).getRowNumber();
		if (result == 0) {
			result = super.compareTo(o);
		}
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// number takes part in both hashCode and equals, so two records of the same pollutant with
		// different numbers are distinct.
		result = prime * result + number;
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
		PaymentPollutantDetails other = (PaymentPollutantDetails) obj;
		if (number != other.number)
			return false;
		return true;
	}

	@Override
	public double getKec() {
		return kec;
	}

	public void setKec(double kec) {
		if (!fixKec)
			this.kec = kec;
	}

	public void forceSetKec(double kec) {
		// Bypasses the fixKec lock without changing it and reprices immediately.
		this.kec = kec;
		recalc();
	}

	public void setFixKec() {
		this.fixKec = true;
	}

	public void resetFixKec() {
		this.fixKec = false;
	}

	public boolean isFixKec() {
		return this.fixKec;
	}

	public String toSring() {
		return "запись о ЗВ, плата по воздуху" + " code=" + code + " number=" + number + " name=" + "'" + name + "'" + " emissionFact =" + emissionFact + " kec="
				+ kec + " kind=" + indexKf;
	}

}
