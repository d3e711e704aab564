/*
 * Shows a modal two-part search result dialog and lets the user pick one nature user from either
 * part. The upper table lists the matches passed in by the caller; the lower table stays empty
 * until the find-all button asks the shell's nature user controller for every user matching the
 * search value. Results are split into one row per known region. The table that last gained focus
 * while holding rows decides which result the select button records. Callers read that choice
 * after the dialog closes: getNatureUser for the lower table, getCurrentUser for the upper one.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.BaseNatureUser;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;

import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class FindResultDlg extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private JPanel topPanel;
	private JPanel buttonPanel;
	private JSplitPane centerPanel;
	/**
	 * Upper table, backed by the caller's list through CurrentTableModel.
	 */
	private JTable currentTable;
	private TableModel currentModel;
	private List<INatureUser> list;

	private JPanel bottomPanel;
	/**
	 * Lower table; its model reads allList, so it has no rows until findAll fills that list.
	 */
	private JTable allTable;
	private TableModel allModel;
	/**
	 * One entry per user and region pair, built by findAll; null until the button is first
	 * pressed.
	 */
	private List<NuReg> allList;
	private JButton findAllButton;
	private static final String[] COLUMN_NAMES = new String[] { "Код", "Наименование предприятия" };
	private static final String[] COLUMN_NAMES2 = new String[] {
			"Код", "Наименование", "Регион", "Вышестоящий код" };
	/**
	 * Widths match COLUMN_NAMES by position; -1 marks a column given no fixed width by
	 * JSortedTable.
	 */
	private static final int[] COLUMN_WIDTHS = new int[] { 120, -1 };
	private static final int[] COLUMN_WIDTHS2 = new int[] {
			120, -1, -1, 120 };
	private TaskShell shell;
	private String value;
	private NatureUser natureUser;
	private INatureUser currentUser;
	private JPanel allStatusPanel;
	private JLabel allCountLabel;
	private JLabel countLabel;
	private JPanel statusPanel;
	/**
	 * Set by the focus listeners of both tables and compared by reference in the select action to
	 * choose which selection to read.
	 */
	protected JTable focusedTable;
	private JButton selectButton;

	public FindResultDlg(Frame owner, List<INatureUser> list, TaskShell shell, String value) {
		super(owner);
		initControls(list, shell, value);
	}

	public FindResultDlg(Dialog owner, List<INatureUser> list, TaskShell shell, String value) {
		super(owner);
		initControls(list, shell, value);
	}

	private void initControls(List<INatureUser> list, TaskShell shell, String value) {
		// Being modal, setVisible(true) blocks the caller until one of the two buttons hides the
		// dialog, so the getters can be read right after.
		setModal(true);
		
		setTitle("Результаты поиска");
		setSize(800, 600);
		Utils.screenCenter(this);

		this.list = list;
		this.shell = shell;
		this.value = value;
		
		// The top panel is added here and then placed again inside the split pane, which takes it
		// as its upper half, because a Swing component has only one parent.
		add(getTopPanel(), BorderLayout.NORTH);
		add(getCenterPanel(), BorderLayout.CENTER);
		add(getButtonPanel(), BorderLayout.SOUTH);
	}
	
	private JSplitPane getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JSplitPane();
			centerPanel.setDividerSize(4);
			centerPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
			// Gives the upper table 300 of the dialog's 600 pixels at first.
			centerPanel.setDividerLocation(300);
			centerPanel.setTopComponent(getTopPanel());
			centerPanel.setBottomComponent(getBottomPanel());
		}
		return centerPanel;
	}
	
	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			JPanel panel = new JPanel();
			panel.setBorder(BorderFactory.createEtchedBorder());
			panel.add(new JLabel("Результаты поиска в текущем списке"));
			
			topPanel.add(panel, BorderLayout.NORTH);
			topPanel.add(new JScrollPane(getCurrentTable()), BorderLayout.CENTER);		
			topPanel.add(getStatusPanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}
	
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel(new BorderLayout());
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(BorderFactory.createEtchedBorder());
			
			GridBagConstraints cons = new GridBagConstraints();
			cons.insets = new Insets(4, 4, 4, 4);
			cons.anchor = GridBagConstraints.WEST;
			panel.add(getFindAllButton(), cons);
			
			cons = new GridBagConstraints();
			cons.insets = new Insets(4, 4, 4, 4);
			cons.anchor = GridBagConstraints.CENTER;
			cons.gridx = 1;
			cons.weightx = 0.1;
			panel.add(new JLabel("Все результаты поиска"), cons);
			
			bottomPanel.add(panel, BorderLayout.NORTH);
			bottomPanel.add(new JScrollPane(getAllTable()), BorderLayout.CENTER);		
			bottomPanel.add(getAllStatusPanel(), BorderLayout.SOUTH);
		}
		return bottomPanel;
	}

	private JPanel getAllStatusPanel() {
		if (allStatusPanel == null) {
			allStatusPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			allStatusPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			allStatusPanel.add(getAllCountLabel());
		}
		return allStatusPanel;
	}

	private JLabel getAllCountLabel() {
		if (allCountLabel == null) {
			allCountLabel = new JLabel();
		}
		return allCountLabel;
	}

	private JPanel getStatusPanel() {
		if (statusPanel == null) {
			statusPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			statusPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			statusPanel.add(getCountLabel());
		}
		return statusPanel;
	}

	private JLabel getCountLabel() {
		if (countLabel == null) {
			countLabel = new JLabel();
		}
		return countLabel;
	}

	private JButton getFindAllButton() {
		if (findAllButton == null) {
			findAllButton = new JButton(" Найти все ");
			findAllButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					findAll();
				}
			});
		}
		return findAllButton;
	}

	protected void findAll() {
		// A fresh list on each call, so rows from an earlier search are not kept.
		allList = new ArrayList<FindResultDlg.NuReg>();
		// The search value serves both as the probe's id and as its name, and the controller is
		// given this single probe to match.
		NatureUser nu = new BaseNatureUser(value);
		nu.setName(value);
		try {
			List<NatureUser> results = shell.getNatureUserController().findNatureUsers(nu);
			RegionsList rl = shell.getRegionsList();
			// one row per known region; users without a known region get a single row
			for (NatureUser newNu : results) {
				boolean isAdd = false;
				for (String code : newNu.getRegionCodes()) {
					Region r = rl.getRegion(code);
					if (r != null) {
						allList.add(new NuReg(newNu, r));
						isAdd = true;
					}
				}
				if (!isAdd) {
					allList.add(new NuReg(newNu, null));
				}
			}
		} catch (WeldalinException e) {
			// On failure the error is shown and allList keeps whatever rows were added before the
			// exception, possibly none.
			shell.showError(e);
		}
		if (allList.size() > 0) {
			// Selecting row 0 fires the selection listener, which sets the status label to "1 /
			// n".
			allTable.getSelectionModel().setSelectionInterval(0, 0);
		}
		allTable.revalidate();
		allTable.repaint();
		// Disabled after one search, whether or not it succeeded, so the lower list is built only
		// once per dialog.
		findAllButton.setEnabled(false);
	}

	private JTable getCurrentTable() {
		if (currentTable == null) {
			currentTable = new JSortedTable(getCurrentModel());
			((JSortedTable) currentTable).setColumnWidths(COLUMN_WIDTHS);
			currentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Shows the selected position as one-based. Example: the third of five rows
					// gives "3 / 5". Events sent while the selection is still being dragged are
					// skipped.
					if (list.size() > 0 && !e.getValueIsAdjusting()) {
						getCountLabel().setText((currentTable.getSelectedRow() + 1) + " / " + list.size());
					}
				}
			});
			currentTable.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					// An empty list never becomes the focused table, so the select button stays
					// disabled for it.
					if (list.size() > 0) {
						focusedTable = currentTable;
						selectButton.setEnabled(true);
					}
				}
				public void focusLost(FocusEvent e) {
				}
			});
			// Preselects the first match so the count label and the select button have a row to
			// act on from the start.
			if (list.size() > 0) {
				currentTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		}
		return currentTable;
	}

	private TableModel getCurrentModel() {
		if (this.currentModel == null) {
			this.currentModel = new CurrentTableModel();
		}
		return this.currentModel;
	}

	private JTable getAllTable() {
		if (allTable == null) {
			allTable = new JSortedTable(getAllModel());
			// Uses the model's column index, and this width is set before setColumnWidths applies
			// COLUMN_WIDTHS2.
			allTable.getColumnModel().getColumn(AllTableModel.COLUMN_CODE).
				setPreferredWidth(100);
			((JSortedTable) allTable).setColumnWidths(COLUMN_WIDTHS2);
			allTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// allList is null before the first search, and then nothing is shown.
					if (allList == null || e.getValueIsAdjusting()) return;
					getAllCountLabel().setText((allTable.getSelectedRow() + 1) + " / " + allList.size());
				}
			});
			allTable.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					if (allList != null && allList.size() > 0) {
						focusedTable = allTable;
						selectButton.setEnabled(true);
					}
				}
				public void focusLost(FocusEvent e) {
				}
			});
		}
		return allTable;
	}

	private TableModel getAllModel() {
		if (allModel == null) {
			allModel = new AllTableModel();
		}
		return allModel;
	}
	
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.setBorder(BorderFactory.createEtchedBorder());
			selectButton = new JButton("Выбор");
			selectButton.setEnabled(false);
			selectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The row index is checked against the backing list, so an empty selection
					// (-1) leaves the previous result untouched.
					if (focusedTable == allTable) {
						int row = allTable.getSelectedRow();
						if (row >= 0 && row < allList.size()) {
							natureUser = (allList.get(row)).getNu();
							// The chosen user's region codes are replaced by the single region of
							// the picked row, or left empty when that row had no known region.
							// This changes the object returned by the controller.
							natureUser.getRegionCodes().clear();
							if (allList.get(row).region != null) {
								natureUser.getRegionCodes().add(allList.get(row).region.getCode());
							}
						}
					} else if (focusedTable == currentTable) {
						int row = currentTable.getSelectedRow();
						if (row >= 0 && row < list.size()) {
							// Only the id is carried over into a new BaseNatureUser; the other
							// fields of the listed entry are not copied.
							currentUser = new BaseNatureUser((list.get(row)).getId());
						}
					}
					// Hiding the modal dialog returns control to the code that showed it.
					setVisible(false);
				}
			});
			buttonPanel.add(selectButton);
			JButton closeButton = new JButton("Отмена");
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only natureUser is cleared here; currentUser is left as it was.
					natureUser = null;
					setVisible(false);
				}
			});
			buttonPanel.add(closeButton);
		}
		return buttonPanel;
	}

	/**
	 * Column indices must stay in step with COLUMN_NAMES, since getColumnName indexes that array
	 * by column number.
	 */
	private class CurrentTableModel extends AbstractSortedModel<INatureUser> {
		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_CODE = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_COUNT = 2;

		@Override
		public List<INatureUser> getList() {
			// Returns the dialog's own list, not a copy, so any sorting done by
			// AbstractSortedModel works on the caller's list.
			return list;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			INatureUser nu = list.get(rowIndex);
			switch (columnIndex) {
				case COLUMN_CODE: {
					return nu.getId();
				}
				case COLUMN_NAME: {
					return nu.getName();
				}
			}
			// Reached only for a column index outside the two defined ones.
			return null;
		}
		
	}

	/**
	 * Columns follow COLUMN_NAMES2 by position: code, name, region, then the owner id in the last
	 * column.
	 */
	private class AllTableModel extends AbstractSortedModel<NuReg> {
		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_CODE = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_REGION = 2;
		private static final int COLUMN_OWNER = 3;
		private static final int COLUMN_COUNT = 4;

		@Override
		public List<NuReg> getList() {
			return allList;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES2[column];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			NatureUser nu = allList.get(rowIndex).getNu();
			switch (columnIndex) {
				case COLUMN_CODE: {
					return nu.getId();
				}
				case COLUMN_NAME: {
					return nu.getName();
				}
				case COLUMN_REGION: {
					// The region comes from the pair, not from the user, so a user listed under
					// two regions shows a different region on each row.
					return allList.get(rowIndex).getRegion();
				}
				case COLUMN_OWNER: {
					return nu.getOwnerId();
				}
			}
			return null;
		}
		
	}

	/**
	 * Pairs one search result with one region from the regions list; the region is null when none
	 * of the user's codes was found.
	 */
	private class NuReg {
		private NatureUser nu;
		private Region region;

		public NuReg(NatureUser nu, Region region) {
			this.nu = nu;
			this.region = region;
		}
		
		public NatureUser getNu() {
			return nu;
		}
		
		public Region getRegion() {
			return region;
		}
		
	}

	/**
	 * Null if the dialog was cancelled, if no lower table row was chosen, or if the choice was
	 * made in the upper table.
	 */
	public NatureUser getNatureUser() {
		return natureUser;
	}

	/**
	 * Set only when the upper table held focus and a valid row was selected when the select button
	 * was pressed.
	 */
	public INatureUser getCurrentUser() {
		return currentUser;
	}

}
