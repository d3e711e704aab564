/*
 * Shows and manages a picture for the region currently selected in the task shell. The toolbar can
 * load an image file and store it for that region, delete it, zoom, and open a map-binding task.
 * Each region-selection event reloads the stored picture through FotoDAO. ImagePanel draws the
 * image scaled, fitting it to the outer panel whenever a new icon is set. A click on the picture
 * is divided by that scale back into image pixels, and every CoordDAO polygon containing the point
 * selects its region. Components and DAOs are created lazily by their getters.
 */
package weldalin.shell.foto;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.Region;
import weldalin.common.RegionsSelectionEvent;
import weldalin.common.RegionsSelectionListener;
import weldalin.common.TaskShell;

import and.dbcomp.dao.DaoException;
import and.swing.ImagePreview;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Gallery extends JPanel implements ActionListener, RegionsSelectionListener {
	static final Logger log = LoggerFactory.getLogger(Gallery.class);

	private static final long serialVersionUID = 1L;

	private JToolBar toolBar;

	private JPanel fotoPanel;

	private ImagePanel fotoLabel;

	private JButton openButton;

	private FotoDAO fotoDAO;

	private TaskShell taskShell;

	private JButton delButton;

	private CoordDAO coordDAO;

	private JButton addScaleButton;

	private JButton decScaleButton;

	private JButton editMapButton;

	public Gallery(TaskShell taskShell) {
		this.taskShell = taskShell;
		taskShell.removeRegionsSelectionListener(this);
		taskShell.addRegionsSelectionListener(this);
		initialize();
	}

	/**
	 * fotoLabel is created inside getFotoPanel, so this must run before any action, selection or
	 * click handler touches it.
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		this.add(getToolBar(), BorderLayout.NORTH);
		this.add(getFotoPanel(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes fotoPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getFotoPanel() {
		if (fotoPanel == null) {
			fotoPanel = new JPanel(new BorderLayout());
			fotoLabel = new ImagePanel();
			// Click points arrive in ImagePanel coordinates, which MapMouseListener turns back
			// into image pixels.
			fotoLabel.addMouseListener(new MapMouseListener());
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setViewportView(fotoLabel);
			fotoPanel.add(scrollPane, BorderLayout.CENTER);
			// Resizes of the outer panel reach ImagePanel.componentResized, which recomputes the
			// panel size from the current scale but does not refit the scale.
			fotoPanel.addComponentListener(fotoLabel);
		}
		return fotoPanel;
	}

	/**
	 * This method initializes toolBar
	 * 
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getToolBar() {
		// Buttons appear in this order, with a separator between the open/delete pair and the zoom
		// and map buttons.
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.add(getOpenButton());
			toolBar.add(getDelButton());
			toolBar.addSeparator();
			toolBar.add(getAddScaleButton());
			toolBar.add(getDecScaleButton());
			toolBar.add(getEditMapButton());
		}
		return toolBar;
	}


	/**
	 * Each button's action command is the exact string actionPerformed compares against, and this
	 * panel is its only listener here.
	 */
	private JButton getOpenButton() {
		if (openButton == null) {
			openButton = new JButton();
			openButton.setIcon(EcoResources.getOpenFolderIcon());
			openButton.setActionCommand("openIcon");
			openButton.addActionListener(this);
			openButton.setToolTipText("Загрузить картинку");
		}
		return openButton;
	}

	private JButton getDelButton() {
		if (delButton == null) {
			delButton = new JButton();
			delButton.setIcon(EcoResources.getDeleteItemIcon());
			delButton.setActionCommand("delIcon");
			delButton.addActionListener(this);
			delButton.setToolTipText("Удалить");
		}
		return delButton;
	}

	private JButton getAddScaleButton() {
		if (addScaleButton == null) {
			addScaleButton = new JButton();
			addScaleButton.setIcon(EcoResources.getInstance().getIcon("zoom_in.png"));
			addScaleButton.setActionCommand("addScale");
			addScaleButton.addActionListener(this);
			addScaleButton.setToolTipText("Увеличить изображение");
		}
		return addScaleButton;
	}

	private JButton getDecScaleButton() {
		if (decScaleButton == null) {
			decScaleButton = new JButton();
			decScaleButton.setIcon(EcoResources.getInstance().getIcon("zoom_out.png"));
			decScaleButton.setActionCommand("decScale");
			decScaleButton.addActionListener(this);
			decScaleButton.setToolTipText("Уменьшить изображение");
		}
		return decScaleButton;
	}

	private JButton getEditMapButton() {
		if (editMapButton == null) {
			editMapButton = new JButton();
			editMapButton.setIcon(EcoResources.getInstance().getIcon("map_edit.png"));
			editMapButton.setActionCommand("editMap");
			editMapButton.addActionListener(this);
			editMapButton.setToolTipText("Привязка карт");
		}
		return editMapButton;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("openIcon".equals(e.getActionCommand())) {
			JFileChooser fc = new JFileChooser();
			fc.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					String fileName = f.getName().toLowerCase();
					// The name is lowercased first, so ".JPG" matches too; directories are
					// accepted so the user can navigate into them.
					if (f.isDirectory() || fileName.endsWith(".jpeg") || fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".bmp")
							|| fileName.endsWith(".gif"))
						return true;
					return false;
				}

				public String getDescription() {
					return "Графические файлы";
				}
			});
			fc.setAccessory(new ImagePreview(fc));

			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				try {
					Image image;
					// try-with-resources closes the stream even when decoding throws.
					try (FileInputStream in = new FileInputStream(file.getPath())) {
						image = ImageIO.read(in);
					}
					// ImageIO.read returns null when no installed reader handles the file, which
					// is turned into an IOException so it reaches the same error display.
					if (image == null)
						throw new IOException("Не удалось прочитать изображение: " + file.getName());
					ImageIcon icon = new ImageIcon(image);
					// The image is shown before it is stored, so if the DAO call fails the picture
					// stays on screen while the error is reported.
					fotoLabel.setIcon(icon);
					// Tolerates a missing regions list or no selection; the code passed on is then
					// null.
					Region r = taskShell.getRegionsList() != null ? taskShell.getRegionsList().getSelectedRegion() : null;
					getFotoDAO().setIcon(r == null ? null : r.getCode(), icon);
				} catch (DaoException e1) {
					taskShell.showError(e1);
				} catch (FileNotFoundException e2) {
					taskShell.showError(e2);
				} catch (IOException e2) {
					taskShell.showError(e2);
				}
			}
		} else if ("delIcon".equals(e.getActionCommand())) {
			// Clears the display first, which also resets ImagePanel's scale to 0, and then
			// removes the stored image for the selected region.
			fotoLabel.setIcon(null);
			Region r = taskShell.getRegionsList() != null ? taskShell.getRegionsList().getSelectedRegion() : null;
			try {
				getFotoDAO().removeIcon(r == null ? null : r.getCode());
			} catch (DaoException e1) {
				taskShell.showError(e1);
			}
		} else if ("addScale".equals(e.getActionCommand())) {
			fotoLabel.incScale();
		} else if ("decScale".equals(e.getActionCommand())) {
			fotoLabel.decScale();
		} else if ("editMap".equals(e.getActionCommand())) {
			// Hands control to the shell with the current task parameters.
			taskShell.showDllTask("sprpr.dll", taskShell.getTaskParams(), 555, null, true);
		}
	}

	private FotoDAO getFotoDAO() {
		if (fotoDAO == null) {
			fotoDAO = new FotoDAO();
		}
		return fotoDAO;
	}

	private CoordDAO getCoordDAO() {
		if (coordDAO == null) {
			coordDAO = new CoordDAO();
		}
		return coordDAO;
	}

	@Override
	public void valueChanged(RegionsSelectionEvent e) {
		loadImage();
	}

	private void loadImage() {
		// With no selected region the lookup key is an empty string, whereas the save and delete
		// paths pass null.
		Region r = taskShell.getRegionsList() != null ? taskShell.getRegionsList().getSelectedRegion() : null;
		try {
			ImageIcon icon = getFotoDAO().getIcon(r == null ? "" : r.getCode());
			// Whatever getIcon returns is shown; a null result clears the panel and sets the scale
			// to 0.
			fotoLabel.setIcon(icon);
		} catch (DaoException e1) {
			taskShell.showError(e1);
		}
	}

	/**
	 * Null-layout panel that keeps the current icon and a scale factor, and sizes itself to the
	 * scaled image so the surrounding JScrollPane can scroll it.
	 */
	private class ImagePanel extends JPanel implements ComponentListener {
		private static final long serialVersionUID = -7370223705560475760L;

		/**
		 * Each zoom step multiplies or divides by this factor: a scale of 1.0 becomes 1.2, then
		 * 1.44, and one decScale brings 1.44 back to 1.2.
		 */
		private static final double INC_SCALE = 1.2;

		private ImageIcon icon;

		private double scale;

		public ImagePanel() {
			super(null);
			setMinimumSize(new Dimension(10, 10));
		}

		public void decScale() {
			scale /= INC_SCALE;
			calcSize();
		}

		public void incScale() {
			scale *= INC_SCALE;
			calcSize();
		}

		public double getScale() {
			return scale;
		}

		/*
		 * Sets the image and fits it into the panel.
		 */
		public void setIcon(ImageIcon icon) {
			this.icon = icon;
			if (icon != null) {
				// The fit scale is the smaller of the height and width ratios of the outer panel
				// to the image: with an 800x600 panel and a 1600x900 image, kh = 0.667 and kw =
				// 0.5, so the scale is 0.5 and the image is shown at 800x450.
				double kh = (double) fotoPanel.getHeight() / icon.getIconHeight();
				double kw = (double) fotoPanel.getWidth() / icon.getIconWidth();
				scale = Math.min(kh, kw);
				calcSize();
			} else {
				// calcSize is not called here, so the panel keeps its last size while nothing is
				// drawn.
				scale = 0;
			}
		}

		/**
		 * Uses the image size times the scale, minus 2 pixels in each direction: a 1600x900 image
		 * at 0.5 gives 798x448. Setting the preferred size as well is what the scroll pane reads
		 * to size its view.
		 */
		private void calcSize() {
			if (icon != null) {
				Dimension d = new Dimension((int) (icon.getIconWidth() * scale) - 2, (int) (icon.getIconHeight() * scale) - 2);
				setSize(d);
				setPreferredSize(d);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.Component#paint(java.awt.Graphics)
		 */
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			if (icon != null) {
				// Drawn from the top-left corner with no offset, so a click position divided by
				// the scale gives the image pixel under it.
				g.drawImage(icon.getImage(), 0, 0, (int) (icon.getIconWidth() * scale), (int) (icon.getIconHeight() * scale), null);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.Component#setSize(int, int)
		 */
		@Override
		public void setSize(int width, int height) {
			super.setSize(width, height);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
		 */
		@Override
		public void componentResized(ComponentEvent e) {
			// Called for resizes of fotoPanel, where this panel is registered as listener.
			calcSize();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
		 */
		@Override
		public void componentMoved(ComponentEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
		 */
		@Override
		public void componentShown(ComponentEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
		 */
		@Override
		public void componentHidden(ComponentEvent e) {
		}

	}

	private class MapMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			Region r = taskShell.getRegionsList() != null ? taskShell.getRegionsList().getSelectedRegion() : null;
			Point p = e.getPoint();
			try {
				double scale = fotoLabel.getScale();
				// Maps the click back into image pixels: at scale 0.5, a click at (100, 40)
				// becomes (200, 80).
				Point scalePoint = new Point((int) (p.getX() / scale), (int) (p.getY() / scale));
				List<RegionCoord> polygons = getCoordDAO().getPolygons(r == null ? null : r.getCode());
				// selectRegion is called for each polygon that contains the point, in list order,
				// not only for the first.
				for (RegionCoord regCoord : polygons) {
					if (regCoord.getPolygon().contains(scalePoint)) {
						taskShell.selectRegion(regCoord.getRegion());
					}
				}
			} catch (DaoException e1) {
				taskShell.showError(e1);
			} catch (WeldalinException e1) {
				taskShell.showError(e1);
			}
		}
	}

}
