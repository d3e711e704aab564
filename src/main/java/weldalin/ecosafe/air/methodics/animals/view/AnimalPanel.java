/*
 * Swing panel for editing an animal-farm emission calculation task: a farm-kind combo box above an
 * editable table of emission sources, toolbar actions to add and delete sources, and a printable
 * report. Components are built lazily by their getters, so the first call to a getter creates the
 * component and later calls reuse it. The table model reads and writes the AnimalSources list of
 * the Animals methodics object held by the base panel. Cell edits, farm-kind changes and deletions
 * mark that object dirty and call calc(), while additions only mark it dirty. Changing the farm
 * kind empties the source list, because the add dialog offers only sources for the current kind.
 */
package weldalin.ecosafe.air.methodics.animals.view;

import weldalin.common.view.SelectListDlg;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.animals.AnimalController;
import weldalin.ecosafe.air.methodics.animals.AnimalSources;
import weldalin.ecosafe.air.methodics.animals.Animals;
import weldalin.ecosafe.air.methodics.animals.EmissionSource;
import weldalin.ecosafe.air.methodics.animals.FarmKind;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class AnimalPanel extends MethodicsTaskPanel {

	private static final long serialVersionUID = 1L;
	
	private JPanel topPanel;
	
	private JLabel jLabel;
	
	private JComboBox farmKindBox;
	
	private JPanel farmPanel;

	private JPanel toolsPanel;
	
	private JScrollPane toolScrollPane;

	private JTable sourcesTable;

	private TableModel toolModel;
	
	private Action addAction, delAction;

	/**
	 * Column indexes into the table model; they must follow the order of COLUMN_TITLES and
	 * COLUMN_WIDTHS, and COLUMNS_COUNT is the number of columns.
	 */
	private final static int COLUMN_SOURCE = 0;
	private final static int COLUMN_WARM_DAYS = 1;
	private final static int COLUMN_TRANSITIVE_DAYS = 2;
	private final static int COLUMN_COLD_DAYS = 3;
	private final static int COLUMN_COUNT = 4;
	private final static int COLUMN_WEIGHT = 5;
	private final static int COLUMNS_COUNT = 6;
	
	protected AnimalPanel() {
		initialize();		
	}

	public AnimalPanel(CalcTaskView taskView) throws DaoException {
		super(taskView);
		// Places the split between this panel's top part and the rest at 300 pixels.
		setDividerLocation(300);
	}
	
	/**
	 * Casts the base panel's methodics, so this panel works only when the task holds an Animals
	 * object.
	 */
	private Animals getAnimal() {
		return (Animals)getMethodics();
	}

	private AnimalController getAnimalController() {
		return (AnimalController)getMethodicsController();
	}

	protected URL getHelpUrl() {
		return getClass().getResource("animals.htm");
	}


	/**
	 * Farm-kind selector sits on top and the sources table fills the remaining space.
	 */
	protected JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(getFarmPanel(), BorderLayout.NORTH);
			topPanel.add(getToolsPanel(), BorderLayout.CENTER);
		}
		return topPanel;
	}


	/**
	 * Toolbar order is add, delete, qualifiers, each group set off by separators.
	 */
	protected void addAdvancedButton(JToolBar toolBar) {
		toolBar.add(getAddAction());	
		toolBar.add(getDelAction());	
		toolBar.addSeparator();
		toolBar.add(getQualifiersButton());
		toolBar.addSeparator();
	}	


	private JPanel getToolsPanel() {
		if (toolsPanel == null) {
			toolsPanel = new JPanel();
			toolsPanel.setLayout(new BorderLayout());
			toolsPanel.add(getToolScrollPane(), BorderLayout.CENTER);
		}
		return toolsPanel;
	}

	private JScrollPane getToolScrollPane() {
		if (toolScrollPane == null) {
			toolScrollPane = new JScrollPane();
			toolScrollPane.setViewportView(getSourcesTable());
		}
		return toolScrollPane;
	}

	private JPanel getFarmPanel() {
		if (farmPanel == null) {
			// The combo box starts at grid column 1, spans 4 columns and takes all extra width;
			// the label keeps its natural size at the left.
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(8, 4, 4, 8);
			gridBagConstraints1.gridwidth = 4;
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(10, 4, 4, 4);
			jLabel = new JLabel();
			jLabel.setText("Вид комплекса");
			farmPanel = new JPanel();
			farmPanel.setLayout(new GridBagLayout());
			farmPanel.setSize(new Dimension(389, 264));
			farmPanel.add(jLabel, gridBagConstraints);
			farmPanel.add(getFarmKindBox(), gridBagConstraints1);
		}
		return farmPanel;
	}
	
	/**
	 * Recalculates first so the report matches the current inputs; if the calculation yields no
	 * pollutants, nothing is shown. The dataset names "sources" and "polls" and the variable
	 * "farmKind" are the keys the report template looks up.
	 */
	protected void print() {
		try {
			calc();
			if(getMethodics().getPollutants().size() == 0)
				return;
			URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/animals/view/animal.jdbr");
			Collection<ReportDataSet> dataSetList = createDataSetList();
			dataSetList.add(new IterableDataSet("sources",getAnimal().getAnimalSources()));
			dataSetList.add(new IterableDataSet("polls", getMethodics().getPollutants()));
			vars.put("farmKind", getAnimal().getFarmKind().getName());
			showReport(url, dataSetList, vars, true);
		} catch (LoadReportException e) {
			showError(e);
		}
	}		
	

	/**
	 * When the task has no farm kind yet, the first combo entry becomes its default and is written
	 * back to the task. Selecting the stored kind fires the combo's listener, but its equality
	 * check stops it from clearing the sources.
	 */
	protected void updateFields() {
		Animals animals = getAnimal();
		FarmKind fk = animals.getFarmKind();
		if(fk == null) {
			fk = (FarmKind) getFarmKindBox().getItemAt(0);
			animals.setFarmKind(fk);
		}
		getFarmKindBox().setSelectedItem(fk);
		getSourcesTable().revalidate();
	}

	
	private JComboBox getFarmKindBox() {
		if (farmKindBox == null) {
			farmKindBox = new JComboBox();
			farmKindBox.setFont(getFont());
			farmKindBox.setToolTipText("Вид комплекса, фермы");
			for(FarmKind fk: FarmKind.getFarmKindList())
				farmKindBox.addItem(fk);
			
			// Runs only when the chosen kind differs from the stored one; it then drops all
			// sources, since they belong to the old kind, and recalculates.
			farmKindBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					FarmKind fk = (FarmKind)((JComboBox)e.getSource()).getSelectedItem();
					if(fk != null && !fk.equals(getAnimal().getFarmKind())) {
						getAnimal().setFarmKind(fk);
						getAnimal().getAnimalSources().clear();	
						getAnimal().setDirty();
						getSourcesTable().revalidate();
						getSourcesTable().repaint();
						calc();
					}	
				}				
			});
		}
		return farmKindBox;
	}

	/**
	 * The row index is the list size before adding, so the first newly added row gets selected:
	 * with 3 sources and 2 added, row 3 is selected. A cancelled dialog (null) changes nothing.
	 */
	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						Collection<AnimalSources> items = selectItem();
						if (items != null) {
							int index = getAnimal().getAnimalSources() == null ? 
									0 : getAnimal().getAnimalSources().size();
							for(AnimalSources as : items)
								getAnimal().addSource(as);
							sourcesTable.revalidate();
							sourcesTable.repaint();
							sourcesTable.getSelectionModel().setSelectionInterval(index, index);
							getMethodics().setDirty();
						}
					} catch (DaoException e1) {
						showError(e1);
					}
				}
			};
		}
		return addAction;
	}

	/**
	 * Wraps each chosen emission source in a new AnimalSources tied to this task's id; indexOf
	 * relies on AnimalSources.equals to skip duplicates within one selection. Returns null on
	 * cancel, which callers tell apart from an empty choice.
	 */
	protected List<AnimalSources> selectItem() throws DaoException {
		List<EmissionSource> esList = selectEsList();
		if (esList != null) {
			List<AnimalSources> result = new ArrayList<AnimalSources>();
			for(EmissionSource es : esList) {
				AnimalSources as = new AnimalSources(es, getAnimal().getId());
				if(result.indexOf(as) < 0) 
					result.add(as);
			}
			return result;
		}
		return null;
	}
	
	/**
	 * The dialog lists the sources for the current farm kind and receives the sources already in
	 * the task as its second list. The selection is read right after setVisible returns, which
	 * relies on the dialog being modal.
	 */
	protected List<EmissionSource> selectEsList() throws DaoException {
		SelectListDlg<EmissionSource> listDlg = new SelectListDlg<EmissionSource>(getOwner(), 
				getAnimalController().getSourcesList(getAnimal().getFarmKind()), 
				getESList(), "Источники выделения");
		listDlg.setVisible(true);
		return listDlg.getSelectedList();
	}
	
	/**
	 * Gives an empty list, never null, when the task has no sources.
	 */
	private List<EmissionSource> getESList() {
		List<EmissionSource> result = new ArrayList<EmissionSource>();
		if(getAnimal().getAnimalSources() == null)
			return result;			
		for(AnimalSources source : getAnimal().getAnimalSources())
			result.add(source.getEmissionSource());
		return result;
	}

	/**
	 * Rows are removed from last to first so earlier indexes stay valid: with rows 1 and 3
	 * selected, removing 3 first leaves row 1 in place. Afterwards the same index is reselected if
	 * it still exists; otherwise the previous row is selected (5 rows, row 4 deleted, row 3
	 * selected), or the selection is cleared when the list is empty.
	 */
	private Action getDelAction() {
		if (delAction == null) {
			delAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int indexes[] = getSourcesTable().getSelectedRows();					
					if (indexes == null || indexes.length == 0)
						return;
					if(JOptionPane.showConfirmDialog(
							AnimalPanel.this, "Удалить запись ?", "Удаление",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						for (int i = indexes.length-1; i >= 0; i--) {
							int index = indexes[i];
							AnimalSources as = getAnimal().getAnimalSources().get(index);
							getAnimal().removeSource(as);
						}
						getAnimal().setDirty();
						calc();
						getSourcesTable().revalidate();
						if(indexes[0] >= 0 && indexes[0] < getAnimal().getAnimalSources().size()) {
							int index = indexes[0];
							getSourcesTable().getSelectionModel().setSelectionInterval(index, index);							
						} else
						if(indexes[0] >= getAnimal().getAnimalSources().size() && 
								getAnimal().getAnimalSources().size() > 0) {
							int index = indexes[0]-1;
							getSourcesTable().getSelectionModel().setSelectionInterval(index, index);
						} else
							getSourcesTable().clearSelection();
						updateActions();
					}
				}
			};
		}
		return delAction;
	}
	
	/**
	 * Delete is enabled only while a row is selected; runs on every selection change and after a
	 * deletion.
	 */
	private void updateActions() {
		int index = getSourcesTable().getSelectedRow();
		getDelAction().setEnabled(index >= 0);
	}	
	
	private JTable getSourcesTable() {
		if (sourcesTable == null) {
			sourcesTable = new JSortedTable(getToolModel());
			sourcesTable.setFont(getFont());
			// Header height 50 leaves room for the three-line HTML titles.
			sourcesTable.getTableHeader().setPreferredSize(new Dimension(0, 50));
			sourcesTable.setColumnSelectionAllowed(true);
			sourcesTable.setRowSelectionAllowed(true);
			// Multiple intervals let one delete remove several rows.
			sourcesTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			((JSortedTable)sourcesTable).setColumnWidths(COLUMN_WIDTHS);
			
            sourcesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateActions();
                }});        
		}
		return sourcesTable;
	}

	/**
	 * Pollutant values show up to 10 fraction digits; the cast requires the base table to be a
	 * JTableExt.
	 */
	@Override
	protected JTable createPollutantTable() {
		JTable table = super.createPollutantTable();
		((JTableExt)table).setMaxFractionDigits(10);
		return table;
	}	
	
	private TableModel getToolModel() {
		if (toolModel == null)
			toolModel = new SourceTableModel();		
		return toolModel;
	}
	
	/**
	 * Widths by column index, in COLUMN_* order.
	 */
	private static final int COLUMN_WIDTHS[] = {-1, 100, 100, 100, 100, 100};
	private static final String COLUMN_TITLES[] = new String[]{
		"Источник выделения",
		"<html><center>Кол-во суток в<br>теплом<br>периоде</center></html>",
		"<html><center>Кол-во суток в<br>переходном<br>периоде</center></html>",
		"<html><center>Кол-во суток в<br>холодном<br>периоде</center></html>",
		"<html><center>Кол-во<br>животных</center></html>",
		"<html><center>Средняя масса<br>одного<br>животного, ц</center></html>"
	};
	
	/**
	 * Table model over the task's source list; getList returns null when there is no methodics
	 * object.
	 */
	private class SourceTableModel extends AbstractSortedModel<AnimalSources> {

		private static final long serialVersionUID = 1L;

		public List<AnimalSources> getList() {
			return (getAnimal() == null) ? null : getAnimal().getAnimalSources();
		}
		
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {			
			AnimalSources as = getList().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_SOURCE:
				return as.getEmissionSource();
			case COLUMN_WARM_DAYS:
				return as.getWarmDays();
			case COLUMN_TRANSITIVE_DAYS:
				return as.getTransitiveDays();
			case COLUMN_COLD_DAYS:
				return as.getColdDays();
			case COLUMN_COUNT:
				return as.getAnimalCount();
			case COLUMN_WEIGHT:
				return as.getWeight();
			default:
				return null;
			}
		}

		/**
		 * The column class picks the cell editor: Integer for days and animal count, Double for
		 * weight, and setValueAt's casts depend on this.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case COLUMN_SOURCE:
				return EmissionSource.class;
			case COLUMN_WEIGHT:
				return Double.class;
			default:
				return Integer.class;
			}
		}

		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		/**
		 * Only the source column is read-only; a source can be replaced only by deleting and
		 * adding.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if(columnIndex != COLUMN_SOURCE)
				return true;
			return false;
		}

		/**
		 * Every edit marks the task dirty and recalculates, so results follow each cell change.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			AnimalSources as = getList().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_WARM_DAYS:
				as.setWarmDays((Integer)aValue);
				break;
			case COLUMN_TRANSITIVE_DAYS:
				as.setTransitiveDays((Integer)aValue);
				break;
			case COLUMN_COLD_DAYS:
				as.setColdDays((Integer)aValue);
				break;
			case COLUMN_COUNT:
				as.setAnimalCount((Integer)aValue);
				break;
			case COLUMN_WEIGHT:
				as.setWeight((Double)aValue);
				break;
			}
			getAnimal().setDirty();
			calc();
		}		
	}
}
