/*
 * Pairs a coal-or-rock flag and an integer solidity with its coefficient q, so the pair can act as
 * a lookup key. Equality and hashing use only the flag and solidity, so a key built with the
 * two-argument constructor matches a stored entry whatever its q. The setters keep solidity within
 * 1..10, and within 1..2 for coal, but both constructors store the values as given.
 */
package weldalin.ecosafe.air.methodics.coalmining;

/**
 * Признак угля или породы, значение solidity и соответствующий ему коэффициент q.
 */
public class SolidityQ implements Cloneable {
	private boolean coal;
	private int solidity;
	private double q;
	
	public SolidityQ(boolean coal, int solidity) {
		this.coal = coal;
		this.solidity = solidity;
	}
	
	public SolidityQ(boolean coal, int solidity, double q) {
		this.coal = coal;
		this.solidity = solidity;
		this.q = q;
	}
	
	public double getQ() {
		return q;
	}
	public void setQ(double q) {
		this.q = q;
	}
	public int getSolidity() {
		return solidity;
	}
	/**
	 * Clamps to 1..10, then caps coal at 2; for example 15 becomes 10 for rock but 2 for coal, and
	 * 0 becomes 1.
	 */
	public void setSolidity(int solidity) {
		if (solidity < 1)
			solidity = 1;
		else
			if (solidity > 10)
				solidity = 10;
		
		if (isCoal()) {
			if (solidity > 2)
				solidity = 2;
		}

		this.solidity = solidity;
	}
	
	/**
	 * Признак угля или нет.
	 */
	public boolean isCoal() {
		return coal;
	}
	
	/**
	 * Switching to coal lowers an existing solidity above 2 to 2; switching to rock leaves it as
	 * it is.
	 */
	public void setCoal(boolean coal) {
		this.coal = coal;
		
		if (coal) {
			if (this.solidity > 2)
				this.solidity = 2;
		}
	}
	
	/**
	 * All three fields are primitives, so the copy from super.clone is fully independent of the
	 * original.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * q is left out on purpose to match equals; changing coal or solidity on an object held in a
	 * hash map breaks its lookup.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + (coal ? 1231 : 1237);
		result = PRIME * result + solidity;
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
		final SolidityQ other = (SolidityQ) obj;
		if (coal != other.coal)
			return false;
		if (solidity != other.solidity)
			return false;
		return true;
	}	
	
	public String toString() {
		String result = isCoal() ? "уголь " : "порода ";
		return result + solidity;
	}
	
}
