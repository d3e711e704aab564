/*
 * JPA entity mapped through its getters: id, kind and code together form the key, matching
 * HotbedGasSurgeKey, while quantity, code2 and the three kf factors are plain columns. The link to
 * HotbedGasEntity reads the same ID column as id but is marked neither insertable nor updatable,
 * so the stored ID comes from the id property and never from the linked object.
 */
package weldalin.ecosafe.hotbedgas.entity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
@IdClass(HotbedGasSurgeKey.class)
public class HotbedGasSurge {

    private Integer id;
    private Integer kind;
    private Integer code;
    private Double quantity;
    private HotbedGasEntity hotbedGas;
    private Integer code2;
    private Double kf;
    private Double kf2;
    private Double kf3;
    

    public HotbedGasSurge() {
        super();
    }

    /**
     * The int arguments are boxed into the Integer key fields, so an entity built this way always
     * has a full key; code2 and the kf factors stay null.
     */
    public HotbedGasSurge(int id, int kind, int code, Double quantity) {
        super();
        this.id = id;
        this.kind = kind;
        this.code = code;
        this.quantity = quantity;
    }

    /**
     * Together with the kind and code getters, this makes a composite key whose three parts must
     * match the fields of HotbedGasSurgeKey.
     */
    @Id
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Id
    public Integer getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    @Id
    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    /**
     * Loaded lazily, and since the join column can't be written, calling setHotbedGas does not
     * change which row ID is saved; set id to change that.
     */
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="ID", referencedColumnName="ID", insertable=false, updatable=false)
    public HotbedGasEntity getHotbedGas() {
        return hotbedGas;
    }

    public void setHotbedGas(HotbedGasEntity hotbedGas) {
        this.hotbedGas = hotbedGas;
    }

    public Integer getCode2() {
        return code2;
    }

    public void setCode2(Integer code2) {
        this.code2 = code2;
    }

    public Double getKf() {
        return kf;
    }

    public void setKf(Double kf) {
        this.kf = kf;
    }

    public Double getKf2() {
        return kf2;
    }

    public void setKf2(Double kf2) {
        this.kf2 = kf2;
    }

    public Double getKf3() {
        return kf3;
    }

    public void setKf3(Double kf3) {
        this.kf3 = kf3;
    }

}
