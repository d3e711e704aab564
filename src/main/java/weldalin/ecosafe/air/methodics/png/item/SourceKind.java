/*
 * Describes a source kind by code and name, with a single wC value and an onlyConst flag reported
 * by isConst; instances sort by code alone.
 */
package weldalin.ecosafe.air.methodics.png.item;

public class SourceKind implements Comparable<SourceKind> {

	public final static int STANDART_CODE = 0;

	public final static int UT = 0;
	public final static int EI = 1;

	private int code;
	private String name;
	private double wC = 0.0;
	private boolean onlyConst = false;

	public SourceKind(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getWC(int ind) {
		return wC;
	}

	public double getWC() {
		return wC;
	}

	public void setWC(double wC) {
		this.wC = wC;
	}

	/**
	 * Equal codes compare as 0 whatever the names, and a null argument sorts first.
	 */
	@Override
	public int compareTo(SourceKind o) {
		if(o == null)
			return 1;
		int result = this.code - o.code;
		return result;
	}

	public boolean isConst() {
		return onlyConst;
	}

	public void setOnlyConst(boolean value) {
		this.onlyConst = value;
	}

	@Override
	public String toString() {
		// Joins the four fields with spaces, e.g. code 2, name Boiler, wC 0.5 and flag false give
		// "2 Boiler 0.5 false".
		return code + " " + name + " " + wC + " " + onlyConst;
	}
}
