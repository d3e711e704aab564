/*
 * JPA entity for cleaning and drying equipment in table KLGOUOB. It is mapped through annotated
 * getters with KGU as the primary key, and the named query CleaningEquipment.list returns all its
 * rows. Besides the setters, fromXML fills an instance from SAX element attributes.
 */
package weldalin.gias.qualifiers;

import weldalin.common.qualifiers.CleaningEquipment;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.xml.sax.Attributes;

/**
 * Класс - Оборудование для мойки и сушки гидравлического агрегата.
 */
@NamedQueries( {
		@NamedQuery(name = "CleaningEquipment.list", query = "SELECT p FROM CleaningEquipmentDetails p") })
@Entity
@Table(name = "KLGOUOB")
public class CleaningEquipmentDetails extends CleaningEquipment {

	public CleaningEquipmentDetails() {
	}

	public CleaningEquipmentDetails(int code) {
		this.code = code;
	}

	private int code; // KGU[int] Код
	// Defaults to the constant Нет, which fromXML keeps when no cleanMethod attribute is present.
	private CleanMethod cleanMethod = CleanMethod.Нет; // Способ очистки
	private String gabarit; // RAZM [char 17] Габаритные размеры
	private String kpd; // KPDP [char 20]
	private String name; // NAME[char 50] Наименование
	private Long okp; // Код ОКП
	private String throughput; // PR (Производительность) [char 11]
	/**
	 * Способ очистки
	 */
	@Override
	@Enumerated
	public CleanMethod getCleanMethod() {
		return cleanMethod;
	}

	/**
	 * Код (Первичный ключ)
	 */
	@Override
	@Id
	@Column(name = "KGU")
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Габаритные размеры длина*ширина*высота
	 */
	@Override
	@Column(name = "RAZM", length = 17)
	public String getGabarit() {
		return gabarit;
	}

	/**
	 * КПД
	 */
	@Override
	@Column(name = "KPDP", length = 20)
	public String getKpd() {
		return kpd;
	}

	@Override
	@Column(length = 50)
	public String getName() {
		return name;
	}

	/**
	 * Код ОКП
	 */
	@Override
	public Long getOkp() {
		return okp;
	}

	/**
	 * Производительность
	 */
	@Override
	@Column(name = "PR", length = 11)
	public String getThroughput() {
		return throughput;
	}

	public void setCleanMethod(CleanMethod cleanMethod) {
		this.cleanMethod = cleanMethod;
	}

	public void setGabarit(String gabarit) {
		this.gabarit = gabarit;
	}

	public void setKpd(String kpd) {
		this.kpd = kpd;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOkp(Long okp) {
		this.okp = okp;
	}

	public void setThroughput(String throughput) {
		this.throughput = throughput;
	}

	// Returns null when no name has been set.
	@Override
	public String toString() {
		return name;
	}

	// code is required: a missing or non-numeric code attribute makes Integer.parseInt throw.
	// name, gabarit and kpd are overwritten even with null when absent, while okp and cleanMethod
	// keep their current values.
	public void fromXML(Attributes attributes) {
		code = Integer.parseInt(attributes.getValue("code"));
		name = attributes.getValue("name");
		gabarit = attributes.getValue("gabarit");
		kpd = attributes.getValue("kpd");
		if (attributes.getValue("okp") != null) {
			okp = Long.parseLong(attributes.getValue("okp"));
		}
		if (attributes.getValue("cleanMethod") != null) {
			// The attribute is an ordinal used as an index into CleanMethod.values(): "0" selects
			// the first constant, and an index outside the range throws.
			cleanMethod = CleanMethod.values()[Integer
					.parseInt(attributes.getValue("cleanMethod"))];
		}
	}

}
