/*
 * Shows a split pane with a region list on the left and a table of nature users on the right,
 * topped by a label naming the owner and the listed regions. The table model upgrades summary rows
 * to full NatureUser records and fetches registration numbers the first time a row is drawn,
 * caching them on the record. Print entries added to the list panel send action commands to
 * actionPerformed. That method calls showDll with a function number to launch a task for the
 * selected region, year and nature user, using the list panel's editability as the mode parameter.
 */
package weldalin.common.view;

import weldalin.common.EcoResources;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.ecosafe.natureuser.client.view.NUListPanel;
import weldalin.ecosafe.natureuser.client.view.NuListPane;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableModel;

public class ZelukPane2_o extends ZelukPane_o {

	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily by getNuListPanel. The field has no initializer, so a panel created while the
	 * superclass constructor runs is not reset to null.
	 */
	private NUListPanel nuListPanel;

	public ZelukPane2_o(TaskShell taskShell, RegionsList regionsList, INatureUser ownerNu) {
		super(taskShell, regionsList, ownerNu);

		// Reads the field directly rather than through getNuListPanel, so the list panel must
		// already exist when the superclass constructor returns.
		nuListPanel.getNuPane().setOwnerNu(getOwnerNu());
	}

	/**
	 * Delegates to the list panel; showDll later reads the same flag through isEditable.
	 */
	public void setEditable(boolean editable) {
		getNuListPanel().setEditable(editable);
	}

	public boolean isEditable() {
		return getNuListPanel().isEditable();
	}

	@Override
	protected void initialize() {
		super.initialize();

		// The header is built from the owner and regions only at this point and goes to the north
		// edge.
		add(createInfoPanel(), BorderLayout.NORTH);
	}

