/*
 * Shows the graphics of an AiEditorLayer in a sortable two-column table (kind caption and label
 * text) with a toolbar that deletes the selected graphic, opens its property dialog and toggles
 * label visibility. The inner table model reads rows directly from the layer's target list and
 * keeps no copy, so the table must be revalidated after that list changes. Selecting a row
 * deselects every graphic, highlights the chosen one and enables the buttons. Toolbar actions and
 * label edits then notify registered DirtyListeners. setLayer must be called before the table can
 * show data, because with no layer the model's list is null.
 */
package weldalin.map.view;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.EcoResources;
import weldalin.common.view.ToolBar;
import weldalin.map.layer.AiEditorLayer;
import weldalin.map.omGraphics.AMRect;
import weldalin.map.omGraphics.HouseRect;
import weldalin.map.omGraphics.ImageRect;

import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMDistance;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRangeRings;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.omGraphics.OMSpline;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.omGraphics.OMTextLabeler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EditLayerPanel extends JPanel implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Layer whose target list backs the table rows. It is null until setLayer is called, and the
	 * selection, delete and property handlers check it before use.
	 */
	protected AiEditorLayer layer;
		
	private JTable table;
	private JToolBar toolBar;
	private JButton deleteButton;
	private JButton propertyButton;
	private JCheckBox showLabelBox;
	
	/**
	 * Header captions indexed by column number and read through getTitleCaption.
	 */
	private String[] COLUMN_NAMES = new String[] {"Объект", "Наименование"};
	
	/**
	 * Builds the table and toolbar here, so the fields filled by the lazy getters are set before
	 * any handler reads table or showLabelBox directly.
	 */
	public EditLayerPanel() {
		
		super(new BorderLayout());				
		
		JScrollPane scrollPane = new JScrollPane(getTable());
		add(scrollPane, BorderLayout.CENTER);
		add(getToolBar(), BorderLayout.SOUTH);
		
		setPreferredSize(new Dimension(250, 100));
		
	}
	
	//  DirtyListener support methods
    public void addDirtyListener(DirtyListener x) {

    	// Uses the listener list inherited from JComponent and creates it if it is null.
    	if (listenerList == null) listenerList = new EventListenerList();        
        listenerList.add(DirtyListener.class, x);
        
    }

    public void removeDirtyListener(DirtyListener x) {

    	if (listenerList != null) listenerList.remove(DirtyListener.class, x);
    }
    
    protected void fireDirtyChanged() {

    	if (listenerList == null) return;
    	
        Object[] listeners = listenerList.getListenerList();
        
        DirtyEvent e = new DirtyEvent(this, true);

        // The listener array holds class/listener pairs, so stepping by two from the end visits
        // each listener, last added first. Only DirtyListener entries are called, each with one
        // event marked dirty.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == DirtyListener.class) ((DirtyListener) listeners[i + 1]).changeDirty(e);
        
    }
	
    /**
     * Subclasses can override this to relabel the headers. Column must be 0 or 1, or the array
     * index fails.
     */
    protected String getTitleCaption (int column) {
    	
    	return COLUMN_NAMES[column];
    	
    }
        
    private JCheckBox getShowLabelBox() {

		if (showLabelBox == null) {

			showLabelBox = new JCheckBox("Показывать надписи");
			showLabelBox.setActionCommand("showLabel");			
			showLabelBox.addActionListener(this);

		}

		return showLabelBox;

	}
	
	/**
	 * A new layer refreshes the table from its list, syncs the label checkbox to the layer and
	 * selects the first row if there is one, which runs the selection listener. Passing the
	 * current layer again does nothing.
	 */
	public void setLayer(AiEditorLayer layer) {
		
		if (this.layer != layer) {

			this.layer = layer;
			getTable().revalidate();
			showLabelBox.setSelected(layer.isLabelVisible());

			// выделим первый
			if (getTable().getRowCount() > 0) getTable().changeSelection(0, 0, false, false);

		}
		
	}
		
	public JToolBar getToolBar() {
		
		if (toolBar == null) {
			
			toolBar = new ToolBar();
			
			toolBar.add(getDeleteButton());
			toolBar.add(getPropertyButton());
			toolBar.addSeparator();
			toolBar.add(getShowLabelBox());
						
		}
		
		return toolBar;
		
	}
	
	protected JButton getDeleteButton() {

		if (deleteButton == null) {

			deleteButton = new JButton(EcoResources.getDeleteItemIcon());
			deleteButton.setToolTipText("Удалить объект");
			// Starts disabled; the selection listener enables it once a valid row is selected.
			deleteButton.setEnabled(false);
			deleteButton.setActionCommand("deleteOmg");
			deleteButton.addActionListener(this);
			
		}

		return deleteButton;

	}
	
	protected JButton getPropertyButton() {
		
		if (propertyButton == null) {

			propertyButton = new JButton(EcoResources.getInstance().getIcon("property.gif"));
			propertyButton.setToolTipText("Свойства");
			propertyButton.setEnabled(false);
			propertyButton.setActionCommand("propertyOmg");
			propertyButton.addActionListener(this);
			
		}

		return propertyButton;

	}
		
	private JTable getTable() {
		
		if (table == null) {
			
			table = new JSortedTable(new LayerTableModel());
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
										
					if (layer != null) {

						int row = table.getSelectedRow();
						
						// A row outside the target list, such as -1 when nothing is selected,
						// disables both buttons and leaves graphic selection untouched.
						if (row < 0 || row >= layer.getList().getTargets().size()) {
							
							getDeleteButton().setEnabled(false);
							getPropertyButton().setEnabled(false);
							
							return;
							
						}
												
						// Clears any earlier selection, so only the graphic highlighted below
						// stays selected.
						for (int i = 0; i < layer.getList().getTargets().size(); i++) {
										
							OMGraphic graphic = (OMGraphic)layer.getList().getTargets().get(i);
							if (graphic.isSelected()) graphic.deselect();
							
						}
						
						// The table row is used directly as an index into the layer's target list.
						OMGraphic omg = (OMGraphic)layer.getList().getTargets().get(row);
						layer.highlight(omg);
						
						getDeleteButton().setEnabled(true);
						// Text graphics get no property dialog, so the property button stays off
						// for them, matching the early return in showProperty.
						getPropertyButton().setEnabled(omg instanceof OMText ? false : true);
						
					}
					
				}
				
			});
								
		}
		
		return table;
		
	}

	public void actionPerformed(ActionEvent e) {
		
    	if ("deleteOmg".equals(e.getActionCommand())) {
			
			if (layer != null) {
				
				int row = table.getSelectedRow();
				
				if (row >= 0 && row < layer.getList().getTargets().size()) {

					OMGraphic omg = (OMGraphic)layer.getList().getTargets().get(row);
					// Hands the graphic to the layer's drawingComplete with an OMAction built from
					// 4, then revalidates the table against the layer's list.
					layer.drawingComplete(omg, new OMAction(4));					
					
					getTable().revalidate();
									
					// Keeps the selection in range after the list shrinks. Deleting the last of 5
					// rows (row 4) leaves 4 items, so row 3 is selected; an empty list gives row
					// -1.
					if (row >= layer.getList().getTargets().size()) row = layer.getList().getTargets().size() - 1;					
					getTable().changeSelection(row, 0, false, false);

				}
				
			}

		} else if ("propertyOmg".equals(e.getActionCommand())) {
			
			if (layer != null) {
				
				int row = table.getSelectedRow();
				
				if (row >= 0 && row < layer.getList().getTargets().size()) {
				
					OMGraphic omg = (OMGraphic)layer.getList().getTargets().get(row);
					
					showProperty(omg);

				}
				
			}
			
		} else if ("showLabel".equals(e.getActionCommand())) {
			
			// Label visibility is applied to the whole layer, not only to the selected graphic.
			layer.setLabelVisible(showLabelBox.isSelected());
			
		}
    	
    	// Reached after every action command, including a property dialog that changed nothing, so
    	// listeners are told the data is dirty each time.
    	fireDirtyChanged();
		
	}
	
	/**
	 * After setVisible returns, the graphic is regenerated with the layer's projection, and the
	 * layer and table are redrawn so the edits appear.
	 */
	protected void showProperty(OMGraphic omg) {
		
		if (omg instanceof OMText) return;
		
		PropertyOmgDlg dlg = createPropertyDlg(omg);
		
		dlg.setVisible(true);

		omg.regenerate(layer.getProjection());
		layer.revalidate();
		layer.repaint();
		getTable().repaint();

	}
	
	/**
	 * Factory hook that subclasses can override to supply another dialog. It passes the panel's
	 * window, the graphic, the layer projection and the current label visibility.
	 */
	protected PropertyOmgDlg createPropertyDlg(OMGraphic omg) {

		return new PropertyOmgDlg(SwingUtilities.getWindowAncestor(this), omg, layer.getProjection(), layer.isLabelVisible());

	}
	
	/**
	 * Chooses the caption by the first instanceof test that matches, so a subtype must be tested
	 * before its supertype to get its own caption, as OMRangeRings is before OMCircle. A graphic
	 * that matches none yields null.
	 */
	protected Object getOmgCaption(OMGraphic omg) {
		
		if (omg instanceof ImageRect) {

			return "Рисунок";
			
		} else if (omg instanceof AMRect) {
			
			return "Прямоугольник";
			
		} else if (omg instanceof OMPoint) {
			
			return "Точка";
			
		} else if (omg instanceof OMRangeRings) {
			
			return "Окружности";

		} else if (omg instanceof OMCircle) {

			return "Окружность";

		} else if (omg instanceof OMRect) {

			return "Прямоугольник";
			
		} else if (omg instanceof OMSpline) {

			return "Сплайн";
			
		} else if (omg instanceof OMText) {

			return "Текст";

		} else if (omg instanceof OMDistance) {

			return "Расстояние";

		} else if (omg instanceof OMPoly) {

			// An OMPoly gets one of two captions, depending on whether it is closed as a polygon
			// or open as a polyline.
			if (((OMPoly)omg).isPolygon()) {
								
				return "Полигон";

			} else {

				return "Ломаная линия";

			}

		} else if (omg instanceof OMLine) {

			return "Линия";
			
		} else if (omg instanceof HouseRect) {

			return "Здание";
			
		}
		
		return null;
		
	}
	
	/**
	 * Reads rows from the layer each time instead of storing them, so additions and deletions
	 * appear once the table is revalidated or repainted.
	 */
	private class LayerTableModel extends AbstractSortedModel<OMGraphic> {
		
		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_KIND = 0;
		private static final int COLUMN_LABEL = 1;
		private static final int COLUMN_COUNT = 2;

		public LayerTableModel() {

			super();
			
		}
		
		public List<OMGraphic> getList() {

			// Returns null when there is no layer or the layer has no list.
			return (EditLayerPanel.this.layer != null && EditLayerPanel.this.layer.getList() != null) ? EditLayerPanel.this.layer.getList().getTargets() : null; 
			
		}

		public int getColumnCount() {
			
			return COLUMN_COUNT;
			
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			
			OMGraphic omg = getList().get(rowIndex);
			
			if (columnIndex == COLUMN_KIND) {
				
				return getOmgCaption(omg);
				
			} else {
				
				// A text graphic shows its own text. Other graphics show the text of a labeler
				// stored under the "Label" attribute, or under "hideLabel" when labels are hidden,
				// or null if neither exists.
				if (omg instanceof OMText) return ((OMText)omg).getData();
				
				OMTextLabeler labeler = (OMTextLabeler)omg.getAttribute("Label");
				if (labeler == null) labeler = (OMTextLabeler)omg.getAttribute("hideLabel");
								
				return labeler != null ? labeler.getData() : null;
				
			}
		}
		
		public String getColumnName(int column) {
			
			return getTitleCaption(column);
			
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {

			// Only the label column can be edited; the kind column is derived from the graphic's
			// type.
			return columnIndex == COLUMN_LABEL; 
			
		}
		
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			
			if (columnIndex == COLUMN_LABEL) {

				OMGraphic omg = getList().get(rowIndex);
				
				if (omg instanceof OMText) {
					
					((OMText)omg).setData((String)value);
					
				} else {
					
					// OMTextLabeler extends OMText, so a labeler stored by this method under
					// either key is found again here.
					OMText label = (OMText)omg.getAttribute("Label");
					if (label == null) label = (OMText)omg.getAttribute("hideLabel");
					
					if (label != null) {
						
						label.setData((String)value);
						
					} else {
													
						// A labeler is created only for non-empty text, so clearing the cell of an
						// unlabeled graphic adds nothing; a null value is skipped the same way.
						if (value != null && ((String)value).length() > 0) {
							
							// putAttribute needs a map to write into, so an empty one is created
							// for a graphic that has none.
							if (omg.getAttributes() == null) omg.setAttributes(new HashMap<Object, Object>());
							OMTextLabeler labeler = new OMTextLabeler((String)value);
							
							// The attribute key follows the layer's current label visibility, and
							// it is one of the two keys that getValueAt searches.
							if (EditLayerPanel.this.layer.isLabelVisible()) {
								omg.putAttribute("Label", labeler);
							} else {
								omg.putAttribute("hideLabel", labeler);
							}
							
						}
						
					}
					
				}
				
				// Fired only for edits to the label column, after the graphic has been updated.
				EditLayerPanel.this.fireDirtyChanged();

			}
			
		}
		
	}	

}
