/*
 * Shows a non-modal dialog for finding, choosing and installing updates, with a second tab holding
 * proxy settings kept as task shell properties. The find button saves those settings and runs
 * updater.fillUpdateList on a new thread. The result fills the shared fields list and checks,
 * which the table model reads and edits row by row. The install button downloads every file of
 * each checked item through updater.loadFile, then moves those items into selectedList. It then
 * writes them to a temporary UTF-8 XML manifest and hands that file to weldalin.update.Copyer in a
 * new JVM, after disposing the dialog and asking the shell panel to close.
 */
package weldalin.update;

import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.UserException;
import weldalin.common.view.ShellPanel;

import and.swing.DefaultErrorHandler;
import and.swing.JTableExt;
import and.swing.LengthKeyListener;
import and.swing.Utils;
import and.swing.section.Section;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.NumberFormatter;

public class UpdateDlg extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JPanel centerPanel;
	private JPanel buttonPanel;

	private TaskShell taskShell;
	private Updater updater;
	private JButton closeButton;
	private JButton findUpdateButton;
	private JProgressBar progressBar;
	private JTable updatesTable;
	/**
	 * Items found by the last search, one per table row; checked items are removed from it once
	 * downloaded.
	 */
	private List<UpdateItem> list;
	/**
	 * Checkbox state per row, index-aligned with list; set all true after a search and reallocated
	 * all false after an install, because list shrinks.
	 */
	private boolean[] checks;
	private JButton updateButton;
	/**
	 * Items already downloaded and due for the manifest written by runCopy; replaced by an empty
	 * list on each search.
	 */
	private List<UpdateItem> selectedList;
	private JPanel updatePanel;
	private JTextArea descrText;
	private JTabbedPane tabbedPane;
	private JPanel settingsPanel;
	private Section proxyPanel;
	private JPanel jPanel;
	private JTextField proxyPortField;
	private JTextField proxyUserField;
	private JTextField proxyServerField;
	private JTextField proxyPasswordField;

	public UpdateDlg(Frame frame, TaskShell taskShell, Updater updater) {
		// Non-modal, so the owner frame stays usable while searches and downloads run on
		// background threads.
		super(frame, false);

		this.taskShell = taskShell;
		this.updater = updater;

		// Components are built before Utils.screenCenter runs, so the size set in initialize is
		// already known when the dialog is positioned.
		initialize();
		Utils.screenCenter(this, frame);
	}

	private void initialize() {
		setSize(400, 270);
		// Hiding instead of disposing keeps the found list and the table state for the next time
		// the dialog is shown.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setTitle("Поиск обновлений");
		add(getTabbedPane(), BorderLayout.CENTER);
		add(getButtonPanel(), BorderLayout.SOUTH);
	}

	private JTabbedPane getTabbedPane() {
		if ( tabbedPane == null ) {
			tabbedPane = new JTabbedPane();
			tabbedPane.addTab("Обновления", getCenterPanel());
			tabbedPane.addTab("Настройки", getSettingsPanel());
		}
		return tabbedPane;
	}

	private JPanel getSettingsPanel() {
		if ( settingsPanel == null ) {
			settingsPanel = new JPanel(new BorderLayout());
			settingsPanel.add(getProxyPanel(), BorderLayout.CENTER);
		}
		return settingsPanel;
	}

	private JPanel getProxyPanel() {
		if ( proxyPanel == null ) {
			// The section starts expanded only when a non-empty proxy server is stored;
			// saveProperties treats expanded as "use a proxy", so collapsing it clears all four
			// settings.
			proxyPanel = new Section("Прокси", taskShell.getProperty("proxyServerPreference", "").length() > 0);
			proxyPanel.setCollapseIcon(new ImageIcon(getClass().getResource("/weldalin/update/resources/collapse.gif")));
			proxyPanel.setExpandedIcon(new ImageIcon(getClass().getResource("/weldalin/update/resources/expanded.gif")));
			proxyPanel.getClientPanel().add(getJPanel(), BorderLayout.CENTER);
		}
		return proxyPanel;
	}

	private JPanel getJPanel() {
		if ( jPanel == null ) {
			// Lays out four label and field rows (server, port, user, password) with labels in
			// column 0 and fields in column 1; every field stretches horizontally except the port
			// field, which keeps its preferred width plus 47 pixels of ipadx.
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.NONE;
			gridBagConstraints11.gridy = 1;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.ipadx = 47;
			gridBagConstraints11.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints11.gridx = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints10.gridy = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.insets = new Insets(4, 4, 0, 16);
			gridBagConstraints2.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints1.gridy = 0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(new JLabel("Прокси сервер"), gridBagConstraints1);
			jPanel.add(getProxyServerField(), gridBagConstraints2);
			jPanel.add(new JLabel("Порт"), gridBagConstraints10);
			jPanel.add(getProxyPortField(), gridBagConstraints11);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints3.gridy = 2;
			jPanel.add(new JLabel("Имя пользователя"), gridBagConstraints3);
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints12.gridy = 2;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.insets = new Insets(4, 4, 0, 16);
			gridBagConstraints12.gridx = 1;
			jPanel.add(getProxyUserField(), gridBagConstraints12);
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.anchor = GridBagConstraints.WEST;
			gridBagConstraints13.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints12.weighty = 0.1;
			gridBagConstraints13.gridy = 3;
			jPanel.add(new JLabel("Пароль"), gridBagConstraints13);
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints14.gridy = 3;
			gridBagConstraints14.weightx = 1.0;
			gridBagConstraints14.anchor = GridBagConstraints.WEST;
			gridBagConstraints14.weighty = 0.1;
			gridBagConstraints14.insets = new Insets(4, 4, 4, 16);
			gridBagConstraints14.gridx = 1;
			jPanel.add(getProxyPasswordField(), gridBagConstraints14);
		}
		return jPanel;
	}

	private JTextField getProxyServerField() {
		if ( proxyServerField == null ) {
			proxyServerField = new JTextField();
			proxyServerField.setText(taskShell.getProperty("proxyServerPreference", ""));
		}
		return proxyServerField;
	}

	private JTextField getProxyPortField() {
		if ( proxyPortField == null ) {
			// The port text is saved as it stands by saveProperties, so the stored port is
			// whatever the field shows, not a parsed number.
			proxyPortField = new JFormattedTextField(new NumberFormatter(new DecimalFormat("##00")));
			proxyPortField.setText(taskShell.getProperty("proxyPortPreference", ""));
			proxyPortField.addKeyListener(new LengthKeyListener(6));
		}
		return proxyPortField;
	}

	private JTextField getProxyUserField() {
		if ( proxyUserField == null ) {
			proxyUserField = new JTextField();
			proxyUserField.setText(taskShell.getProperty("proxyUser", ""));
		}
		return proxyUserField;
	}

	private JTextField getProxyPasswordField() {
		if ( proxyPasswordField == null ) {
			// JPasswordField masks the input; getText in saveProperties reads it back as a plain
			// string.
			proxyPasswordField = new JPasswordField();
			proxyPasswordField.setText(taskShell.getProperty("proxyPassword", ""));
		}
		return proxyPasswordField;
	}

	private JPanel getButtonPanel() {
		if ( buttonPanel == null ) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

			// Hidden until a search finds items; findUpdate and executeUpdate toggle its
			// visibility and enable it only while calcCountUpdates is above zero.
			updateButton = new JButton("Установить");
			updateButton.setVisible(false);
			updateButton.setToolTipText("Скачивание и установка выбранных обновлений");
			updateButton.addActionListener(this);
			updateButton.setActionCommand("update");
			buttonPanel.add(updateButton);

			findUpdateButton = new JButton("Обновления...");
			findUpdateButton.setToolTipText("Поиск обновлений");
			findUpdateButton.addActionListener(this);
			findUpdateButton.setActionCommand("find-update");
			buttonPanel.add(findUpdateButton);

			closeButton = new JButton("Закрыть");
			closeButton.addActionListener(this);
			closeButton.setActionCommand("close");
			buttonPanel.add(closeButton);
		}

		return buttonPanel;
	}

	private JPanel getCenterPanel() {
		if ( centerPanel == null ) {
			centerPanel = new JPanel(new BorderLayout());
			centerPanel.setBorder(BorderFactory.createEtchedBorder());
			centerPanel.add(getUpdatePanel(), BorderLayout.CENTER);

			// The one progress bar serves both phases: indeterminate while searching, and
			// determinate with one step per downloaded file while installing.
			progressBar = new JProgressBar();
			progressBar.setString("Поиск обновлений");
			progressBar.setStringPainted(true);
			progressBar.setIndeterminate(true);
			progressBar.setVisible(false);
			centerPanel.add(progressBar, BorderLayout.SOUTH);
		}

		return centerPanel;
	}

	public JPanel getUpdatePanel() {
		if ( updatePanel == null ) {
			// Starts hidden and is shown by findUpdate only for a non-empty list; the description
			// area below the table is 60 pixels high.
			updatePanel = new JPanel(new BorderLayout());
			updatePanel.add(new JScrollPane(getUpdatesTable()), BorderLayout.CENTER);

			JPanel descrTextPanel = new JPanel(new BorderLayout());
			descrTextPanel.setBorder(BorderFactory.createEtchedBorder());
			descrTextPanel.setPreferredSize(new Dimension(getWidth(), 60));
			descrTextPanel.add(new JScrollPane(getDescrText()), BorderLayout.CENTER);
			updatePanel.add(descrTextPanel, BorderLayout.SOUTH);
			updatePanel.setVisible(false);
		}
		return updatePanel;
	}

	private JTextArea getDescrText() {
		if ( descrText == null ) {
			descrText = new JTextArea();
			Font font = descrText.getFont();
			descrText.setFont(font.deriveFont((float) 11));
			descrText.setLineWrap(true);
		}
		return descrText;
	}

	/**
	 * Runs findUpdate off the event thread so the dialog keeps repainting; any exception goes to
	 * DefaultErrorHandler instead of ending the thread silently.
	 */
	private void startUpdate() {
		Runnable runnable = new Runnable() {

			public void run() {
				try {
					findUpdate();
				} catch (Exception e) {
					DefaultErrorHandler.getInstance().showError(e);
				}
			}

		};
		new Thread(runnable).start();
	}

	/**
	 * Adds up getSize over all items; returns 0 for a null list or when every item reports 0,
	 * which findUpdate treats as "nothing found". Items of 2048 and 0 bytes give 2048.
	 */
	private int listSize() {
		int size = 0;
		if ( list != null ) {
			for (UpdateItem updateItem : list) {
				size += updateItem.getSize();
			}

			return size;
		}

		return size;
	}

	private void findUpdate() throws Exception {
		// Switches to the updates tab first so the progress bar and the result table are visible.
		getTabbedPane().setSelectedIndex(0);

		closeButton.setEnabled(false);
		findUpdateButton.setEnabled(false);
		progressBar.setIndeterminate(true);
		progressBar.setVisible(true);

		try {
			list = updater.fillUpdateList();
			// Each search discards earlier downloads and preselects every found item.
			selectedList = new ArrayList<UpdateItem>();
			checks = new boolean[list.size()];
			for (int i = 0; i < checks.length; i++) {
				checks[i] = true;
			}

			firePropertyChange("update", null, "update");

			// Items that all report size 0 also count as no updates, even though they still show
			// in the table.
			if ( list == null || list.size() == 0 || listSize() == 0 ) {
				progressBar.setVisible(false);
				JOptionPane.showMessageDialog(this, "Обновления не найдены");
			}

		} finally {
			// Runs on success and on failure alike, restoring the buttons; the find button is
			// hidden while the install button is shown, so exactly one of them is offered.
			progressBar.setVisible(false);
			closeButton.setEnabled(true);
			updateButton.setVisible(list != null && list.size() > 0);
			updateButton.setEnabled(calcCountUpdates() > 0);
			findUpdateButton.setEnabled(true);
			findUpdateButton.setVisible(!updateButton.isVisible());
			getUpdatePanel().setVisible(list != null && list.size() > 0);
			getUpdatesTable().revalidate();
			getUpdatesTable().repaint();
			if ( list != null && list.size() > 0 ) {
				// Selecting row 0 fires the selection listener, which fills the description area
				// for the first item.
				getUpdatesTable().changeSelection(0, 0, false, false);
			}
			getCenterPanel().revalidate();
		}
	}

	/**
	 * When the proxy section is collapsed, stores empty strings, which also makes getProxyPanel
	 * start collapsed next time.
	 */
	private void saveProperties() {
		if ( proxyPanel.isExpanded() ) {
			taskShell.setProperty("proxyServerPreference", getProxyServerField().getText());
			taskShell.setProperty("proxyPortPreference", getProxyPortField().getText());
			taskShell.setProperty("proxyUser", getProxyUserField().getText());
			taskShell.setProperty("proxyPassword", getProxyPasswordField().getText());
		} else {
			taskShell.setProperty("proxyServerPreference", "");
			taskShell.setProperty("proxyPortPreference", "");
			taskShell.setProperty("proxyUser", "");
			taskShell.setProperty("proxyPassword", "");
		}
	}

	/**
	 * Download and copy run in that order on one background thread; if a download throws, runCopy
	 * is skipped and the error is shown.
	 */
	private void execUpdate() {
		Runnable runnable = new Runnable() {

			public void run() {
				try {
					executeUpdate();
					runCopy();
				} catch (Exception e) {
					DefaultErrorHandler.getInstance().showError(e);
				}
			}

		};
		new Thread(runnable).start();
	}

	/**
	 * Writes a manifest with one app element per selected item and one file element per file, the
	 * old name falling back to the new one. The updater jar defaults to /lib/update.jar under
	 * user.dir; a selected file whose new name ends with "/update.jar" switches it to the
	 * downloaded copy, and the last such file wins. For example, "lib/update.jar" gives
	 * "/download/lib/update.jar".
	 */
	protected void runCopy() throws IOException {
		String updateJarName = "/lib/update.jar";
		File downloadedJar = null;

		File tmpFile = File.createTempFile("gias", "");
		FileOutputStream fos = new FileOutputStream(tmpFile);
		Writer writer = new OutputStreamWriter(fos, "UTF-8");
		writer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		writer.append("<updates>");
		for (UpdateItem item : selectedList) {
			writer.append("<app ");
			writer.append("title=\"");
			writer.append(item.getTitle());
			writer.append("\" ");
			writer.append(">");
			for (UpdateFile updateFile : item.getFiles()) {
				writer.append("<file ");
				writer.append("name=\"");
				writer.append(updateFile.getNewName());
				writer.append("\" ");
				writer.append("old=\"");
				writer.append(updateFile.getOldName());
				writer.append("\" ");
				writer.append("/>");
				if ( updateFile.getNewName().endsWith("/update.jar") ) {
					updateJarName = "/download/" + updateFile.getNewName();
					downloadedJar = new File(System.getProperties().getProperty("user.dir") + updateJarName);
				}
			}
			writer.append("</app>");
		}

		writer.append("</updates>");
		writer.close();

		String updatePath = System.getProperties().getProperty("user.dir") + updateJarName;
		if ( downloadedJar != null ) {
			File downloadDir = new File(System.getProperties().getProperty("user.dir"), "download");
			// Refuses a downloaded jar whose canonical path leaves user.dir/download, for example
			// through "..", before the dialog is disposed or any process is started.
			if ( !isInsideDir(downloadDir, downloadedJar) ) {
				throw new IOException("Недопустимое имя файла обновления: " + updateJarName);
			}
		}
		// The executable path is user.dir plus TaskParams.getKind(), with ".exe" on Windows;
		// Copyer receives it after the manifest path.
		String execName = System.getProperties().getProperty("user.dir") + File.separator + TaskParams.getKind();
		if ( TaskParams.isWindows ) {
			execName += ".exe";
		}
		final String args[] = { "java", "-Djava.security.policy=.java.policy", "-cp", updatePath,
				"weldalin.update.Copyer", tmpFile.getPath(), execName };

		// The dialog is disposed and the shell is closed on its own thread, so the exec below runs
		// while the program is still shutting down.
		dispose();
		Runnable run = new Runnable() {

			public void run() {
				try {
					// Only a ShellPanel shell is closed; any Throwable is printed and swallowed,
					// so closing problems do not stop the update launch.
					if ( taskShell != null ) {
						if ( taskShell instanceof ShellPanel ) {
							((ShellPanel) taskShell).close(true);
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		System.out.println("Close program");
		new Thread(run).start();

		System.out.println("Execute update");
		Runtime.getRuntime().exec(args);
	}

	/**
	 * Compares canonical paths with a trailing separator so a sibling sharing the prefix does not
	 * match: for dir /app/download, the file /app/downloadx/a.jar fails the test against
	 * "/app/download/".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
	}

	private void executeUpdate() throws UserException {
		// The progress maximum counts files, not items: checked items with 2 and 3 files give 5
		// steps, matching loadItem's one step per file.
		int countUpdates = calcCountUpdates();

		findUpdateButton.setEnabled(false);
		updateButton.setEnabled(false);
		progressBar.setMaximum(countUpdates);
		progressBar.setIndeterminate(false);
		progressBar.setVisible(true);
		try {
			// All checked items are downloaded before any is moved, so if a load throws, list and
			// checks stay as they were.
			for (int i = 0; i < list.size(); i++) {
				if ( checks[i] ) {
					loadItem(list.get(i));
				}
			}

			// Walks backwards so removing index i never shifts the unvisited lower indices;
			// selectedList therefore receives items from last to first.
			for (int i = list.size() - 1; i >= 0; i--) {
				if ( checks[i] ) {
					selectedList.add(list.remove(i));
				}
			}
			// The remaining items were all unchecked, so a fresh all-false array keeps checks
			// aligned with the shorter list.
			checks = new boolean[list.size()];
		} finally {
			progressBar.setVisible(false);
			findUpdateButton.setEnabled(true);
			updateButton.setEnabled(calcCountUpdates() > 0);
			updateButton.setVisible(list.size() > 0);
			getUpdatesTable().setVisible(list.size() > 0);
			getUpdatesTable().revalidate();
		}
	}

	/**
	 * Puts the item title in the progress text, then loads its files in order, advancing the bar
	 * after each one.
	 */
	private void loadItem(UpdateItem updateItem) throws UserException {
		progressBar.setString("Загрузка - " + updateItem.getTitle());
		for (UpdateFile updateFile : updateItem.getFiles()) {
			updater.loadFile(updateFile);
			progressBar.setValue(progressBar.getValue() + 1);
		}
	}

	/**
	 * Counts files in checked rows, not rows; returns 0 before any search, while checks is still
	 * null.
	 */
	private int calcCountUpdates() {
		int countUpdates = 0;
		if ( checks != null ) {
			for (int i = 0; i < checks.length; i++) {
				if ( checks[i] ) {
					countUpdates += list.get(i).getFiles().size();
				}
			}

			return countUpdates;
		}

		return countUpdates;
	}

	private JTable getUpdatesTable() {
		if ( updatesTable == null ) {
			updatesTable = new JTableExt(new UpdatesTableModel());
			int w[] = { 20, -1, 100 };
			((JTableExt) updatesTable).setColumnWidths(w);
			// Any change of selected row refreshes the description area below the table.
			updatesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent event) {
					updateDescrText();
				}
			});
		}
		return updatesTable;
	}

	/**
	 * Bounds-checks the row because the selection can point past the list after installed rows are
	 * removed; with no valid row the previous text stays.
	 */
	private void updateDescrText() {
		if ( descrText != null ) {
			int selectedRow = updatesTable.getSelectedRow();
			if ( selectedRow >= 0 && selectedRow < list.size() ) {
				descrText.setText(list.get(selectedRow).getDescr());
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Close and find both save the proxy settings first, so a search uses the values just
		// typed; install does not save them.
		if ( "close".equals(e.getActionCommand()) ) {
			saveProperties();
			setVisible(false);
		} else if ( "find-update".equals(e.getActionCommand()) ) {
			saveProperties();
			startUpdate();
		} else if ( "update".equals(e.getActionCommand()) ) {
			execUpdate();
		}
	}

	/**
	 * Reads the outer list and checks directly, so its row count follows whatever list currently
	 * holds; callers revalidate and repaint the table after replacing them.
	 */
	private class UpdatesTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		private static final int COLUMN_SELECT = 0;
		private static final int COLUMN_TITLE = 1;
		private static final int COLUMN_SIZE = 2;

		private static final int COLUMN_COUNT = 3;

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public int getRowCount() {
			return list != null ? list.size() : 0;
		}

		public Object getValueAt(int row, int column) {
			UpdateItem item = list.get(row);
			switch (column) {
			case COLUMN_SELECT:
				return checks[row];
			case COLUMN_TITLE:
				return item.getTitle();
			case COLUMN_SIZE:
				// Shows kilobytes by integer division, never less than 1: 500 bytes gives 0 and is
				// shown as 1, 3000 bytes gives 2.
				int value = item.getSize() / 1024;
				return value == 0 ? 1 : value;
			}

			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_SELECT:
				return Boolean.class;
			case COLUMN_SIZE:
				return Integer.class;
			default:
				return String.class;
			}
		}

		public String getColumnName(int column) {
			switch (column) {
			case COLUMN_TITLE:
				return "Наименование модуля";
			case COLUMN_SIZE:
				return "Размер (Kb)";
			default:
				return " ";
			}
		}

		public boolean isCellEditable(int row, int column) {
			if ( column == COLUMN_SELECT ) {
				return true;
			}

			return false;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_SELECT:
				// A null value counts as unchecked; recounting after each toggle enables the
				// install button only while some checked item has files.
				checks[rowIndex] = aValue != null ? (Boolean) aValue : false;
				int countUpdate = calcCountUpdates();
				updateButton.setEnabled(countUpdate > 0);
				break;
			}
		}

	}
}
