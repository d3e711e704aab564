/*
 * Edits one region's meteorological characteristics and its background-concentration posts with
 * their per-pollutant concentrations. Data is loaded through MeteoCharController and written back
 * on save. The left grid of text fields mirrors a MeteoChar object: a shared key listener copies
 * typed values into it, and updateMeteoChar re-reads every field before saving. The right split
 * pane lists posts above and, below, the pollutants of whichever post is selected; selecting a
 * post sets currentPost and refreshes the lower table. Every edit calls setDirty, which enables
 * the save action and notifies DirtyListeners. Without a controller the text fields are not
 * editable and no toolbars appear.
 */
package weldalin.ecosafe.meteochar.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.ISubstance;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.air.IPollutant;
import weldalin.common.view.PollutantsDlg;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.meteochar.BackConc;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.ecosafe.meteochar.Meteo;
import weldalin.ecosafe.meteochar.MeteoChar;
import weldalin.ecosafe.meteochar.MeteoCharController;
import weldalin.jdbreport.JDBReport;

import and.swing.AbstractSortedModel;
import and.swing.ColumnGroup;
import and.swing.GroupableTableHeader;
import and.swing.JSortedTable;
import and.swing.NumericFieldListener;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

public class MeteocharPanel extends JPanel {
	/**
	 * Divider position used when the task shell holds no stored value; saveProperties also skips
	 * writing this value back.
	 */
	private static final int DEFAULT_DIVIDER_LOCATION = 200;
	/**
	 * Key under which the split-pane divider position is read from and stored in the task shell.
	 */
	private static final String METEOCHAR_PANEL_DIVIDER = "MeteocharPanel.divider";

	private static final long serialVersionUID = 1L;

	/**
	 * Post table widths, matched by index with COLUMN_POST_NAMES; the fifth entry only matters
	 * when the selection column exists.
	 */
	private static final int[] COLUMN_POST_WIDTHS = new int[] { 80, -1, 100,
			100, 20 };

	private static final String[] COLUMN_POST_NAMES = new String[] { "Номер",
			"Наименование поста", "X, (м)", "Y, (м)", " " };
	private static final String[] COLUMN_POST_HINTS = new String[] {
			"Номер поста", "Наименование поста", "Координата X, (м)",
			"Координата Y, (м)",
			"Выбор поста для учета фоновой концентрации" };

	/**
	 * Preferred widths for the pollutant table, one per COLUMN_NAMES entry.
	 */
	private static final int[] COLUMN_WIDTHS = new int[] { 50, 200, 80, 80, 80,
			80, 80 };

	/**
	 * Headers indexed by BackConcModel's column constants; columns 2 to 6 are grouped under one
	 * shared header in getBackconcTable.
	 */
	private static final String[] COLUMN_NAMES = new String[] { "Код ЗВ",
			"Наименование ЗВ", "Штиль", "Север", "Запад", "Юг", "Восток" };

	private static final String[] COLUMN_HINTS = new String[] {
			"Код загрязняющего вещества",
			"Наименование загрязняюще" + "го вещества",
			"Фоновая концентрация в штиль в мг/м3 "
					+ "или в долях ПДК для групп суммаций",
			"Фоновая концентрация при северном ветре в мг/м3 "
					+ "или в долях ПДК для групп суммаций",
			"Фоновая концентрация при западном ветре в мг/м3 "
					+ "или в долях ПДК для групп суммаций",
			"Фоновая концентрация при южном ветре в мг/м3 "
					+ "или в долях ПДК для групп суммаций",
			"Фоновая концентрация при восточном ветре в мг/м3 "
					+ "или в долях ПДК для групп суммаций" };

	private JPanel meteoPanel;

	private JTable backconcTable;
	/**
	 * Posts of the region; the post table model reads this list directly, so adds and removes show
	 * after revalidate.
	 */
	private List<BackConcPost> backConcList;
	/**
	 * Edited in place by the key listener and by updateMeteoChar; the same object is saved and
	 * printed.
	 */
	private MeteoChar meteoChar;
	/**
	 * Holds the stratification coefficient choices; the chosen value reaches meteoChar only in
	 * updateMeteoChar.
	 */
	private JComboBox kfStratField;
	private JTextField kfReliefField;

	/**
	 * One instance is shared by every numeric text field and tells them apart by event source.
	 */
	private NumericFieldListener numericListener;
	private JTextField tempMaxField;
	private JTextField tempMinField;

	private JTextField windNorthField;
	private JTextField windNorthEastField;
	private JTextField windEastField;
	private JTextField windSouthEastField;
	private JTextField windSouthField;
	private JTextField windSouthWestField;
	private JTextField windWestField;
	private JTextField windNorthWestField;

	private JTable backconcPostTable;

	/**
	 * Post whose pollutant list fills the lower table; null when no post row is selected.
	 */
	protected BackConcPost currentPost;

	private JSplitPane backConcPanel;

	private JTextField windSpeedField;

	private boolean dirty;

	private JPanel postPanel;

	private JPanel pollPanel;

	private Action addPostAction;

	private Action delPostAction;

	private Action addPollAction;

	private Action delPollAction;

	private PollutantsDlg selectPollutantsDlg;

	private TaskShell taskShell;

	/**
	 * Null when the panel is built from a Meteo; isEditable treats that as read-only mode.
	 */
	private MeteoCharController controller;

	private JPanel topPanel;

	private JToolBar toolBar;

	private Action printAction;

	private Action saveAction;

	private TaskParams params;

	/**
	 * Posts ticked in the checkbox column; null means the post table has no checkbox column at
	 * all.
	 */
	private List<BackConcPost> selectedList;

	/**
	 * When false the wind-rose fields are never laid out, yet updateMeteoChar still creates them
	 * lazily from meteoChar, so their values are written back as they were.
	 */
	private boolean showWind;

	/**
	 * Passes no preselected posts, so selectedList stays null and the post table gets no checkbox
	 * column; wind fields are shown.
	 */
	public MeteocharPanel(TaskShell taskShell, MeteoCharController controller,
			TaskParams params) {
		this(taskShell, controller, params, null, true);
	}

