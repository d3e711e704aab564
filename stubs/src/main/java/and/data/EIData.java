// Stand-in for the and library's EIData: a value with its unit of measure (EI code); each part may be left unset.
package and.data;

import java.io.Serializable;

public class EIData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ei;
	private double value;
	private boolean setEI;
	private boolean setValue;

	public EIData(int ei, double value) {
		setEi(ei);
		setValue(value);
	}

	public int getEi() {
		return ei;
	}

	public void setEi(int ei) {
		this.ei = ei;
		this.setEI = true;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
		this.setValue = true;
	}

	public boolean isSetEI() {
		return setEI;
	}

	public boolean isSetValue() {
		return setValue;
	}

	@Override
	public String toString() {
		return setValue ? String.valueOf(value) : "";
	}
}
