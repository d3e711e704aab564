/*
 * Base for pollutants whose identity is the numeric code alone, used by equals, hashCode and
 * compareTo, while pollHashCode hashes content fields. It writes itself as a poll XML element
 * whose attributes subclasses extend through writeXMLParams, and fromXML reads them back. Norm
 * documents live in a lazily created map from document id to remark, with one id kept as the
 * current document.
 */
package weldalin.common.air;

import weldalin.common.ISubstance;

import and.util.xml.XMLCoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class PollutantBase implements IPollutant, Serializable, Cloneable,
		Comparable<PollutantBase> {
	private static final long serialVersionUID = 1L;

	protected String name;

	protected int code;
	
	protected boolean norm = false;

	private int dangerClass;
	
	private boolean dirty;

	private Map<Long, String> normDocs;
	
	private long normDoc = 0L;
	
	protected PollutantBase() {
	}
	
	/**
	 * Copies code, name, danger class and norm flag; norm documents and the current document are
	 * not copied.
	 */
	public PollutantBase(IPollutant poll) {
		this.code = poll.getCode();
		this.name = poll.getName();	
		this.dangerClass = poll.getDangerClass();
		this.norm = poll.isNorm();
	}
	
	public PollutantBase(int code, String name) {
		this.code = code;
		this.name = name;
	}
	
	@Override
	public int getCode() {
		return this.code;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(this.code).append(" ").append(getName()).toString();
	}
	
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Uses the code only, matching equals; e.g. code 5 gives 31 * 1 + 5 = 36.
		result = PRIME * result + this.code;
		return result;
	}

	public int pollHashCode() {
		final int PRIME = 31;
		int result = this.code;
		// Requires a non-null name, since its hashCode is taken directly.
		result = PRIME * result + this.name.hashCode();
		result = PRIME * result + this.dangerClass;
		result = PRIME * result + (this.norm ? 1 : 0);
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Any ISubstance with the same code is equal, even of another class or with another name.
		if (!(obj instanceof ISubstance)) {
			return false;
		}
		final ISubstance other = (ISubstance) obj;
		if (getCode() != other.getCode()) {
			return false;
		}
		return true;
	}

	public Object clone() {
		try {
			// Shallow copy, so the norm document map is shared with the copy.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int compareTo(PollutantBase o) {
		// Orders by code difference, with null counted as code 0; e.g. 7 against null gives 7.
		int otherCode = o != null ? o.getCode() : 0;
		return this.getCode()- otherCode;
	}
	
	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append("poll");
		xml.append(' ');
		// Attributes come from the overridable writeXMLParams, so subclasses add fields without
		// changing the element's shape.
		writeXMLParams(xml);
		xml.append(" />");
	}

	protected void writeXMLParams(StringBuffer xml) {
		xml.append(XMLCoder.field2Xml("code", code));
		xml.append(XMLCoder.field2Xml("name", name));
	}

	public void fromXML(Attributes attributes) {
		// The code attribute is required: Integer.parseInt throws NumberFormatException when it is
		// absent. A missing name keeps the current one.
		code = Integer.parseInt(attributes.getValue("code"));
		if (attributes.getValue("name") != null)
			name = attributes.getValue("name");
	}

	@Override
	public void setNorm(boolean aNorm){
		this.norm = aNorm;
	}
	
	@Override
	public boolean isNorm() {
		return this.norm;
	}
	
	@Override
	public int getDangerClass() {
		return dangerClass;
	}

	public void setDangerClass(int value) {
		this.dangerClass = value;
	}
	
	@Override
	public boolean isNorm(Long nmd) {
		// Checks only whether the document id is in the map; the norm flag is not consulted.
		return getNormDocMap().containsKey(nmd);
	}
	
	@Override
	public void setNormDoc(long nmdDoc) {
		this.normDoc = nmdDoc;
		// Records the id with an empty remark only when it is new, so an existing remark survives.
		if (!getNormDocMap().containsKey(nmdDoc)) {
			getNormDocMap().put(nmdDoc, "");
		}
	}
	
	@Override
	public long getNormDoc() {
		return this.normDoc;
	}
	
	public String getNormDocRem() {
		// With no current document (0) the remark is an empty string.
		if (this.normDoc != 0) {
			return getNormDocMap().get(getNormDoc());
		}
		return "";
	}
	
	/**
	 * Created on first use, so an object without documents keeps this null.
	 */
	private Map<Long, String> getNormDocMap () {
		if (this.normDocs == null) 
			this.normDocs = new HashMap<>();
		return this.normDocs;
	}
	
	@Override
	public void addNormDoc(Long nmd, String rem) {
		// Inserts or overwrites the remark; both branches act like a plain put.
		if (!getNormDocMap().containsKey(nmd)) {
			getNormDocMap().put(nmd, rem);
		} else {
			getNormDocMap().replace(nmd, rem);
		}
	}
	
	@Override
	public List<Long> getNormDocs() {
		// A fresh list of the ids in HashMap order; changing it does not touch the map.
		List<Long> result = new ArrayList<>();
		result.addAll(getNormDocMap().keySet());
		return result;
	}

}
