/*
 * Computes the charges for one pollutant from flaring associated petroleum gas, building on the
 * inherited pollutant payment details. The six-argument recalc stores z, k1, i and k. It lowers
 * the permitted emission in proportion when z exceeds getMaxZ, then calls the two-argument recalc.
 * That method derives the over-limit emission and every sum from the norm's rates, the index and
 * kec. Each emission and sum setter or adder checks checkMeasure: true writes the inherited
 * values, false writes the separate NM fields. So checkMeasure must be set before recalc, and it
 * also decides which parts getSumAll adds up.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.air.PollutantAir;
import weldalin.common.view.ShellPanel;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;

import and.util.Utilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Начисления по ПНГ.
 */
public class FlambeauPaymentPollutant extends PaymentPollutantDetails {

	private static final long serialVersionUID = 1L;

	private final static Logger log = LoggerFactory.getLogger(ShellPanel.class);


	/**
	 * Base ceiling for z: getMaxZ returns it unchanged while maxZ is 0, and multiplies it by maxZ
	 * otherwise.
	 */
	public static final int MAX_Z =  5;

	/** Степень полноты сжигания */
	protected double k;

	/** Коэффициент сжигания */
	protected double k1;
	private double ki;

	/** Удельный расход попутного нефтяного газа */
	protected double z;

	/** На наперёд не начисленное превышение оплаты */
	private double sumOverLimOld;

	/** На превышение значений платежа (при ступенчатом коэффициенте) */
	private double sumOverLimNew;

	/** Использование попутного нефтяного газа */
	protected double i;

	public double getEmissionPdvNM() {
		return EmissionPdvNM;
	}
	public double getEmissionOverNM() {
		return EmissionOverLimNM;
	}


	public double getSumPdvNM() {
		return SumPdvNM;
	}
	public double getSumOverNM() {
		return SumOverLimNM;
	}



	/**
	 * Multiplier stored by setMaxZ; 0 means unset.
	 */
	private double maxZ;


	/**
	 * NM fields receive emission and sum values in place of the inherited ones whenever
	 * checkMeasure is false.
	 */
	private double EmissionPdvNM;
	private double EmissionOverLimNM;
	private double SumPdvNM;
	private double SumOverLimNM;
	@Override
	public void setEmissionPdv(double pdv) {
		if(checkMeasure) {
			super.setEmissionPdv(pdv);
		}
		else {
			this.EmissionPdvNM=pdv;
		}
	}
	/**
	 * Adds pdv to whichever store checkMeasure selects, reading the inherited value back through
	 * getEmissionPdv when it is true.
	 */
	public void addEmissionPdv(double pdv) {
		if(checkMeasure) {
			super.setEmissionPdv(getEmissionPdv()+pdv);
		}
		else {
			EmissionPdvNM+=pdv;
		}
	}
	@Override
	public void setEmissionOverLim(double pdv) {
		if(checkMeasure) {
			super.setEmissionOverLim(pdv);
		}
		else {
			this.EmissionOverLimNM=pdv;
		}
	}
	public void addEmissionOverLim(double pdv) {
		if(checkMeasure) {
			super.setEmissionOverLim(getEmissionOverLim()+pdv);
		}
		else {
			EmissionOverLimNM+=pdv;
		}
	}
	@Override
	public void setSumPdv(double pdv) {
		if(checkMeasure) {
			super.setSumPdv(pdv);
		}
		else {
			this.SumPdvNM=pdv;
		}
	}
	public void addSumPdv(double pdv) {
		if(checkMeasure) {
			super.setSumPdv(getSumPdv()+pdv);
		}
		else {
			SumPdvNM+=pdv;
		}
	}

	/**
	 * Always adds to the inherited privileged sum, whatever checkMeasure is.
	 */
	public void addPdvPriv(double sumPdvPriv) {
		super.setSumPriv(getSumPdvPriv() + sumPdvPriv);
	}

	@Override
	public void setSumOverLim(double pdv) {
		if(checkMeasure) {
			super.setSumOverLim(pdv);
		}
		else {
			this.SumOverLimNM=pdv;
		}
	}
	public void addSumOverLim(double pdv) {
		if(checkMeasure) {
			super.setSumOverLim(getSumOverLim()+pdv);
		}
		else {
			SumOverLimNM+=pdv;
		}
	}
	public FlambeauPaymentPollutant(int code, String name, int indexKf, String namePost) {
		super(code, name, indexKf, namePost);
	}

	/**
	 * Не оплаченное в течение года
	 */
	public double getSumOverLimOld() {
		return sumOverLimOld;
	}

	public void setSumOverLimOld(double sumOverLimOld) {
		this.sumOverLimOld = sumOverLimOld;
	}

	public double getK1() {
		return k1;
	}

	public void setK1(double k1) {
		this.k1 = k1;
	}

