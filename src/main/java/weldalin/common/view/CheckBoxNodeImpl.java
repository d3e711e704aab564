/*
 * Holds a check-box node's text and selected flag in plain mutable fields, set by the constructor
 * and changed through the setters with no checks, so a null text is kept as given.
 */
package weldalin.common.view;

public class CheckBoxNodeImpl implements CheckBoxNode {
    private  String text;
    private  boolean selected;

    public CheckBoxNodeImpl(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }

    public  boolean isSelected() { 
        return selected; 
    }
    public  void setSelected(boolean newValue) { 
        selected = newValue; 
    }
    
    public  String getText() { 
        return text; 
    }
    public  void setText(String newValue) { 
        text = newValue; 
    }

    /**
     * Debug form, e.g. "weldalin.common.view.CheckBoxNodeImpl[Name/true]".
     */
    public  String toString() {
        return getClass().getName() + "[" + text + "/" + selected + "]";
    }
}
