/*
 * Key of a payment norm made of a substance code and a norm number, usable in sorted and hashed
 * collections.
 */
package weldalin.ecosafe.air.payment;

/** Ключ норматива платы: код вредного вещества + номер норматива
 * */
public class NormPollKey implements Comparable<NormPollKey> {
    /**
     * The fields are public and mutable; changing them while the key sits in a map or set breaks
     * lookup, since hashCode, equals and compareTo all read them.
     */
    public int code;
    public int number;

    public NormPollKey(int code, int number) {
        this.code = code;
        this.number = number;
    }

    @Override
    public int compareTo(NormPollKey o) {
        // Orders by code, then by number: (5,2) sorts before (5,7), and both sort before (6,1).
        int result = code - o.code;
        if (result == 0) {
            result = number - o.number;
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + code;
        result = prime * result + number;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because getClass is compared, a subclass instance is never equal to a NormPollKey.
        if (getClass() != obj.getClass())
            return false;
        NormPollKey other = (NormPollKey) obj;
        return code == other.code && number == other.number;
    }

    @Override
    public String toString() {
        return new StringBuilder("")
                .append("  code=").append(code)
                .append("  num=").append(number)
                .toString();
    }
}
