/*
 * Immutable value identifying a task by its dll and number, with a read-only flag carried
 * alongside. It is usable as a map key or set element through hashCode and equals.
 */
package weldalin.common;

public class GiasTaskItem {
	
	private String dll;
	private int num;
	private boolean readOnly;
	
	public GiasTaskItem(String dll, int num, boolean readOnly) {
		this.dll = dll;
		this.num = num;
		this.readOnly = readOnly;
	}

	public String getDll() {
		return dll;
	}

	public int getNum() {
		return num;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
	
	/**
	 * hashCode and equals consider only dll and num. Two items that differ only in readOnly are
	 * equal, so a set keeps just one of them. A null dll is handled and matches only another null
	 * dll.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dll == null) ? 0 : dll.hashCode());
		result = prime * result + num;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GiasTaskItem other = (GiasTaskItem) obj;
		if (dll == null) {
			if (other.dll != null)
				return false;
		} else if (!dll.equals(other.dll))
			return false;
		if (num != other.num)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder("GiasTaskItem [dll=").append(dll).append(", num=")
				.append(num).append(", readOnly=").append(readOnly)
				.append("]").toString();
	}

}
