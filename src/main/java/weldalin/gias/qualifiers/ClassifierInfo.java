/*
 * Describes one classifier for display: its table name, title, class type, and code and value
 * field names. Its fields are split by index into visible ones below 100 and hidden ones from 100
 * up. addField places a field by index, shifts occupied positions, and sums the widths of visible
 * fields into totalWidth. getAllFields and findField look across both groups.
 */
package weldalin.gias.qualifiers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * информация по классификатору
 */
public class ClassifierInfo
{
    /**
     * поля видимые
     */
    private Map<Integer, ClassifierField> fields;
    /**
     * поля скрытые
     */
    private Map<Integer, ClassifierField> hideFields;

    public Map<Integer, ClassifierField> getFields() {
        if (fields == null) {
            fields = new HashMap<Integer, ClassifierField>();
        }
        return fields;
    }

    public Map<Integer, ClassifierField> getHideFields() {
        if (hideFields == null) {
            hideFields = new HashMap<Integer, ClassifierField>();
        }
        return hideFields;
    }

    /**
     * Returns a new merged map, so changes to it reach neither group.
     */
    public Map<Integer, ClassifierField> getAllFields() {
        Map<Integer, ClassifierField> result = new HashMap<Integer, ClassifierField>();
        result.putAll(getFields());
        result.putAll(getHideFields());
        return result;
    }

    /**
     * Looks only among visible fields.
     */
    public ClassifierField getField(int index) {
        return fields.get(index);
    }

    /**
     * Compares the name with the upper-cased field name, so only an upper-case name can match.
     */
    public ClassifierField findField(String name) {
        Iterator<ClassifierField> iterator = getAllFields().values().iterator();
        while (iterator.hasNext()) {
            ClassifierField f = iterator.next();
            if (name.equals(f.getField().toUpperCase())) return f;
        }
        return null;
    }

    private Object classType;
    private String title;

    /**
     * An index of -1 is below 100, so such a field always lands among the visible ones and adds to
     * totalWidth.
     */
    public void addField(int index, ClassifierField field) {
        Map<Integer, ClassifierField> fieldList;
        // индексы от 100 и выше - скрытые поля
        if (index >= 100) {
            fieldList = getHideFields();
        } else {
            fieldList = getFields();
            totalWidth += field.getWidth();
        }
        // -1 appends after the largest key: keys {1, 4} give index 5, and an empty group gives 1.
        if (index == -1) {
            int max = 0;
            for (int i : fieldList.keySet()) {
                if (max < i) {
                    max = i;
                }
            }
            index = max + 1;
        } else {
            // Every key from the largest down to the target moves up by one, keeping gaps: with
            // keys {1, 3}, adding at 1 moves 3 to 4, clears 3, moves 1 to 2, then puts the new
            // field at 1, giving {1, 2, 4}.
            if (fieldList.containsKey(index)) {
                int max = 0;
                for (int i : fieldList.keySet()) {
                    if (max < i) {
                        max = i;
                    }
                }
                // сдвигаем поля с занятого индекса на одну позицию
                for (int i = max; i >= index; i--) {
                    if (fieldList.containsKey(i)) {
                        fieldList.put(i + 1, fieldList.get(i));
                    } else {
                        fieldList.remove(i + 1);
                    }
                }
            }
        }
        fieldList.put(index, field);
    }

    public String getClassifierTitle() {
        return title;
    }

    public void setClassifierTitle(String title) {
        this.title = title;
    }

    public ClassifierInfo(String aTabName, String aTitle) {
        title = aTitle;
        TabName = aTabName;
    }

    public Object getClassType() {
        return classType;
    }

    public void setClassType(Object classType) {
        this.classType = classType;
    }
    private String TabName;

    public String getTabName() {
        return TabName;
    }

    public void setTabName(String tabName) {
        this.TabName = tabName;
    }
    /**
     * Only addField changes this sum, and only for visible fields, so it never shrinks.
     */
    private int totalWidth;

    public int getTotalWidth() {
        return totalWidth;
    }
    private String codeField;

    public String getCodeField() {
        return codeField;
    }

    /**
     * The code field is stored upper-cased, like the names held by fields; the value field is
     * stored as given.
     */
    public void setCodeField(String codeField) {
        this.codeField = codeField.toUpperCase();
    }
    private String valField;

    public String getValField() {
        return valField;
    }

    public void setValField(String valField) {
        this.valField = valField;
    }
}
