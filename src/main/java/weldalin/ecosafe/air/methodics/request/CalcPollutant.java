/*
 * Maps one pollutant result of a calculation to the CALC_POLLUTANT table, keyed by the
 * calculation's ID together with the pollutant code through CalcPollutantKey. The SS and SY
 * columns are read and written through the inherited emission S and Y values, and the
 * methodics.listPollutants query loads every row for one ID.
 */
package weldalin.ecosafe.air.methodics.request;

import weldalin.common.air.PollutantAir;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@IdClass(CalcPollutantKey.class)
@Table(name = "CALC_POLLUTANT")
@NamedQueries({
	@NamedQuery(name="methodics.listPollutants",
		query="select p " +
		" from CalcPollutant p where p.id=?")
})
public class CalcPollutant extends PollutantAir {

	private static final long serialVersionUID = 1L;

	private Long id;

	public CalcPollutant() {
		super();
	}

	public CalcPollutant(Long id, int code) {
		super(code, null);
		this.id = id;
	}

	public CalcPollutant(Long id, int code, Double ss, Double sy) {
		super(code, null);
		this.id = id;
		setEs(ss);
		setEy(sy);
	}

	@Id
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	@Id
	@Column(name = "CODE")
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	@Column(name = "SS")
	public Double getEs() {
		return getEmissionS();
	}

	public void setEs(Double emissionS) {
		// A null is stored as 0, so an empty SS column loads as zero emission; setEy does the same
		// for SY.
		setEmissionS(emissionS == null ? 0 : emissionS);
	}

	@Column(name = "SY")
	public Double getEy() {
		return getEmissionY();
	}

	public void setEy(Double emissionY) {
		setEmissionY(emissionY == null ? 0 : emissionY);
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
}