	/**
	 * Loads the meteo data and posts for the task's code and region, then builds the UI. Both
	 * objects must be non-null before initialize runs, since the field factories read meteoChar
	 * and initialize reads backConcList.size().
	 */
	public MeteocharPanel(TaskShell taskShell, MeteoCharController controller,
			TaskParams params, Collection<BackConcPost> selectedPosts,
			boolean showWind) {
		super();
		this.taskShell = taskShell;
		this.controller = controller;
		this.params = params;
		this.showWind = showWind;
		try {
			this.meteoChar = controller.getMeteoChar(params.getNuCode(),
					params.getRegionCode());
			this.backConcList = controller.getBackgroundConc(params.getNuCode(),
					params.getRegionCode());
			setSelectedList(selectedPosts);
		} catch (WeldalinException e) {
			showError(e);
			// What failed to load is shown empty.
			if (meteoChar == null) meteoChar = new MeteoChar();
			if (backConcList == null) backConcList = new ArrayList<BackConcPost>();
			// Called in the failure path too, so selection mode follows the caller's request even
			// when loading fails.
			setSelectedList(selectedPosts);
		}

		initialize();
	}
	
	/**
	 * Builds a view of an already loaded Meteo: controller stays null, so isEditable is false, no
	 * toolbars appear and text fields are read-only; selectedList stays null. The TaskParams here
	 * only carries the Meteo's region and code.
	 */
	public MeteocharPanel(TaskShell taskShell, Meteo meteo) {
		super();
		this.taskShell = taskShell;
		this.params = new TaskParams(meteo.getRegion()
				, 0, 0, meteo.getNuCode()
				);
			this.meteoChar = meteo.getMeteoChar();
			this.backConcList = meteo.getPosts();
		
		initialize();
	}
	
	/**
	 * Rebuilds selectedList as the posts of backConcList that selectedPosts contains, in
	 * backConcList order, reusing the existing list object. For example posts A, B, C with
	 * selectedPosts {C, X, A} give [A, C]; X is dropped. A null argument changes nothing, so a
	 * null selectedList stays null. backConcList must already be set.
	 */
	public void setSelectedList(Collection<BackConcPost> selectedPosts) {
		if (selectedPosts != null) {
			if (selectedList == null) {
				selectedList = new ArrayList<BackConcPost>();
			} else
				selectedList.clear();

			for (BackConcPost bcp : backConcList) {
				if (selectedPosts.contains(bcp)) {
					selectedList.add(bcp);
				}
			}
		}
	}

	/**
	 * Editing mode depends only on whether a controller was supplied.
	 */
	private boolean isEditable() {
		if (controller != null)
			return true;
		else
			return false;
	}

	private TaskShell getTaskShell() {
		return taskShell;
	}

	public MeteoChar getMeteoChar() {
		return meteoChar;
	}
	
	/**
	 * Decides whether the post table has its checkbox column and whether added or deleted posts
	 * update selectedList.
	 */
	private boolean forSelected() {
		if (selectedList != null) 
			return true;
		else
			return false;
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		if (isEditable())
			this.add(getTopPanel(), BorderLayout.NORTH);
		this.add(getMeteoPanel(), BorderLayout.WEST);
		this.add(getBackConcPanel(), BorderLayout.CENTER);

		// Selecting row 0 fires the post table's selection listener, which sets currentPost and
		// fills the lower table; that table already exists because getBackConcPanel built both
		// panes first.
		if (backConcList.size() > 0)
			getBackconcPostTable().changeSelection(0, 0, false, false);
	}

