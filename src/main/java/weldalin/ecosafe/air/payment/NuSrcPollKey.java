/*
 * Composite key of a normative-document code string, a source number and a substance code. It
 * works in sorted collections through compareTo and in hash collections through equals and
 * hashCode, and all three methods use the same three fields.
 */
package weldalin.ecosafe.air.payment;

/** Ключ по нормированному веществу+источник+код вещества
 * */
public class NuSrcPollKey implements Comparable<NuSrcPollKey> {
    public String nuCode;
    public int srcNumber;
    public int code;
    
    public NuSrcPollKey(String nuCode, int srcNumber, int code) {
        this.nuCode = nuCode;
        this.srcNumber = srcNumber;
        this.code = code;
    }

    @Override
    public int compareTo(NuSrcPollKey o) {
        // Keys sort by source number, then substance code, then nuCode in string order. Example:
        // (A,1,5) comes before (A,2,3), and (B,1,5) comes after (A,1,5).
        int result = srcNumber - o.srcNumber;
        if (result == 0) {
            result = code - o.code;
        }
        if (result == 0) {
            // nuCode must not be null here, or in hashCode and equals, or a NullPointerException
            // follows.
            result = nuCode.compareTo(o.nuCode);
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + code;
        result = prime * result + srcNumber;
        result = prime * result + nuCode.hashCode();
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
        NuSrcPollKey other = (NuSrcPollKey) obj;
        if (code != other.code)
            return false;
        if (srcNumber != other.srcNumber)
            return false;
        if (!nuCode.equals(other.nuCode))
            return false;
        return true;
    }
    
    @Override
    public String toString() {
        // The normative code is labelled kodp in this text form.
        return new StringBuilder("")
                .append("  kodp=").append(nuCode)
                .append("  sn=").append(srcNumber)
                .append("  code=").append(code)
                .toString();
    }
}
