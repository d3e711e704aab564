/*
 * Abstract OKTMO entry. Its text form is "code name", its level comes from the length of its
 * truncated code, and two entries are equal when their full codes match.
 */
package weldalin.common.qualifiers;

import java.io.Serializable;

/**
 * Справочник ОКТМО.
 *
 */
public abstract class Oktmo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Возвращает код
     *
     * @return код
     */
    public abstract String getCode();

    /**
     * Возвращает имя
     *
     * @return имя
     */
    public abstract String getName();

    /**
     * Возвращает код родителя
     *
     * @return код родителя
     */
    public abstract String getParentCode();

    /**
     * Возвращает усеченный код
     *
     * @return усеченный код
     */
    public abstract String getTruncCode();

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(getCode())).append(" ").append(getName()).toString();
    }


    /**
     * уровень
     *
     * @return
     */
    public int getLevel() {
        // The level follows the truncated code length: "45" gives 0, "45123" gives 1 and
        // "45123456" gives 2. Any other length, including 11, also gives 0.
        switch (getTruncCode().length()) {
            case 2:
                return 0;
            case 5:
                return 1;
            case 8:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Oktmo) {
            Oktmo ok = (Oktmo) obj;
            // Only the codes are compared, so two entries with different names but the same code
            // count as equal.
            if (ok.getCode().equals(getCode())) {
                return true;
            }
        }
        return false;
    }
}
