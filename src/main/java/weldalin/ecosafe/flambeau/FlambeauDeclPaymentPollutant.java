/*
 * Holds one pollutant's payment figures for the declaration, together with its source number and
 * nature-user code. The seven-argument recalc stores the coefficients and then delegates to the
 * two-argument recalc. That method takes the rounded actual emission as the over-limit emission
 * and multiplies it by K1, Knmm, kec, the norm's pdv and its kfInd. It then scales the result by
 * getK2(), or by 1 when getK2() returns 0. A null norm zeroes the sums.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.payment.NuSrcPollKey;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;

import and.util.Debug;
import and.util.Utilities;

public class FlambeauDeclPaymentPollutant extends FlambeauPaymentPollutant {
	private static final long serialVersionUID = 1L;

	public FlambeauDeclPaymentPollutant(int source, int code, String name, int number, String namePost) {
		super(code, name, number, namePost);
		this.source = source;
	}
	
	public FlambeauDeclPaymentPollutant(int source, int code, String name, String nuCode, int number, String namePost) {
		super(code, name, number, namePost);
		this.source = source;
		this.nuCode = nuCode;
	}

	public FlambeauDeclPaymentPollutant(NuSrcPollKey key, String name, int number, String namePost) {
		super(key.code, name, number, namePost);
		this.source = key.srcNumber;
		this.nuCode = key.nuCode;
	}
	/**
	 * An instance field with default 5, changed through setMaxZ and read by getMaxZ.
	 */
	public int MAX_Z = 5;
	private int kf1 = 1;
	private double dopZ;
	private int source;
	private String nuCode;
	private int knmm;
	
	public int getKnmm() {
		return knmm;
	}



	public void setKnmm(int knmm) {
		this.knmm = knmm;
	}
	


	public double getK() {
		return k;
	}
	

	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		Debug.show("setSource  poll=" + getCode()+" setSource = " +source, 3);
		this.source = source;
	}

	@Override
	public void recalc(PaymentNormPollutant normPollutant, double kec, double z, double k1, double i, double k) {
		// Callers that pass no Knmm get a Knmm of 1.
		recalc(normPollutant, kec, z, k1, i, k, 1); // by default Knmm = 1
	}

	public void recalc(PaymentNormPollutant normPollutant, double kec, double z, double k1, double i, double k, int knmm) {
		// The fields are stored before the two-argument recalc runs, because that method reads
		// them through the getters.
		this.k1 = k1;
		setK(k);
		setZ(z);
		setI(i);
		setKnmm(knmm);
		recalc(normPollutant, kec);
	}
	
	@Override
	public void recalc(PaymentNormPollutant normPollutant, double kec) {
		setNormPollutant(normPollutant);
		setKec(kec);
		// The whole actual emission, rounded to PollutantAir.EMISSIONY_DECIMAL places, counts as
		// over the limit. It is set even when the norm is null.
		setEmissionOverLim(Utilities.round(getEmissionFact(), PollutantAir.EMISSIONY_DECIMAL));
		if (normPollutant != null) {
			setNamePost(normPollutant.getNamePost());
			setIndexKf(normPollutant.getKfInd());
			// A getK2() result of 0 (when k = 1) means no extra multiplier, so dopK becomes 1.
			double dopK = getK2() != 0 ? getK2() : 1;
			// Example: K1 = 1, Knmm = 1, kec = 1, pdv = 100, kfInd = 1 and emission 2 give 200.
			// With k = 100 and i = 0.25, getK2 is 75 and the new sum is 15000.
			setSumOverLimOld(Utilities.round(getK1() * getKnmm() * kec * normPollutant.getPdv() * normPollutant.getKfInd() * getEmissionOverLim(), 2));
			setSumOverLim(Utilities.round(getSumOverLimOld() * dopK, 2));
		} else {
			// With no norm, all four sums are zero.
			setSumPdv(0);
			setSumOverLim(0);
			setSumOverLimOld(0);
			setSumOverLimNew(0);			
		}
	}

	public int getKF1() {
		return kf1;
	}

	public void setKF1(int k) {
		kf1 = k;
	}


	
	@Override
	public double getK2() {
		// k = 1 gives 0, and k = 120 is returned unchanged. Otherwise i below 1 gives k*(1-i), for
		// example 100*(1-0.25) = 75, and i of 1 or more gives 1.
		if (k == 1) return 0;
		if (k == 120) return k; // в случае, если k уже равен 120
		return getI() < 1 ? k * (1 - getI()) : 1;
	}
	
	public void setDopZ(double dopZ) {
		this.dopZ = dopZ;
	}

	@Override
	public double getMaxZ() {
		// A dopZ of 0 means MAX_Z is used directly, and otherwise dopZ scales it, for example 2 *
		// 5 = 10.
		if (dopZ == 0) return MAX_Z;
		return dopZ * MAX_Z;
	}
	
	public void setMaxZ(int maxZ) {
		MAX_Z = maxZ;
	}
	
	public void setK(double k) {
		this.k = k;
	}
	
	
	public double getZ() {
		return z;
	}
	public void setZ(double z) {
		this.z = z;
	}


	public double getI() {
		return i;
	}
	public void setI(double i) {
		this.i = i;
	}


	public double getDopI() {
		// i below 1 gives 1-i, i above 1 gives 1, and exactly 1 gives 0.
		if (i < 1) return 1 - i;
		return i > 1 ? 1 : 0;
	}


	public String getNuCode() {
		return nuCode;
	}


	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}
	
	@Override
	public String toString() {
		return "FlambeauDeclPaymentPollutant"
				+ " code=" + code
				+ " name =" + name			
				+ " source=" + source;

	}
	

}
