package weldalin.ecosafe.meteochar;

import weldalin.common.XMLWriten;

import and.util.xml.XMLCoder;

import java.io.Serializable;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Метеохарактеристики предприятия
 *
 */
public class Meteo implements Serializable, XMLWriten {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/** XML tag name */
	public static final String TAG = "Meteo";
	
	/** Код предприятия */
	private String nuCode;

	/** Код субъекта РФ */
	private String region;
	
	/**
	 * Written as extra attributes of the Meteo tag, not as a child element, and read back from
	 * those same attributes.
	 */
	private MeteoChar meteoChar; // В Meteo внедрён класс meteoChar
	
	/**
	 * Posts are written by toXML but fromXML does not set them, so they have to be filled
	 * separately after parsing.
	 */
	private List<BackConcPost> posts;
	
	public Meteo() {
		super();
	}
		
	/**
	 * Возвращает код предприятия
	 * @return код предприятия или null
	 */
	public String getNuCode() {
		return nuCode;
	}

	/**
	 * Устанавливает код предприятия
	 * @param nuCode the nuCode to set
	 */
	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}

	/**
	 * Возвращает регион
	 * @return region
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * Устанавливает регион
	 * @param region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * @return the meteoChar
	 */
	public MeteoChar getMeteoChar() {
		return meteoChar;
	}

	/**
	 * @param meteoChar the MeteoChars to set
	 */
	public void setMeteoChar(MeteoChar meteoChar) {
		this.meteoChar = meteoChar;
	}	
	
	
	/**
	 * @return список постов фоновых концентраций
	 */
	public List<BackConcPost> getPosts(){
		return posts;
	}
	
	/**
	 * @param posts список постов фоновых концентраций
	 */
	public void setPosts(List<BackConcPost> posts){
		this.posts = posts;
	}
	
	/**
	 * Сохранение данныx в XML
	 * @param xml StringBuffer
	 */
	public void toXML(StringBuffer xml){
		xml.append( '<' );
		xml.append( TAG );
		xml.append( ' ' );
		xml.append( XMLCoder.field2Xml( "nuCode", this.nuCode ) );
		xml.append( XMLCoder.field2Xml( "region", this.region ) );
		if (this.meteoChar != null){
			meteoChar.toXML(xml);
		}
		// MeteoChar attributes have to be appended before this close of the start tag, because
		// they go into the same tag.
		xml.append( " >" );
		
		if (this.posts!=null && this.posts.size()>0)
		{
			xml.append( '<' );
			xml.append( "posts" );
			xml.append( '>' );
			for (BackConcPost bp : this.posts){
				bp.toXML(xml);
			}
			xml.append( "</" );
			xml.append( "posts" );
			xml.append( '>' );
		}
		xml.append( "</" );
		xml.append( TAG );
		xml.append( '>' );
	}
    
	/**
	 * Чтение данных из XML
	 * @param attributes Attributes
	 */
	public void fromXML(Attributes attributes){
		this.nuCode = attributes.getValue( "nuCode" );
		this.region = attributes.getValue( "region" );
		// A new MeteoChar is always created, even when the attributes hold no meteo data, so
		// getMeteoChar is never null after fromXML.
		this.meteoChar = new MeteoChar();
		this.meteoChar.fromXML( attributes );
	}

	/**
	 * Проверяет объект на логическую корректность данных
	 * Возвращает сообщение для пользователя при обнаружении ошибки или null, если данные корректны
	 * @return текст ошибки или null
	 */
	public String validate() {
		//TODO: Валидация
		return null;
	}
}
