/*
 * Coal grade record with a fixed code, a name and four element contents in percent of working
 * mass. All values except the code are filled through setters after construction.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire;

/**
 * Марка угля с содержанием элементов на рабочую массу, %:
 * Cp - углерод, Sp - общая сера, Hp - водород, Np - азот.
 */
public class CoalProperty {

	private int code;

	private String name;

	private double cp;

	private double sp;

	private double hp;

	private double np;

	/**
	 * Only the code is set here. The name stays null and cp, sp, hp and np stay 0.0 until their
	 * setters run.
	 */
	public CoalProperty(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getCp() {
		return cp;
	}

	public void setCp(double cp) {
		this.cp = cp;
	}

	public double getSp() {
		return sp;
	}

	public void setSp(double sp) {
		this.sp = sp;
	}

	public double getHp() {
		return hp;
	}

	public void setHp(double hp) {
		this.hp = hp;
	}

	public double getNp() {
		return np;
	}

	public void setNp(double np) {
		this.np = np;
	}

	public String toString() {
		return name;
	}
}
