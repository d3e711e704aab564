// Stand-in for the jdbreport library's ImageValue: a picture as a cell value, drawn in the cell and written into report files.
package jdbreport.helper;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import jdbreport.model.CellValue;

public class ImageValue extends CellValue<Image> {
	private static final long serialVersionUID = 1L;

	public ImageValue(Image image) {
		super(image);
	}

	/** From now on a picture put into a cell is kept as an ImageValue. */
	public static void registerValue() {
		register(Image.class, ImageValue.class);
	}

	public String toString() {
		return "";
	}

	public TableCellRenderer getRenderer() {
		return new ImageRenderer();
	}

	/** Draws the picture scaled into the cell, keeping its proportions. */
	static class ImageRenderer extends JComponent implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		private Image image;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			image = value instanceof ImageValue ? ((ImageValue) value).getValue() : null;
			return this;
		}

		protected void paintComponent(Graphics g) {
			if (image == null)
				return;
			int iw = image.getWidth(null), ih = image.getHeight(null);
			if (iw <= 0 || ih <= 0)
				return;
			double k = Math.min((double) getWidth() / iw, (double) getHeight() / ih);
			int w = (int) (iw * k), h = (int) (ih * k);
			g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
		}
	}
}
