/*
 * Composite key of one HotbedGasSurge row: the owning data id, kind and code. It is Serializable,
 * has a no-argument constructor and setters, and equals and hashCode cover all three fields, which
 * a JPA composite key class needs.
 */
package weldalin.ecosafe.hotbedgas.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * Ключ строки выбросов HotbedGasSurge: ID данных, вид списка и код.
 */
public class HotbedGasSurgeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer kind;
    private Integer code;

    public HotbedGasSurgeKey() {
        super();
    }

    public HotbedGasSurgeKey(Integer id, Integer kind, Integer code) {
        super();
        this.id = id;
        this.kind = kind;
        this.code = code;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HotbedGasSurgeKey))
            return false;
        HotbedGasSurgeKey k = (HotbedGasSurgeKey) o;
        // All three parts are Integer objects compared with Objects.equals, so a null part matches
        // only a null in the same part.
        return Objects.equals(id, k.id) && Objects.equals(kind, k.kind) && Objects.equals(code, k.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, kind, code);
    }
}
