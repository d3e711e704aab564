/*
 * Reference panel that lists payment pollutants in a sortable table and keeps extNormCode data for
 * the selected row. list and fullList both refer to the list given to the constructor.
 * PollutantTableModel reads from list. When the selection changes, tableSelectionChange copies the
 * selected pollutant's extra-code list into extCodeList, which ExtCodeTableModel reads as its
 * rows. A split view shows the main table above a panel of extra codes, and the action built in
 * addExtNormAction swaps the centre between the plain table and that split view.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.payment.ExtNormCode;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;

import and.swing.AbstractSortedModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.TableModel;

public class NormPollutantsPane extends ReferencePanel<PaymentNormPollutant> {

	private static final long serialVersionUID = 1L;
	private PollutantTableModel tableModel;
	private static final String[] COLUMN_TITLES = {
		"Код", "Номер", "Наименование", "Коэфф.инд."
	};
	
	/**
	 * One width per main-table column, in COLUMN_TITLES order. The -1 for the name column is
	 * passed on as it is through getColumnWidths.
	 */
	public static final int[] COLUMN_WIDTHS = {
		80, 80, -1, 80
	};

    List<PaymentNormPollutant> list = new ArrayList<PaymentNormPollutant>();
    Collection<PaymentNormPollutant> fullList;
	private EcosafeBaseAction extNormAction;
	private JSplitPane splitPane;
	private JPanel extCodePanel;
	private JTable extCodeTable;
	private JToolBar extToolBar;
	private EcosafeBaseAction delExtAction;
	private EcosafeBaseAction addExtAction;
	private ExtCodeTableModel extTableModel;
	/**
	 * Set to the selected pollutant's own list, not a copy, or to null when no valid row is
	 * selected. ExtCodeTableModel reads it directly.
	 */
	public List<ExtNormCode> extCodeList;
	private JPanel mainPanel;
	private JScrollPane mainTableScroll;

    public NormPollutantsPane(List<PaymentNormPollutant> fullList) {
    		this.fullList = fullList;
    		// Both fields point at the same list object, so the table shows the full list in its
    		// given order.
    		this.list = fullList;
    		initialize();
    }

	protected void initialize() {
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setLayout(new BorderLayout());
        
    		add(getToolBar(), BorderLayout.NORTH);
        add(getMainPanel(), BorderLayout.CENTER);
        // Selects the first row only when there is one, so an empty list starts with no selection.
        if (getTableModel().getList().size() > 0)
        		getTable().changeSelection(0, 0, false, false);
    		add(getBottomPanel(), BorderLayout.SOUTH);
        updateActions();
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel =  new JPanel(new BorderLayout());
			// With no constraint given, BorderLayout places the scroll pane in the centre, which
			// is index 0, the position the switch action checks.
			mainPanel.add(getMainTable());
		}
		return mainPanel;
	}

	@Override
	protected void tableSelectionChange() {
		// The row index is checked against list as well, because the selection can point past the
		// end, and -1 means no selection.
		if (this.getTable().getSelectedRow() >= 0 && 
			this.getTable().getSelectedRow() < list.size()) {
			PaymentNormPollutant item = list.get(getTable().getSelectedRow());
			extCodeList = item.getExtCodeList();
			// save() runs only on a valid selection. Clearing the selection just drops
			// extCodeList.
			save();
		}
		else {
			extCodeList = null;
		}
	}

	private JSplitPane getSplitPanel() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			// Making the shared table scroll pane the top component moves it out of any earlier
			// parent, because a Swing component has only one parent.
			splitPane.setTopComponent(getMainTable());
			splitPane.setBottomComponent(new JScrollPane(getExtCodePanel()));
			splitPane.setDividerLocation(250);
		}
		return splitPane;
	}

	private JScrollPane getMainTable() {
		if (mainTableScroll == null) {
			mainTableScroll = new JScrollPane(getTable());
		}
		return mainTableScroll;
	}

	private Action addExtNormAction() {
		if (extNormAction == null) {
			extNormAction = new EcosafeBaseAction("select_new") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					// switch between the plain table and the split view with additional codes
					if (getMainPanel().getComponent(0)==getMainTable()) {
						getMainPanel().remove(0);
						// Adding the split pane takes the table scroll pane into its top half.
						// Going back, adding the scroll pane to mainPanel pulls it out of the
						// split pane again.
						getMainPanel().add(getSplitPanel(), BorderLayout.CENTER);
					} else {
						getMainPanel().remove(0);
						getMainPanel().add(getMainTable(), BorderLayout.CENTER);
					}
					// revalidate and repaint are needed after the structural change, because the
					// layout would otherwise keep showing the removed component.
					getMainPanel().revalidate();
					getMainPanel().repaint();
				}
			};
			extNormAction.putValue(Action.SHORT_DESCRIPTION, "Дополнительные коды ЗВ");
		}
		return extNormAction;
	}

	private JPanel getExtCodePanel() {
		if (extCodePanel == null) {
			extCodePanel = new JPanel(new BorderLayout());
			extCodePanel.add(getExtToolBar(), BorderLayout.NORTH);
			extCodePanel.add(getExtCodeTable(), BorderLayout.CENTER);
		}
		return extCodePanel;
	}

	private JTable getExtCodeTable() {
		if (extCodeTable == null) {
			extCodeTable = new JTable(getExtCodeTableModel());
		}
		return extCodeTable;
	}

	private TableModel getExtCodeTableModel() {
		if (extTableModel == null)
			extTableModel = new ExtCodeTableModel();
		return extTableModel;
	}

	private JToolBar getExtToolBar() {
		if (extToolBar == null) {
			extToolBar = new JToolBar();
			extToolBar.add(getAddExtAcion());
			extToolBar.add(getDelExtAction());
		}
		return extToolBar;
	}

	private Action getDelExtAction() {
		if (delExtAction == null) {
			delExtAction = new EcosafeBaseAction("del_item") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					// Like the add action, this only toggles whether the extra-code panel is
					// visible. It does not change extCodeList.
					getExtCodePanel().setVisible(!getExtCodePanel().isVisible());
				}
			};
		}
		return delExtAction;
	}

	private Action getAddExtAcion() {
		if (addExtAction == null) {
			addExtAction = new EcosafeBaseAction("add_item") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					getExtCodePanel().setVisible(!getExtCodePanel().isVisible());
				}
			};
		}
		return addExtAction;
	}

	public void showFindPanel() {
		super.showFindPanel();
		// Focus moves to the find panel and the search text is cleared after the inherited show,
		// so each call starts a new search.
		this.findPanel.requestFocusInWindow();
		this.findPanel.getFindField().setText("");
	}

    protected int[] getColumnWidths() {
        return COLUMN_WIDTHS;
    }

    protected AbstractSortedModel<PaymentNormPollutant> getTableModel() {
        if (tableModel == null) {
            tableModel = new PollutantTableModel();
        }
        return tableModel;
    }

    public class PollutantTableModel extends AbstractSortedModel<PaymentNormPollutant> {

		private static final long serialVersionUID = 1L;
		private static final int COLUMN_CODE = 0;
        private static final int COLUMN_NUM = 1;
        private static final int COLUMN_NAME = 2;
        private static final int COLUMN_KF = 3;
        private static final int COLUMN_COUNT = 4;

        public List<PaymentNormPollutant> getList() {
            return list;
        }

        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            PaymentNormPollutant item = getList().get(rowIndex);
            switch (columnIndex) {
                case COLUMN_CODE:
                    return item.getCode();
                case COLUMN_NUM:
                    // The number and the coefficient are shown only when the number is positive.
                    // For example, a pollutant with number 0 gets blank cells in both columns,
                    // while its code and name still show.
                    return item.getNumber()>0 ? Integer.valueOf(item.getNumber()) : null;
                case COLUMN_NAME:
                    return item.getName();
                case COLUMN_KF:
                    return item.getNumber()>0 ? Double.valueOf(item.getFactKfInd()) : null;
            }
            return null;
        }

        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        public String getColumnName(int column) {
            return COLUMN_TITLES[column];
        }
    }

    /**
     * Rows come from extCodeList, that is, from the currently selected pollutant. It has two
     * columns, code and name, whose headers are the first two entries of its title array.
     */
    public class ExtCodeTableModel extends AbstractSortedModel<ExtNormCode> {
		public static final long serialVersionUID = 1L;
        public static final int COLUMN_CODE = 0;
        public static final int COLUMN_NAME = 1;
        public static final int COLUMN_COUNT = 2;
        public final String[] COLUMN_TITLES = {
    		"Код", "Номер", "Наименование", "Коэфф.инд."
    	};

        public List<ExtNormCode> getList() {
            return extCodeList;
        }

        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
        		// extCodeList is null while no valid row is selected, so rows are read only after
        		// a selection has set it.
        		ExtNormCode item = getList().get(rowIndex);
            switch (columnIndex) {
                case COLUMN_CODE:
                    return item.getCode();
                case COLUMN_NAME:
                    return item.getName();
            }
            return null;
        }

        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        public String getColumnName(int column) {
            return COLUMN_TITLES[column];
        }
    }

}
