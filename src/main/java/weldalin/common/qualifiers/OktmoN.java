/*
 * Concrete Oktmo subtype that adds centrum, nAct, status, dateUpd and dateIn attributes. Each is
 * kept in a private field and exposed through a plain getter and setter pair.
 */
package weldalin.common.qualifiers;

import java.sql.Date;
import java.util.List;

public class OktmoN extends Oktmo {

	/**
	 * Explicit serialization version; changing it breaks reading instances serialized with the
	 * current value.
	 */
	private static final long serialVersionUID = 631944100185847437L;

	private String centrum;
	private String nAct;
	private float status;
	/**
	 * Both dates are java.sql.Date, so callers must pass that type, not the java.util.Date that
	 * NormDoc uses.
	 */
	private Date dateUpd;
	private Date dateIn;

	@Override
	public String getCode() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getParentCode() {
		return null;
	}

	@Override
	public String getTruncCode() {
		return null;
	}

	public int getPart() {
		return 0;
	}

	public List<OktmoN> getChild() {
		return null;
	}
	
	public List<OktmoN> getChild1() {
		return null;
	}
	
	public List<OktmoN> getChild2() {
		return null;
	}	

	public OktmoN get(String code) {
		return null;
	}

	public void addChild(OktmoN item) {

	}

	@Override
	public int getLevel() {
		return 0;
	}

	public OktmoN get(String name, int mode) {
		return null;
	}

	public void setCentrum(String centrum) {
		this.centrum = centrum;
	}

	public String getCentrum() {
		return centrum;
	}

	public void setNAct(String nAct) {
		this.nAct = nAct;
	}

	public String getNAct() {
		return nAct;
	}

	public void setStatus(float status) {
		this.status = status;
	}

	public float getStatus() {
		return status;
	}

	public void setDateUpd(Date dateUpd) {
		this.dateUpd = dateUpd;
	}

	public Date getDateUpd() {
		return dateUpd;
	}
	
	public void setDateIn(Date dateIn) {
		this.dateIn = dateIn;
	}

	public Date getDateIn() {
		return dateIn;
	}	

	public String getOkato() {
		return "";
	}	
}
