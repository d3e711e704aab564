package weldalin.map.gui;

import java.awt.Component;

import javax.swing.JToolBar;

/**
 * Панель инструментов, включающая rollover для себя и вложенных панелей.
 */
public class ToolPanel extends com.bbn.openmap.gui.ToolPanel {
	private static final long serialVersionUID = 1L;

	public ToolPanel() {
		super();
		
		// всё возможное делать в rollover
		setRollover(true);	   
		
	}
	

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		
		// Nested tool bars added here get rollover too, not only this panel.
		if(comp instanceof JToolBar) {
			// всё возможное делать в rollover
			((JToolBar)comp).setRollover(true);
		}
				
		super.addImpl(comp, constraints, index);
	}
}
