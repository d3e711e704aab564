/*
 * Holds one emission-source record whose fields match the columns in the header above. It is a
 * plain serializable bean with getters and setters and a toString for debugging.
 */
package weldalin.ecosafe.air.inventory;

import java.io.Serializable;

/**
 * Данне об источникe выбросов
 *   IN DP NDP KTP NKTP KOBJ VRG      VRS    KOB MAR          ITS   K
 *     2 B9 Дымовая труба                     17                      
 *
 */
public class Sprinv implements Serializable {
	/**
	 * The UID is fixed, so stored forms stay readable after fields are added. Added fields read
	 * back as their defaults.
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * No constructor is declared, so the String fields start null and the numeric fields start at
	 * 0 until their setters run.
	 */
	private String in;
	private String kp;
	private String nkp;
	private int ktp;
	private String nktp;
	private int kobj;
	private int vrg;
	private double vrs;
	private int kob;
	private String mar;
	private String its;
	private String equipCode;
	private String okof;





	public String getIn() {
		return in;
	}
	public void setIn(String in) {
		this.in = in;
	}
	public String getKp() {
		return kp;
	}
	public void setKp(String kp) {
		this.kp = kp;
	}
	public int getKtp() {
		return ktp;
	}
	public void setKtp(int ktp) {
		this.ktp = ktp;
	}
	public int getKobj() {
		return kobj;
	}
	public void setKobj(int kobj) {
		this.kobj = kobj;
	}
	public int getVrg() {
		return vrg;
	}
	public void setVrg(int vrg) {
		this.vrg = vrg;
	}
	public double getVrs() {
		return vrs;
	}
	public void setVrs(double vrs) {
		this.vrs = vrs;
	}
	public int getKob() {
		return kob;
	}
	public void setKob(int kob) {
		this.kob = kob;
	}
	public String getMar() {
		return mar;
	}
	public void setMar(String mar) {
		this.mar = mar;
	}
	@Override
	public String toString() {
		// Covers only in, kp, ktp, kobj, vrg, vrs, kob and mar. nkp, nktp, its, equipCode and okof
		// are left out.
		return "Sprinv [in=" + in + ", kp=" + kp + ", ktp=" + ktp + ", kobj=" + kobj + ", vrg=" + vrg + ", vrs=" + vrs
				+ ", kob=" + kob + ", mar=" + mar + "]";
	}
	public String getNkp(){
		return this.nkp;
	}
	public void setNkp( String nkp){
		this.nkp=nkp;
	}

	public String getNktp(){
		return this.nktp;
	}
	public void setNktp( String nktp){
		this.nktp=nktp;
	}

	public String getIts() {
		return its;
	}

	public void setIts( String code ){
		this.its=code;
	}

	/**
	 * Reads the equipCode field, so callers must use the Eqip spelling of the accessor names.
	 */
	public String getEqipCode() {
		return equipCode;
	}

	public void setEqipCode( String code ){
		this.equipCode=code;
	}

	public String getOKOF() {
		return okof;
	}

	public void setOKOF( String code ){
		this.okof=code;
	}

}
