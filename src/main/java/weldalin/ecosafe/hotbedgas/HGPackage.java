package weldalin.ecosafe.hotbedgas;

import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportKind;

/**
 * Пакет обмена для парниковых газов ( {@link HotbedGas} )
 */
public class HGPackage extends ChildPackage<HotbedGas> {

	private static final long serialVersionUID = 1L;

	/** Заголовок пакета */
	public static final String CAPTION = "Парниковые газы";

	/** Вид пакета*/
	public static final String KIND = "HotbedGas";

	private HotbedGas hg; // выбросы парниковых газов

	private String caption; // пояснение, для UI

	/**
	 * Конструктор.
	 * 
	 * @param id идентификатор пакета
	 * @param hg выбросы парниковых газов
	 */
	public HGPackage(String id, HotbedGas hg) {
		super(id);
		this.hg = hg;
		// The error report is built once, when the package is created; later changes to hg do not
		// refresh it.
		this.errorReport = hg.validate();
		caption = CAPTION;
	}

	/**
	 * @param importKind режим импорта данных по пакету
	 */
	public void setImportKind(ImportKind importKind) {
		// Updating in place is not offered for this package, so an update is carried out as a full
		// replacement.
		if (importKind == ImportKind.UPDATE) {
			importKind = ImportKind.REPLACE;
		}
		super.setImportKind(importKind);
	}

	/**
	 * @return выбросы парниковых газов
	 */
	public HotbedGas get() {
		return hg;
	}

	/**
	 * 
	 * @return xml-представление пакета
	 */
	public String toXML() {
		return hg.toXML();
	}

	/**
	 * 
	 * @return пояснение для UI
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * установка пояснения для UI
	 * @param caption - пояснение для UI
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getKind() {
		return KIND;
	}

	/**
	 * Вернуть текстовый код данных
	 */
	public String getNuCode() {
		return hg.getNuCode();
	}

	/**
	 * Может ли пакет вообще быть сделан недействительным (т.е. не распределяться в тираже).
	 */
	public boolean canDisabled() {
		return true;
	}
	
	/**
	 * Коды регионов, которым предназначен пакет.
	 * 
	 * @return коды регионов, которым предназначен пакет или <code>null</code>, 
	 * если в пакете нет указаний на конкретные регионы
	 */
	public String[] getRegionCodes() {
		// Null stands for no particular region; an empty region string is treated the same way.
		return (get().getRegion() != null && get().getRegion().length() > 0) ?
				new String[] {get().getRegion()} : 
				null;
	}

	/**
	 * Изменение в пакете кода адресата.
	 * 
	 * @param oldCode старый код адресата
	 * @param newCode новый код адресата
	 */
	public void changeRegion(String oldCode, String newCode) {
		// oldCode must not be null; the region changes only when it equals the current one.
		if (oldCode.equals(get().getRegion())) {
			get().setRegion(newCode);
		}
	}
}
