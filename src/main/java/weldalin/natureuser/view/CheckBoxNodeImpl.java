/*
 * Holds a node label and a checked flag as plain mutable state behind CheckBoxNode; setters
 * overwrite directly without checks, so null text is kept as given.
 */
package weldalin.natureuser.view;

public class CheckBoxNodeImpl implements CheckBoxNode {
	private String text;//节点的文本显示
	private boolean selected;//节点是否被选中

	public CheckBoxNodeImpl(String text, boolean selected) {
		this.text = text;
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return this.selected;//返回选中状态
	}

	@Override
	public void setSelected(boolean newValue) {
		this.selected = newValue;//设置状态
	}

	@Override
	public String getText() {
		return this.text;//返回节点文本
	}

	@Override
	public void setText(String newValue) {
		this.text = newValue;//设置节点值
	}

	@Override
	public String toString() {
		// For text "A" and selected true this yields
		// "weldalin.natureuser.view.CheckBoxNodeImpl[A/true]"; null text prints as "null".
		return getClass().getName() + "[" + this.text + "/" + this.selected + "]";
	}
}
