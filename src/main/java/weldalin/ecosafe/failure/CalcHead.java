/*
 * Holds the header of a calculation, either in its own fields or as a view over a ToxicFailure.
 * When a ToxicFailure is attached, id, title, pollCode and code source are read from it and the
 * matching setters do nothing. nuCode is always stored locally.
 */
package weldalin.ecosafe.failure;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 *
 *Модель данных для базовых расчетов.
 *
 */
public class CalcHead implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String title;
	private long id;
	/**
	 * getPollCode returns -1 until a value is set, as long as no ToxicFailure is attached.
	 */
	private int pollCode = -1;
	private String nuCode;
	private String codeSource = "";
	private ToxicFailure toxicFailure;
	
	protected CalcHead() {
	}
	
	public CalcHead(long id, String title) {
		this.id = id;
		this.title = title;
	}
	
	public CalcHead(ToxicFailure toxicFailure) {
		this.toxicFailure = toxicFailure;
	}

	public long getId() {
		return toxicFailure == null ? id : toxicFailure.getId();
	}

	public void setId(long id) {
		if (toxicFailure == null)
			this.id = id;
	}

	public String getTitle() {
		return toxicFailure == null ? title : toxicFailure.getNote();
	}

	public void setTitle(String title) {
		if (toxicFailure == null)
			this.title = title;
	}

	public int getPollCode() {
		return toxicFailure == null ? pollCode : toxicFailure.getPollCode();
	}

	public void setPollCode(int pollCode) {
		if (toxicFailure == null)
			this.pollCode = pollCode;
	}
	
	public String getCodeSource() {
		return toxicFailure == null ? codeSource : toxicFailure.getZv_sign();
	}

	/**
	 * A null argument is stored as an empty string, so getCodeSource never returns null while no
	 * ToxicFailure is attached.
	 */
	public void setCodeSource(String codeSource) {
		if (toxicFailure == null)
			if (codeSource == null)
				this.codeSource = "";
			else
				this.codeSource = codeSource;
	}
	
	public void fromXML(Attributes attributes) {
	}

	public String toXML() {
		return null;
	}

	public String getNuCode() {
		return nuCode;
	}

	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}

	/**
	 * @return the toxicFailure
	 */
	public ToxicFailure getToxicFailure() {
		return toxicFailure;
	}

	/**
	 * @param toxicFailure the toxicFailure to set
	 */
	public void setToxicFailure(ToxicFailure toxicFailure) {
		this.toxicFailure = toxicFailure;
	}

}
