/*
 * A checkbox item's text and selected flag, both readable and settable.
 */
package weldalin.ecosafe.flambeau.view;

public interface CheckBoxNode {

	public boolean isSelected();
	public void setSelected(boolean newValue);
	public String getText();
	public void setText(String newValue);
}
