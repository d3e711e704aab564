package weldalin.ecosafe.air.inventory;

import weldalin.common.air.PollutantBase;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

/** Загрязнение, редактируемое в рамках ИЗА */
public class CleaningPollutants extends PollutantBase implements CleaningPollutant {
  private static final long serialVersionUID = 1L;

  /** КПД пылеулавливания */
  private float kpdPValue;

  /** КПД газоулавливания */
  private float kpdFValue;
  
  /** Утилизация */
	private float util;

  /**
   * Конструктор
   */
  public CleaningPollutants() {
    super();
  }

  /**
   * Конструктор
   * 
   * @param codePoll
   *          код загрязнения
   * @param namePoll
   *          наименование загрязнения
   */
  public CleaningPollutants(int codePoll, String namePoll) {
    super(codePoll, namePoll);
  }

  /**
   * Код загрязнения
   */
  @Override
  public int getCode() {
    return super.getCode();
  }

  /**
   * Задание кода загрязнения
   */
  public void setCode(int aValue) {
    // Changing the code clears the name so that it no longer refers to the old pollutant; setting
    // the same code keeps it.
    if (aValue != code) {
      code = aValue;
      setName(null);
    }
  }

  /** Задание значения КПД пылеулавливания */
  public void setKpdP(float kpdPValue) {
    this.kpdPValue = kpdPValue;
  }

  /** Задание значения КПД газоулавливания */
  public void setKpdF(float kpdFValue) {
    this.kpdFValue = kpdFValue;
  }

  /** Получить значение КПД газоулавливания */
  @Override
  public float getKpdF() {
    return kpdFValue;
  }

  /** Получить значение КПД пылеулавливания */
  @Override
  public float getKpdP() {
    return kpdPValue;
  }

  /**
   * Задание названия
   * 
   * @param name
   *          новое название
   */
  public void setName(String name) {
    this.name = name;
  }

	
	@Override
	public float getUtil() {
		return util;
	}

	
	public void setUtil(float util) {
		this.util = util;
	}

  /**
   * Запись параметров в xml (поток был открыт в вышестоящем методе, там же и
   * завершен)
   */
  @Override
  protected void writeXMLParams(StringBuffer xml) {
    super.writeXMLParams(xml);

    // Zero or negative values are not written, so reading the XML back through fromXML gives
    // whatever Utilities.parseFloat returns for a missing attribute.
    if (kpdPValue > 0)
      xml.append(XMLCoder.field2Xml("kpdp", kpdPValue));

    if (kpdFValue > 0)
      xml.append(XMLCoder.field2Xml("kpdf", kpdFValue));
    
    if (util > 0)
        xml.append(XMLCoder.field2Xml("util", util));
  }

  /**
   * Чтение атрибутов
   * 
   * @param attributes
   *          аттрибуты
   */
  @Override
  public void fromXML(Attributes attributes) {
    super.fromXML(attributes);

    // All three values are overwritten even when the attribute is absent, so the previous values
    // are not kept.
    kpdPValue = Utilities.parseFloat(attributes.getValue("kpdp"));
    kpdFValue = Utilities.parseFloat(attributes.getValue("kpdf"));
    util = Utilities.parseFloat((attributes.getValue("util")));
  }
}
