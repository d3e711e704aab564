// Stand-in for the and library's FieldData: one column of a table (name, SQL type, size) with a value.
package and.dbcomp.dao;

public class FieldData {

	private final String name;
	private final int type;
	private final int size;
	private Object data;

	public FieldData(String name, int type, int size) {
		this.name = name;
		this.type = type;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getSize() {
		return size;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return name + "=" + data;
	}
}
