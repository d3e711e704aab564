/*
 * Extends a section 3 row with a code and a region code that are set once in the constructor and
 * only read afterwards, while the row values still pass through the parent's null-to-zero setters.
 */
package weldalin.ecosafe.air.f2tp;

/**
 * Расширение класса F2tpR3Details кодом природопользователя и кодом региона
 */
public class F2tpR3NatureUser extends F2tpR3Details {

    private static final long serialVersionUID = 1L;
    private String nuCode;
    private String regionCode;

    public F2tpR3NatureUser(Integer rowCode, Integer c1, Integer c2, Double c3, Double c4, String nuCode, String regionCode) {
        super(rowCode, c1, c2, c3, c4);
        this.nuCode = nuCode;
        this.regionCode = regionCode;
    }

    public String getNuCode() {
        return nuCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

}
