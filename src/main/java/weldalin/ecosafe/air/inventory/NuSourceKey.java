/*
 * Key that pairs an nuCode with a source number. Equality and hashing use both parts, and ordering
 * sorts by source number first and then by nuCode.
 */
package weldalin.ecosafe.air.inventory;

public class NuSourceKey implements Comparable<NuSourceKey> {

    int sourceNumber;

	String nuCode;

	public int getSourceNumber() {
		return sourceNumber;
	}

	public String getNuCode() {
		return nuCode;
	}

	public NuSourceKey(String nuCode, int sourceNumber) {
		this.nuCode = nuCode;
		this.sourceNumber = sourceNumber;
	}

    @Override
    public boolean equals(Object other) {
        // Throws ClassCastException for any other type and NullPointerException for null.
        NuSourceKey sourceKey = (NuSourceKey) other;
        if (nuCode.equals(sourceKey.nuCode) && sourceNumber == sourceKey.sourceNumber) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Null-tolerant here, unlike equals and compareTo, which call methods on nuCode.
        return 31 * (nuCode == null ? 0 : nuCode.hashCode()) + sourceNumber;
    }

	public int compareTo(NuSourceKey other) {
		// For example, sources 3 and 5 give -2, so 3 sorts first; equal numbers fall back to
		// nuCode order, which throws if either nuCode is null.
		int result = sourceNumber - other.sourceNumber;
		if(result == 0) result = nuCode.compareTo(other.nuCode);
		return result;

	}
}
