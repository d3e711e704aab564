/*
 * Lays out an abstract Swing panel for exchange tasks: a toolbar of actions, a tree table of
 * ExportInfo packets, a red text area showing the selected packet's error report, and a status bar
 * with a progress bar, a find panel and packet counts. Subclasses supply the table, the packet
 * list, the load and save actions, bulk selection and the protocol. A background load is framed by
 * setLoad and showProgressBar at the start and finishThread at the end. finishThread clears the
 * flag, removes the bar, reloads the list, rebuilds the model, recounts and re-enables the
 * actions. Widgets are built lazily by their getters, and initComponents must run before the
 * progress bar, find panel or message text are used.
 */
package weldalin.common.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.TaskView;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.Protocol;
import weldalin.jdbreport.JDBReport;

import and.finder.views.FindPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Панель действий при обменах
 */
public abstract class ExchangePanel extends TaskPanel {
	private static final long serialVersionUID = 1L;
	private JToolBar toolBar;
	protected JProgressBar progressBar;
	protected JPanel bottomPanel;
	private JPanel countPanel;
	private JLabel countLabel;
	private JLabel countSelectedLabel;
	private JPanel topPanel;
	private JScrollPane scrollPane;
	private JPanel infoPanel;
	/**
	 * Null until the first load. The counts and action states treat null like an empty list.
	 */
	protected List<ExportInfo> infoList;
	/**
	 * Cached by getSelectedCount and read by enableActions, so it is only current after
	 * updateCountLabels has run.
	 */
	protected int selectedCount;
	protected ExportTableModel tableModel;
	private Action viewDataAction;
	private Action selectAllAction;
	private Action unSelectAllAction;
	private Action protocolAction;
	private FindPanel findPanel;
	private Action findAction;
	/**
	 * Set by setLoad and cleared by resetLoad; read through isLoad.
	 */
	private boolean isload;
	private JButton helpButton;
	private JPanel statusPanel;
	private JTextArea messageText;

	public ExchangePanel(TaskView taskView) {
		super(taskView);
	}

