package weldalin.ecosafe.air.methodics.coalmining.dumpcar;

/**
 * Марка думпкара с площадью поверхности, с которой сдувается пыль.
 */
public class DumpcarKind {

	private int code;

	private String name;

	/** Площадь поверхности думпкара, м2 */
	private double area;

	/**
	 * Area is not set here and stays 0 m2 until setArea is called.
	 */
	public DumpcarKind(int code, String name) {
		this.code = code;
		this.name = name;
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

	/** Площадь поверхности, м2 */
	public double getArea() {
		return area;
	}

	public void setArea(double area) {
		this.area = area;
	}

	public String toString() {
		return name;
	}
}
