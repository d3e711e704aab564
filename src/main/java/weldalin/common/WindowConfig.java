package weldalin.common;

import and.properties.XMLStored;
import and.util.xml.XMLCoder;

import java.awt.Frame;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Класс хранения и записи параметров окна.
 *
 */
public class WindowConfig implements Serializable, IWindowConfig, XMLStored {
  //Константы
  /**
   * Имя элемента хранения свойств
   * окон в XML-формате
   */
  private static final String WINDOW_PROP = "window_prop";
  /**
   * UID сериализации
   */
  private static final long serialVersionUID = 1L;

  //Поля
  /**
   * Набор свойств.
   */
  private Map<String,String> properties;
  /**
   * Имя окна, к которому
   * относятся настройки
   */
  private String name;
  /**
   * Конструктор. Создает конфигурацию окна
   */
  public WindowConfig() {
  	properties = new TreeMap<String,String>();
  }
  /**
   * Конструктор. Создает конфигурацию окна
   * @param name имя окна
   */
  public WindowConfig(String name) {
  	this();
    // The name becomes the XML element name in store(), so illegal characters are replaced up
    // front.
    this.name = XMLCoder.replaceIllegalCharacter(name);
  }
  /**
   * Конструктор. Создает конфигурацию окна
   * @param name имя окна
   * @param prop строковое представление свойств
   */
  public WindowConfig(String name, String prop) {
    this.name = XMLCoder.replaceIllegalCharacter(name);
    setProperties(prop);
  }
  /**
   * Возвращает имя окна
   * @return имя окна
   */
  public String getName() {
    return name;
  }
  /**
   * Устанавливает имя окна.
   * @param name имя окна
   */
  public void setName(String name) {
    this.name = XMLCoder.replaceIllegalCharacter(name);
  }
  /**
   * Возвращает указанное значение свойства.
   * @param param имя свойства
   * @return значение свойства
   */
  public Object getProperty(String param){
    return properties.get(param);
  }
  /**
   * Устанавливает указанное значение
   * свойства.
   * @param param имя свойства
   * @param value значение свойства
   */
  public void setProperty(String param, Object value) {
    if (value != null) {
    	properties.put(param, value.toString());
    }
  }
  /**
   * Устанавливает строковое представление свойств сразу всех
   * свойств класса. Свойства задаются в формате 
   * "Имя1=Значение1,Имя2=Значение2,..ИмяN=ЗначениеN"
   * @param properties строка, содержащая свойства.
   */
  public void setProperties(String properties) {
    this.properties = new TreeMap<String,String>();
    StringTokenizer strTok = new StringTokenizer(properties, ",");
    while(strTok.hasMoreTokens()){
      String prop = strTok.nextToken();
      int i = prop.indexOf('=');
      String name = prop.substring(0,i);
      String value = prop.substring(i+1);
      this.properties.put(name, value);
    }
  }
  /**
   * Возвращает строковое представление свойств класса.
   * Формирует строку формата
   * "Имя1=Значение1,Имя2=Значение2,..ИмяN=ЗначениеN"
   * @return строка, содержащая свойства.
   */
  public String propertiesToString(){
    String res = "";

    for(Object nameO:properties.keySet()){
    	String name = nameO.toString();
    	String value = properties.get(name); 
      // Both null and the literal string "null" are left out, so a round trip drops them.
      if(value!=null&&!"null".equals(value)){
        res += ","+name+"="+value;
      }
    }
    if(res.length() > 0) res = res.substring(1);
    return res;
  }
  /**
   * Устанавливает позицию и режим окна.
   * @param state режим
   * @param left координата Лево
   * @param top координата Верх
   * @param width ширина
   * @param height высота
   * @see java.awt.Frame#getExtendedState()
   */
  public void setWindowPos(int state, int left, int top, int width, int height) {
    properties.put("state", String.valueOf(state));
    // Bounds are saved only for the normal state, so the last normal-state bounds survive a
    // maximize.
    if (state == Frame.NORMAL) {
      properties.put("left", String.valueOf(left));
      properties.put("top", String.valueOf(top));
      properties.put("width", String.valueOf(width));
      properties.put("height", String.valueOf(height));
    }
  }
  /**
   * Возвращает координаты и размеры для восстановления положения
   * окна.
   * @return координаты и размеры окна
   * @see java.awt.Frame#getBounds()
   */
  public Rectangle getWindowBounds() {
    Rectangle result = new Rectangle(0, 0, 800, 600);
    try {
      result.x = Integer.parseInt(properties.get("left"));
      result.y = Integer.parseInt(properties.get("top"));
      result.width = Integer.parseInt(properties.get("width"));
      result.height = Integer.parseInt(properties.get("height"));
    } catch (NumberFormatException nfe) {}
    return result;
  }
  /**
   * Возвращает состояние восстановления окна
   * @return состояние окна
   * @see java.awt.Frame#getExtendedState()
   */
  public int getWindowState() {
    int result = Frame.NORMAL;
    try {
      result = Integer.parseInt(properties.get("state"));
    } catch (NumberFormatException nfe) {}
    return result;
  }
	/**
	 * Производит загрузку свойств окна из XML
	 * @param parent Элемент-прародитель
	 */
	public void load(Element parent){
		properties.clear();
		setName(parent.getNodeName());
		NodeList props = parent.getElementsByTagName(WINDOW_PROP);
		if (props != null) {
			Element prop = (Element)props.item(0);
      NamedNodeMap atrs = prop.getAttributes();
      for (int j = 0; j < atrs.getLength(); j++){
        Node nd = atrs.item(j);
        properties.put(nd.getNodeName(), nd.getNodeValue());
      }
		}
	}
	/**
	 * Производит запись свойств окна в XML
	 * @param parent Элемент-прародитель
	 */
	public void store(Element parent){
		Element prop = parent.getOwnerDocument().createElement(WINDOW_PROP);
		for(String key:properties.keySet()){
	    prop.setAttribute(key, properties.get(key));
		}
		Element window = parent.getOwnerDocument().createElement(getName());
		window.appendChild(prop);
		parent.appendChild(window);		
	}
}
