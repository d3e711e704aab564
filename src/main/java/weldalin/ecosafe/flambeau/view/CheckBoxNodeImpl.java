/*
 * Holds the text and flag passed to the constructor; the setters replace them without any checks.
 */
package weldalin.ecosafe.flambeau.view;

public class CheckBoxNodeImpl implements CheckBoxNode {

	private String text;
	private boolean selected;

	public CheckBoxNodeImpl(String text, boolean selected) {
		this.text = text;
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean newValue) {
		this.selected = newValue;
	}

	public String getText() {
		return text;
	}

	public void setText(String newValue) {
		this.text = newValue;
	}

	/**
	 * Uses the runtime class name, for example
	 * "weldalin.ecosafe.flambeau.view.CheckBoxNodeImpl[A/true]" for text "A" when selected.
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(getClass().getName());
		b.append( "[" );
		b.append( text );
		b.append( "/" );
		b.append( selected );
		b.append( "]" );
		return b.toString();
	}
	
}
