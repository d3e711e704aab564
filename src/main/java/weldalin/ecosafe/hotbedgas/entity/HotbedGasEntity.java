/*
 * Persistent record of one nuCode's greenhouse-gas data for a year and region, with a generated id
 * and its emission rows in surgeList. JPA reads the mapping from the getters, so the annotations
 * sit on getId and getSurgeList instead of the fields.
 */
package weldalin.ecosafe.hotbedgas.entity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/**
 * Данные о выбросах парниковых газов природопользователя за год по региону: строки выбросов -
 * HotbedGasSurge с тем же ID.
 */
@Entity
public class HotbedGasEntity {

    private Integer id;
    private String nuCode;
    private Integer year;
    private String region;
    private List<HotbedGasSurge> surgeList;

    public HotbedGasEntity() {
        super();
    }

    /**
     * Leaves id null for the persistence provider to generate on insert, and leaves surgeList null
     * until it is loaded or set.
     */
    public HotbedGasEntity(String nuCode, int year, String region) {
        super();
        this.nuCode = nuCode;
        this.year = year;
        this.region = region;
    }

    @Id
    @GeneratedValue
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNuCode() {
        return nuCode;
    }

    public void setNuCode(String nuCode) {
        this.nuCode = nuCode;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Inverse side of the relation: HotbedGasSurge owns it through its hotbedGas property, so
     * editing this list alone does not change the stored links.
     */
    @OneToMany(mappedBy = "hotbedGas")
    public List<HotbedGasSurge> getSurgeList() {
        return surgeList;
    }

    public void setSurgeList(List<HotbedGasSurge> surgeList) {
        this.surgeList = surgeList;
    }
}
