// Stand-in for the jdbreport library's ReportResources: texts and icons of the report editor's actions (icons drawn, no files).
package jdbreport.grid;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ReportResources {

	private static ReportResources instance;

	private static final Map<String, String> TEXTS = new HashMap<>();

	static {
		TEXTS.put("open", "Открыть");
		TEXTS.put("save", "Сохранить");
		TEXTS.put("saveas", "Сохранить как");
		TEXTS.put("print", "Печать");
		TEXTS.put("printsheet", "Печать листа");
		TEXTS.put("export_calc", "Открыть в электронной таблице");
		TEXTS.put("close", "Закрыть");
		TEXTS.put("copy", "Копировать");
		TEXTS.put("bold", "Полужирный");
		TEXTS.put("italic", "Курсив");
		TEXTS.put("align_left", "По левому краю");
		TEXTS.put("align_center", "По центру");
		TEXTS.put("align_right", "По правому краю");
		TEXTS.put("file", "Файл");
		TEXTS.put("edit", "Правка");
	}

	public static ReportResources getInstance() {
		if (instance == null)
			instance = new ReportResources();
		return instance;
	}

	public String getString(String name) {
		String s = TEXTS.get(name);
		return s != null ? s : name;
	}

	/**
	 * A resource path ("/pkg/x.png") is loaded from the class path; an action name gets a drawn
	 * icon. A missing file gives an empty icon.
	 */
	public Icon getIcon(String name) {
		if (name != null && name.indexOf('/') >= 0) {
			URL url = ReportResources.class.getResource(name.startsWith("/") ? name : "/" + name);
			if (url != null)
				return new ImageIcon(url);
			return new DrawnIcon("");
		}
		return new DrawnIcon(name == null ? "" : name);
	}

	/** A 16x16 icon drawn for an action name. */
	static class DrawnIcon implements Icon {
		private final String name;

		DrawnIcon(String name) {
			this.name = name;
		}

		public int getIconWidth() {
			return 16;
		}

		public int getIconHeight() {
			return 16;
		}

		public void paintIcon(Component c, Graphics g0, int x, int y) {
			Graphics2D g = (Graphics2D) g0.create();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.translate(x, y);
			g.setStroke(new BasicStroke(1.2f));
			Color ink = new Color(40, 70, 120);
			g.setColor(ink);
			switch (name) {
			case "open":
				g.setColor(new Color(230, 190, 80));
				g.fillRect(1, 5, 14, 9);
				g.setColor(ink);
				g.drawRect(1, 5, 14, 9);
				g.drawLine(1, 5, 4, 2);
				g.drawLine(4, 2, 8, 2);
				break;
			case "save":
			case "saveas":
				g.drawRect(2, 2, 12, 12);
				g.fillRect(5, 2, 6, 4);
				g.drawRect(4, 9, 8, 5);
				if (name.equals("saveas"))
					g.drawLine(11, 11, 15, 15);
				break;
			case "print":
			case "printsheet":
				g.drawRect(4, 1, 8, 5);
				g.setColor(new Color(150, 150, 150));
				g.fillRect(1, 6, 14, 6);
				g.setColor(ink);
				g.drawRect(1, 6, 14, 6);
				g.setColor(Color.white);
				g.fillRect(4, 10, 8, 5);
				g.setColor(ink);
				g.drawRect(4, 10, 8, 5);
				break;
			case "export_calc":
				g.drawRect(1, 1, 14, 14);
				g.drawLine(1, 6, 15, 6);
				g.drawLine(1, 11, 15, 11);
				g.drawLine(6, 1, 6, 15);
				break;
			default:
				g.drawString(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(), 4, 13);
			}
			g.dispose();
		}
	}
}
