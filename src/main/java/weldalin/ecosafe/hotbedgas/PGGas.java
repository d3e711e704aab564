package weldalin.ecosafe.hotbedgas;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import weldalin.common.BaseDirtyMarker;
import weldalin.common.data.PG_ZV;

/**
 * Парниковый газ строки сводной формы: код газа (код загрязняющего вещества {@link PG_ZV}) и
 * коэффициент K - масса газа на единицу показателя строки. Равенство - по коду газа.
 */
@XmlType(name = "pggas")
@XmlAccessorType(XmlAccessType.NONE)
public class PGGas extends BaseDirtyMarker implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * With XmlAccessType.NONE only the annotated fields are written; the dirty state is not.
	 */
	@XmlAttribute
	private int gasCode;
	@XmlAttribute
	private double k;
	@XmlAttribute
	private boolean edit;

	public PGGas() {
	}

	public PGGas(int gasCode) {
		this.gasCode = gasCode;
	}

	public PGGas(PG_ZV gas) {
		this(gas.getCode());
	}

	public PG_ZV getGas() {
		// May return null for an unknown code, which toString allows for.
		return PG_ZV.getFromCode(gasCode);
	}

	public int getGasCode() {
		return gasCode;
	}

	public double getK() {
		return k;
	}

	public void setK(double k) {
		this.k = k;
		setDirty();
	}

	/** Газ добавлен пользователем (не из справочника форм) и может быть изменён */
	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		// Unlike setK, this does not mark the gas dirty.
		this.edit = edit;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal by code only: two entries for the same gas with different K count as one in sets
		// and lists.
		return obj instanceof PGGas && ((PGGas) obj).gasCode == gasCode;
	}

	@Override
	public int hashCode() {
		return gasCode;
	}

	@Override
	public String toString() {
		PG_ZV gas = getGas();
		return gas != null ? gas.getName() : String.valueOf(gasCode);
	}
}
