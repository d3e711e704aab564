package weldalin.map.view;

import com.bbn.openmap.Environment;
import com.bbn.openmap.gui.AbstractOpenMapMenu;
import com.bbn.openmap.gui.menu.SaveAsMenu;

/**
 * Menu titled with a fixed caption; the separator and save item are only added outside an applet.
 */
public class FileMenu extends AbstractOpenMapMenu {
	
	private static final long serialVersionUID = 1L;
	
	private String defaultText = "Сервис";

	/**
	 * Creates the menu; outside an applet it adds a separator and
	 * a "save map as" item.
	 */
	public FileMenu() {

		setText(defaultText);

		if (!Environment.isApplet()) {

			addSeparator();
			add(new SaveAsMenu("Сохранить карту как..."));

		}

	}
	
}
