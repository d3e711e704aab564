/*
 * A panel that edits the pollutants of a permit in two parallel tables: one for the ПДВ (PDV)
 * limits and one for the ВСВ (VSV) limits, each with per-second and per-year totals shown in a
 * summary strip. Subclasses build the layout and tabs in initialize() and supply the table models,
 * which read from the same permission pollutant list. Add, change and delete actions open a
 * pollutant picker or a confirmation, mutate that shared list, mark the permission dirty and
 * refresh both tables. Two lazily built norm panels take the permission period, and dirty
 * tracking, saving and report output are delegated to them.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyListener;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.ISubstance;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.common.air.IPollutant;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.PollutantsDlg;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.view.PrintItem;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionPollDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;
import and.finder.Finder;
import and.finder.views.FindPanel;
import and.swing.AbstractSortedModel;
import and.swing.DefaultErrorHandler;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import jdbreport.source.ReportDataSet;

public abstract class AbstractPollPanel extends JPanel implements
		PropertyChangeListener {

	private static final long	serialVersionUID	= 1L;
	/**
	 * Packs RGB 192, 220, 192 into one int, a pale green. Both tables use it as the row background
	 * for pollutants that are normed.
	 */
	public final Color			moneyColor			= new Color( (192 << 16) | (220 << 8) | 192 );

	/**
	 * Preferred column widths passed to both tables; the array holds more entries than there are
	 * named columns.
	 */
	protected static final int	COLUMN_POLLS_WIDTHS[]	= new int[] { 40, 60, 400, 40, 30, 100, 100, 100, 100, 100, 100, 100, 100, 100,
	        100, 100, 100, 100, 100, 100, 100, 100, 100
			};
	/**
	 * Header tooltips for the number, code, name, aggregate-state and danger-class columns, in the
	 * order of the COLUMN_POLL_* indexes below.
	 */
	protected static final String	COLUMN_POLLS_HITS[]		= { "",
	        "Код загрязняющего вещества", "Наименование загрязняющего вещества", "Агрегатное состояние", "Класс опасности"			};

	protected static final int	COLUMN_POLL_NUM			= 0;
	protected static final int	COLUMN_POLL_CODE		= 1;
	protected static final int	COLUMN_POLL_NAME		= 2;
	protected static final int	COLUMN_POLL_AGR			= 3;
	protected static final int	COLUMN_POLL_DANGERCLASS	= 4;

	protected PermissionShort	permission;

	private Action				addAction;
	private Action				delAction;
	private Action				findAction;
	private Action				changeAction;
	/**
	 * True only when editing was requested and a pollutant controller exists; the constructor
	 * forces it false otherwise.
	 */
	protected boolean			editable;

	protected FindPanel			findPanel;
	/**
	 * The four read-only total fields are created by getSumPanel(), not by the constructor.
	 */
	protected JTextField		sumPDVSField;
	protected JTextField		sumPDVYField;
	protected JTextField		sumVSVSField;
	protected JTextField		sumVSVYField;
	private JPanel				sumPanel;
	protected NormSPPanel		normPanel;
	protected InventoryController	inventoryController;
	protected TaskView			taskView;
	protected NormVsvPanel		normVsvPanel;
	protected PollutantsController	pollController;

	private JTableExt			pollPdvTable;
	private JTableExt			pollVsvTable;
	private KeyListener			referenceListener;

	private PollutantsDlg		selectPollutantsDlg;

	/**
	 * initialize() runs before updateSumFields(), so a subclass must call getSumPanel() inside
	 * initialize(); otherwise the total fields are still null when the totals are written.
	 */
	public AbstractPollPanel(TaskView taskView, PermissionShort permission, PollutantsController pollController,
	        InventoryController invController,
	        boolean editable) {
		super();
		this.taskView = taskView;
		this.editable = editable && pollController != null;
		this.permission = permission;
		this.pollController = pollController;
		this.inventoryController = invController;
		initialize();
		updateSumFields();
	}

	protected abstract void initialize();

	public boolean isEditable() {
		return editable;
	}

	public PermissionShort getPermission() {
		return permission;
	}

	public abstract void setPermission(PermissionShort permission);

	/**
	 * Delete needs tab 0 or 1 and a selected row in the active table; add needs only tab 0 or 1.
	 * Actions are left untouched in read-only mode.
	 */
	protected void updateActions() {
		if (editable) {
			int row = getSelectedPoll();
			getDelAction().setEnabled(getTabbedPane().getSelectedIndex() <=1 && row >= 0);
			getAddAction().setEnabled(getTabbedPane().getSelectedIndex() <=1);
		}
	}

	private int getSelectedPoll() {
		return getPollutantTable().getSelectedRow();
	}

	protected abstract JTabbedPane getTabbedPane();

	/**
	 * Built once, on first request, and only when an inventory controller exists; otherwise it
	 * returns null, and callers that do not check for null will fail.
	 */
	protected NormSPPanel getNormPanel() {
		if (normPanel == null && inventoryController != null) {
			if (permission == null) {
				normPanel = new NormSPPanel(taskView, inventoryController, editable);
			} else {
				normPanel = new NormSPPanel(taskView, permission, inventoryController, editable);
			}
		}
		return normPanel;
	}

	/**
	 * Built lazily, in the same way as the ПДВ norm panel, with a permission-bound constructor
	 * when a permission is present.
	 */
	protected NormVsvPanel getNormVsvPanel() {
		if (normVsvPanel == null && inventoryController != null) {
			if (permission == null) {
				normVsvPanel = new NormVsvPanel(taskView, inventoryController, editable);
			} else {
				normVsvPanel = new NormVsvPanel(taskView, permission, inventoryController, editable);
			}
		}
		return normVsvPanel;
	}

	public void formNormativ() throws Exception {
		formNormativ(0);
	}

	/**
	 * Only document type 3 passes an inventory year, taken from the permission start date; every
	 * other type passes 0. The ВСВ panel then receives the whole permission.
	 */
	public void formNormativ(int docType) throws Exception {
		int invYear = 0;
		switch (docType) {
		case 3:
			// the inventory year is taken from the permission start date
			Calendar c = Calendar.getInstance();
			c.setTime(permission.getStartDate());
			invYear = c.get(Calendar.YEAR);
			break;
		default:
			break;
		}
		getNormPanel().formNorm(permission.getStartDate(), permission.getEndDate(), invYear);

		getNormVsvPanel().setParams(permission);
	}

	/**
	 * Builds the totals strip once. Its field references are shared with updateSumFields(), so
	 * that method must not run before this one.
	 */
	protected JPanel getSumPanel() {
		if (sumPanel == null) {
			sumPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2));
			sumPDVSField = new JTextField(15);
			sumPDVSField.setEditable(false);
			sumPDVYField = new JTextField(15);
			sumPDVYField.setEditable(false);
			sumVSVSField = new JTextField(15);
			sumVSVSField.setEditable(false);
			sumVSVYField = new JTextField(15);
			sumVSVYField.setEditable(false);
			sumPanel.add(new JLabel("ПДВ"));
			sumPanel.add(sumPDVSField);
			sumPanel.add(new JLabel("г/с"));
			sumPanel.add(sumPDVYField);
			sumPanel.add(new JLabel("т/год"));
			sumPanel.add(new JLabel("    ВСВ"));
			sumPanel.add(sumVSVSField);
			sumPanel.add(new JLabel("г/с"));
			sumPanel.add(sumVSVYField);
			sumPanel.add(new JLabel("т/год"));
		}
		return sumPanel;
	}

	/**
	 * Sums the four limits over every non-null pollutant of the permission; a missing permission
	 * or list leaves all four at 0. Rate totals are rounded to one digit fewer than
	 * PollutantAir.EMISSIONS_DECIMAL, and yearly totals to one digit fewer than EMISSIONY_DECIMAL.
	 */
	public void updateSumFields() {
		double pdvS = 0;
		double pdvY = 0;
		double vsvS = 0;
		double vsvY = 0;

		if (permission != null && permission.getPollutants() != null) {
			for (IPermissionPollutant pp : permission.getPollutants()) {
				if (pp != null) {
					pdvS += pp.getPdvS();
					pdvY += pp.getPdvY();
					vsvS += pp.getVsvS();
					vsvY += pp.getVsvY();
				}
			}
		}
		sumPDVSField.setText(new Double(Utilities.round(pdvS, PollutantAir.EMISSIONS_DECIMAL - 1)).toString());
		sumPDVYField.setText(new Double(Utilities.round(pdvY, PollutantAir.EMISSIONY_DECIMAL - 1)).toString());
		sumVSVSField.setText(new Double(Utilities.round(vsvS, PollutantAir.EMISSIONS_DECIMAL - 1)).toString());
		sumVSVYField.setText(new Double(Utilities.round(vsvY, PollutantAir.EMISSIONY_DECIMAL - 1)).toString());
	}

	/**
	 * Tab 1 selects the ВСВ table; any other tab, including none, selects the ПДВ table. Add,
	 * change and delete all act on the table returned here.
	 */
	public JTable getPollutantTable() {
		if (getTabbedPane().getSelectedIndex() == 1) {
			return getPollVsvTable();
		}
		return getPollPdvTable();
	}

	protected JTableExt getPollPdvTable() {
		if (pollPdvTable == null) {
			pollPdvTable = new JSortedTable(getPollsPdvModel()) {
				// normed pollutants are highlighted with moneyColor
				public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
					// A cell gets the selection colour when it is the lead cell or is selected,
					// moneyColor when its pollutant is normed, and the normal background
					// otherwise.
					final Component result = super.prepareRenderer(renderer, row, column);
					final int selRow = this.getSelectedRow();
					final int selCol = this.getSelectedColumn();
					final boolean isSelected = (row == selRow && column == selCol) || this.isCellSelected(row, column);
					// The renderer row index is used directly as an index into the model's list.
					IPollutant poll = (IPollutant) getPollsPdvModel().getList().get(row);
					result.setBackground(isSelected ? getSelectionBackground() :
					        poll != null ? (poll.isNorm() ? moneyColor : getBackground()) : getBackground());
					return result;
				}
			};
			pollPdvTable.setColumnSelectionAllowed(true);
			pollPdvTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// In edit mode the model itself listens for keys and selection, and the shared Enter
			// handler opens the pollutant picker.
			if (isEditable()) {
				pollPdvTable.addKeyListener(getPollsPdvModel());
				pollPdvTable.getSelectionModel().addListSelectionListener(getPollsPdvModel());
				pollPdvTable.addKeyListener(getReferenceKeyListener());
			}
			pollPdvTable.setColumnToolTips(COLUMN_POLLS_HITS);
			((JSortedTable) pollPdvTable).setPreferredColumnWidths(COLUMN_POLLS_WIDTHS);
			pollPdvTable.getTableHeader().setPreferredSize(new Dimension(0, 32));
			// Keeps the ВСВ table's row selection in step with this table.
			pollPdvTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					pdvTableChange(e);
				}
			});
			pollPdvTable.addAction(getFindAction());
		}
		return pollPdvTable;
	}

	protected void setPdvColumnWidth() {
		setColumnWidths(pollPdvTable, COLUMN_POLLS_WIDTHS);
	}

	protected void pdvTableChange(ListSelectionEvent e) {
		// The focus check stops the mirroring from bouncing back: the programmatic selection on
		// the other table fires its own listener, but that table lacks focus, so nothing is copied
		// back.
		if (getPollPdvTable().isFocusOwner()) {
			getPollVsvTable().getSelectionModel().setSelectionInterval(
			        getPollPdvTable().getSelectionModel().getMinSelectionIndex(),
			        getPollPdvTable().getSelectionModel().getMaxSelectionIndex());
		}
	}

	/**
	 * The widths argument is not read; the shared COLUMN_POLLS_WIDTHS array is applied.
	 */
	protected void setColumnWidths(JTableExt table, int widths[]) {
		((JSortedTable) table).setPreferredColumnWidths(COLUMN_POLLS_WIDTHS);
	}

	protected JTableExt getPollVsvTable() {
		if (pollVsvTable == null) {
			pollVsvTable = new JSortedTable(getPollsVsvModel()) {
				// normed pollutants are highlighted with moneyColor
				public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
					final Component result = super.prepareRenderer(renderer, row, column);
					final int selRow = this.getSelectedRow();
					final int selCol = this.getSelectedColumn();
					final boolean isSelected = (row == selRow && column == selCol) || this.isCellSelected(row, column);
					// Unlike the ПДВ table, the normed flag comes from the catalogue pollutant
					// looked up by code through the inventory controller.
					IPollutant poll = (IPollutant) getPollsVsvModel().getList().get(row);
					if (poll != null && inventoryController != null) {
						Pollutant p = null;
						try {
							p = inventoryController.getPollutantsController().getPollutant(poll.getCode());
						} catch (WeldalinException | ServiceLocatorException e) {
							e.printStackTrace();
						}
						result.setBackground(isSelected ? getSelectionBackground() :
						    p != null ? (p.isNorm() ? moneyColor : getBackground()) : getBackground());
					}
					return result;
				}
			};
			if (isEditable()) {
				pollVsvTable.addKeyListener(getPollsVsvModel());
				pollVsvTable.getSelectionModel().addListSelectionListener(getPollsVsvModel());
				pollVsvTable.addKeyListener(getReferenceKeyListener());
			}
			pollVsvTable.setColumnSelectionAllowed(true);
			pollVsvTable.getTableHeader().setReorderingAllowed(false);
			pollVsvTable.setColumnToolTips(COLUMN_POLLS_HITS);
			setColumnWidths(pollVsvTable, COLUMN_POLLS_WIDTHS);
			pollVsvTable.setFont(getFont());
			pollVsvTable.getTableHeader().setPreferredSize(new Dimension(0, 32));
			pollVsvTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					vsvTableChange(e);
				}
			});
			pollVsvTable.addAction(getFindAction());
		}
		return pollVsvTable;
	}

	protected void vsvTableChange(ListSelectionEvent e) {
		// Mirror of pdvTableChange: a selection made here is copied to the ПДВ table only while
		// this table has focus.
		if (getPollVsvTable().isFocusOwner()) {
			getPollPdvTable().getSelectionModel().setSelectionInterval(
			        getPollVsvTable().getSelectionModel().getMinSelectionIndex(),
			        getPollVsvTable().getSelectionModel().getMaxSelectionIndex());
		}

	}

	protected abstract AbstractSortedModel<?> getPollsPdvModel();

	/**
	 * Hook for supplying a fresh ПДВ model when tables are revalidated; by default it returns the
	 * existing model.
	 */
	protected AbstractSortedModel<?> getPollsPdvModelNew() {
		return getPollsPdvModel();
	}

	protected abstract AbstractSortedModel<?> getPollsVsvModel();

	public void propertyChange(PropertyChangeEvent evt) {
		// A change of the "period" property rebuilds the tables and passes region, code and dates
		// to both norm panels. This needs a non-null permission and both norm panels, which means
		// an inventory controller.
		if ("period".equals(evt.getPropertyName()) == true) {
			revalidateTables();
			getNormPanel().setParams(permission.getRegionCode(), permission.getNuCode(), permission.getStartDate(),
			        permission.getEndDate());
			getNormVsvPanel().setParams(permission.getRegionCode(), permission.getNuCode(), permission.getStartDate(),
			        permission.getEndDate());
		}
	}

	/**
	 * A single listener instance is shared by both tables and created on first use.
	 */
	protected KeyListener getReferenceKeyListener() {
		if (referenceListener == null) {
			referenceListener = new KeyAdapter() {

				// Enter in the number, code or name column opens the pollutant selection
				public void keyTyped(KeyEvent e) {
					if (e.getKeyChar() == '\n') {
						JTable table = (JTable) e.getSource();
						// Columns 0 to 2 are number, code and name; Enter there is consumed so the
						// table does not move to the next row, and the picker opens.
						if (table.getSelectedColumn() < 3) {
							e.consume();
							try {
								changePollutant();
							} catch (WeldalinException e1) {
								showError(e1);
							}
						}
					}
					super.keyTyped(e);
				}
			};
		}
		return referenceListener;
	}

	/**
	 * Only the ПДВ table receives a new model; the ВСВ table keeps its model and just refreshes
	 * headers and painting. Totals are recomputed at the end.
	 */
	public void revalidateTables() {
		getPollPdvTable().setModel(getPollsPdvModelNew());
		setPdvColumnWidth();
		getPollPdvTable().updateColumnHeaders();
		getPollVsvTable().updateColumnHeaders();
		getPollPdvTable().revalidate();
		getPollVsvTable().revalidate();
		getPollPdvTable().repaint();
		getPollVsvTable().repaint();
		getNormPanel().revalidateTable();
		updateSumFields();
	}

	public Action getFindAction() {
		if (findAction == null) {
			findAction = new EcosafeBaseAction("find") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					showFindPanel((Finder) e.getSource());
				}

			};
		}
		return findAction;
	}

	/**
	 * The find bar is created and added to the BorderLayout SOUTH area once, so the subclass
	 * layout must be a BorderLayout. Later calls only point it at the new finder and show it
	 * again.
	 */
	protected void showFindPanel(Finder finder) {
		if (findPanel == null) {
			findPanel = new FindPanel(finder);
			findPanel.setIncremental(true);
			add(findPanel, BorderLayout.SOUTH);
			revalidate();
		}
		findPanel.setFinder(finder);
		findPanel.setVisible(true);
		findPanel.requestFocus();
	}

	public Action getAddAction() {
		if (addAction == null) {
			addAction = new PermissionBaseAction("add_pollutant") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						addPollutant();
					} catch (WeldalinException e1) {
						showError(e1);
					}
				}
			};
		}
		return addAction;
	}

	public Action getChangeAction() {
		if (changeAction == null) {
			changeAction = new PermissionBaseAction("change_pollutant") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						changePollutant();
					} catch (WeldalinException e1) {
						showError(e1);
					}
				}
			};
		}
		return changeAction;
	}

	/**
	 * Returns null when the permission list already contains the substance, by indexOf and
	 * equality, so duplicates are never added. Otherwise the danger class and hardness are copied
	 * from the catalogue; if the lookup throws, the trace is printed and the entry is returned
	 * without them.
	 */
	protected IPermissionPollutant createPollutant(ISubstance substance) {
		if (permission.getPollutants().indexOf(substance) < 0) {
			PermissionPollDetails psd = new PermissionPollDetails(substance.getCode(), substance.getName(), permission.getStartYear());
			try {
				Pollutant p = pollController.getPollutant(psd.getCode());
				psd.setDangerClass(p.getDangerClass());
				psd.setHard(p.isHard());
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
			return psd;
		}
		return null;
	}

	/**
	 * Works only when the selected column is number, code or name, and does nothing if the picker
	 * is cancelled.
	 */
	protected void changePollutant() throws WeldalinException {
		JTable table = getPollutantTable();
		if (table.getSelectedColumn() > COLUMN_POLL_NAME) {
			return;
		}
		List<ISubstance> pollutants = selectPollutants();
		if (pollutants != null) {
			// Any open cell editor is dropped first so that it cannot write into a row that is
			// about to be replaced.
			if (table.isEditing()) {
				table.removeEditor();
			}
			int row = table.getSelectedRow();
			IPermissionPollutant pp;
			// With no valid selected row, every chosen substance is appended and the selection
			// moves to the first appended row.
			if (row < 0 || row >= table.getRowCount()) {
				row = table.getRowCount();
			} else {
				// the first selected substance replaces the current row, keeping its values
				ISubstance substance = pollutants.remove(0);
				pp = createPollutant(substance);
				if (pp != null) {
					IPermissionPollutant old = permission.getPollutants().remove(row);
					if (old != null) {
						pp.setPdvS(old.getPdvS());
						pp.setPdvY(old.getPdvY());
						pp.setVsvS(old.getVsvS());
						pp.setVsvY(old.getVsvY());
						// All ПДВ values up to getPDVCount() are copied, but only the first two
						// ВСВ values.
						for (int i = 0; i < pp.getPDVCount(); i++) {
							pp.setPdv(i, old.getPdv(i));
						}
						for (int i = 0; i < 2; i++) {
							pp.setVsv(i, old.getVsv(i));
						}
					} else {
						((AbstractSortedModel) table.getModel()).resetNewRow();
					}
					permission.getPollutants().add(row, pp);
				}
			}

			for (ISubstance substance : pollutants) {
				pp = createPollutant(substance);
				if (pp != null) {
					permission.getPollutants().add(pp);
				}
			}
			permission.setDirty();
			table.revalidate();
			table.repaint();
			table.changeSelection(row, COLUMN_POLL_CODE, false, false);
			table.requestFocus();
		}
	}

	/**
	 * The current row count is taken before appending, so the selection lands on the first added
	 * row. Substances already present are skipped.
	 */
	protected void addPollutant() throws WeldalinException {
		List<ISubstance> pollutants = selectPollutants();
		IPermissionPollutant pp;
		if (pollutants != null) {
			JTable table = getPollutantTable();
			if (table.isEditing()) {
				table.removeEditor();
			}
			int row = table.getRowCount();
			for (ISubstance substance : pollutants) {
				pp = createPollutant(substance);
				if (pp != null)
					permission.getPollutants().add(pp);
			}
			permission.setDirty();
			table.revalidate();
			table.repaint();
			table.changeSelection(row, COLUMN_POLL_CODE, false, false);
			table.requestFocus();
		}
	}

	/**
	 * The picker is built once with the enclosing Frame, or otherwise with a Dialog, as its owner.
	 * Later calls only refresh which pollutants are preselected.
	 */
	protected List<ISubstance> selectPollutants() throws WeldalinException {
		if (selectPollutantsDlg == null) {
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Frame) {
				selectPollutantsDlg = new PollutantsDlg((Frame) w, getTaskView(), pollController.getPollutants(),
				        permission.getPollutants());
			} else {
				selectPollutantsDlg = new PollutantsDlg((Dialog) w, getTaskView(), pollController.getPollutants(),
				        permission.getPollutants());
			}

		} else {
			selectPollutantsDlg.setSelectedList(permission.getPollutants());
		}
		// The result is read as soon as setVisible returns, so the dialog must block until it is
		// closed. Cancelling yields null.
		selectPollutantsDlg.setVisible(true);
		if (selectPollutantsDlg.isOk()) {
			return selectPollutantsDlg.getSelectedList();
		}
		return null;

	}

	protected TaskView getTaskView() {
		return taskView;
	}

	public Action getDelAction() {
		if (delAction == null) {
			delAction = new PermissionBaseAction("del_pollutant") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// Deletion runs only after a yes answer to the confirmation.
					if (JOptionPane.showConfirmDialog(AbstractPollPanel.this, "Удалить вещество ?", "Удаление",
					        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						try {
							delPollutant();
						} catch (DaoException e1) {
							showError(e1);
						}
					}
				}
			};
		}
		return delAction;
	}

	/**
	 * After removal the previous row is selected, or row 0 when the first row was removed. For
	 * example, deleting the only row leaves row 0 out of range, so nothing is selected.
	 */
	protected void delPollutant() throws DaoException {
		int row = getSelectedPoll();
		if (row >= 0) {
			permission.getPollutants().remove(row);
			permission.setDirty();
			getPollutantTable().clearSelection();
			if (row > 0) {
				row--;
			}
			if (row < permission.getPollutants().size()) {
				getPollutantTable().getSelectionModel().setSelectionInterval(row, row);
			}
			revalidateTables();
		}
	}

	protected void showError(Exception e) {
		DefaultErrorHandler.getInstance().showError(e);
	}

	/**
	 * Listeners are registered on whichever norm panels exist; with no inventory controller
	 * neither panel exists, and this call does nothing.
	 */
	public void addDirtyListener(DirtyListener x) {
		if (getNormPanel() != null) {
			getNormPanel().addDirtyListener(x);
		}
		if (getNormVsvPanel() != null) {
			getNormVsvPanel().addDirtyListener(x);
		}
	}

	public void removeDirtyListener(DirtyListener x) {
		if (getNormPanel() != null) {
			getNormPanel().removeDirtyListener(x);
		}
		if (getNormVsvPanel() != null) {
			getNormVsvPanel().removeDirtyListener(x);
		}
	}

	public void showKf() {
		if (getNormPanel() != null) {
			getNormPanel().showKf();
		}
	}

	public List<PrintItem> createNormValues() {
		if (getNormPanel() != null) {
			return getNormPanel().createPrintValues();
		}
		return null;
	}

	/**
	 * Dirty when either norm panel that exists reports changes.
	 */
	public boolean isDirty() {
		if ((getNormPanel() != null && getNormPanel().isDirty()) || (getNormVsvPanel() != null && getNormVsvPanel().isDirty())) {
			return true;
		}
		return false;
	}

	/**
	 * Each norm panel is saved only if it exists and is dirty.
	 */
	public void save() {
		if (getNormPanel() != null && getNormPanel().isDirty()) {
			getNormPanel().save();
		}
		if (getNormVsvPanel() != null && getNormVsvPanel().isDirty()) {
			getNormVsvPanel().save();
		}
	}

	/**
	 * Printing and report preparation use only the ПДВ norm panel. Without an inventory controller
	 * that panel is null, so these calls would fail.
	 */
	public void printNormativ(Map<Object, Object> vars) {
		getNormPanel().printReport(vars);
	}

	public void prepareReport(Map<Object, Object> vars, Collection<ReportDataSet> dataSetList) {
		getNormPanel().prepareReport(vars, dataSetList);
	}

}
