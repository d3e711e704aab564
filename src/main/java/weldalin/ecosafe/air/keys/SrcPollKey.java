/*
 * Identifies one substance at one source; ordering, equality and hashing all use the same two
 * fields, so keys agree in both hash and sorted collections.
 */
package weldalin.ecosafe.air.keys;

/** Ключ по источнику+код вещества
 * */
public class SrcPollKey implements Comparable<SrcPollKey> {
    /**
     * The fields are public and mutable, so they must not change while the key sits in a map.
     */
    public int srcNumber;
    public int code;

    public SrcPollKey(int srcNumber, int code) {
        this.srcNumber = srcNumber;
        this.code = code;
    }

    @Override
    public int compareTo(SrcPollKey o) {
        // Sorts by source number, then substance code.
        int result = Integer.compare(srcNumber, o.srcNumber);
        if (result == 0) {
            result = Integer.compare(code, o.code);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // For example, source 2 with code 301 hashes to 31*2+301 = 363; colliding pairs such as
        // (1,31) and (2,0) are separated by equals.
        return 31 * srcNumber + code;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparing classes makes instances of a subclass unequal to this class.
        if (obj == null || getClass() != obj.getClass())
            return false;
        SrcPollKey other = (SrcPollKey) obj;
        return code == other.code && srcNumber == other.srcNumber;
    }
}
