/*
 * Builds a modal dialog that edits one OpenMap graphic in place. The dialog holds a name field,
 * line and fill colour buttons, and a geometry panel chosen by the graphic's runtime type. Every
 * control writes straight into omg from its own listener (key release, combo or spinner change, or
 * table edit), so there is no apply or cancel step and closing the dialog keeps each change.
 * Coordinates are shown in meters. Points and lines go through proj.radtoUTM for display and back
 * through proj.UTMtoRad when typed. Polygons keep an editable list of meter points that
 * revalidateOm turns back into radians. The name text is kept in an OMTextLabeler attribute of
 * omg.
 */
package weldalin.map.view;

import weldalin.common.EcoResources;
import weldalin.common.view.ToolBar;
import weldalin.map.layer.AbstractRect;
import weldalin.map.omGraphics.HouseRect;
import weldalin.map.proj.UTMProjection;

import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.Utils;
import and.util.Utilities;

import com.bbn.openmap.omGraphics.OMColorChooser;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMTextLabeler;
import com.bbn.openmap.proj.Projection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * Специализированный диалог для редактирования свойств OMGraphic 
 */

public class PropertyOmgDlg extends JDialog implements KeyListener, ActionListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The graphic being edited, shared by every panel and listener; its state is changed directly,
	 * with no copy to roll back to.
	 */
	protected OMGraphic omg;
	private JPanel propertyPanel;
	private JTextField nameField;
	private JLabel colorLabel;
	
	/**
	 * Chooses the attribute key a new label is stored under: "Label" when true, "hideLabel" when
	 * false.
	 */
	private boolean labelVisible;
	/**
	 * Converts between lat/lon in radians and the meter coordinates shown in the fields; it is
	 * used by every geometry panel.
	 */
	private UTMProjection proj;

	/**
	 * The projection must be a UTMProjection, because the cast below throws ClassCastException for
	 * any other Projection.
	 */
	public PropertyOmgDlg(Window owner, OMGraphic omg, Projection proj, boolean labelVisible) {
		super(owner);
		// Being modal, setVisible(true) on this dialog blocks the caller until the user closes it,
		// so the caller sees omg with all edits already applied.
		setModal(true);
		this.proj = (UTMProjection) proj;
		this.omg = omg;
		this.labelVisible = labelVisible;
		
		initialize();
	}

	/**
	 * Builds the whole content once, then pack sizes the dialog to it; centring has to come after
	 * pack so the final size is known.
	 */
	private void initialize() {
		setTitle("Свойства");
		add(getPropertyPanel(), BorderLayout.CENTER);
		pack();
		Utils.screenCenter(this, getOwner());
	}

	/**
	 * Lazily builds the main grid. Row 0 holds the name, row 1 the colour swatch and the two
	 * colour buttons, row 2 the type-specific panel spanning three columns, and row 3 an empty
	 * filler.
	 */
	private JPanel getPropertyPanel() {
		if (propertyPanel==null) {
			propertyPanel = new JPanel(new GridBagLayout());
			propertyPanel.setBorder(BorderFactory.createEtchedBorder());
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(8, 4, 0, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			propertyPanel.add(new JLabel("Наименование"), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(8, 4, 0, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 1;
			constraints.gridwidth = 2;
			propertyPanel.add(getNameField(), constraints);

			// The swatch sits in column 0 under the "Наименование" label and is kept in colorLabel
			// so actionPerformed can repaint it after a colour change.
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 4);
			constraints.gridy = 1;
			propertyPanel.add(getColorLabel(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 1;
			constraints.gridx = 1;
			JButton button = new JButton("Цвет линии");
			button.setActionCommand("lineColor");
			button.addActionListener(this);
			propertyPanel.add(button, constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 0, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 2;
			constraints.gridy = 1;
			button = new JButton("Цвет заливки");
			button.setActionCommand("fillColor");
			button.addActionListener(this);
			propertyPanel.add(button, constraints);
			
			// Zero insets let the advanced panel's own insets line up with the outer rows.
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(0, 0, 0, 0);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridwidth = 3;
			constraints.gridy = 2;
			propertyPanel.add(createAdvancedPanel(), constraints);
			
			// The empty label takes all extra weight, which keeps the real rows packed at the
			// top-left when the dialog is enlarged.
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 8, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 3;
			constraints.weightx = 0.1;
			constraints.weighty = 0.1;
			propertyPanel.add(new JLabel(), constraints);
		}
		return propertyPanel;
	}

	/**
	 * Protected so a subclass can offer panels for other graphic types. The first matching
	 * instanceof wins, so the more specific HouseRect is tested before AbstractRect, and OMPoint
	 * before the line and polygon types.
	 */
	protected JPanel createAdvancedPanel() {
		if (omg instanceof HouseRect) {
			return createHousePanel();
		}
		if (omg instanceof AbstractRect) {
			return createRectPanel();
		}
		if (omg instanceof OMPoint) {
			return createPointPanel();
		}
		if (omg instanceof OMLine) {
			return createLinePanel();
		}
		if (omg instanceof OMPoly) {
			return createPolyPanel();
		}
		// Any other graphic type gets an empty panel, so only the name and the colours can be
		// edited.
		return new JPanel();
	}

	/**
	 * Extends the rectangle panel with a height field placed in columns 2 and 3 of row 3, beside
	 * the width field that createRectPanel puts in columns 0 and 1.
	 */
	private JPanel createHousePanel() {
		JPanel panel = createRectPanel();
		final HouseRect om = ((HouseRect) omg);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 2;
		constraints.gridy = 3;
		panel.add(new JLabel("Высота"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 3;
		constraints.gridx = 3;
		constraints.weightx = 0.2;
		constraints.weighty = 0.2;
		// The initial text is the height passed through Utilities.round with 1 as its second
		// argument.
		final JTextField fieldHeight = new JTextField();
		fieldHeight.setText(""+Utilities.round(om.getHeight(),1));
		panel.add(fieldHeight, constraints);
		
	    // On each key release the whole field is parsed with Double.parseDouble. Text that is not
	    // a number, including an empty field, makes it throw, and the height stays at its last
	    // value.
	    KeyListener docListener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				double height = Double.parseDouble(fieldHeight.getText()); 
				om.setHeight(height);
			}
	    };
	    fieldHeight.addKeyListener(docListener);
		return panel;
	}
	
	/**
	 * Shows the point's shape, its radius and its position in meters, and writes each change back
	 * into the OMPoint at once.
	 */
	private JPanel createPointPanel() {
		final OMPoint omp = (OMPoint)omg;
		JPanel panel = new JPanel(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		panel.add(new JLabel("Вид"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		// Item index 0 stands for an oval and 1 for a square; the initial selection and the
		// listener both rely on this order.
		final JComboBox comboBox = new JComboBox<>();
		comboBox.addItem("Круг");
		comboBox.addItem("Квадрат");
		comboBox.setSelectedIndex(omp.isOval()?0:1);
		comboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((OMPoint)omg).setOval(comboBox.getSelectedIndex()==0); 
			}
		});
		panel.add(comboBox, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 2;
		panel.add(new JLabel("Радиус"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 3;
		// A default JSpinner has a SpinnerNumberModel of Integer, which is why the casts to
		// Integer here and in the listener hold. The minimum of 1 keeps the radius positive.
		final JSpinner spiner = new JSpinner(); 
		((SpinnerNumberModel)spiner.getModel()).setMinimum(1);
		spiner.setValue((Integer)omp.getRadius());
		spiner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				((OMPoint)omg).setRadius((Integer)spiner.getModel().getValue()); 
			}
		});
		panel.add(spiner, constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 1;
		constraints.gridwidth = 4;
		panel.add(new JLabel("Координаты, м"), constraints);
		// OMPoint keeps latitude and longitude in degrees, so they are turned into radians before
		// radtoUTM. The result's X and Y are shown rounded to whole meters by Math.round.
		Point2D p = proj.radtoUTM(Math.toRadians(omp.getLat()), Math.toRadians(omp.getLon()));
 		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 2;
		panel.add(new JLabel("X"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 2;
		constraints.gridx = 1;
		constraints.weightx = 0.1;
		constraints.weighty = 0.1;
		final JTextField fieldX = new JTextField();
		fieldX.setText(""+Math.round(p.getX()));
		panel.add(fieldX, constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 2;
		constraints.gridx = 2;
		panel.add(new JLabel("Y"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 2;
		constraints.gridx = 3;
		constraints.weightx = 0.1;
		constraints.weighty = 0.1;
		final JTextField fieldY = new JTextField();
		fieldY.setText(""+Math.round(p.getY()));
		panel.add(fieldY, constraints);
		
		// Both fields are reparsed whenever either one changes, because the point can only be set
		// from a full X,Y pair. A non-numeric field makes parseDouble throw and leaves the point
		// where it was.
		KeyListener docListener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				double x = Double.parseDouble(fieldX.getText());
				double y = Double.parseDouble(fieldY.getText());
				// UTMtoRad takes Y before X. Its result carries the latitude in Y and the
				// longitude in X, which is why the next line passes getY first to OMPoint.set.
				Point2D p = proj.UTMtoRad(y, x);
				omp.set((float)Math.toDegrees(p.getY()), (float)Math.toDegrees(p.getX()));
			}
		};
		fieldX.addKeyListener(docListener);
		fieldY.addKeyListener(docListener);
				
		return panel;
	}

	/**
	 * Like the point panel, but for the two ends of an OMLine, each shown in meters in its own
	 * row.
	 */
	private JPanel createLinePanel() {
		final OMLine om = (OMLine) omg;
		JPanel panel = new JPanel(new GridBagLayout());
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridwidth = 4;
		panel.add(new JLabel("Координаты, м"), constraints);
		// getLL returns lat1, lon1, lat2, lon2 in degrees; the pairs at indices 0,1 and 2,3 are
		// converted separately.
		double[] ll = om.getLL();
		Point2D p = proj.radtoUTM(Math.toRadians(ll[0]), Math.toRadians(ll[1]));
 		Point2D p2 = proj.radtoUTM(Math.toRadians(ll[2]), Math.toRadians(ll[3]));
 		
		//////////////////////////I POINT/////////////////////////////////
 		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 1;
		panel.add(new JLabel("X1"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 1;
		constraints.gridx = 1;
		final JTextField fieldX = new JTextField();
		fieldX.setText(""+Math.round(p.getX()));
		panel.add(fieldX, constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 1;
		constraints.gridx = 2;
		panel.add(new JLabel("Y1"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 1;
		constraints.gridx = 3;
		final JTextField fieldY = new JTextField();
		fieldY.setText(""+Math.round(p.getY()));
		panel.add(fieldY, constraints);
		
		//////////////////////////II POINT/////////////////////////////////

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 2;
		panel.add(new JLabel("X2"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 2;
		constraints.gridx = 1;
		constraints.weightx = 0.1;
		constraints.weighty = 0.1;
		final JTextField fieldX2 = new JTextField();
		fieldX2.setText(""+Math.round(p2.getX()));
		panel.add(fieldX2, constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 2;
		constraints.gridx = 2;
		panel.add(new JLabel("Y2"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 2;
		constraints.gridx = 3;
		constraints.weightx = 0.1;
		constraints.weighty = 0.1;
		final JTextField fieldY2 = new JTextField();
		fieldY2.setText(""+Math.round(p2.getY()));
		panel.add(fieldY2, constraints);

	    // Any key in any of the four fields reparses all four and replaces both ends of the line
	    // together, so a half-typed value in one field blocks updates from the others until it
	    // parses.
	    KeyListener docListener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				double x = Double.parseDouble(fieldX.getText());
				double y = Double.parseDouble(fieldY.getText());
				Point2D p = proj.UTMtoRad(y, x);
				double x2 = Double.parseDouble(fieldX2.getText());
				double y2 = Double.parseDouble(fieldY2.getText());
				Point2D p2 = proj.UTMtoRad(y2, x2);

				// The degree values pass through a float cast before being stored in the double
				// array, so they keep only float precision.
				double[] ll = {(float)Math.toDegrees(p.getY()),(float)Math.toDegrees(p.getX()),
						(float)Math.toDegrees(p2.getY()),(float)Math.toDegrees(p2.getX())};
				om.setLL(ll); 
			}
	    };
	    fieldX.addKeyListener(docListener);
	    fieldY.addKeyListener(docListener);
	    fieldX2.addKeyListener(docListener);
	    fieldY2.addKeyListener(docListener);
		return panel;
	}
	
	/**
	 * Shows the polygon's vertices in an editable X/Y table and keeps them in the list points.
	 * Each edit or delete rebuilds the polygon from that list through revalidateOm.
	 */
	private JPanel createPolyPanel() {
		final OMPoly om = (OMPoly) omg;
		// The array holds alternating latitude and longitude. It is passed to radtoUTM without
		// conversion, in the same radian unit that revalidateOm writes back with
		// OMGraphic.RADIANS.
		double[] ll = om.getLatLonArray();
		final ArrayList<Point2D> points = new ArrayList<Point2D>();
		for (int i = 0; i < ll.length; i+=2) {
			points.add(proj.radtoUTM(ll[i], ll[i+1]));
		}
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel("Координаты точек, м"), BorderLayout.NORTH);
		
        // The model reads and writes the points list directly, so the table, the delete button and
        // revalidateOm all share one list.
        final JTableExt table = new JTableExt(new AbstractTableModel() {
            private static final long serialVersionUID = 1L;

			@Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public int getRowCount() {
                return points.size();
            }
            
            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
            	Point2D p = points.get(rowIndex);
            	// Cells show values passed through Utilities.round with 1, while the stored points
            	// keep their full precision until a cell is edited.
            	return columnIndex==0?Utilities.round(p.getX(),1):Utilities.round(p.getY(),1);
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
            	return Double.class;
            }

            @Override
            public String getColumnName(int column) {
                return column==0?"X":"Y";
            }
            
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
            	return true;
            }

            // Changes one coordinate of the row's point in place. A null value, which a cleared
            // Double cell can give, is stored as 0, and then the whole polygon is rebuilt.
            @Override
            public void setValueAt(Object value, int rowIndex, int columnIndex) {
                Point2D p = points.get(rowIndex);
                if (columnIndex == 0) {
                	p.setLocation(value!=null?(Double)value:0, p.getY());
                } else {
                	p.setLocation(p.getX(), value!=null?(Double)value:0);
                }
           		revalidateOm(points, om);
           }
        });
        panel.setPreferredSize(new Dimension(100,150));
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        
        // The delete button is offered only when the polygon starts with more than two points, and
        // it never removes a point that would leave fewer than two.
        if (points.size()>2) {
	        ToolBar toolBar = new ToolBar();
	        final JButton button = new JButton(EcoResources.getDeleteItemIcon());
	        button.setToolTipText("Удалить точку");
	        button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
			        // The size is rechecked on each click, because earlier deletes may already
			        // have brought the list down to two.
			        if (points.size()>2) {
			        	int row = table.getSelectedRow();
			        	if (row>=0&& row<points.size()) {
							// The row index is checked against the list first, so a click with no
							// selection (row -1) does nothing.
							points.remove(row);
				        	table.revalidate();
			        		// Keeps a valid selection after removing the last row. For example,
			        		// with 4 points and row 3 selected, 3 points remain and row 3 becomes
			        		// 2.
			        		if (row >= points.size()) row = points.size()-1;
			        		revalidateOm(points, om);
			        		table.changeSelection(row, 0, false, false);
			        	}
			        	// Once only two points remain, the button is disabled for the rest of the
			        	// dialog's life.
			        	if (points.size()<=2) { button.setEnabled(false); }
			        } else {
						button.setEnabled(false);
					}
				}
			}); 
	        toolBar.add(button);
	        panel.add(toolBar, BorderLayout.SOUTH);
        }
        
		return panel;
	}

	/**
	 * Turns the meter points back into a flat latitude-longitude array in radians and replaces the
	 * polygon's coordinates with it. For 3 points the array has 6 entries, with point i at indices
	 * 2i and 2i+1.
	 */
	private void revalidateOm(ArrayList<Point2D> points, OMPoly om) {
		double[] ll = new double[points.size()*2];
		for(int i = 0, j = 0; i < points.size(); i++, j+=2) {
			Point2D p = points.get(i);
			// UTMtoRad receives Y before X; the result's Y is written as the latitude and its X as
			// the longitude.
			Point2D p1 = proj.UTMtoRad(p.getY(), p.getX());
			ll[j] = p1.getY();
			ll[j+1] = p1.getX();
	    }
		om.setLocation(ll, OMGraphic.RADIANS);
	}

	/**
	 * Protected so a subclass can reuse the rectangle rows. It edits the two side midpoints and
	 * the width, and hands them back to the rectangle as one set through setValues.
	 */
	protected JPanel createRectPanel() {
		final AbstractRect om = ((AbstractRect)omg);
		JPanel panel = new JPanel(new GridBagLayout());
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridwidth = 4;
		panel.add(new JLabel("Координаты середин сторон, м"), constraints);
		// getP1 and getP2 are shown as stored, with no projection step, and are passed back to
		// setValues together with proj.
		Point2D p = om.getP1();
		Point2D p2 = om.getP2();
		
		//////////////////////////I POINT/////////////////////////////////
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 1;
		panel.add(new JLabel("X1"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 1;
		constraints.gridx = 1;
		// NumericField(9,1) replaces a plain JTextField here; the same arguments are used for all
		// five rectangle fields.
		final JTextField fieldX = new NumericField(9,1);
		fieldX.setText(""+Utilities.round(p.getX(),1));
		panel.add(fieldX, constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 1;
		constraints.gridx = 2;
		panel.add(new JLabel("Y1"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 1;
		constraints.gridx = 3;
		final JTextField fieldY = new NumericField(9,1);
		fieldY.setText(""+Utilities.round(p.getY(),1));
		panel.add(fieldY, constraints);
		
		//////////////////////////II POINT/////////////////////////////////

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 2;
		panel.add(new JLabel("X2"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 2;
		constraints.gridx = 1;
		constraints.weightx = 0.1;
		constraints.weighty = 0.1;
		final JTextField fieldX2 = new NumericField(9,1);
		fieldX2.setText(""+Utilities.round(p2.getX(),1));
		panel.add(fieldX2, constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 2;
		constraints.gridx = 2;
		panel.add(new JLabel("Y2"), constraints);

		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 2;
		constraints.gridx = 3;
		constraints.weightx = 0.1;
		constraints.weighty = 0.1;
		final JTextField fieldY2 = new NumericField(9,1);
		fieldY2.setText(""+Utilities.round(p2.getY(),1));
		panel.add(fieldY2, constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 3;
		panel.add(new JLabel("Ширина"), constraints);
		
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(4, 4, 0, 4);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 3;
		constraints.gridx = 1;
		constraints.weightx = 0.2;
		constraints.weighty = 0.2;
		
		final JTextField fieldWidth = new NumericField(9,1);
		fieldWidth.setText(""+Utilities.round(om.getWidth(),1));
		panel.add(fieldWidth, constraints);
		
	    // Unlike the point and line panels, a blank field after trimming is read as 0 rather than
	    // being handed to the parser. All five values are sent together on every key release in
	    // any field.
	    KeyListener docListener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				String s = fieldX.getText().trim();
				double x = s.length()>0?Utilities.parseDouble(s):0; 
				s = fieldY.getText().trim();
				double y = s.length()>0?Utilities.parseDouble(s):0;
				Point2D p = new Point2D.Double(x,y);
				s = fieldX2.getText().trim();
				double x2 = s.length()>0?Utilities.parseDouble(s):0;
				s = fieldY2.getText().trim();
				double y2 = s.length()>0?Utilities.parseDouble(s):0;
				Point2D p2 = new Point2D.Double(x2,y2);

				s = fieldWidth.getText().trim();
				double width = s.length()>0?Utilities.parseDouble(s):0;
				// The projection goes along so setValues can convert the meter values itself.
				om.setValues(proj, p, p2, width);
			}
	    };
	    fieldX.addKeyListener(docListener);
	    fieldY.addKeyListener(docListener);
	    fieldX2.addKeyListener(docListener);
	    fieldY2.addKeyListener(docListener);
	    fieldWidth.addKeyListener(docListener);
	    
		return panel;
	}

	/**
	 * Lazily builds the colour swatch. The run of spaces gives the label its size, and the
	 * overridden paint fills the label with the background colour set from the fill colour.
	 */
	private JLabel getColorLabel() {
		if (colorLabel==null) {
			colorLabel = new JLabel("            ") {
				private static final long serialVersionUID = 1L;

				@Override
				public void paint(Graphics g) {
					super.paint(g);
			        g.setColor(getBackground());
			        ((Graphics2D)g).fillRect(0, 0, getWidth(), getHeight());
				}
			};
			// The border takes the line colour and the background the fill colour; actionPerformed
			// updates both after a colour change.
			colorLabel.setBorder(BorderFactory.createLineBorder(omg.getLineColor()));
			colorLabel.setBackground(omg.getFillColor());
		}
		return colorLabel;
	}

	/**
	 * Prefills the name from the labeler stored under "Label", or else from the one under
	 * "hideLabel". With neither present the field starts empty.
	 */
	private JTextField getNameField() {
		if (nameField==null) {
			nameField = new JTextField();
			// The attribute is cast to OMTextLabeler, so a value of another type under this key
			// would throw ClassCastException.
			OMTextLabeler oml = (OMTextLabeler)omg.getAttribute("Label");
			if (oml == null) {
				oml = (OMTextLabeler)omg.getAttribute("hideLabel");
			}
			if (oml != null) {
				nameField.setText(oml.getData());
			}
			nameField.addKeyListener(this); 
		}
		return nameField;
	}

	@Override
	public void keyPressed(KeyEvent e) {}

	/**
	 * Only nameField registers this dialog as its key listener. The source check keeps other
	 * sources from renaming the graphic.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getSource() == nameField) {
			setLabel(nameField.getText());
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {}

	/**
	 * Writes the name into the labeler under the key chosen by labelVisible. This can differ from
	 * the key getNameField read, so the text may go to the other attribute.
	 */
	private void setLabel(String text) {
		// An existing labeler is updated even with empty text, so clearing the field clears its
		// data rather than removing it.
		OMTextLabeler oml = (OMTextLabeler)omg.getAttribute(labelVisible?"Label":"hideLabel");
		if (oml != null) {
			oml.setData(text);
		} else {
			// With no labeler yet, one is created only for non-empty text, so an empty field adds
			// no attribute.
			if (text!=null && text.length()>0) {
				// Creates the attribute map first when omg has none, before the labeler is stored
				// in it.
				if (omg.getAttributes()== null) {
					omg.setAttributes(new HashMap<String, Object>());
				}
				oml = new OMTextLabeler(text);
				omg.putAttribute(labelVisible?"Label":"hideLabel", oml);
			}
		}
	}

	/**
	 * Opens a colour chooser for the button pressed, applies the chosen colour to omg, and
	 * refreshes the swatch.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("lineColor".equals(e.getActionCommand())) {
			Color newPaint = OMColorChooser.showDialog(this, "Цвет линии", omg.getLineColor());
			// A cancelled chooser returns null, and choosing the current colour changes nothing.
			// Either way the graphic and the swatch stay as they were.
			if (newPaint != null && !newPaint.equals(omg.getLinePaint())) {
				omg.setLinePaint(newPaint);
				colorLabel.setBorder(BorderFactory.createLineBorder(omg.getLineColor()));
			}
		} else if ("fillColor".equals(e.getActionCommand())) {
			Color newPaint = OMColorChooser.showDialog(this, "Цвет заливки", omg.getFillColor());
			if (newPaint != null && !newPaint.equals(omg.getFillPaint())) {
				omg.setFillPaint(newPaint);
				colorLabel.setBackground(omg.getFillColor());
			}
		}
	}
}
