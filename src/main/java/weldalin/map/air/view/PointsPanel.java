/*
 * Shows the calculator's control points in an editable table, with toolbar buttons to add and
 * delete points and a bottom panel for the count of maximum points and the look of point markers.
 * The table model reads and writes the list from getOND86Calculator().getControlPoints() in place,
 * and getControlPoint treats the selected row as an index into that list. Changes made here are
 * sent to registered AiGraphicListeners as events. The graphic* methods take the same kind of
 * event from elsewhere and update the list and the selection to match. The count field and the
 * calculator's "countMaxPoints" property are kept in step both ways, while marker shape and label
 * display are written to static fields of OMControlPoint.
 */
package weldalin.map.air.view;

import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.ControlPoint;
import weldalin.air.ond86.OND86Calculator;
import weldalin.common.UserException;
import weldalin.ecosafe.air.inventory.PointKind;
import weldalin.map.layer.points.OMControlPoint;
import weldalin.map.view.AiGraphicEvent;
import weldalin.map.view.AiGraphicListener;

import and.swing.AbstractSortedModel;
import and.swing.ComboBoxCellEditor;
import and.swing.JMenuButton;
import and.swing.JTableExt;
import and.swing.NumericFieldListener;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Plays three roles: it is a source of AiGraphicEvents, a listener for them, and the handler for
 * its own buttons and for the calculator's property changes.
 */
public class PointsPanel extends LayerPanel implements AiGraphicListener, ActionListener, PropertyChangeListener {
	private static final String ADD_POINT = "addPoint";
	private static final String DEL_POINT = "delPoint";
	private static final long serialVersionUID = 1L;
	
	/**
	 * Preferred widths, indexed by column; the loop in getPointsTable reads one entry per model
	 * column, so this array needs at least as many entries as the model's COLUMN_COUNT.
	 */
	private final static int[] POINTS_TABLE_WIDTHS = new int[] {
		40, 100, 40, 40, 50, 80, 60, 120
	};
	/**
	 * Headers, indexed by the model's COLUMN_* constants, so the order here must match those
	 * constants.
	 */
	private final static String[] POINTS_COLUMN_NAMES = new String[] {
		"№", "Тип точки", "X, м", "Y, м", "Высота", "Площадка", "ДУ ПДК", "Комментарий"
	};
	/**
	 * Per-column tooltips, in the same column order as the headers.
	 */
	private final static String[] POINTS_TABLE_TOOLTIPS = new String[] {
		"№ точки",
		"Тип точки",
		"Координата X в метрах",
		"Координата Y в метрах",
		"Высота точки над уровнем земли в метрах",
		"№ расчетной площадки",
		"Допустимый уровень концентрации в долях ПДК (1 или 0.8)",
		"Комментарий"
	};
	private JTableExt pointsTable;
	private AbstractSortedModel<ControlPoint> pointsModel;
	private JToolBar toolBar;
	private JButton delButton;
	private JMenuButton addButton;
	private JTextField countPointField;
	private JPanel bottomPanel;
	private JCheckBox showLabelBox;
	
	/**
	 * getToolBar must run before updateActions, because updateActions calls methods on addButton
	 * and delButton, which are only created inside getToolBar.
	 */
	public PointsPanel(OND86Calculator ond86) {
		super(new BorderLayout(), ond86);
		JScrollPane scr = new JScrollPane(getPointsTable());
		scr.setPreferredSize(new Dimension(200, 100));
		add(scr, BorderLayout.CENTER);
		add(getToolBar(), BorderLayout.NORTH);
		add(getBottomPanel(), BorderLayout.SOUTH);
		getOND86Calculator().addPropertyChangeListener("countMaxPoints", this);
		updateActions();
	}
	
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			
			// Pressing the button itself sends "addPoint1", which adds a point of the kind at
			// index 1, the first entry of the drop-down menu.
			addButton = new JMenuButton(Ond86Resources.getInstance().getIcon("add_point.gif"));
			addButton.setMenu(createAddMenu());
			addButton.setToolTipText("Добавить точку");
			addButton.setActionCommand("addPoint1");
			addButton.addActionListener(this);
			toolBar.add(addButton);
			