	/**
	 * Building the bottom panel creates statusPanel and messageText. The progress bar, the find
	 * panel and the selection listener in updateInfoList all write into those.
	 */
	protected void initComponents() {
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getScrollPane(), BorderLayout.CENTER);
		add(getBottomPanel(), BorderLayout.SOUTH);
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			ExportTable table = getTable();
			table.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Enter opens the data of the current row; Ctrl+F opens the find panel. Both
					// consume the event so the table does not also handle the key.
					if (e.getKeyChar() == KeyEvent.VK_ENTER) {
						try {
							e.consume();
							viewData();
						} catch (WeldalinException e1) {
							showError(e1);
						}
					} else if (e.getKeyCode() == KeyEvent.VK_F
							&& e.isControlDown()) {
						e.consume();
						showFindPanel();
					}
				}

				@Override
				public void keyTyped(KeyEvent e) {
					if (e.getKeyChar() != KeyEvent.VK_ENTER) {
						// Space is handled in keyTyped, after the key has been delivered to the
						// table. changeEnabled is left to the subclass.
						if (e.getKeyChar() == KeyEvent.VK_SPACE) {
							changeEnabled();
						}
					}
				}
			});
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() > 1) {
						try {
							JTable table = (JTable) e.getSource();
							// Only double clicks on columns after the first two open data. For
							// example, a double click in column 2 calls viewData, while one in
							// column 0 or 1 does nothing.
							if (table.getSelectedColumn() > 1) {
								viewData();
							}
						} catch (WeldalinException e1) {
							showError(e1);
						}
					}
				}
			});
			scrollPane.setViewportView(table);
		}
		return scrollPane;
	}

	protected abstract void changeEnabled();

	protected JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = createTopPanel();
		}
		return topPanel;
	}

	protected JPanel createTopPanel() {
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(getToolBar(), BorderLayout.NORTH);
		topPanel.add(getInfoPanel(), BorderLayout.SOUTH);
		return topPanel;
	}

	protected JPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = createInfoPanel(7);
		}
		return infoPanel;
	}

	protected abstract ExportTable getTable();

	protected JToolBar getToolBar() {
		if (toolBar == null) {
			// The separator and help button are added after createToolBar returns, so help is
			// always the last button, even when a subclass overrides createToolBar.
			toolBar = createToolBar();
			toolBar.addSeparator();
			toolBar.add(getHelpButton());
		}
		return toolBar;
	}

	protected void updateInfoList() {
		infoList = loadInfoList();
		// Clearing the model makes getTableModel build a new one around the freshly loaded list.
		tableModel = null;
		getTable().setTreeTableModel(getTableModel());
		// A single root row is expanded right away so its contents are visible.
		if (getTable().getRowCount() == 1) {
			and.swing.Utils.expandTree(getTable().getTree());
		}
		getTable().getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent e) {
						ExportInfo info = getTable().getSelectedInfo();
						if (info != null) {
							String error = info.getErrorReport();
							if (error != null) {
								// Newlines become spaces, and the selection is collapsed to 0 so
								// the view stays at the start of the report. If nothing is
								// selected or the packet has no error, the area is cleared.
								error = error.replace('\n', ' ');
								messageText.setText(error);
								messageText.setSelectionStart(0);
								messageText.setSelectionEnd(0);
							} else {
								messageText.setText("");
							}
						} else {
							messageText.setText("");
						}
					}
				});
		// Recounting must come before enableActions, because the save action's state depends on
		// the selectedCount this call refreshes.
		updateCountLabels();
		enableActions();
	}

	protected abstract List loadInfoList();

	@Override
	protected abstract Action getSaveAction();

	protected abstract Action getLoadAction();

	/**
	 * Turns off all seven actions. enableActions does not re-enable the protocol action;
	 * finishThread sets it on its own.
	 */
	protected void disableActions() {
		getLoadAction().setEnabled(false);
		getSaveAction().setEnabled(false);
		getViewDataAction().setEnabled(false);
		getFindAction().setEnabled(false);
		getSelectAllAction().setEnabled(false);
		getUnSelectAllAction().setEnabled(false);
		getProtocolAction().setEnabled(false);
	}

	protected void enableActions() {
		getLoadAction().setEnabled(true);
		// Save needs at least one selected packet. For example, with 5 packets and 0 selected,
		// save is off while view, find and the two selection actions are on.
		getSaveAction().setEnabled(
				infoList != null && infoList.size() > 0 && selectedCount > 0);
		boolean b = infoList != null && infoList.size() > 0;
		getViewDataAction().setEnabled(b);
		getFindAction().setEnabled(b);
		getSelectAllAction().setEnabled(b);
		getUnSelectAllAction().setEnabled(b);
	}

	protected ExportTableModel getTableModel() {
		if (tableModel == null) {
			tableModel = createTableModel();
		}
		return tableModel;
	}

	protected ExportTableModel createTableModel() {
		return new ExportTableModel(infoList);
	}

	protected void finishThread() {
		// Order: clear the loading flag, drop the bar, reload and recount, then set the protocol
		// action from whether a protocol exists. The final revalidate and repaint lay out the
		// removed bar and the new model.
		resetLoad();
		hideProgressBar();
		updateInfoList();
		getProtocolAction().setEnabled(getProtocol() != null);
		revalidate();
		repaint();
	}

	public boolean isLoad() {
		return isload;
	}

	protected synchronized void setLoad() {
		isload = true;
		// Only the load action is turned off here. resetLoad leaves it off, and it comes back
		// through enableActions in updateInfoList.
		getLoadAction().setEnabled(false);
	}

	protected synchronized void resetLoad() {
		isload = false;
	}

	protected JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.add(getSaveAction());
		toolBar.add(getViewDataAction());
		toolBar.add(getFindAction());
		toolBar.add(getProtocolAction());
		toolBar.addSeparator();
		toolBar.add(getSelectAllAction());
		toolBar.add(getUnSelectAllAction());
		return toolBar;
	}

	@Override
	protected JButton getHelpButton() {
		if (helpButton == null) {
			helpButton = new JButton();
			helpButton.setToolTipText("Помощь");
			helpButton.setIcon(EcoResources.getInstance().getIcon("help.gif"));
			helpButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					showHelp();
				}
			});
		}
		return helpButton;
	}

	protected void showProgressBar(String text) {
		showProgressBar(text, 0);
	}

	protected void showProgressBar(String text, int size) {
		// If a bar is already shown, the call does nothing, so its text and size stay as first
		// given. A size of 0 gives an indeterminate bar. Otherwise the maximum is size and the
		// value starts at the default of 0.
		if (progressBar == null) {
			progressBar = new JProgressBar();
			progressBar.setString(text);
			progressBar.setStringPainted(true);
			progressBar.setIndeterminate(size == 0);
			progressBar.setMaximum(size);
			statusPanel.add(progressBar, BorderLayout.WEST);
			statusPanel.revalidate();
		}
	}

	protected void hideProgressBar() {
		if (progressBar != null) {
			// Only the component is removed here. The layout is refreshed by the caller;
			// finishThread does this with revalidate.
			statusPanel.remove(progressBar);
			progressBar = null;
		}
	}

	protected void showFindPanel() {
		// The find panel is created once and added to the middle of the status panel, which no
		// other part fills; later calls only show and focus it.
		if (findPanel == null) {
			findPanel = new FindPanel(getTable());
			getStatusPanel().add(findPanel, BorderLayout.CENTER);
			getStatusPanel().revalidate();
		}
		findPanel.setVisible(true);
		findPanel.requestFocus();
	}

	protected JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel(new BorderLayout());
			bottomPanel.add(createMessagePanel(), BorderLayout.NORTH);
			bottomPanel.add(getStatusPanel(), BorderLayout.SOUTH);
		}
		return bottomPanel;
	}

	private JPanel createMessagePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		// The message area sits above the status bar and is filled by the table selection
		// listener.
		panel.setBorder(BorderFactory.createEmptyBorder(2, 16, 2, 16));
		messageText = new JTextArea();
		messageText.setEditable(false);
		messageText.setWrapStyleWord(true);
		messageText.setForeground(Color.red);
		panel.add(new JScrollPane(messageText), BorderLayout.CENTER);
		return panel;
	}

	protected JPanel getStatusPanel() {
		if (statusPanel == null) {
			statusPanel = new JPanel(new BorderLayout());
			statusPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			// The counts take the east side of the status bar; the progress bar takes the west and
			// the find panel the centre.
			statusPanel.add(getCountPanel(), BorderLayout.EAST);
		}
		return statusPanel;
	}

	protected JPanel getCountPanel() {
		if (countPanel == null) {
			countPanel = new JPanel();
			JLabel label = new JLabel("Количество пакетов: всего - ");
			countPanel.add(label);
			countPanel.add(getCountLabel());
			label = new JLabel("выбранных - ");
			countPanel.add(label);
			countPanel.add(getCountSelectedLabel());
		}
		return countPanel;
	}

	@Override
	protected JLabel getCountLabel() {
		if (countLabel == null) {
			countLabel = new JLabel("0");
		}
		return countLabel;
	}

	protected JLabel getCountSelectedLabel() {
		if (countSelectedLabel == null) {
			countSelectedLabel = new JLabel("0");
			countSelectedLabel.setFont(getFont());
		}
		return countSelectedLabel;
	}

	protected void updateCountLabels() {
		if (infoList != null) {
			getCountLabel().setText(infoList.size() + "");
			// Besides updating the labels, this call recomputes selectedCount through
			// getSelectedCount.
			getCountSelectedLabel().setText(getSelectedCount() + "");
		} else {
			getCountLabel().setText("0");
			getCountSelectedLabel().setText("0");
		}
	}

	protected int getSelectedCount() {
		// Counts the packets whose isEnabled is true. For example, 3 enabled out of 5 gives 3. The
		// list must not be null; in this class the method is only reached after updateCountLabels
		// checks for null.
		selectedCount = 0;
		for (ExportInfo item : infoList) {
			if (item.isEnabled()) {
				selectedCount++;
			}
		}
		return selectedCount;
	}

	protected abstract void selectBy(boolean selected);

	protected void unSelectAll() {
		selectBy(false);
	}

	protected void selectAll() {
		selectBy(true);
	}

	protected Action getViewDataAction() {
		if (viewDataAction == null) {
			viewDataAction = new EcosafeBaseAction("view_data") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						viewData();
					} catch (WeldalinException e1) {
						showError(e1);
					}
				}
			};
		}
		return viewDataAction;
	}

	/**
	 * Does nothing by default. Enter, double click and the view action all reach the data view
	 * only through an override of this method.
	 */
	protected void viewData() throws WeldalinException {
	}

	protected Action getUnSelectAllAction() {
		if (unSelectAllAction == null) {
			unSelectAllAction = new EcosafeBaseAction("unselect_all") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					unSelectAll();
				}
			};
		}
		return unSelectAllAction;
	}

	protected Action getSelectAllAction() {
		if (selectAllAction == null) {
			selectAllAction = new EcosafeBaseAction("select_all") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					selectAll();
				}
			};
		}
		return selectAllAction;
	}

	private Action getFindAction() {
		if (findAction == null) {
			findAction = new EcosafeBaseAction("find") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showFindPanel();
				}
			};
		}
		return findAction;
	}

	protected Action getProtocolAction() {
		if (protocolAction == null) {
			protocolAction = new EcosafeBaseAction("protocol") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					showProtocol();
				}
			};
			// Starts disabled and is turned on only when finishThread finds a protocol.
			protocolAction.setEnabled(false);
		}
		return protocolAction;
	}

	protected abstract String getProtocolName();

	protected void showProtocol() {
		try {
			// The report template is looked up relative to the runtime subclass, so
			// getProtocolName is resolved against that subclass's package.
			URL url = getClass().getResource(getProtocolName());
			Protocol protocol = getProtocol();
			// Without a protocol, the method returns without opening any report.
			if (protocol == null) {
				return;
			}
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			// The report gets two data sets: the protocol object under the name "protocol" and its
			// list of entries under the name "packets".
			dataSetList.add(new ObjectDataSet("protocol", protocol));
			dataSetList.add(new IterableDataSet("packets", protocol.getList()));
			JDBReport.showReport(null, url, dataSetList, null, true);
		} catch (LoadReportException e) {
			showError(e);
		}
	}

	protected abstract Protocol getProtocol();
}
