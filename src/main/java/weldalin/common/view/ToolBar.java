/*
 * Fixes the Swing tool bar in place with rollover buttons and shows or hides button captions by
 * one flag. Each added component is made unfocusable, and a button's caption comes from its own
 * text or its action's name; setTextVisible reapplies the flag to buttons already present.
 */
package weldalin.common.view;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/** The extended JToolBar. */
public class ToolBar extends JToolBar {
    
	private static final long serialVersionUID = 1L;
	
	private boolean textVisible = false;

	public ToolBar() {
		super();
		setFloatable(false);
		setRollover(true);
	}
	
	public ToolBar(int orientation) {
		super(orientation);
		setFloatable(false);
		setRollover(true);
	}
	
	public ToolBar(String name) {
		super(name);
		setFloatable(false);
		setRollover(true);
	}
	
	public ToolBar(String name, int orientation) {
		super(name, orientation);
		setFloatable(false);
		setRollover(true);
	}
    
	protected JButton createActionComponent(Action a) {
		JButton b = super.createActionComponent(a);
		if (textVisible) b.setText((String)a.getValue("Name"));
		return b;
	}

	/**
	 * Caption precedence is the button's current text, then its action's "Name" value; with the
	 * flag off the text is cleared, so a button without an action cannot get its caption back
	 * later.
	 */
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		comp.setFocusable(false);
		if (comp instanceof JButton) {
			JButton b = (JButton)comp;
			Action a = b.getAction();
			b.setIconTextGap(0);
			String s = (b.getText()!=null && b.getText().length()>0)? 
				b.getText(): 
				(a!=null)? 
						(String)a.getValue("Name"): 
						null;
			b.setText((textVisible&&s!=null)? s: "");
		}
	}

	public boolean isTextVisible() {
		return textVisible;
	}

	public void setTextVisible(boolean textVisible) {
		this.textVisible = textVisible;
		for (int i=0;i<getComponentCount();i++) {
			Component c = getComponentAtIndex(i);
			if (c instanceof JButton) {
				JButton b = (JButton)c;
				if (textVisible) {
					if (b.getAction() != null) {
						b.setText((String)b.getAction().getValue("Name"));
					}
				} else {
					b.setText("");
				}
			}
		}
	}
	
	public Insets getMargin() {
		return super.getMargin();
	}

	/**
	 * Layout uses the margin as the insets, so a border adds no extra space.
	 */
	public Insets getInsets() {
		return super.getMargin();
	}
    
}