	public double getKi() {
		return ki;
	}

	public void setKi(double ki) {
		this.ki = ki;
	}

	public double getSumOverLimNew() {
		return sumOverLimNew;
	}

	public void setSumOverLimNew(double sumOverLimNew) {
		this.sumOverLimNew = sumOverLimNew;
	}
	/**
	 * Расчет для данных ПНГ и значений расчетных на счетчике Z.
	 */
	public void recalc(PaymentNormPollutant normPollutant, double kec, double z, double k1, double i, double k) {
		this.k1 = k1;
		this.k = k;
		this.z = z;
		this.i = i;
		// With maxZ 0, getMaxZ is 5; z 10 and an actual emission of 200 give a permitted emission
		// of 200 / 10 * 5 = 100, rounded to EMISSIONY_DECIMAL.
		if (z <= getMaxZ()) {
			setEmissionPdv(getEmissionFact());
		} else {
			// Коэффициент не оплаты
			setEmissionPdv(Utilities.round(getEmissionFact() / z * getMaxZ(), PollutantAir.EMISSIONY_DECIMAL));
		}
		recalc(normPollutant, kec);
	}

	@Override
	public void recalc(PaymentNormPollutant normPollutant, double kec) {
		int kf1 = 1;
		int kf2 = MAX_Z;
		int ksver = 1;
		setKec(kec);
		setNormPollutant(normPollutant);

		// The over-limit emission is actual minus permitted, clamped at zero, so a permitted value
		// above the actual one gives 0.
		setEmissionOverLim(Utilities.round(Math.max(getEmissionFact() - getEmissionPdv(), 0),
				PollutantAir.EMISSIONY_DECIMAL));
		if (normPollutant != null) {
			setIndexKf(normPollutant.getKfInd());
			setNamePost(normPollutant.getNamePost());
			// When k is above 100 the permitted sum uses the Vsv rate multiplied by k; otherwise
			// it uses the Pdv rate without k. For example, emission 100, Vsv 2, index 1, kec 1 and
			// k 120 give 24000.
			if (k > 100) {
				setSumPdv(Utilities.round(kf1 * getEmissionPdv() * normPollutant.getVsv() * getIndexKf() * kec * k, 2));
			} else {
				setSumPdv(Utilities.round(kf1 * getEmissionPdv() * normPollutant.getPdv() * getIndexKf() * kec, 2));
			}
			if (k1 > 1) {
				// When k1 is above 100 the whole actual emission is charged; between 1 and 100
				// only the over-limit part is. Old applies k1 and New applies getK2.
				double fact = k1 > 100 ? getEmissionFact() : getEmissionOverLim();
				setSumOverLimOld(Utilities.round(kf1 * fact * normPollutant.getVsv() * getIndexKf() * kec * k1, 2));
				setSumOverLimNew(Utilities.round(kf1 * fact * normPollutant.getVsv() * getIndexKf() * kec * getK2(), 2));
			} else {
				setSumOverLimOld(0);
				setSumOverLimNew(0);
			}
			setSumOverLim(
					Utilities.round(kf1 * getEmissionOverLim() * normPollutant.getVsv() * getIndexKf() * kec * k, 2));
		} else {
			// With no norm every sum is zeroed, while the over-limit emission computed above is
			// kept.
			setSumPdv(0);
			setSumOverLim(0);
			setSumOverLimOld(0);
			setSumOverLimNew(0);
		}
	}

	/**
	 * Depends on the i and k1 last stored. i of 1 or more gives 1; i of 0.25 with k1 4 gives (1 -
	 * 0.25) * 4 = 3; i of 0 or less gives k1.
	 */
	public double getK2() {

		if (i >= 1) {
			return 1;
		} else {
			return i > 0 ? (1 - i) * k1 : k1;
		}
	}

	public void setMaxZ(double dopZ) {
		this.maxZ=dopZ;
	}
	public double getMaxZ() {
		if (maxZ == 0) {
			return MAX_Z ;
		}
		return maxZ*MAX_Z;
	}

	private boolean checkMeasure=true;

	public boolean isCheckMeasure() {
		return checkMeasure;
	}

	public void setCheckMeasure(boolean checkMeasure) {
		this.checkMeasure=checkMeasure;
	}

	@Override
	public double getSumAll() {
		if(isCheckMeasure()) {
			return getSumPdvPriv()+super.getSumVsv()+super.getSumOverLim()+getSumPdvNM()+getSumOverNM();
		}
		return getSumPdvPriv()+super.getSumVsv()+super.getSumOverLim();
	}

	/**
	 * Once setYear sets it, nothing here resets it to false.
	 */
	private boolean sumYear=false;

	public boolean isSumYear() {
		return sumYear;
	}

	public void setSumYear() {
		sumYear=true;
	}

}
