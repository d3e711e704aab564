/*
 * Simple boiler firebox-type record: a fixed integer code plus an editable name, which toString
 * returns for display in lists.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

/**
 * Тип топки котла.
 */
public class Firebox {

	private int code;

	private String name;

	public Firebox(int code, String name) {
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

	public String toString() {
		return name;
	}
}