	/**
	 * This method initializes topPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getToolBar(), BorderLayout.NORTH);
		}
		return topPanel;
	}

	/**
	 * This method initializes toolBar
	 * 
	 * @return javax.swing.JToolBar
	 */
	public JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new ToolBar();
			((ToolBar) toolBar).setTextVisible(true);
			// Save comes first and starts disabled; print is always enabled.
			toolBar.add(getSaveAction());
			toolBar.add(getPrintAction());
		}
		return toolBar;
	}

	/**
	 * This method initializes saveAction
	 * 
	 * @return javax.swing.Action
	 */
	protected Action getSaveAction() {
		if (saveAction == null) {
			saveAction = new EcosafeBaseAction("save") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					save();
				}
			};
			// Stays disabled until setDirty enables it; resetDirty disables it again after a
			// successful save.
			saveAction.setEnabled(false);
		}
		return saveAction;
	}

	/**
	 * This method initializes printAction
	 * 
	 * @return javax.swing.Action
	 */
	private Action getPrintAction() {
		if (printAction == null) {
			printAction = new EcosafeBaseAction("print") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					print();
				}
			};
		}
		return printAction;
	}

	/**
	 * Shows a report from the bundled template with meteoChar as the only data set, named
	 * "meteochar". The object is used as it stands: typed values are already in it through the key
	 * listener, but a change of the stratification combo is copied only by updateMeteoChar. The
	 * cursor is restored in finally even when loading the report fails.
	 */
	protected void print() {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {

			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			URL url = getClass().getResource(
					"/weldalin/ecosafe/meteochar/resources/meteochar.jdbr");

			dataSetList.add(new ObjectDataSet("meteochar", meteoChar));

			JDBReport.showReport(getTaskShell(), url, dataSetList, null, true);
		} catch (LoadReportException e) {
			showError(e);
		} finally {
			this.setCursor(Cursor.getDefaultCursor());
		}

	}

	/**
	 * This method initializes backConcPanel
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getBackConcPanel() {
		if (backConcPanel == null) {
			backConcPanel = new JSplitPane();
			backConcPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
			backConcPanel.setDividerSize(2);
			// Restores the divider from the task shell property, falling back to 200;
			// saveProperties writes it back.
			backConcPanel.setDividerLocation(getTaskShell().getProperty(
					METEOCHAR_PANEL_DIVIDER, DEFAULT_DIVIDER_LOCATION));
			backConcPanel.setTopComponent(getPostPanel());
			backConcPanel.setBottomComponent(getPollPanel());
		}
		return backConcPanel;
	}

	/**
	 * This method initializes postPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPostPanel() {
		if (postPanel == null) {
			postPanel = new JPanel(new BorderLayout());
			// Add and delete post buttons appear only in editable mode; the same actions are also
			// registered on the table itself.
			if (isEditable()) {
				JToolBar toolBar = new ToolBar();
				toolBar.add(getAddPostAction());
				toolBar.add(getDelPostAction());
				postPanel.add(toolBar, BorderLayout.NORTH);
			}
			postPanel.add(new JScrollPane(getBackconcPostTable()),
					BorderLayout.CENTER);
		}
		return postPanel;
	}

	/**
	 * This method initializes addPostAction
	 * 
	 * @return javax.swing.Action
	 */
	private Action getAddPostAction() {
		if (addPostAction == null) {
			addPostAction = new EcosafeBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// The new number is one more than the largest existing number, or 1 when there
					// are no posts; for example numbers 1, 4, 2 give 5.
					int num = 1;
					for (BackConcPost post : backConcList) {
						if (post.getNumber() >= num)
							num = post.getNumber() + 1;
					}

					BackConcPost bcp = new BackConcPost();
					// An empty pollutant list lets the lower table and the add-pollutant action
					// work on the new post at once.
					bcp.setPollList(new ArrayList<BackConc>());
					bcp.setNumber(num);
					backConcList.add(bcp);
					// In selection mode a new post starts out ticked.
					if (forSelected())
						getSelectedList().add(bcp);
					
					setDirty();

					getBackconcPostTable().revalidate();
					// Selecting the new last row makes the new post current through the selection
					// listener.
					getBackconcPostTable().changeSelection(
							backConcList.size() - 1, 0, false, false);
					updateActions();
				}
			};
		}
		return addPostAction;
	}

	/**
	 * This method initializes delPostAction
	 * 
	 * @return javax.swing.Action
	 */
	private Action getDelPostAction() {
		if (delPostAction == null) {
			delPostAction = new EcosafeBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// The selected row is used directly as an index into backConcList.
					int row = getBackconcPostTable().getSelectedRow();
					if (row >= 0 && row < backConcList.size()) {
						if (JOptionPane.showConfirmDialog(MeteocharPanel.this,
								"Удалить пост №" + backConcList.get(row).getNumber() 
								+ "?",
								"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							BackConcPost bcp = backConcList.remove(row);
							if (forSelected())
								getSelectedList().remove(bcp);
							setDirty();
							getBackconcPostTable().revalidate();
							// Clearing first sets currentPost to null, so the following
							// changeSelection always installs the post now at that row, even at
							// the same index.
							getBackconcPostTable().clearSelection();
							getBackconcPostTable().requestFocus();
							// Picks the same index, or the new last row when the deleted row was
							// last or next to last. With 3 posts, deleting row 0 selects row 0,
							// the former second post; deleting row 2 selects row 1. When the list
							// becomes empty the index is -1.
							getBackconcPostTable().changeSelection(
									row >= backConcList.size() - 1 ? backConcList
											.size() - 1 : row, 0, false, false);
							updateActions();
						}
					}
				}
			};
		}
		return delPostAction;
	}

	/**
	 * This method initializes pollPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPollPanel() {
		if (pollPanel == null) {
			pollPanel = new JPanel(new BorderLayout());
			if (isEditable()) {
				JToolBar toolBar = new ToolBar();
				toolBar.add(getAddPollAction());
				toolBar.add(getDelPollAction());
				pollPanel.add(toolBar, BorderLayout.NORTH);
			}
			pollPanel.add(new JScrollPane(getBackconcTable()),
					BorderLayout.CENTER);
		}
		return pollPanel;
	}

	/**
	 * This method initializes addPollAction
	 * 
	 * @return javax.swing.Action
	 */
	private Action getAddPollAction() {
		if (addPollAction == null) {
			addPollAction = new EcosafeBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (currentPost == null)
						return;

					try {
						// A null result means the dialog was not confirmed; then nothing changes
						// and dirty is not set.
						List<ISubstance> pollutants = selectPollutants();
						if (pollutants != null) {
							for (ISubstance substance : pollutants) {
								// Substances already in the list, as judged by indexOf and the
								// elements' equals, are skipped; each new one becomes a BackConc
								// with only code and name filled in.
								if (currentPost.getPollList().indexOf(substance) < 0) {
									BackConc conc = new BackConc(substance
											.getCode(), substance.getName());
									currentPost.getPollList().add(conc);
								}
							}
							// Marks dirty even when every chosen substance was already present.
							setDirty();
							getBackconcTable().revalidate();
							// Selects the last row, where the most recently appended pollutant
							// sits.
							getBackconcTable().changeSelection(
									currentPost.getPollList().size() - 1, 0,
									false, false);

							getBackconcTable().requestFocus();
							updateActions();
						}
					} catch (WeldalinException e1) {
						showError(e1);
					}
				}
			};
		}
		return addPollAction;
	}

	public void showError(Throwable e) {
		getTaskShell().showError(this, e);
	}

	/**
	 * @throws WeldalinException
	 * 
	 */
	private List<ISubstance> selectPollutants() throws WeldalinException {
		// The dialog is built once, with the pollutant catalogue fetched from the controller at
		// that moment; later calls only reset its selection to the current post's list. Its parent
		// is the enclosing Frame, otherwise the ancestor is taken as a Dialog. Lookup failures are
		// rethrown as WeldalinException.
		if (selectPollutantsDlg == null) {
			Window frame = SwingUtilities.getWindowAncestor(this);

			try {
				if (frame instanceof Frame)
					selectPollutantsDlg = new PollutantsDlg((Frame) frame,
							controller.getPollutantsController()
									.getPollutants(),
							currentPost.getPollList());
				else
					selectPollutantsDlg = new PollutantsDlg((Dialog) frame,
							controller.getPollutantsController()
									.getPollutants(),
							currentPost.getPollList());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
				throw new WeldalinException(e);
			}
		} else {
			selectPollutantsDlg.setSelectedList(currentPost.getPollList());
		}

		selectPollutantsDlg.setVisible(true);

		// Reads the outcome right after setVisible returns; the chosen list is returned only when
		// the dialog reports OK, else null.
		if (selectPollutantsDlg.isOk())
			return selectPollutantsDlg.getSelectedList();

		return null;
	}

	/**
	 * This method initializes delPollAction
	 * 
	 * @return javax.swing.Action
	 */
	private Action getDelPollAction() {
		if (delPollAction == null) {
			delPollAction = new EcosafeBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// The selected row is used directly as an index into the current post's
					// pollutant list.
					int row = getBackconcTable().getSelectedRow();
					if (currentPost != null && row >= 0
							&& row < currentPost.getPollList().size()) {
						IPollutant poll = currentPost.getPollList().get(row);
						if (JOptionPane.showConfirmDialog(MeteocharPanel.this,
								"Удалить вещество - " + poll.getCode() + " "
										+ poll.getName() + "?",
								"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							// Removal and reselection follow the post delete: clearing first
							// forces a real selection change, and the new row is the same index or
							// the new last one.
							currentPost.getPollList().remove(row);
							setDirty();
							getBackconcTable().revalidate();
							getBackconcTable().clearSelection();
							getBackconcTable().requestFocus();
							getBackconcTable().changeSelection(
									row >= currentPost.getPollList().size() - 1 ? currentPost
											.getPollList().size() - 1 : row, 0,
									false, false);
							updateActions();
						}
					}
				}
			};
		}
		return delPollAction;
	}

	/**
	 * Writes the divider position only when it differs from 200 and is positive, so the default
	 * and non-positive positions are never stored.
	 */
	public void saveProperties() {
		if (getBackConcPanel().getDividerLocation() != DEFAULT_DIVIDER_LOCATION
				&& getBackConcPanel().getDividerLocation() > 0)
			getTaskShell().setProperty(METEOCHAR_PANEL_DIVIDER,
					getBackConcPanel().getDividerLocation());
	}

	/**
	 * This method initializes meteoPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getMeteoPanel() {
		// Three-column grid: labels span columns 0 and 1 (230 and 20 px), wind-rose rows put a
		// compass letter in column 1, and inputs sit in column 2 (60 px). The title panel on row 0
		// spans all three columns.
		if (meteoPanel == null) {
			GridBagLayout gridBagLayout = new GridBagLayout();
			gridBagLayout.columnWidths = new int[] { 230, 20, 60 };
			meteoPanel = new JPanel(gridBagLayout);
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 0, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridwidth = 3;

			GridBagLayout gridBagLayout1 = new GridBagLayout();
			gridBagLayout1.columnWidths = new int[] { 250, 60 };
			JPanel titlePanel = new JPanel(gridBagLayout1);

			titlePanel.setBorder(BorderFactory.createEtchedBorder());

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

			titlePanel.add(new JLabel("Метеорологические характеристики"),
					gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints.gridx = 1;

			titlePanel.add(new JLabel("Величина"), gridBagConstraints);

			meteoPanel.add(titlePanel, constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 0, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 1;
			constr.gridwidth = 2;
			JLabel kfStratlabel = new JLabel(
					"<html>Коэффициент, зависящий от стратификации<br>атмосферы, А</html>");
			meteoPanel.add(kfStratlabel, constr);
			// The label copies the combo's tooltip; calling getKfStratField here creates the
			// combo, which needs meteoChar already set.
			kfStratlabel.setToolTipText(getKfStratField().getToolTipText());
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 0, 0, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			constr.gridx = 2;
			meteoPanel.add(getKfStratField(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 0, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 2;
			constr.gridwidth = 2;
			meteoPanel.add(new JLabel(
					"Коэффициент рельефа местности в городе"), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 0, 0, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 2;
			constr.gridx = 2;
			meteoPanel.add(getKfReliefField(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 0, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 3;
			constr.gridwidth = 2;
			meteoPanel
					.add(
							new JLabel(
									"<html>Средняя максимальная температура наружного<br>возд"
											+ "уха наиболее жаркого месяца года, Т, °С</html>"),
							constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 0, 0, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 3;
			constr.gridx = 2;
			meteoPanel.add(getTempMaxField(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 4, 0, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 4;
			constr.gridwidth = 2;
			meteoPanel.add(new JLabel(
					"<html>Средняя минимальная температура наружного<br>возд"
							+ "уха наиболее холодного месяца года, Т, °С</html>"),
					constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 0, 0, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 4;
			constr.gridx = 2;
			meteoPanel.add(getTempMinField(), constr);

			// Wind-rose rows 5 to 12 are added only when showWind; the first carries the heading
			// label, the later rows start with an empty label.
			if (showWind) {
				constr = new GridBagConstraints();
				constr.insets = new Insets(4, 4, 0, 4);
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.anchor = GridBagConstraints.WEST;
				constr.gridy = 5;
				meteoPanel.add(new JLabel(
						"Среднегодовая роза ветров, %"), constr);

				constr = new GridBagConstraints();
				constr.anchor = GridBagConstraints.NORTHEAST;
				constr.insets = new Insets(6, 4, 0, 4);
				constr.gridy = 5;
				constr.gridx = 1;
				meteoPanel.add(new JLabel("С"), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(4, 0, 0, 4);
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridy = 5;
				constr.gridx = 2;
				meteoPanel.add(getWindNorthField(), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 4, 0, 4);
				constr.gridy = 6;
				meteoPanel.add(new JLabel(""), constr);

				constr = new GridBagConstraints();
				constr.anchor = GridBagConstraints.NORTHEAST;
				constr.insets = new Insets(4, 4, 0, 4);
				constr.gridy = 6;
				constr.gridx = 1;
				meteoPanel.add(new JLabel("СВ"), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 0, 0, 4);
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridy = 6;
				constr.gridx = 2;
				meteoPanel.add(getWindNorthEastField(), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 4, 0, 4);
				constr.gridy = 7;
				meteoPanel.add(new JLabel(""), constr);

				constr = new GridBagConstraints();
				constr.anchor = GridBagConstraints.NORTHEAST;
				constr.insets = new Insets(4, 4, 0, 4);
				constr.gridy = 7;
				constr.gridx = 1;
				meteoPanel.add(new JLabel("В"), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 0, 0, 4);
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridy = 7;
				constr.gridx = 2;
				meteoPanel.add(getWindEastField(), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 4, 0, 4);
				constr.gridy = 8;
				meteoPanel.add(new JLabel(""), constr);

				constr = new GridBagConstraints();
				constr.anchor = GridBagConstraints.NORTHEAST;
				constr.insets = new Insets(4, 4, 0, 4);
				constr.gridy = 8;
				constr.gridx = 1;
				meteoPanel.add(new JLabel("ЮВ"), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 0, 0, 4);
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridy = 8;
				constr.gridx = 2;
				meteoPanel.add(getWindSouthEastField(), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 4, 0, 4);
				constr.gridy = 9;
				meteoPanel.add(new JLabel(""), constr);

				constr = new GridBagConstraints();
				constr.anchor = GridBagConstraints.NORTHEAST;
				constr.insets = new Insets(4, 4, 0, 4);
				constr.gridy = 9;
				constr.gridx = 1;
				meteoPanel.add(new JLabel("Ю"), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 0, 0, 4);
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridy = 9;
				constr.gridx = 2;
				meteoPanel.add(getWindSouthField(), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 4, 0, 4);
				constr.gridy = 10;
				meteoPanel.add(new JLabel(""), constr);

				constr = new GridBagConstraints();
				constr.anchor = GridBagConstraints.NORTHEAST;
				constr.insets = new Insets(4, 4, 0, 4);
				constr.gridy = 10;
				constr.gridx = 1;
				meteoPanel.add(new JLabel("ЮЗ"), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 0, 0, 4);
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridy = 10;
				constr.gridx = 2;
				meteoPanel.add(getWindSouthWestField(), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 4, 0, 4);
				constr.gridy = 10;
				meteoPanel.add(new JLabel(""), constr);

				constr = new GridBagConstraints();
				constr.anchor = GridBagConstraints.NORTHEAST;
				constr.insets = new Insets(4, 4, 0, 4);
				constr.gridy = 10;
				constr.gridx = 1;
				meteoPanel.add(new JLabel("ЮЗ"), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 0, 0, 4);
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridy = 10;
				constr.gridx = 2;
				meteoPanel.add(getWindSouthWestField(), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 4, 0, 4);
				constr.gridy = 11;
				meteoPanel.add(new JLabel(""), constr);

				constr = new GridBagConstraints();
				constr.anchor = GridBagConstraints.NORTHEAST;
				constr.insets = new Insets(4, 4, 0, 4);
				constr.gridy = 11;
				constr.gridx = 1;
				meteoPanel.add(new JLabel("З"), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 0, 0, 4);
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridy = 11;
				constr.gridx = 2;
				meteoPanel.add(getWindWestField(), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 4, 0, 4);
				constr.anchor = GridBagConstraints.NORTHEAST;
				constr.gridy = 12;
				meteoPanel.add(new JLabel(""), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(4, 4, 0, 4);
				constr.anchor = GridBagConstraints.NORTHEAST;
				constr.gridy = 12;
				constr.gridx = 1;
				meteoPanel.add(new JLabel("СЗ"), constr);

				constr = new GridBagConstraints();
				constr.insets = new Insets(2, 0, 0, 4);
				constr.anchor = GridBagConstraints.NORTHWEST;
				constr.fill = GridBagConstraints.HORIZONTAL;
				constr.gridy = 12;
				constr.gridx = 2;
				meteoPanel.add(getWindNorthWestField(), constr);
			}

			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 4, 0, 4);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 13;
			constr.gridwidth = 2;
			meteoPanel
					.add(
							new JLabel(
									"<html>Скорость ветра, наблюдаемая на данной"
											+ "<br>местности, повторяемость превышения"
											+ "<br>которой находится в пределах 5%, U*, м/с</html>"),
							constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(4, 0, 0, 4);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 13;
			constr.gridx = 2;
			// These weights give row 13 all spare height, and the NORTHWEST anchor keeps the field
			// at the top of it, so the rows above stay packed at the top.
			constr.weightx = 1.0;
			constr.weighty = 1.0;

			meteoPanel.add(getWindSpeedField(), constr);

		}
		return meteoPanel;
	}

	public List<BackConcPost> getSelectedList() {
		return selectedList;
	}

	/**
	 * Uses the listenerList field inherited from JComponent, creating one if it is null.
	 */
	public void addDirtyListener(DirtyListener x) {
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		listenerList.add(DirtyListener.class, x);
	}

	public void removeDirtyListener(DirtyListener x) {
		if (listenerList != null) {
			listenerList.remove(DirtyListener.class, x);
		}
	}

	protected void fireDirtyChanged() {
		if (listenerList == null) {
			return;
		}

		// The listener list holds pairs: the listener class and the listener
		// itself. Every DirtyListener gets changeDirty with the created event.

		Object[] listeners = listenerList.getListenerList();
		DirtyEvent e = new DirtyEvent(this, isDirty());
		// Walks the pairs from last to first, so the most recently added listener is notified
		// first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DirtyListener.class) {
				((DirtyListener) listeners[i + 1]).changeDirty(e);
			}
		}
	}

	/**
	 * Runs on every edit even when already dirty, so listeners may receive repeated events with
	 * the same value.
	 */
	protected void setDirty() {
		this.dirty = true;
		getSaveAction().setEnabled(true);
		fireDirtyChanged();
	}

	/**
	 * Called by save after both writes succeed.
	 */
	void resetDirty() {
		this.dirty = false;
		getSaveAction().setEnabled(false);
		fireDirtyChanged();
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Text is empty for null or zero, a plain integer for Integer values, otherwise
	 * Utilities.round(value, 1). Since updateMeteoChar reads empty text as 0, a zero value
	 * round-trips; Integer 12 shows "12", while float values take the rounding branch. The numeric
	 * listener is attached even when the field is not editable.
	 */
	private JTextField createTextField(Number value) {
		JTextField field = new JTextField();
		field.setHorizontalAlignment(JTextField.RIGHT);
		field.addKeyListener(getNumericListener());
		if (value != null && value.doubleValue() != 0) {
			if (value instanceof Integer)
				field.setText("" + value.intValue());
			else
				field.setText("" + Utilities.round(value.doubleValue(), 1));
		}
		field.setEditable(isEditable());
		return field;
	}

	/**
	 * @return the numericListener
	 */
	private NumericFieldListener getNumericListener() {
		if (numericListener == null) {
			numericListener = new NumericFieldListener() {
				// After the base handling, the source field's value from getDouble or getInteger
				// is compared with meteoChar. If it differs, a property change is fired first,
				// while the getter still returns the old value, then meteoChar is set and dirty
				// marked. Typing "3" into an empty north field with meteoChar at 0 fires windNorth
				// 0 to 3.
				public void keyReleased(KeyEvent e) {
					super.keyReleased(e);

					if (e.getSource() == kfReliefField) {
						float v = (float) getDouble(e);
						// Only a positive relief value is taken here; 0 or less leaves meteoChar
						// unchanged until updateMeteoChar, which stores 0 for an empty field.
						if (v != meteoChar.getKfRelief() && v > 0) {
							firePropertyChange("reliefFactor", meteoChar
									.getKfRelief(), v);
							meteoChar.setKfRelief(v);
							setDirty();
						}
					} else if (e.getSource() == tempMaxField) {
						float v = (float) getDouble(e);
						if (v != meteoChar.getTemperatureMax()) {
							firePropertyChange("tempMax", meteoChar
									.getTemperatureMax(), v);
							meteoChar.setTemperatureMax(v);
							setDirty();
						}
					} else if (e.getSource() == tempMinField) {
						float v = (float) getDouble(e);
						if (v != meteoChar.getTemperatureMin()) {
							firePropertyChange("tempMin", meteoChar
									.getTemperatureMin(), v);
							meteoChar.setTemperatureMin(v);
							setDirty();
						}
					} else if (e.getSource() == windNorthField) {
						int i = getInteger(e);
						if (i != meteoChar.getWindNorth()) {
							firePropertyChange("windNorth", meteoChar
									.getWindNorth(), i);
							meteoChar.setWindNorth(i);
							setDirty();
						}
					} else if (e.getSource() == windEastField) {
						int i = getInteger(e);
						if (i != meteoChar.getWindEast()) {
							firePropertyChange("windEast", meteoChar
									.getWindEast(), i);
							meteoChar.setWindEast(i);
							setDirty();
						}
					} else if (e.getSource() == windNorthEastField) {
						int i = getInteger(e);
						if (i != meteoChar.getWindNorthEast()) {
							firePropertyChange("windNorthEast", meteoChar
									.getWindNorthEast(), i);
							meteoChar.setWindNorthEast(i);
							setDirty();
						}
					} else if (e.getSource() == windNorthWestField) {
						int i = getInteger(e);
						if (i != meteoChar.getWindNorthWest()) {
							firePropertyChange("windNorthWest", meteoChar
									.getWindNorthWest(), i);
							meteoChar.setWindNorthWest(i);
							setDirty();
						}
					} else if (e.getSource() == windSouthEastField) {
						int i = getInteger(e);
						if (i != meteoChar.getWindSouthEast()) {
							firePropertyChange("windSouthEast", meteoChar
									.getWindSouthEast(), i);
							meteoChar.setWindSouthEast(i);
							setDirty();
						}
					} else if (e.getSource() == windSouthField) {
						int i = getInteger(e);
						if (i != meteoChar.getWindSouth()) {
							firePropertyChange("windSouth", meteoChar
									.getWindSouth(), i);
							meteoChar.setWindSouth(i);
							setDirty();
						}
					} else if (e.getSource() == windSouthWestField) {
						int i = getInteger(e);
						if (i != meteoChar.getWindSouthWest()) {
							firePropertyChange("windSouthWest", meteoChar
									.getWindSouthWest(), i);
							meteoChar.setWindSouthWest(i);
							setDirty();
						}
					} else if (e.getSource() == windWestField) {
						int i = getInteger(e);
						if (i != meteoChar.getWindWest()) {
							firePropertyChange("windWest", meteoChar
									.getWindWest(), i);
							meteoChar.setWindWest(i);
							setDirty();
						}
					} else if (e.getSource() == windSpeedField) {
						float v = (float) getDouble(e);
						if (v != meteoChar.getWindSpeed()) {
							firePropertyChange("windSpeed", meteoChar
									.getWindSpeed(), v);
							meteoChar.setWindSpeed(v);
							setDirty();
						}
					}

				}
			};

		}
		return numericListener;
	}

	/**
	 * This method initializes kfStratField
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getKfStratField() {
		if (kfStratField == null) {
			// Items are boxed Integers, which the Integer cast in updateMeteoChar relies on.
			kfStratField = new JComboBox();
			kfStratField.addItem(140);
			kfStratField.addItem(160);
			kfStratField.addItem(180);
			kfStratField.addItem(200);
			kfStratField.addItem(250);
			// A stored value not among the five is rejected by the non-editable combo, so the
			// first item, selected when it was added, stays; 0 or less selects it explicitly.
			if (meteoChar.getKfStrat() > 0)
				kfStratField.setSelectedItem(meteoChar.getKfStrat());
			else
				kfStratField.setSelectedIndex(0);

			kfStratField
					.setToolTipText("<html><b>250</b> - для районов Средней Азии "
							+ "южнее 40° с.ш., Бурятской АССР и Читинской области.<br>"
							+ "<b>200</b> - для Европейской территории РФ: районов юж"
							+ "нее 50° с.ш., остальных районов Нижнего Поволжья,<br>\tКавказа; "
							+ "Азиатской территории РФ; Дальнего Востока и остальной"
							+ " территории Сибири.<br>"
							+ "<b>180</b> - для Европейской территории РФ и Урала от 50 до"
							+ " 52° с.ш. (за исключением попадающих<br>\tв эту зону перечисленн"
							+ "ых выше в списке районов).<br>"
							+ "<b>160</b> - для Европейской территории РФ и Урала северне"
							+ "е 52° с.ш. (за исключением Центра ЕТР).<br>"
							+ "<b>140</b> - для Московской, Тульской, Рязанской, Владимирск"
							+ "ой, Калужской, Ивановской областей. </html>");
			// Added after the initial selection, so building the combo never marks dirty. A change
			// fires both a deselect and a select event, so setDirty runs twice; meteoChar itself
			// is updated only in updateMeteoChar.
			kfStratField.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					setDirty();
				}
			});
		}
		return kfStratField;
	}

	/**
	 * This method initializes kfReliefField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getKfReliefField() {
		if (kfReliefField == null) {
			// Each field factory fills its text from meteoChar once, on first call; later changes
			// to meteoChar do not refresh the text.
			kfReliefField = createTextField(meteoChar.getKfRelief());
		}
		return kfReliefField;
	}

	/**
	 * This method initializes tempMaxField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTempMaxField() {
		if (tempMaxField == null) {
			tempMaxField = createTextField(meteoChar.getTemperatureMax());
		}
		return tempMaxField;
	}

	/**
	 * This method initializes tempMinField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTempMinField() {
		if (tempMinField == null) {
			tempMinField = createTextField(meteoChar.getTemperatureMin());
		}
		return tempMinField;
	}

	/**
	 * This method initializes windNorthField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getWindNorthField() {
		if (windNorthField == null) {
			windNorthField = createTextField(meteoChar.getWindNorth());
		}
		return windNorthField;
	}

	/**
	 * This method initializes windNorthEastField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getWindNorthEastField() {
		if (windNorthEastField == null) {
			windNorthEastField = createTextField(meteoChar.getWindNorthEast());
		}
		return windNorthEastField;
	}

	/**
	 * This method initializes windEastField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getWindEastField() {
		if (windEastField == null) {
			windEastField = createTextField(meteoChar.getWindEast());
		}
		return windEastField;
	}

	/**
	 * This method initializes windSouthEastField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getWindSouthEastField() {
		if (windSouthEastField == null) {
			windSouthEastField = createTextField(meteoChar.getWindSouthEast());
		}
		return windSouthEastField;
	}

	/**
	 * This method initializes windSouthField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getWindSouthField() {
		if (windSouthField == null) {
			windSouthField = createTextField(meteoChar.getWindSouth());
		}
		return windSouthField;
	}

	/**
	 * This method initializes windSouthWestField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getWindSouthWestField() {
		if (windSouthWestField == null) {
			windSouthWestField = createTextField(meteoChar.getWindSouthWest());
		}
		return windSouthWestField;
	}

	/**
	 * This method initializes windWestField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getWindWestField() {
		if (windWestField == null) {
			windWestField = createTextField(meteoChar.getWindWest());
		}
		return windWestField;
	}

	/**
	 * This method initializes windNorthWestField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getWindNorthWestField() {
		if (windNorthWestField == null) {
			windNorthWestField = createTextField(meteoChar.getWindNorthWest());
		}
		return windNorthWestField;
	}

	/**
	 * This method initializes windSpeedField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getWindSpeedField() {
		if (windSpeedField == null) {
			windSpeedField = createTextField(meteoChar.getWindSpeed());
		}
		return windSpeedField;
	}

	/**
	 * Rows come straight from backConcList; column 4 is the selection checkbox.
	 */
	private class BackConcPostModel extends AbstractSortedModel<BackConcPost> {
		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_COORDX = 2;
		private static final int COLUMN_COORDY = 3;
		private static final int COLUMN_SELECT = 4;
		private int COLUMN_COUNT;

		private BackConcPostModel() {
			// The column count is fixed when the model is created, so a selection supplied later
			// through setSelectedList adds no checkbox column.
			COLUMN_COUNT = forSelected() ? 5 : 4;
		}

		public List<BackConcPost> getList() {
			return backConcList;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		protected JTable getTable() {
			return getBackconcPostTable();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			BackConcPost bc = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUM:
				return bc.getNumber();
			case COLUMN_NAME:
				return bc.getName();
			case COLUMN_COORDX:
				return bc.getCoordX();
			case COLUMN_COORDY:
				return bc.getCoordY();
			case COLUMN_SELECT:
				// Reached only when the checkbox column exists, which implies selectedList is
				// non-null.
				if (getSelectedList().indexOf(bc) >= 0)
					return true;
				else
					return false;
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUM:
			case COLUMN_COORDX:
			case COLUMN_COORDY:
				// Number and coordinates are integers; setValueAt casts incoming values to
				// Integer.
				return Integer.class;
			case COLUMN_SELECT:
				return Boolean.class;
			}
			return String.class;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_POST_NAMES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// The checkbox column stays editable even without a controller; the other columns need
			// one.
			if (columnIndex != COLUMN_SELECT && !isEditable())
				return false;
			return true;
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			BackConcPost bc = getList().get(rowIndex);

			switch (columnIndex) {
			case COLUMN_NUM:
				// A cleared number or coordinate cell is stored as 0.
				bc.setNumber(value != null ? ((Integer) value).intValue() : 0);
				break;
			case COLUMN_NAME:
				bc.setName((String) value);
				break;
			case COLUMN_COORDX:
				bc.setCoordX(value != null ? ((Integer) value).intValue() : 0);
				break;
			case COLUMN_COORDY:
				bc.setCoordY(value != null ? ((Integer) value).intValue() : 0);
				break;
			case COLUMN_SELECT:
				// Ticking adds the post once; unticking removes it. Every edit, checkbox toggles
				// included, marks the panel dirty.
				if (value != null && ((Boolean) value).booleanValue()) {
					if (getSelectedList().indexOf(bc) < 0)
						getSelectedList().add(bc);
				} else {
					getSelectedList().remove(bc);
				}
				break;
			}
			setDirty();
		}
	}

	/**
	 * Rows come from the current post's pollutant list, which changes whenever setCurrentPost
	 * swaps currentPost.
	 */
	private class BackConcModel extends AbstractSortedModel<BackConc> {
		private static final long serialVersionUID = 1L;

		private static final int COLUMN_CODE = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_CONC = 2;
		private static final int COLUMN_CONCN = 3;
		private static final int COLUMN_CONCW = 4;
		private static final int COLUMN_CONCS = 5;
		private static final int COLUMN_CONCE = 6;
		private static final int COLUMN_COUNT = 7;

		public List<BackConc> getList() {
			// Null when no post is current.
			return currentPost != null ? currentPost.getPollList() : null;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		protected JTable getTable() {
			return getBackconcTable();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			BackConc bc = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_CODE:
				return bc.getCode();
			case COLUMN_NAME:
				return bc.getName();
			case COLUMN_CONC:
				return bc.getConc();
			case COLUMN_CONCN:
				return bc.getConcN();
			case COLUMN_CONCW:
				return bc.getConcW();
			case COLUMN_CONCS:
				return bc.getConcS();
			case COLUMN_CONCE:
				return bc.getConcE();
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_CODE:
				return Integer.class;
			case COLUMN_NAME:
				return String.class;
			default:
				// All five concentration columns are Double, matching the casts in setValueAt.
				return Double.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Code and name are never editable; they come from the substance picked in the dialog.
			if (isEditable()
					&& (columnIndex != COLUMN_CODE && columnIndex != COLUMN_NAME))
				return true;
			return false;
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			BackConc bc = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_CONC:
				// A cleared concentration cell is stored as 0.0.
				bc
						.setConc(value != null ? ((Double) value).doubleValue()
								: 0.);
				break;
			case COLUMN_CONCN:
				bc.setConcN(value != null ? ((Double) value).doubleValue() : 0.);
				break;
			case COLUMN_CONCW:
				bc.setConcW(value != null ? ((Double) value).doubleValue() : 0.);
				break;
			case COLUMN_CONCS:
				bc.setConcS(value != null ? ((Double) value).doubleValue() : 0.);
				break;
			case COLUMN_CONCE:
				bc.setConcE(value != null ? ((Double) value).doubleValue() : 0.);
				break;
			}
			this.getTable().repaint();
			setDirty();
		}
	}

	/**
	 * This method initializes backconcPostTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getBackconcPostTable() {
		if (backconcPostTable == null) {
			// Built once; widths and tooltips are applied by column index.
			backconcPostTable = new JSortedTable(new BackConcPostModel());

			((JSortedTable) backconcPostTable)
					.setColumnWidths(COLUMN_POST_WIDTHS);
			((JSortedTable) backconcPostTable)
					.setColumnToolTips(COLUMN_POST_HINTS);

			backconcPostTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							// The selected row maps straight to a backConcList index; with nothing
							// selected curPost stays null, which empties the lower table.
							int row = backconcPostTable.getSelectedRow();
							BackConcPost curPost = null;
							if (row >= 0 && row < backConcList.size()) {
								curPost = backConcList.get(row);
							}
							setCurrentPost(curPost);
						}
					});

			((JSortedTable) backconcPostTable).addAction(getAddPostAction());
			((JSortedTable) backconcPostTable).addAction(getDelPostAction());
			backconcPostTable.setColumnSelectionAllowed(true);
		}
		return backconcPostTable;
	}

	protected void setCurrentPost(BackConcPost curPost) {
		// Only a different post triggers a refresh, so reselecting the same post leaves the lower
		// table's selection alone.
		if (currentPost != curPost) {
			currentPost = curPost;
			updateBackConcTabe();
		}
	}

	private void updateBackConcTabe() {
		// Skipped until the pollutant table exists; otherwise it redraws for the new currentPost
		// and selects its first row when there is one.
		if (backconcTable != null) {
			backconcTable.revalidate();
			backconcTable.repaint();
			if (backconcTable.getRowCount() > 0)
				backconcTable.changeSelection(0, 0, false, false);
		}
	}

	/**
	 * Delete post needs a selected post row, add pollutant a current post, delete pollutant a
	 * selected row within that post's list; with no post row selected all three are disabled. The
	 * add-post action is never changed here.
	 */
	private void updateActions() {
		int row = getBackconcPostTable().getSelectedRow();
		if (row >= 0 && row < backConcList.size()) {
			getDelPostAction().setEnabled(true);
			getAddPollAction().setEnabled(currentPost != null);
			if (currentPost != null) {
				int r = getBackconcTable().getSelectedRow();
				getDelPollAction().setEnabled(
						r >= 0 && r < currentPost.getPollList().size());
			} else {
				getDelPollAction().setEnabled(false);
			}
		} else {
			getDelPostAction().setEnabled(false);
			getDelPollAction().setEnabled(false);
			getAddPollAction().setEnabled(false);
		}
	}

	/**
	 * This method initializes backconcTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getBackconcTable() {
		if (backconcTable == null) {
			backconcTable = new JSortedTable(new BackConcModel());
			backconcTable.setColumnSelectionAllowed(true);

			((JSortedTable) backconcTable).addAction(getAddPollAction());
			((JSortedTable) backconcTable).addAction(getDelPollAction());
			TableColumnModel cm = backconcTable.getColumnModel();
			// The group header spans the five concentration columns above their own headers.
			ColumnGroup group = new ColumnGroup("Фоновые концентрации");

			group.add(cm.getColumn(BackConcModel.COLUMN_CONC));
			group.add(cm.getColumn(BackConcModel.COLUMN_CONCN));
			group.add(cm.getColumn(BackConcModel.COLUMN_CONCW));
			group.add(cm.getColumn(BackConcModel.COLUMN_CONCS));
			group.add(cm.getColumn(BackConcModel.COLUMN_CONCE));
			GroupableTableHeader header = new GroupableTableHeader(cm);
			header.addColumnGroup(group);
			backconcTable.setTableHeader(header);

			((JSortedTable) backconcTable).setPreferredColumnWidths(COLUMN_WIDTHS);
			((JSortedTable)backconcTable).setColumnToolTips(COLUMN_HINTS);
		}
		return backconcTable;
	}

	/**
	 * Copies field values into meteoChar first, then writes the posts and then the meteo data for
	 * the task's code and region. Only when both writes succeed is dirty cleared and true
	 * returned; on WeldalinException the error is shown, dirty stays set and false is returned.
	 */
	public boolean save() {
		try {
			updateMeteoChar();

			controller.setBackgroundConc(params.getNuCode(), params
					.getRegionCode(), backConcList);
			controller.setMeteoChar(params.getNuCode(), params
					.getRegionCode(), meteoChar);
			resetDirty();
			return true;
		} catch (WeldalinException e) {
			showError(e);
		}
		return false;
	}

	/**
	 * Re-reads every field into meteoChar, including wind-rose fields that may not be on screen;
	 * empty text is stored as 0. Decimal values go through Utilities.parseFloat and wind
	 * percentages through Integer.parseInt.
	 */
	public void updateMeteoChar() {
		float f = getKfReliefField().getText().length() > 0 ? Utilities
				.parseFloat(getKfReliefField().getText()) : 0f;
		meteoChar.setKfRelief(f);

		// The cast holds because only Integer items were added to the combo.
		int i = ((Integer) getKfStratField().getSelectedItem()).intValue();
		meteoChar.setKfStrat(i);

		f = getTempMaxField().getText().length() > 0 ? Utilities
				.parseFloat(getTempMaxField().getText()) : 0f;
		meteoChar.setTemperatureMax(f);

		f = getTempMinField().getText().length() > 0 ? Utilities
				.parseFloat(getTempMinField().getText()) : 0f;
		meteoChar.setTemperatureMin(f);

		i = getWindEastField().getText().length() > 0 ? Integer
				.parseInt(getWindEastField().getText()) : 0;
		meteoChar.setWindEast(i);

		i = getWindNorthEastField().getText().length() > 0 ? Integer
				.parseInt(getWindNorthEastField().getText()) : 0;
		meteoChar.setWindNorthEast(i);

		i = getWindNorthField().getText().length() > 0 ? Integer
				.parseInt(getWindNorthField().getText()) : 0;
		meteoChar.setWindNorth(i);

		i = getWindSouthEastField().getText().length() > 0 ? Integer
				.parseInt(getWindSouthEastField().getText()) : 0;
		meteoChar.setWindSouthEast(i);

		i = getWindSouthField().getText().length() > 0 ? Integer
				.parseInt(getWindSouthField().getText()) : 0;
		meteoChar.setWindSouth(i);

		i = getWindSouthWestField().getText().length() > 0 ? Integer
				.parseInt(getWindSouthWestField().getText()) : 0;
		meteoChar.setWindSouthWest(i);

		i = getWindWestField().getText().length() > 0 ? Integer
				.parseInt(getWindWestField().getText()) : 0;
		meteoChar.setWindWest(i);

		i = getWindNorthWestField().getText().length() > 0 ? Integer
				.parseInt(getWindNorthWestField().getText()) : 0;
		meteoChar.setWindNorthWest(i);

		f = getWindSpeedField().getText().length() > 0 ? Utilities
				.parseFloat(getWindSpeedField().getText()) : 0f;
		// Wind speed is stored after Utilities.round(f, 1), the same rounding createTextField
		// applies for display.
		meteoChar.setWindSpeed(Utilities.round(f, 1));
	}
}