			delButton = new JButton(Ond86Resources.getInstance().getIcon("delete_point.gif"));
			delButton.setActionCommand(DEL_POINT);
			delButton.setToolTipText("Удалить точку");
			delButton.addActionListener(this);
			toolBar.add(delButton);
		}
		return toolBar;
	}
	
	/**
	 * Each item's command is ADD_POINT plus the kind's index, for example "addPoint2" for
	 * PointKind.values()[2]; actionPerformed parses that suffix back into an index.
	 */
	private JPopupMenu createAddMenu() {
		JPopupMenu pm = new JPopupMenu();
		PointKind[] pks = PointKind.values();
		PointKind pk;
		JMenuItem menu;
		
		// Начинаем с 1-го элемента, пропуская первый вид точки
		for (int i = 1; i < pks.length; i++) {
			pk = pks[i];
			menu = new JMenuItem(pk.toString());
			menu.setActionCommand(ADD_POINT + i);
			menu.addActionListener(this);
			pm.add(menu);
		}
		
		return pm;
	}
	
	private List<ControlPoint> getPointsList() {
		return getOND86Calculator().getControlPoints();
	}
	
	private JTableExt getPointsTable() {
		if (pointsTable == null) {
			pointsTable = new JTableExt(getPointsModel());
			pointsTable.setColumnSelectionAllowed(true);
			pointsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			TableColumnModel cm = pointsTable.getColumnModel();
			for (int i = 0; i < cm.getColumnCount(); i++) {
				cm.getColumn(i).setPreferredWidth(POINTS_TABLE_WIDTHS[i]);
			}
			pointsTable.setColumnToolTips(POINTS_TABLE_TOOLTIPS);
			pointsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateActions();
				}});
			// The cell editor offers the same kinds as the add menu: every kind except index 0,
			// copied from position 1 onward.
			PointKind[] kinds = new PointKind[PointKind.values().length-1];
			System.arraycopy(PointKind.values(), 1, kinds, 0, kinds.length);
			pointsTable.setDefaultEditor(PointKind.class, new ComboBoxCellEditor(kinds));
		}
		return pointsTable;
	}
	
	/**
	 * Reads the pointsTable field directly, so the table must already exist; returns null when the
	 * list is null or no row is selected (selected row -1).
	 */
	public ControlPoint getControlPoint() {
		if (getPointsList() != null) {
			int i = pointsTable.getSelectedRow();
			if (i >= 0 && i < pointsTable.getRowCount()) {
				return getPointsList().get(i);
			}
		}
		return null;
	}
	
	private TableModel getPointsModel() {
		if (pointsModel == null) {
			pointsModel = new AbstractSortedModel<ControlPoint>() {
				private static final long serialVersionUID = 1L;
				private static final int COLUMN_NUMBER = 0;
				private static final int COLUMN_KIND = 1;
				private static final int COLUMN_X = 2;
				private static final int COLUMN_Y = 3;
				private static final int COLUMN_HEIGHT = 4;
				private static final int COLUMN_CALCAREA = 5;
				private static final int COLUMN_PDK = 6;
				private static final int COLUMN_COMMENT = 7;
				private static final int COLUMN_COUNT = 8;

				public List<ControlPoint> getList() {
					return getPointsList();
				}

				public int getColumnCount() {
					return COLUMN_COUNT;
				}

				// The row index is used directly as the index into the calculator's list.
				public Object getValueAt(int rowIndex, int columnIndex) {
					ControlPoint point = getList().get(rowIndex);
					switch (columnIndex) {
						case COLUMN_NUMBER:
							return point.getNumber();
						case COLUMN_KIND:
							return point.getKind();
						case COLUMN_X:
							return point.getX();
						case COLUMN_Y:
							return point.getY();
						case COLUMN_HEIGHT:
							return point.getHeight();
						case COLUMN_CALCAREA:
							return point.getCalcArea();
						case COLUMN_PDK:
							// The displayed PDK value is rounded to one decimal place.
							return Utilities.round((double) point.getPdk(), 1);
						case COLUMN_COMMENT:
							return point.getComment();
					}
					return null;
				}
				

				protected JTable getTable() {
					return pointsTable;
				}

				// The column class chooses the renderer and editor; PointKind columns get the
				// combo-box editor registered in getPointsTable.
				@SuppressWarnings("unchecked")
				public Class<?> getColumnClass(int columnIndex) {
					switch (columnIndex) {
						case COLUMN_NUMBER:
						case COLUMN_CALCAREA:
							return Integer.class;
						case COLUMN_KIND:
							return PointKind.class;
						case COLUMN_X:
						case COLUMN_Y:
						case COLUMN_HEIGHT:
						case COLUMN_PDK:
							return Double.class;
						default:
							return String.class;
					}
				}

				public String getColumnName(int column) {
					return POINTS_COLUMN_NAMES[column];
				}

				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return true;
				}

				// Converts the edited value and writes it into the ControlPoint in that row, then
				// fires a change event.
				public void setValueAt(Object value, int rowIndex, int columnIndex) {
					ControlPoint point = getList().get(rowIndex);
					switch (columnIndex) {
						case COLUMN_NUMBER:
							// A null value becomes 0, and 0 fails the check below, so clearing the
							// cell leaves the number as it was.
							int number = value != null ? (Integer) value : 0;
							if (number <= 0) {
								getOND86Calculator().showError(new UserException("Номер точки должен быть больше 0"));
								// The early return also skips fireControlPointChanged, so
								// listeners hear nothing about a rejected number.
								return;
							}
							if (existsNumber(point, number)) {
								getOND86Calculator().showError(new UserException("Такой номер точки уже есть"));
								return;
							}
							point.setNumber(number);
							break;
						case COLUMN_KIND:
							point.setKind((PointKind) value);
							break;
						case COLUMN_X:
							point.setLocation(value != null ? Utilities.round((Double) value) : 0, point.getY());
							break;
						case COLUMN_Y:
							point.setLocation(point.getX(), value != null ? Utilities.round((Double) value) : 0);
							break;
						case COLUMN_HEIGHT:
							point.setHeight(value != null ? (float) Utilities.round(((Number) value).floatValue()) : 0);
							break;
						case COLUMN_CALCAREA:
							point.setCalcArea(value != null ? (Integer) value : 0);
							break;
						case COLUMN_PDK:
							// A null value becomes 1, and anything outside (0, 1] is forced to 1:
							// for example, 1.5 and -0.2 both become 1, while 0.8 stays 0.8.
							double d = value != null ? (Double) value : 1;
							if (d <= 0) d = 1;
							if (d > 1) d = 1;
							point.setPdk(Utilities.round((float) d, 1));
							break;
						case COLUMN_COMMENT:
							point.setComment((String)value);
							break;
					}
					// The event carries the point in the selected row, as returned by
					// getControlPoint.
					fireControlPointChanged();
				}
			};
		}
		return pointsModel;
	}
	
	/**
	 * Listeners are kept in the inherited listenerList under the AiGraphicListener class key.
	 */
	public void addAiGraphicChangeListener(
            AiGraphicListener x) {
        listenerList.add(AiGraphicListener.class, x);
    }
    
    public void removeAiGraphicChangeListener(
    		AiGraphicListener x) {
        listenerList.remove(AiGraphicListener.class, x);
    }
    
    /**
     * The listener array holds class/listener pairs, so it is walked from the end in steps of two;
     * listeners added last are notified first.
     */
    protected void fireSelectionChanged()  {
		AiGraphicEvent event = new AiGraphicEvent(this, getControlPoint());
		Object[] listeners =
			listenerList.getListenerList();
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==AiGraphicListener.class) {
				((AiGraphicListener)listeners[i+1]).graphicSelected(event);
			}
		}
                
    }
  
    protected void fireControlPointChanged()  {
        AiGraphicEvent event = new AiGraphicEvent(this, getControlPoint());
		Object[] listeners =
			listenerList.getListenerList();
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==AiGraphicListener.class) {
				((AiGraphicListener)listeners[i+1]).graphicChange(event);
			}
		}
        
    }
    
    protected void fireControlPointRemoved(ControlPoint cp)  {
        AiGraphicEvent event = new AiGraphicEvent(this, cp);
		Object[] listeners =
			listenerList.getListenerList();
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==AiGraphicListener.class) {
				((AiGraphicListener)listeners[i+1]).graphicRemoved(event);
			}
		}
        
    }

    /**
     * A null object means the change concerns every marker, for example a new marker shape, not
     * one point.
     */
    protected void fireControlPointImageChanged()  {
        AiGraphicEvent event = new AiGraphicEvent(this, null);
		Object[] listeners =
			listenerList.getListenerList();
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==AiGraphicListener.class) {
				((AiGraphicListener)listeners[i+1]).graphicChange(event);
			}
		}
        
    }


	/**
	 * Finds the event's object in the list by identity. If it is not there, the object is taken as
	 * a new point: it must be a ControlPoint, and it is renumbered and appended.
	 */
	public void graphicChange(AiGraphicEvent e) {
		ControlPoint p = null;
		for (ControlPoint cp : getPointsList()) {
			if (cp == e.getObject()) {
				p = cp;
				break;
			}
		}
		if (p == null) {
			p = (ControlPoint) e.getObject();
			p.setNumber(getNextNumber(p.getKind()));
			getPointsList().add(p);
		}
		getPointsTable().revalidate();
		getPointsTable().repaint();
		// Marks the calculator as modified for both known and newly added points.
		getOND86Calculator().setDirty();
	}


	/**
	 * Removes by equals without firing fireControlPointRemoved again, so a removal that came from
	 * a listener does not loop back to it.
	 */
	public void graphicRemoved(AiGraphicEvent e) {
		if (getPointsList().size() > 0) {
			getPointsList().remove(e.getObject());
			getPointsTable().revalidate();
			getPointsTable().repaint();
			updateActions();
		}
	}


	/**
	 * Selects the row of the event's object and keeps the current column; objects not in the list
	 * are ignored.
	 */
	public void graphicSelected(AiGraphicEvent e) {
		int i = getPointsList().indexOf(e.getObject());
		if (i >= 0) {
			// changeSelection triggers the table's selection listener, which calls updateActions.
			getPointsTable().changeSelection(i, getPointsTable().getSelectedColumn(), false, false);
		}
	}
	
	/**
	 * Deleting is disabled for points of kind Max_Point and when nothing is selected; adding only
	 * needs the list to exist.
	 */
	private void updateActions() {
		ControlPoint cp = getControlPoint();
		delButton.setEnabled(getPointsList() != null && cp != null && !(cp.getKind() == PointKind.Max_Point));
		addButton.setEnabled(getPointsList() != null);
	}

	public void actionPerformed(ActionEvent e) {
		if (DEL_POINT.equals(e.getActionCommand())) {
			ControlPoint cp = getControlPoint();
			if (cp != null) {
				if (JOptionPane.showConfirmDialog(this, "Удалить точку?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					// The row is saved before removal so the selection can move to the
					// neighbouring row. For example, deleting index 4 of five rows leaves four
					// rows, so i is clamped to 3.
					int i = getPointsTable().getSelectedRow();
					getPointsList().remove(cp);
					fireControlPointRemoved(cp);
					if (i >= getPointsList().size()) i = getPointsList().size() - 1;
					getPointsTable().revalidate();
					getPointsTable().repaint();
					getPointsTable().changeSelection(i, getPointsTable().getSelectedColumn(), false, false);
				}
			}
		} else if (e.getActionCommand().startsWith(ADD_POINT)) {
			if (getPointsList() != null) {
				// The numeric suffix of the command is the kind index, for example "addPoint1"
				// gives 1.
				int i = Integer.parseInt(e.getActionCommand().substring(ADD_POINT.length()));
				if (i >= 0 && i < PointKind.values().length) {
					PointKind pk = PointKind.values()[i];
					ControlPoint cp = new ControlPoint(pk);
					cp.setNumber(getNextNumber(pk));
					List<CalcArea> areas = getOND86Calculator().getCalcAreaList();
					// The new point takes the number of the first calculation area, if there is
					// one.
					if (areas.size() > 0) {
						cp.setCalcArea(areas.get(0).getNumber());
					}
					getPointsList().add(cp);
					getPointsTable().revalidate();
					getPointsTable().repaint();
					// The new row is selected before firing, because fireControlPointChanged
					// reports whatever getControlPoint returns, which is the selected row.
					getPointsTable().changeSelection(getPointsList().size() - 1, 0, false, false);
					fireControlPointChanged();
				}
			}
		} else if ("flag_image".equals(e.getActionCommand())) {
			// The values 0 to 3 match the four radio buttons that getBottomPanel checks against
			// OMControlPoint.IMAGE_KIND.
			OMControlPoint.IMAGE_KIND = 0;
			fireControlPointImageChanged();
			getOND86Calculator().setDirty();
		} else if ("triangle_image".equals(e.getActionCommand())) {
			OMControlPoint.IMAGE_KIND = 1;
			fireControlPointImageChanged();
			getOND86Calculator().setDirty();
		} else if ("square_image".equals(e.getActionCommand())) {
			OMControlPoint.IMAGE_KIND = 2;
			fireControlPointImageChanged();
			getOND86Calculator().setDirty();
		} else if ("circle_image".equals(e.getActionCommand())) {
			OMControlPoint.IMAGE_KIND = 3;
			fireControlPointImageChanged();
			getOND86Calculator().setDirty();
		} else if ("show_label".equals(e.getActionCommand())) {
			// showLabelBox is created in getBottomPanel, which the constructor calls before any
			// action can arrive.
			OMControlPoint.SHOW_LABEL = showLabelBox.isSelected();
			fireControlPointImageChanged();
			getOND86Calculator().setDirty();
		}
		
	}
	
	/**
	 * Returns one more than the highest number in the list, with 1100 as the floor. An empty list
	 * gives 1101; numbers 1101 and 1205 give 1206.
	 */
	private int getNextNumber(PointKind point) {
		int number = 1100;
		for (ControlPoint cp : getPointsList()) {
			number = Math.max(number, cp.getNumber());
		}
		return ++number;
	}

	/**
	 * Compares by identity to skip the point being edited, so re-entering a point's own number
	 * does not count as a duplicate.
	 */
	private boolean existsNumber(ControlPoint point, int number) {
		for (ControlPoint cp : getPointsList()) {
			if (cp != point) {
				if (number == cp.getNumber()) {
					return true;
				}
			}
		}
		return false;
	}
	
    /**
     * Lays out the count label and field in row 0, the label checkbox across both columns in row
     * 1, and the marker-shape group in row 2.
     */
    public JPanel getBottomPanel() {
    	if (bottomPanel == null) {
    		bottomPanel = new JPanel(new GridBagLayout());
    		JPanel imagePanel = new JPanel();
    		BoxLayout layout = new BoxLayout(imagePanel, BoxLayout.Y_AXIS);
    		imagePanel.setLayout(layout);
    		imagePanel.setBorder(BorderFactory.createTitledBorder("Изображение точек"));
    		JRadioButton flag = new JRadioButton("Флажок");
    		flag.setActionCommand("flag_image");
    		flag.addActionListener(this);
    		JRadioButton triangle = new JRadioButton("Треугольник");
    		triangle.setActionCommand("triangle_image");
    		triangle.addActionListener(this);
    		JRadioButton square = new JRadioButton("Квадрат");
    		square.setActionCommand("square_image");
    		square.addActionListener(this);
    		JRadioButton circle = new JRadioButton("Круг");
    		circle.setActionCommand("circle_image");
    		circle.addActionListener(this);
    		ButtonGroup group = new ButtonGroup();
    		group.add(flag);
    		group.add(triangle);
    		group.add(square);
    		group.add(circle);
    		// Selects the radio button that matches the current static IMAGE_KIND; any value other
    		// than 1 to 3 selects the flag.
    		if (OMControlPoint.IMAGE_KIND == 1) triangle.setSelected(true);
    		else if (OMControlPoint.IMAGE_KIND == 2) square.setSelected(true);
    		else if (OMControlPoint.IMAGE_KIND == 3) circle.setSelected(true);
    		else flag.setSelected(true);
    		imagePanel.add(flag);
    		imagePanel.add(triangle);
    		imagePanel.add(square);
    		imagePanel.add(circle);
    		GridBagConstraints gbc = new GridBagConstraints();
    		gbc.insets = new Insets(4, 4, 4, 4);
    		gbc.anchor = GridBagConstraints.NORTHWEST;
    		gbc.fill = GridBagConstraints.HORIZONTAL;
    		bottomPanel.add(new JLabel("Количество точек максимума"), gbc);
    		gbc = new GridBagConstraints();
    		gbc.insets = new Insets(4, 4, 4, 4);
    		gbc.anchor = GridBagConstraints.NORTHEAST;
    		gbc.fill = GridBagConstraints.HORIZONTAL;
    		gbc.gridx = 1;
    		bottomPanel.add(getCountPointField(), gbc);
    		gbc = new GridBagConstraints();
    		gbc.insets = new Insets(2, 4, 2, 4);
    		gbc.anchor = GridBagConstraints.NORTHWEST;
    		gbc.fill = GridBagConstraints.HORIZONTAL;
    		gbc.gridy = 1;
    		gbc.gridwidth = 2;
    		// Its starting state comes from the static OMControlPoint.SHOW_LABEL, so every panel
    		// shows the shared setting.
    		showLabelBox = new JCheckBox("Показывать концентрацию");
    		showLabelBox.setSelected(OMControlPoint.SHOW_LABEL);
    		showLabelBox.setActionCommand("show_label");
    		showLabelBox.addActionListener(this);
    		bottomPanel.add(showLabelBox, gbc);
    		gbc = new GridBagConstraints();
    		gbc.insets = new Insets(2, 2, 2, 2);
    		gbc.anchor = GridBagConstraints.NORTHEAST;
    		gbc.fill = GridBagConstraints.HORIZONTAL;
    		gbc.gridy = 2;
    		gbc.weightx = 0.1;
    		gbc.weighty = 0.1;
    		bottomPanel.add(imagePanel, gbc);
    	}
    	return bottomPanel;
    }

    private JTextField getCountPointField() {
    	if (countPointField == null) {
    		countPointField = new JTextField();
    		countPointField.addKeyListener(new NumericFieldListener() {
    			public void keyReleased(KeyEvent e) {
    				super.keyReleased(e);
    				// The calculator is updated and marked modified only when the typed value
    				// differs from its current count, so keys that leave the number unchanged do
    				// not mark it as modified.
    				int i = getInteger(e);
    				if (i != getOND86Calculator().getCountMaxPoint()) {
    					getOND86Calculator().setCountMaxPoint(i);
    					getOND86Calculator().setDirty();
    				}
    			}
    		});
    		countPointField.setText(getOND86Calculator().getCountMaxPoint() + "");
    	}
    	return countPointField;
    }

	/**
	 * Reflects calculator changes to "countMaxPoints" in the text field.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("countMaxPoints".equals(evt.getPropertyName())) {
			// The text is left alone while the field has focus, so the echo of the user's own
			// typing does not overwrite or move what they are entering.
			if (!getCountPointField().isFocusOwner()) {
				getCountPointField().setText(evt.getNewValue() + "");
			}
		}
	}	
}
