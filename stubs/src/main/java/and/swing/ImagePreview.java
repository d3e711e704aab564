// Stand-in for the and library's Swing component ImagePreview: a file chooser accessory that shows the chosen picture scaled down.
package and.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class ImagePreview extends JComponent implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	private ImageIcon thumbnail;
	private File file;

	public ImagePreview(JFileChooser chooser) {
		setPreferredSize(new Dimension(100, 50));
		chooser.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
			file = null;
		} else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
			file = (File) e.getNewValue();
		} else {
			return;
		}
		thumbnail = null;
		if (isShowing()) {
			repaint();
		}
	}

	private void loadImage() {
		if (file == null || !file.isFile()) {
			thumbnail = null;
			return;
		}
		ImageIcon icon = new ImageIcon(file.getPath());
		if (icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
			thumbnail = null;
			return;
		}
		int w = Math.max(1, getWidth() - 10);
		int h = Math.max(1, getHeight() - 10);
		double scale = Math.min(1.0, Math.min((double) w / icon.getIconWidth(), (double) h / icon.getIconHeight()));
		int sw = Math.max(1, (int) (icon.getIconWidth() * scale));
		int sh = Math.max(1, (int) (icon.getIconHeight() * scale));
		thumbnail = new ImageIcon(icon.getImage().getScaledInstance(sw, sh, Image.SCALE_SMOOTH));
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (thumbnail == null) {
			loadImage();
		}
		if (thumbnail != null) {
			int x = Math.max(5, getWidth() / 2 - thumbnail.getIconWidth() / 2);
			int y = Math.max(0, getHeight() / 2 - thumbnail.getIconHeight() / 2);
			thumbnail.paintIcon(this, g, x, y);
		}
	}
}
