/*
 * Describes a tree node that carries label text and a selected flag.
 */
package weldalin.common.view;

public interface CheckBoxNode {
    public boolean isSelected();
    public  void setSelected(boolean newValue);
    public  String getText();
    public  void setText(String newValue);
}