	@Override
	protected JSplitPane getJSplitPane() {
		// Built once on first call; the field belongs to the superclass. The divider is 4 pixels
		// wide and sits 150 pixels from the left.
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setLeftComponent(getRegionPanel());
			splitPane.setRightComponent(getNuListPanel());
			splitPane.setDividerSize(4);
			splitPane.setDividerLocation(150);
		}
		return splitPane;
	}

	private void showDll(int numFunc) {
		// Taken before the task runs so the finally block can focus and show this window again.
		Window wnd = SwingUtilities.getWindowAncestor(this);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// "0" when the list is editable, "1" when it is read-only.
			String params = (isEditable()) ? "0" : "1";

			INatureUser nu = getNuListPanel().getSelectedNatureUser();
			// With no selected region the code is null; with no selected nature user the id passed
			// is null.
			String regID = (getRegionsList().getSelectedRegion() == null) ? null : getRegionsList().getSelectedRegion()
					.getCode();
			TaskParams taskParams = new TaskParams(regID, getTaskShell().getYear(), 0, (nu != null) ? nu.getId() : null);

			getTaskShell().showDllTask("erep.dll", taskParams, numFunc, params, true);
		} catch (Exception ex) {
			// Errors from building parameters or running the task are shown to the user and not
			// rethrown.
			getTaskShell().showError(this, ex);
		} finally {
			// Runs on every path, so the wait cursor never stays set after the task returns or
			// fails.
			setCursor(Cursor.getDefaultCursor());
			wnd.requestFocusInWindow();
			wnd.setVisible(true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// print2_1 maps to 5501, print2_2 to 5502 and print2_3 to 5503. Any other command is
		// ignored.
		if ("print2_1".equals(e.getActionCommand())) {
			showDll(5501);
		} else if ("print2_2".equals(e.getActionCommand())) {
			showDll(5502);
		} else if ("print2_3".equals(e.getActionCommand())) {
			showDll(5503);
		}
	}

	protected JPanel createInfoPanel() {

		JPanel pan = new JPanel();
		pan.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pan.setLayout(new GridBagLayout());

		String str = "";
		// Builds "id  name    regions"; for example, id 7, name Elm and region A give "7  Elm
		// A". A missing owner leaves only the region part, and empty parts are skipped.
		if (getOwnerNu() != null) {
			str = getOwnerNu().getId();
			String fullName = getOwnerNu().getName();
			if (fullName != null && fullName.length() > 0)
				str += "  " + fullName;
		}
		String regionsName = getRegionsList().getRegionsName(", ");
		if (regionsName != null && regionsName.length() > 0)
			str += "    " + regionsName;

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(1, 8, 2, 8);

		gbc.gridy = 1;
		gbc.weighty = 0.2;
		gbc.weightx = 0.2;
		// The html wrapper makes the JLabel render the text as HTML.
		JLabel lab = new JLabel("<html>" + str + "</html>");
		pan.add(lab, gbc);

		return pan;

	}

	/**
	 * Superclass code asking for the nature user pane gets the list pane owned by the list panel.
	 */
	@Override
	protected NuListPane getNuPanel() {
		return getNuListPanel().getNuPane();
	}

	/**
	 * Lazily creates the customized panel; every caller shares the same instance.
	 */
	public NUListPanel getNuListPanel() {
		if (nuListPanel == null) {
			nuListPanel = new NUListPanel2(getTaskShell());
		}
		return nuListPanel;
	}

	
	/*
	 * 
	 * NUListPanel
	 * 
	 */
	
	private class NUListPanel2 extends NUListPanel {
		private static final long serialVersionUID = 1L;

		/**
		 * Hides the title label, supplies NuListPane2 as the pane and extends the print menu with
		 * commands that the enclosing pane handles.
		 */
		public NUListPanel2(TaskShell taskShell) {
			super(taskShell);

			getTitleLabel().setVisible(false);
		}

		@Override
		protected NuListPane createNuPane() {
			return new NuListPane2(taskShell);
		}

		@Override
		protected JPopupMenu createPrintPopupMenu() {
			// Appends a separator, the print2_3 item and a submenu with print2_1 and print2_2 to
			// the base entries, each wired to the enclosing actionPerformed.
			JPopupMenu printMenu = super.createPrintPopupMenu();
			printMenu.addSeparator();
			JMenuItem item = new JMenuItem("Выписка из реестра");
			item.setActionCommand("print2_3");
			item.addActionListener(ZelukPane2_o.this);
			printMenu.add(item);

			JMenu menu2 = new JMenu("Свидетельство о постановке плательщика на учет");
			JMenuItem item2 = new JMenuItem("Стационарный объект");
			item2.setActionCommand("print2_1");
			item2.addActionListener(ZelukPane2_o.this);
			menu2.add(item2);
			JMenuItem item3 = new JMenuItem("Передвижной объект");
			item3.setActionCommand("print2_2");
			item3.addActionListener(ZelukPane2_o.this);
			menu2.add(item3);
			printMenu.add(menu2);

			return printMenu;
		}
	}

	
	/*
	 * 
	 * NuListPane
	 * 
	 */
	
	private class NuListPane2 extends NuListPane {

		private static final long serialVersionUID = 1L;

		/**
		 * Widths are given in column order from the icon column; the name column gets -1.
		 */
		private final int[] COLUMN_WIDTHS = { 18, 80, 80, -1, 120, 120 };

		public NuListPane2(TaskShell taskShell) {
			super(taskShell, true);

			nuTable.setColumnWidths(COLUMN_WIDTHS);
		}

		/**
		 * Makes the pane's table draw its rows through NuModel2.
		 */
		@Override
		protected TableModel createNuModel() {
			return new NuModel2();
		}

		private class NuModel2 extends AbstractSortedModel<INatureUser> {

			private static final long serialVersionUID = 1L;

			/**
			 * Indexes 0 to 6 follow display order and give a count of 7; they must match
			 * COLUMN_NAMES.
			 */
			private final int COLUMN_FOLDER = 0;
			private final int COLUMN_INN = COLUMN_FOLDER + 1;
			private final int COLUMN_OKPO = COLUMN_INN + 1;
			private final int COLUMN_NAME = COLUMN_OKPO + 1;
			private final int COLUMN_REG553 = COLUMN_NAME + 1;
			private final int COLUMN_REG867 = COLUMN_REG553 + 1;
			private final int COLUMN_REG545 = COLUMN_REG867 + 1;

			private final int COLUMN_COUNT = COLUMN_REG545 + 1;

			private final String[] COLUMN_NAMES = { " ", "ИНН", "ОКПО", "Наименование", "Рег. № по 553 пр.",
					"Рег. № по 867 пр.", "Рег. № по 545 пр." };

			/**
			 * Returns the pane's own nuList, so replacements made in getValueAt persist there.
			 */
			@Override
			public List<INatureUser> getList() {
				return nuList;
			}

			@Override
			public int getColumnCount() {
				return COLUMN_COUNT;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				INatureUser inu = getList().get(rowIndex);
				NatureUser nu;
				// Summary rows are replaced in place with the full record found by id, so the
				// lookup happens once per row.
				if (inu instanceof NatureUser)
					nu = (NatureUser) inu;
				else {
					nu = ZelukPane2_o.this.getTaskShell().getNatureUserController().findNatureUser(inu.getId());
					getList().remove(rowIndex);
					getList().add(rowIndex, nu);
				}

				switch (columnIndex) {
				// Child information is refreshed before choosing between the folder icon and no
				// icon.
				case COLUMN_FOLDER:
					updateNuChilds(nu);
					return (nu.isExistsChilds()) ? getFolderIcon() : null;
				case COLUMN_INN:
					return nu.getInn();
				case COLUMN_OKPO:
					return nu.getOkpo();
				case COLUMN_NAME:
					return nu.getName();
				case COLUMN_REG553:
					return nu.getNumberReg553();
				case COLUMN_REG867:
					if (nu.getNumberReg867() == null)// null - не загружен, пустая строка - нет значения
						try {
							// The returned array holds the 867 number and date in slots 0 and 1
							// and the 545 number and date in slots 2 and 3; one call caches both.
							// Null numbers become "", which marks them as loaded.
							Object[] dl = ZelukPane2_o.this.getTaskShell().getNatureUserController().getRegNumbers(nu.getId(),
									ZelukPane2_o.this.getCurrentRegion().getCode());
							nu.setNumberReg867((dl[0] != null) ? (String) dl[0] : "");
							nu.setDateReg867((dl[1] != null) ? (Date) dl[1] : null);
							nu.setNumberReg545((dl[2] != null) ? (String) dl[2] : "");
							nu.setDateReg545((dl[3] != null) ? (Date) dl[3] : null);
						} catch (DaoException e) {
							// After a DaoException the number stays null and the fetch repeats on
							// the next render.
							System.out.println(e);
						}
					return nu.getNumberReg867();
				case COLUMN_REG545:
					// Whichever registration column renders first loads both, so this branch often
					// finds the value already cached.
					if (nu.getNumberReg545() == null)// null - не загружен, пустая строка - нет значения
						try {
							Object[] dl = ZelukPane2_o.this.getTaskShell().getNatureUserController().getRegNumbers(nu.getId(),
									ZelukPane2_o.this.getCurrentRegion().getCode());
							nu.setNumberReg867((dl[0] != null) ? (String) dl[0] : "");
							nu.setDateReg867((dl[1] != null) ? (Date) dl[1] : null);
							nu.setNumberReg545((dl[2] != null) ? (String) dl[2] : "");
							nu.setDateReg545((dl[3] != null) ? (Date) dl[3] : null);
						} catch (DaoException e) {
							System.out.println(e);
						}
					return nu.getNumberReg545();
				default: // Ошибка
					return null;
				}
			}


			private Icon getFolderIcon() {
				return EcoResources.getFolderIcon();
			}

			@Override
			public String getColumnName(int column) {
				// The column must be between 0 and 6.
				return COLUMN_NAMES[column];
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// Column 0 carries the icon or null and is typed ImageIcon for rendering; the
				// others are strings.
				if (columnIndex == 0)
					return ImageIcon.class;
				else
					return String.class;
			}
		}
	}

}
