package weldalin.ecosafe.meteochar;

import weldalin.common.XMLWriten;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Background concentration post: a numbered point with coordinates and the list of pollutant
 * values measured there.
 */
public class BackConcPost implements Serializable, XMLWriten {
	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	
	/** XML tag name */
	public static final String TAG = "BackConcPost";

	private int number; 
	private int coordX;
	private int coordY;
	private String name;
	/**
	 * May be null; callers of getPollList must handle that, while getBackConc and toXML already
	 * check for it.
	 */
	private List<BackConc> pollList;
	
	/**
	 * Получить номер поста	
	 * @return номер 
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * Установить номер поста
	 * @param number номер 
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * Получить координату поста по X
	 * @return x координата
	 */
	public int getCoordX() {
		return coordX;
	}

	/**
	 * Установить координату поста по X
	 * @param x координата 
	 */
	public void setCoordX(int x) {
		this.coordX = x;
	}
	
	/**
	 * Получить координату поста по Y
	 * @return y координата
	 */
	public int getCoordY() {
		return coordY;
	}

	/**
	 * Установить координату поста по Y
	 * @param y координата 
	 */
	public void setCoordY(int y) {
		this.coordY = y;
	}

	/**
	 * Получить наименование поста	
	 * @return наименование поста
	 */
	public String getName() {
		return name;
	}

	/**
	 * Установить наименование поста
	 * @param name наименование поста
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Получить список загрязнителей поста
	 * @return список загрязнителей
	 */
	public List<BackConc> getPollList() {
		return pollList;
	}

	/**
	 * Установить список загрязнителей для поста
	 * @param list список загрязнителей
	 */
	public void setPollList(List<BackConc> list) {
		this.pollList = list;
	}

	/**
	 * Получить фоновую концентрацию вещества
	 * @param pollCode код вещества
	 * @return фоновая концентрация запрашиваемого вещества или null
	 */
	public BackConc getBackConc(int pollCode) {
		if (pollList != null && pollList.size() > 0) {
			for (BackConc bc : pollList) {
				if (bc.getCode() == pollCode) {
					// Returns the first entry with a matching code; later duplicates with the same
					// code are never reached.
					return bc;
				}
			}
		}
		return null;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Identity is number plus coordinates only; name and pollutant list take no part, matching
		// equals.
		result = prime * result + coordX;
		result = prime * result + coordY;
		result = prime * result + number;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BackConcPost other = (BackConcPost) obj;
		if (coordX != other.coordX)
			return false;
		if (coordY != other.coordY)
			return false;
		if (number != other.number)
			return false;
		return true;
	}

	/**
	 * @param xml StringBuffer
	 */
	@Override
	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		xml.append(XMLCoder.field2Xml("number", this.number));
		xml.append(XMLCoder.field2Xml("name", this.name));
		xml.append(XMLCoder.field2Xml("x", this.coordX));
		xml.append(XMLCoder.field2Xml("y", this.coordY));
		xml.append('>');
		// The pollutants element is written only for a non-empty list, so an empty list and null
		// give the same XML.
		if (pollList != null && pollList.size() > 0) {
			xml.append('<');
			xml.append("pollutants");
			xml.append('>');
			for (BackConc bc : pollList) {
				bc.toXML(xml);
			}
			xml.append("</");
			xml.append("pollutants");
			xml.append('>');
		}
		xml.append("</");
		xml.append(TAG);
		xml.append('>');
	}


	/**
	 * @see weldalin.common.XMLWriten#fromXML(org.xml.sax.Attributes)
	 */
	public void fromXML(Attributes attributes) {
		// Reads only the post's own attributes; pollList is left untouched and has to be filled
		// from the nested elements separately.
		number = Utilities.parseInt(attributes.getValue("number"));
		name = attributes.getValue("name");
		coordX = Utilities.parseInt(attributes.getValue("x"));
		coordY = Utilities.parseInt(attributes.getValue("y"));
	}
	
}
