/*
 * Value key for finding HotbedGasEntity data by nuCode, year and region; equals and hashCode use
 * the same three fields, so it works as a hash map key.
 */
package weldalin.ecosafe.hotbedgas.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * Ключ поиска данных HotbedGasEntity: код природопользователя, год и регион.
 */
public class HotbedGasKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nuCode;
    private int year;
    private String region;

    public HotbedGasKey() {
    }

    public HotbedGasKey(String nuCode, int year, String region) {
        this.nuCode = nuCode;
        this.year = year;
        this.region = region;
    }

    public String getNuCode() {
        return nuCode;
    }

    public int getYear() {
        return year;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not a HotbedGasKey, null included, is unequal.
        if (!(o instanceof HotbedGasKey))
            return false;
        HotbedGasKey k = (HotbedGasKey) o;
        // nuCode and region compare null-safely: two keys with null region and equal other fields
        // are equal.
        return year == k.year && Objects.equals(nuCode, k.nuCode) && Objects.equals(region, k.region);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nuCode, year, region);
    }
}
