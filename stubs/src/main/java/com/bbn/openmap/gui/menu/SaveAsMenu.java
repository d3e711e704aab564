// Stand-in for OpenMap's com.bbn.openmap.gui.menu.SaveAsMenu: a plain replacement with the members this program calls.
package com.bbn.openmap.gui.menu;

import com.bbn.openmap.LightMapHandlerChild;
import com.bbn.openmap.MapBean;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/** Saves the map as a picture (PNG or JPEG). */
public class SaveAsMenu extends JMenu implements LightMapHandlerChild {

	private static final long serialVersionUID = 1L;

	protected transient MapBean mapBean;

	public SaveAsMenu() {
		this("Save as");
	}

	public SaveAsMenu(String title) {
		super(title);
		add(item("PNG", "png"));
		add(item("JPEG", "jpg"));
	}

	private JMenuItem item(String name, final String format) {
		JMenuItem mi = new JMenuItem(name);
		mi.addActionListener(e -> save(format));
		return mi;
	}

	/** Asks for a file and writes the map into it. */
	protected void save(String format) {
		if (mapBean == null) {
			return;
		}
		JFileChooser fc = new JFileChooser();
		if (fc.showSaveDialog(mapBean) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File f = fc.getSelectedFile();
		if (!f.getName().toLowerCase().endsWith("." + format)) {
			f = new File(f.getPath() + "." + format);
		}
		try {
			ImageIO.write(image(mapBean), format, f);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(mapBean, ex.getMessage());
		}
	}

	/** The map as shown, as a picture. */
	public static BufferedImage image(MapBean mb) {
		int w = Math.max(1, mb.getProjection() == null ? mb.getWidth() : mb.getProjection().getWidth());
		int h = Math.max(1, mb.getProjection() == null ? mb.getHeight() : mb.getProjection().getHeight());
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		mb.paintMap(g);
		g.dispose();
		return img;
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof MapBean) {
			mapBean = (MapBean) someObj;
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj == mapBean) {
			mapBean = null;
		}
	}
}
