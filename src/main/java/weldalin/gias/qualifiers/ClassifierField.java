package weldalin.gias.qualifiers;

import java.util.HashMap;
import java.util.Map;

/**
 * информация о поле классификатора.
 * 
 */
public class ClassifierField {
	/**
	 * тип поля "нет"
	 */
	public final static int FIELD_TYPE_NONE = -1;

	/**
	 * тип поля String
	 */
	public final static int FIELD_TYPE_STRING = 0;
	/**
	 * тип поля Integer
	 */
	public final static int FIELD_TYPE_INTEGER = 1;
	/**
	 * тип поля Double
	 */
	public final static int FIELD_TYPE_DOUBLE = 2;

	/**
	 * тип поля List
	 */
	public final static int FIELD_TYPE_LIST = 3;

	/**
	 * Значение в списке
	 */
	public String getListValue(String key) {
		// Returns null for a key that is not in the list, and for every key when the field has no
		// list.
		return getList().get(key);
	}

	/**
	 * список значений для типа List
	 */
	private Map<String, String> list;

	private Map<String, String> getList() {
		if (list == null) {
			list = new HashMap<String, String>();
		}
		return list;
	}

	/**
	 * Конструктор
	 * 
	 * @param aTitle
	 *            - заголовок (будет выведен на форме)
	 * @param aField
	 *            - имя поля
	 * @param isPK
	 *            - указывать ли поле при добавлении новой записи
	 */
	public ClassifierField(String aTitle, String aField, boolean isPK) {
		// Width 1 is below 10, so the default width for FIELD_TYPE_NONE, which is -1, is used.
		this(aTitle, aField, isPK, "", FIELD_TYPE_NONE, 1);
	}

	/**
	 * Конструктор
	 * 
	 * @param aTitle
	 *            - заголовок (будет выведен на форме)
	 * @param aField
	 *            - имя поля
	 * @param isPK
	 *            - указывать ли поле при добавлении новой записи
	 * @param aDescriptor
	 *            - описание поля
	 * @param aType
	 *            - тип поля, константы FIELD_TYPE_XXX
	 * @param aWidth
	 *            - логическая ширина поля
	 */
	public ClassifierField(String aTitle, String aField, boolean isPK,
			String aDescriptor, int aType, int aWidth) {
		this(aTitle, aField, isPK, true, aDescriptor, aType, aWidth, null);
	}

	/**
	 * Конструктор
	 * 
	 * @param aTitle
	 *            - заголовок (будет выведен на форме)
	 * @param aField
	 *            - имя поля
	 * @param isPK
	 *            - указывать ли поле при добавлении новой записи
	 * @param isVisible
	 *            - видимо ли поле
	 * @param aDescriptor
	 *            - описание поля
	 * @param aType
	 *            - тип поля, константы FIELD_TYPE_XXX
	 * @param aWidth
	 *            - логическая ширина поля
	 */
	public ClassifierField(String aTitle, String aField, boolean isPK,
			boolean isVisible, String aDescriptor, int aType, int aWidth) {
		this(aTitle, aField, isPK, isVisible, aDescriptor, aType, aWidth, null);
	}

	/**
	 * Конструктор - для полей с ограниченным списком возможных значений (тип
	 * List)
	 * 
	 * @param aTitle
	 *            - заголовок (будет выведен на форме)
	 * @param aField
	 *            - имя поля
	 * @param isPK
	 *            - указывать ли поле при добавлении новой записи
	 * @param aDescriptor
	 *            - описание поля
	 * @param aType
	 *            - тип поля, константы FIELD_TYPE_XXX
	 * @param aWidth
	 *            - логическая ширина поля
	 * @param aList
	 *            - список значений для типа List (массив двумерный: на первом
	 *            месте - код, на втором - наименование)
	 */
	public ClassifierField(String aTitle, String aField, boolean isPK,
			String aDescriptor, int aType, int aWidth, String aList[][]) {
		this(aTitle, aField, isPK, true, aDescriptor, aType, aWidth, aList);
	}

	/**
	 * Конструктор - для полей с ограниченным списком возможных значений (тип
	 * List)
	 * 
	 * @param aTitle
	 *            - заголовок (будет выведен на форме)
	 * @param aField
	 *            - имя поля
	 * @param isPK
	 *            - указывать ли поле при добавлении новой записи
	 * @param isVisible
	 *            - видимо ли поле
	 * @param aDescriptor
	 *            - описание поля
	 * @param aType
	 *            - тип поля, константы FIELD_TYPE_XXX
	 * @param aWidth
	 *            - логическая ширина поля
	 * @param aList
	 *            - список значений для типа List (массив двумерный: на первом
	 *            месте - код, на втором - наименование)
	 */
	public ClassifierField(String aTitle, String aField, boolean isPK,
			boolean isVisible, String aDescriptor, int aType, int aWidth,
			String aList[][]) {
		// The title is wrapped in centered HTML, so getTitle never returns the raw text; for
		// example, "Код" becomes "<html><center>Код</center></html>".
		StringBuilder ss = new StringBuilder("<html><center>");
		ss.append(aTitle).append("</center></html>");
		title = ss.toString();
		// The field name is upper-cased, so aField must not be null; findField depends on this
		// upper-case form.
		field = aField.toUpperCase();
		pk = isPK;
		descriptor = aDescriptor;
		type = aType;
		visible = isVisible;
		// ширина по умолчанию в зависимости от типа поля
		if (aWidth < 10) {
			switch (type)
            {
                case FIELD_TYPE_NONE:
                case FIELD_TYPE_STRING:
                    aWidth = -1;
                    break;
                case FIELD_TYPE_INTEGER:
                    aWidth = 80;
                    break;
                case FIELD_TYPE_DOUBLE:
                    aWidth = 100;
                    break;
                case FIELD_TYPE_LIST:
                    aWidth = 80;
                    break;
            }
		}
		width = aWidth;
		// заполняем список
		if (aList != null) {
			// Each entry must have at least two elements, code then name. A repeated code keeps
			// the last name given for it.
			for (int i = 0; i < aList.length; i++) {
				getList().put(aList[i][0], aList[i][1]);
			}
		}
	}

	private String descriptor; // описание
	private String field; // имя поля
	private String title; // заголовок
	private int type;// тип
	private boolean pk; // нужно ли указывать поле при создании записи
	private int width; // ширина поля
	private boolean visible; // видимо поле или нет

	public String getField() {
		return field;
	}

	public String getTitle() {
		return title;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public int getType() {
		return type;
	}

	public boolean isPk() {
		return pk;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public String toString() {
		StringBuilder ss = new StringBuilder("Field ='");
		ss.append(field).append("' title='").append(title).append(
				"'" + "  type='").append(type).append("'  pk=").append(pk)
				.append("  width='").append(width).append("'");
		return ss.toString();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean value) {
		this.visible = value;
	}

}
