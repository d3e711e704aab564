/*
 * Lets the user tie the map to two emission sources from the inventory: each of two tabs lists the
 * sources in a table, where the user selects one and then marks its pixel position on the picture.
 * When a tab is shown, its list is rebuilt without the source chosen on the other tab, so the two
 * points cannot use the same source. Pixel positions arrive through setCoord and go to whichever
 * tab is shown. Save is enabled only while both tabs hold a selected source and a marked point.
 * Callers then read pixel coordinates, projected coordinates and source numbers for point 0 or 1.
 */
package weldalin.map.layer.edit;

import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.map.view.AbstractCoordDlg;

import and.swing.AbstractSortedModel;
import and.swing.JTableExt;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class SourcesDlg extends AbstractCoordDlg {
	private static final long serialVersionUID = 1L;

	/**
	 * The buttons carry these action commands, so the listener passed to the constructor can tell
	 * Close and Save apart.
	 */
	public static final String APPLY_COMMAND = "apply_sources";
	public static final String CLOSE_COMMAND = "close_sources";
	public static final String COORD_PROPERTY = "coord_sources";
	
	private JPanel buttonPanel;
	private JTabbedPane pointsPanel;
	private SourcesPanel pointPanel1;
	private SourcesPanel pointPanel2;
	private JButton closeButton;
	private JButton applyButton;
	
	private List<EmissionSource> esList;
	private Inventory inventory;
	
	public SourcesDlg(ActionListener listener, Inventory inventory) {
		this.inventory = inventory;
		// The full source list is kept here and never filtered; changeTab always builds new
		// filtered lists from it.
		this.esList = inventory.getSources();
		
		// initialize() must run first because it creates the buttons that the listener is attached
		// to. updateActions() comes last because it needs both panels and the Save button, and it
		// starts Save disabled since no point is marked yet.
		initialize();
		closeButton.addActionListener(listener);
		applyButton.addActionListener(listener);
		Utils.screenCenter(this);
		updateActions();
	}

	protected void initialize() {
		super.initialize();		
		setTitle("Привязка по источникам выбросов");
		add(getPointsPanel(), BorderLayout.CENTER);
		add(getButtonPanel(), BorderLayout.SOUTH);
		pack();
	}

	private JTabbedPane getPointsPanel() {
		if (pointsPanel==null){
			pointsPanel = new JTabbedPane();
			pointPanel1 = new SourcesPanel(esList);
			pointsPanel.addTab("Точка №1", pointPanel1);
			pointPanel2 = new SourcesPanel(esList);
			pointsPanel.addTab("Точка №2", pointPanel2);
			
			// Showing tab 0 removes the source selected on tab 1 from tab 0's list, and showing
			// tab 1 does the reverse.
			pointsPanel.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if (pointsPanel.getSelectedIndex()==0){
						changeTab(pointPanel1, pointPanel2);
					}
					else {
						changeTab(pointPanel2, pointPanel1);
					}				
				}				
			});
		}
		return pointsPanel;
	}

	/**
	 * Refills panel1 with a copy of all sources minus the one selected in panel2. For example,
	 * with sources A, B and C, and B selected on tab 2, switching to tab 1 shows A and C.
	 */
	private void changeTab(SourcesPanel panel1, SourcesPanel panel2){
		List<EmissionSource> list = new ArrayList<EmissionSource>();
		list.addAll(esList);
		EmissionSource es = panel2.getSelectedSource();
		if (es!=null){
			list.remove(es);
		}
		panel1.setList(list);
	}
	private JPanel getButtonPanel() {
		if (buttonPanel == null){
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			closeButton = new JButton("Закрыть");
			closeButton.setActionCommand(CLOSE_COMMAND);
			buttonPanel.add(closeButton);
			applyButton = new JButton("Сохранить");
			applyButton.setActionCommand(APPLY_COMMAND);
			buttonPanel.add(applyButton);
		}
		return buttonPanel;
	}

	/**
	 * An index of 0 picks the first tab and any other value picks the second. A tab with no marked
	 * point yields (0,0) rather than null.
	 */
	public Point getPixelsCoord(int point){
		SourcesPanel panel = point==0? pointPanel1:pointPanel2;
		Point p = panel.point;
		if (p==null){
			p=new Point(0,0);
		}
		return p;
	}
		
	/**
	 * Returns the selected source's number as text, or null when nothing is selected on that tab.
	 */
	public String getSourceNumber(int i){
		SourcesPanel panel = i==0? pointPanel1:pointPanel2;
		EmissionSource es = panel.getSelectedSource();
		if (es!=null){
			return "" + es.getNumber();
		}
		return null;
	}

	
	/**
	 * Converts the selected source's getCoord1 location through the inventory into projected
	 * coordinates. Returns null when no source is selected.
	 */
	public Point2D getProjCoord(int point){
		SourcesPanel panel = point == 0? pointPanel1:pointPanel2;
		EmissionSource es = panel.getSelectedSource();
		if (es==null){
			return null;
		}
		Point p = es.getCoord1();
		return inventory.convertPoint(p.getX(), p.getY());
	}
	
	public int getActivePoint() {
		return pointsPanel.getSelectedIndex();
	}

	/**
	 * Stores the clicked pixel on the tab being shown, replacing any earlier mark, and then
	 * rechecks whether Save can be enabled.
	 */
	public void setCoord(int x, int y) {
		SourcesPanel panel = getActivePoint() == 0? pointPanel1:pointPanel2; 
		panel.point= new Point(x,y);
		updateActions();
	}

	private void updateActions() {
		applyButton.setEnabled(pointPanel1.isFill() && pointPanel2.isFill());
	}


	/**
	 * Holds one tab's table of sources together with the pixel point marked for it. The point
	 * stays null until setCoord marks it.
	 */
	private class SourcesPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		
		private Point point;
		private JTable table;
		private TableModel tableModel;
		private List<EmissionSource> esList;
				
		public SourcesPanel(List<EmissionSource> esList){
			this.esList = esList;
			
			setBorder(BorderFactory.createEtchedBorder());
			setLayout(new BorderLayout());
			JLabel label = new JLabel("Выберите источник и отметьте положение на рисунке");
			JPanel panel = new JPanel();
			panel.add(label);
			
			add(panel, BorderLayout.NORTH);
			JScrollPane	scrollPane = new JScrollPane(getTable());
			scrollPane.setPreferredSize(new Dimension(180, 200));
			add(scrollPane, BorderLayout.CENTER);
		}
		
		/**
		 * Remembers the selected source, swaps in the new list, clears the selection, and then
		 * reselects that source at its index in the new list.
		 */
		public void setList(List<EmissionSource> list){
			EmissionSource es = getSelectedSource();
			esList = list;
			getTable().revalidate();
			getTable().clearSelection();
			if (es != null){
				int row = esList.indexOf(es);
				getTable().changeSelection(row, 0, false, false);
			}
		}
		
		private JTable getTable() {
			if (table == null) {
				table = new JTableExt(getTableModel());
				int[] w = { 60, -1 };
				((JTableExt) table).setColumnWidths(w);				
				// Every selection change rechecks the Save button, so Save follows both the table
				// choices and the marked points.
				table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						updateActions();
					}
				});
			}
			return table;
		}

		private TableModel getTableModel() {
			if (tableModel == null) {
				tableModel = new AbstractSortedModel<EmissionSource>() {
					private static final long serialVersionUID = 1L;

					// Reads the panel's esList field on each call, so a list swapped in by setList
					// shows without building a new model.
					public List<EmissionSource> getList() {
						return esList;
					}

					public int getColumnCount() {
						return 2;
					}

					public Object getValueAt(int rowIndex, int columnIndex) {
						EmissionSource es = getList().get(rowIndex);
						if (columnIndex == 0) {
							return es.getNumber();
						}
						return es.getName();
					}

					@Override
					public String getColumnName(int column) {
						if (column == 0) {
							return "№ ист.";
						}
						return "Наименование";
					}
					
				};
			}
			return tableModel;
		}

		public boolean isFill() {
			if (point != null && getSelectedSource()!= null)
				return true;
			return false;
		}

		/**
		 * Returns null when no row is selected or when the row lies outside the current list.
		 */
		private EmissionSource getSelectedSource() {
			int row = table.getSelectedRow();
			if (row >= 0 && row < esList.size()){
				return esList.get(row);
			}
			return null;
		}
	}

	
}
