/*
 * Shows a modal dialog in which the user chooses between a local coordinate system and a UTM
 * transverse Mercator system, and edits its parameters. getCenterPane puts a combo box above
 * whichever of the two panes matches the current projection's type. Switching the combo box swaps
 * the panes through updatePanels, and each pane is built lazily, once. Pressing OK reads the
 * visible pane's fields, builds a new projection that keeps the old center, scale, width and
 * height, sets the ok flag and disposes the dialog; callers then read isOk and getProjection. In
 * the local pane a shared key listener keeps each coordinate's degree, minute and second fields in
 * step with its decimal field, and in the UTM pane choosing a zone refreshes the central meridian
 * and the region list fetched from the controller.
 */
package weldalin.map.gui;

import weldalin.common.WeldalinException;
import weldalin.common.Region;
import weldalin.ecosafe.meteochar.MeteoCharController;
import weldalin.map.proj.LocalProjection;
import weldalin.map.proj.UTMProjection;

import and.swing.NumericFieldListener;
import and.swing.Utils;
import and.util.Utilities;

import com.bbn.openmap.proj.Ellipsoid;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Диалог, отображающий и позволяющий редактировать параметры проекции
 */
public class UTMProjectionDlg extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as the projection passed in. getLocalCoordPane may replace it with a LocalProjection,
	 * and OK replaces it with the edited one, so getProjection returns whatever is current at that
	 * moment.
	 */
	private UTMProjection projection;
	/**
	 * Set true only when the OK handler runs to its end; it stays false on Cancel or when the
	 * window is closed.
	 */
	private boolean ok;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;
	private JPanel projectionPane;
	private JComboBox ellpBox;
	private JComboBox zoneBox;
	private JTextField merField;
	private MeteoCharController controller;
	private JTextArea regionsLabel;
	private JPanel centerPane;
	/**
	 * Index 0 is the local system and index 1 is UTM; both the pane switch and the OK handler
	 * branch on this index.
	 */
	private JComboBox coordBox;
	private JPanel localCoordPane;
	/**
	 * Latitude in degrees, minutes and seconds; yField holds the same value in decimal degrees,
	 * and the xField fields do the same for longitude.
	 */
	private JTextField yField1;
	private JTextField yField2;
	private JTextField yField3;
	private JTextField xField1;
	private JTextField xField2;
	private JTextField xField3;
	private JTextField angleField;
	private JPanel calcCoordPane;
	private JTextField lonField;
	private JTextField xField;
	private JTextField latField;
	private JTextField yField;
	private JButton calcGeoButton;
	private JButton calcUTMButton;
	/**
	 * One listener instance shared by all eight coordinate fields; it tells them apart by the
	 * event source.
	 */
	private KeyListener keyFieldListener;

	public UTMProjectionDlg(Frame owner, UTMProjection p, MeteoCharController controller) {
		super(owner, "Система координат", true);
		this.projection = p;
		this.controller = controller;
		initialize();
	}

	public UTMProjectionDlg(Dialog owner, UTMProjection p, MeteoCharController controller) {
		super(owner, "Система координат", true);
		this.projection = p;
		this.controller = controller;
		initialize();
	}

	public UTMProjection getProjection() {
		return projection;
	}

	private void initialize() {
		this.setSize(420, 200);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.add(getCenterPane(), BorderLayout.CENTER);
		this.add(getButtonPane(), BorderLayout.SOUTH);
		pack();
		Utils.screenCenter(this);
	}

	private JPanel getCenterPane() {
		if (centerPane == null) {
			centerPane = new JPanel(new BorderLayout());
			coordBox = new JComboBox();
			coordBox.addItem("Локальная система координат");
			coordBox.addItem("Система координат UTM");
			// A LocalProjection selects index 0 and any other projection selects index 1. This is
			// set before the listener is added, so it does not trigger updatePanels.
			coordBox.setSelectedIndex((projection instanceof LocalProjection) ? 0 : 1);
			coordBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Only SELECTED events are handled, because a change also fires a DESELECTED
					// event for the old item and the panes would otherwise be swapped twice.
					if (e.getStateChange() == ItemEvent.SELECTED)
						updatePanels();
				}
			});

			JPanel panel = new JPanel();
			panel.add(coordBox);
			centerPane.add(panel, BorderLayout.NORTH);
			// Only the pane matching the initial selection is built now; the other is built the
			// first time the user switches.
			if (coordBox.getSelectedIndex() == 0)
				centerPane.add(getLocalCoordPane(), BorderLayout.CENTER);
			else
				centerPane.add(getProjectionPane(), BorderLayout.CENTER);
		}
		return centerPane;
	}

	/**
	 * Removes the pane that was not chosen and puts the chosen one in the CENTER slot. Removing a
	 * pane that is not currently added does nothing, and each getter builds its pane on first use.
	 * revalidate and repaint refresh the layout, and pack resizes the dialog to fit the new pane.
	 */
	protected void updatePanels() {
		if (coordBox.getSelectedIndex() == 0) {
			centerPane.remove(getProjectionPane());
			centerPane.add(getLocalCoordPane(), BorderLayout.CENTER);
		} else {
			centerPane.remove(getLocalCoordPane());
			centerPane.add(getProjectionPane(), BorderLayout.CENTER);
		}
		centerPane.revalidate();
		centerPane.repaint();
		pack();
	}

	private JPanel getButtonPane() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(getOkButton());
			buttonPanel.add(getCancelButton());
		}
		return buttonPanel;
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton("   ОК   ");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Center, scale and size are carried over from the current projection into the
					// new one, whichever system is chosen.
					LatLonPoint center = projection.getCenter();
					float scale = projection.getScale();
					int w = projection.getWidth();
					int h = projection.getHeight();
					if (coordBox.getSelectedIndex() == 0) {
						double angle = 0;
						// An empty rotation field means no rotation. Otherwise the text is parsed
						// as whole degrees and converted to radians, so 90 gives about 1.5708.
						if (angleField.getText().trim().length() > 0)
							angle = Math.toRadians(Integer.parseInt(angleField.getText()));
						// The origin comes from the decimal fields, with yField as latitude and
						// xField as longitude. If any parse throws NumberFormatException, the rest
						// of this method is skipped, so ok is left unchanged and the dialog stays
						// open.
						double lat = Double.parseDouble(yField.getText());
						double lon = Double.parseDouble(xField.getText());
						projection = new LocalProjection(center, scale, w, h, lat, lon, angle);
					} else {
						Integer zoneNumber = (Integer) zoneBox.getSelectedItem();
						// Index 1 selects Krassovsky and any other index selects WGS 84. The UTM
						// projection is always built with the northern flag set to true.
						Ellipsoid ellp = (ellpBox.getSelectedIndex() == 1) ? Ellipsoid.KRASSOVSKY : Ellipsoid.WGS_84;
						projection = new UTMProjection(center, scale, w, h, zoneNumber, true, ellp);
					}
					ok = true;
					dispose();
				}
			});
		}
		return okButton;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton("Отмена");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok = false;
					dispose();
				}
			});
		}
		return cancelButton;
	}

	private JPanel getProjectionPane() {
		if (projectionPane == null) {
			GridBagLayout layout = new GridBagLayout();
			// Three columns: labels first, then the controls, which span up to two columns.
			layout.columnWidths = new int[] { 140, 80, 150 };
			projectionPane = new JPanel(layout);
			projectionPane.setBorder(BorderFactory.createEtchedBorder());
			GridBagConstraints constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = GridBagConstraints.WEST;

			projectionPane.add(new JLabel("Проекция:"), constraint);

			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 1;
			constraint.gridwidth = 2;
			constraint.weightx = 0.1;

			JTextField projField = new JTextField();
			projField.setText("Поперечная Меркатора");
			projField.setEditable(false);
			projectionPane.add(projField, constraint);

			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = GridBagConstraints.WEST;
			constraint.gridy = 1;

			projectionPane.add(new JLabel("Эллипсоид:"), constraint);

			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 1;
			constraint.gridy = 1;
			constraint.gridwidth = 2;
			constraint.weightx = 0.1;

			ellpBox = new JComboBox();
			ellpBox.addItem("Мировая геодезическая система 84");
			int sel = 0;
			ellpBox.setSelectedIndex(sel);
			projectionPane.add(ellpBox, constraint);

			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = GridBagConstraints.WEST;
			constraint.gridy = 2;

			projectionPane.add(new JLabel("Зона:"), constraint);

			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 1;
			constraint.gridy = 2;
			constraint.weightx = 0.1;

			zoneBox = new JComboBox();
			// Zones 33 to 60 are offered. If the projection's zone is not among them,
			// setSelectedItem on this non-editable combo box leaves the first item, 33, selected.
			for (int i = 33; i <= 60; i++)
				zoneBox.addItem(Integer.valueOf(i));
			zoneBox.setSelectedItem(projection.getZoneNumber());
			// The listener is added after the initial selection, so it does not fire before
			// merField and regionsLabel exist.
			zoneBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateRegions();
				}
			});

			projectionPane.add(zoneBox, constraint);

			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = GridBagConstraints.NORTHWEST;

			constraint.gridy = 3;
			projectionPane.add(new JLabel("Главный меридиан:"), constraint);

			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridy = 3;
			constraint.gridx = 1;
			merField = new JTextField();
			// Read-only; it is filled from getLongOrigin for the zone and rewritten by
			// updateRegions whenever the zone changes.
			merField.setText(UTMProjection.getLongOrigin(projection.getZoneNumber()) + "");
			merField.setEditable(false);
			projectionPane.add(merField, constraint);

			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 0, 4);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridy = 4;
			constraint.gridwidth = 3;

			projectionPane.add(new JLabel("Регионы входящие в зону:"), constraint);

			constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 4, 4, 4);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridy = 5;
			constraint.gridwidth = 3;
			constraint.weightx = 1.0;
			constraint.weighty = 1.0;

			// A non-editable, word-wrapping text area that takes the dialog's font and background,
			// so the list reads like a label but can still scroll.
			regionsLabel = new JTextArea();
			regionsLabel.setLineWrap(true);
			regionsLabel.setWrapStyleWord(true);
			regionsLabel.setFont(getFont());
			regionsLabel.setEditable(false);
			regionsLabel.setBackground(getBackground());

			JScrollPane scrollPane = new JScrollPane(regionsLabel);
			scrollPane.setPreferredSize(new Dimension(200, 60));
			projectionPane.add(scrollPane, constraint);

			// Called last because it writes to both merField and regionsLabel, which are created
			// above.
			updateRegions();
		}
		return projectionPane;
	}

	/**
	 * Whole minutes of the fractional part, truncated: 55.7512 gives 0.7512 * 60 = 45.07, so 45.
	 * For negative values % keeps the sign, so the minutes come out negative.
	 */
	private int toMinute(double d) {
		return (int) ((d % 1) * 60);
	}

	/**
	 * Whole seconds left over after the whole minutes: 55.7512 gives 0.7512 * 3600 = 2704.32,
	 * truncated to 2704, and 2704 % 60 = 4.
	 */
	private int toSecond(double d) {
		return (int) ((d % 1) * 3600) % 60;
	}

	/**
	 * Every decimal degree value shown in the fields passes through Utilities.round with 6 as the
	 * second argument.
	 */
	private double toDec(double d) {
		return Utilities.round(d, 6);
	}

	private JPanel getLocalCoordPane() {
		if (localCoordPane == null) {
			// The local pane reads its origin and angle from a LocalProjection. Any other
			// projection is therefore replaced by one built from its center, scale, size, zone,
			// hemisphere and ellipsoid, and the field keeps this replacement even if the dialog is
			// cancelled.
			if (!(projection instanceof LocalProjection))
				projection = new LocalProjection(projection.getCenter(), projection.getScale(), projection.getWidth(), projection.getHeight(), projection.getZoneNumber(),
						projection.isNorthern(), projection.getEllps());
			LocalProjection lp = (LocalProjection) projection;
			double lon = lp.getLongitude();
			double lat = lp.getLatitude();

			localCoordPane = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			// Seven columns: row label, degrees, degree sign, minutes, minute sign, seconds, and
			// the hemisphere suffix.
			layout.columnWidths = new int[] { 100, 50, 20, 50, 20, 50, 50 };
			localCoordPane.setLayout(layout);
			localCoordPane.setBorder(BorderFactory.createEtchedBorder());

			// One constraints object is mutated and reused for every cell. GridBagLayout copies
			// the constraints on each add, so later changes do not move components that were
			// already added.
			GridBagConstraints constraint = new GridBagConstraints();
			constraint.insets = new Insets(4, 16, 4, 4);
			constraint.anchor = GridBagConstraints.NORTHWEST;
			constraint.gridwidth = 4;
			localCoordPane.add(new JLabel("Начало координат"), constraint);

			constraint.gridy = 1;
			constraint.insets = new Insets(4, 8, 4, 4);
			constraint.gridwidth = 1;
			constraint.gridx = 0;
			// The latitude label spans two rows: the DMS fields sit in the first row, and the
			// decimal field, spanning five columns, sits in the second.
			constraint.gridheight = 2;
			constraint.anchor = GridBagConstraints.CENTER;
			constraint.fill = GridBagConstraints.NONE;
			localCoordPane.add(new JLabel("Широта"), constraint);

			constraint.insets = new Insets(4, 2, 4, 2);
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.anchor = GridBagConstraints.NORTHWEST;

			constraint.gridheight = 1;
			constraint.gridx = 1;
			// Degrees are truncated toward zero, so 55.7512 shows as 55.
			yField1 = new JTextField(((int) lat) + "");
			localCoordPane.add(yField1, constraint);
			yField1.addKeyListener(getKeyFiledListener());
			constraint.gridx = 2;
			constraint.fill = GridBagConstraints.NONE;
			localCoordPane.add(new JLabel("°"), constraint);

			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 3;
			yField2 = new JTextField(toMinute(lat) + "");
			localCoordPane.add(yField2, constraint);
			yField2.addKeyListener(getKeyFiledListener());
			constraint.gridx = 4;
			constraint.fill = GridBagConstraints.NONE;
			localCoordPane.add(new JLabel("'"), constraint);

			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 5;
			yField3 = new JTextField(toSecond(lat) + "");
			localCoordPane.add(yField3, constraint);
			yField3.addKeyListener(getKeyFiledListener());
			constraint.fill = GridBagConstraints.NONE;
			constraint.gridx = 6;
			constraint.weightx = 0.1;
			localCoordPane.add(new JLabel("'' С.Ш."), constraint);

			constraint.gridy++;

			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 1;
			constraint.gridwidth = 5;
			yField = new JTextField(toDec(lat) + "");
			localCoordPane.add(yField, constraint);
			yField.addKeyListener(getKeyFiledListener());

			// Longitude uses the same two-row layout, starting two rows below latitude.
			constraint.gridy++;
			constraint.insets = new Insets(4, 8, 4, 4);
			constraint.gridwidth = 1;
			constraint.gridx = 0;
			constraint.gridheight = 2;
			constraint.anchor = GridBagConstraints.CENTER;
			constraint.fill = GridBagConstraints.NONE;
			localCoordPane.add(new JLabel("Долгота"), constraint);

			constraint.insets = new Insets(4, 2, 4, 2);
			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.anchor = GridBagConstraints.NORTHWEST;

			constraint.gridheight = 1;
			constraint.gridx = 1;
			xField1 = new JTextField(((int) lon) + "");
			localCoordPane.add(xField1, constraint);
			xField1.addKeyListener(getKeyFiledListener());
			constraint.fill = GridBagConstraints.NONE;
			constraint.gridx = 2;
			localCoordPane.add(new JLabel("°"), constraint);

			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 3;
			xField2 = new JTextField(toMinute(lon) + "");
			localCoordPane.add(xField2, constraint);
			xField2.addKeyListener(getKeyFiledListener());
			constraint.fill = GridBagConstraints.NONE;
			constraint.gridx = 4;
			localCoordPane.add(new JLabel("'"), constraint);

			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 5;
			xField3 = new JTextField(toSecond(lon) + "");
			localCoordPane.add(xField3, constraint);
			xField3.addKeyListener(getKeyFiledListener());
			constraint.fill = GridBagConstraints.NONE;
			constraint.gridx = 6;
			constraint.weightx = 0.1;
			localCoordPane.add(new JLabel("'' В.Д."), constraint);

			constraint.gridy++;

			constraint.fill = GridBagConstraints.HORIZONTAL;
			constraint.gridx = 1;
			constraint.gridwidth = 5;
			xField = new JTextField(toDec(lon) + "");
			localCoordPane.add(xField, constraint);
			xField.addKeyListener(getKeyFiledListener());

			constraint.gridy++;
			constraint.insets = new Insets(4, 8, 4, 4);
			constraint.fill = GridBagConstraints.NONE;
			constraint.gridwidth = 1;
			constraint.gridx = 0;
			JLabel label = new JLabel("Поворот, °");
			localCoordPane.add(label, constraint);

			constraint.insets = new Insets(4, 2, 4, 2);
			constraint.fill = GridBagConstraints.HORIZONTAL;

			constraint.gridx = 1;

			constraint.weightx = 0.1;
			constraint.weighty = 0.1;
			// The stored angle in radians is shown as whole degrees, truncated; 0.5 rad is 28.65
			// degrees and shows as 28.
			int angleDeg = (int) Math.toDegrees(lp.getAngle());
			angleField = new JTextField(angleDeg + "");
			angleField.setToolTipText("Поворот оси OX относительно основной системы координат против часовой стрелки, в градусах");
			// The rotation field gets NumericFieldListener rather than the sync listener, because
			// it has no second representation to keep in step.
			angleField.addKeyListener(new NumericFieldListener());
			localCoordPane.add(angleField, constraint);
		}
		return localCoordPane;
	}

	/**
	 * Keeps the degree/minute/second fields and the decimal field of each
	 * coordinate in sync.
	 */
	protected KeyListener getKeyFiledListener() {
		// Built once and then shared. Reacting on keyReleased means the field text already
		// includes the key just typed.
		if (keyFieldListener == null) {
			keyFieldListener = new KeyListener() {

				public void keyReleased(KeyEvent e) {
					JTextField field = (JTextField) e.getSource();
					if (field == xField1 || field == xField2 || field == xField3) {
						// Converts DMS to decimal through UTMProjection.toDecimal. Only the other
						// representation is rewritten, never the field being typed in. An empty or
						// non-integer field makes parseInt throw, which leaves the decimal field
						// as it was.
						double lon = UTMProjection.toDecimal(Integer.parseInt(xField1.getText()), Integer.parseInt(xField2.getText()), Integer.parseInt(xField3.getText()));
						xField.setText(toDec(lon) + "");
					}

					if (field == xField) {
						// Converts decimal to DMS with the same truncating helpers used for the
						// initial fill; 37.6173 gives 37, 37 and 2.
						double lon = Double.parseDouble(xField.getText());
						xField1.setText(((int) lon) + "");
						xField2.setText(toMinute(lon) + "");
						xField3.setText(toSecond(lon) + "");
					}

					// Latitude is handled the same way as longitude, in both directions.
					if (field == yField1 || field == yField2 || field == yField3) {
						double lat = UTMProjection.toDecimal(Integer.parseInt(yField1.getText()), Integer.parseInt(yField2.getText()), Integer.parseInt(yField3.getText()));
						yField.setText(toDec(lat) + "");
					}

					if (field == yField) {
						double lat = Double.parseDouble(yField.getText());
						yField1.setText(((int) lat) + "");
						yField2.setText(toMinute(lat) + "");
						yField3.setText(toSecond(lat) + "");
					}
				}

				public void keyTyped(KeyEvent e) {
				}

				public void keyPressed(KeyEvent e) {
				}
			};
		}
		return keyFieldListener;
	}

	public boolean isOk() {
		return ok;
	}

	/**
	 * Shows the selected zone's central meridian and lists each region the controller returns for
	 * that zone, one full name per line.
	 */
	private void updateRegions() {
		Integer zoneNumber = (Integer) zoneBox.getSelectedItem();
		// The meridian is written before the lookup, so it is updated even if the lookup fails.
		merField.setText(UTMProjection.getLongOrigin(zoneNumber) + "");
		try {
			List<Region> regions = controller.getRegionsByUTMZone(zoneNumber);
			StringBuffer s = new StringBuffer();
			for (Region r : regions) {
				s.append(r.getFullName());
				s.append('\n');
			}
			regionsLabel.setText(s.toString());
			// Moves the caret to the start so the scroll pane shows the top of the list.
			regionsLabel.setCaretPosition(0);
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
	}
}
