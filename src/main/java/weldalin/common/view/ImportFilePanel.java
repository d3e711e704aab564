/*
 * Swing panel that lets the user pick an import file and hands it to the task's FileImporter
 * controller, either as a path for the server to read or as the file's bytes read here. The last
 * directory and the server-loading flag are kept as task shell properties: they are read at
 * construction and written on each non-start load. Choosing a file whose detected kind differs
 * from the current one replaces this view with a new import view. While a load runs, the file
 * controls are disabled. When a load ends with no data, the user is offered the protocol and a
 * hosting JViewFrame is hidden.
 */
package weldalin.common.view;

import weldalin.common.WeldalinException;
import weldalin.common.exchange.FileImporter;
import weldalin.common.exchange.ImportException;

import and.swing.TextField;
import and.util.Compress;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class ImportFilePanel extends ImportPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Property key for the server-loading flag; it is stored as a boolean and read back by parsing
	 * its string form, so either form restores correctly.
	 */
	private static final String IMPORT_BY_SERVER = "ImportByServer";
	public static final String IMPORT_PATH = "ImportPath";

	/**
	 * Parent directory of the last file, used as the chooser's start folder and persisted under
	 * IMPORT_PATH.
	 */
	private String path;

	// ****
	// swing components
	// ****
	private JToolBar toolBar1;
	private JButton openButton;
	private JTextField fileField;
	private JCheckBox loadByServerBox;
	private JLabel jLabel1;

	public ImportFilePanel(ImportTaskView taskView) {
		this(taskView, true);
	}

	/**
	 * Properties are read after the superclass constructor, so a stored directory and flag
	 * override the checkbox default of server loading.
	 */
	public ImportFilePanel(ImportTaskView taskView, boolean startLoad) {
		super(taskView, startLoad);
		loadProperties();
	}

	@Override
	protected void finishThread() {
		super.finishThread();
		// если данных не получено, то спросить про протокол
		if (infoList == null || infoList.size() == 0 && getProtocol() != null) {
			if (JOptionPane.showConfirmDialog(this,
					"Загрузка завершена. Показать протокол?",
					"Загрузка данных", JOptionPane.YES_OPTION) == JOptionPane.YES_OPTION) {
				showProtocol();
			}
			// The window is hidden whether or not the protocol was shown; invokeLater runs this on
			// the event thread after the current event has been handled.
			Runnable run = new Runnable() {
				@Override
				public void run() {
					Window w = SwingUtilities
							.getWindowAncestor(ImportFilePanel.this);
					if (w instanceof JViewFrame) {
						// если панель открыта в отдельном окне, то скрыть его
						w.setVisible(false);
					}
				}
			};
			SwingUtilities.invokeLater(run);
		}
	}

	/**
	 * A missing path property leaves path null, so the chooser opens in its default folder; a
	 * missing flag leaves the checkbox unchanged.
	 */
	protected void loadProperties() {
		path = (String) getTaskView().getTaskShell().getProperty(IMPORT_PATH);
		Object r = getTaskView().getTaskShell()
				.getProperty(IMPORT_BY_SERVER);
		if (r != null) {
			setLoadServer(Boolean.parseBoolean(r.toString()));
		}
	}

	@Override
	protected void load(boolean isStart) throws ImportException {
		// With no kind set, the panel was opened without a file, so the start load is skipped
		// entirely, including the superclass load.
		if (isStart && getImportTaskView().getKind() == null) {
			// открыта из папки задач: файл еще не выбран
			return;
		}
		if (!isStart) {
			// при старте файл не загружать, иначе передать путь или содержимое файла
			path = new File(getFileName()).getParent();
			// Server mode passes only the name, which must be valid on the server; local mode
			// reads the bytes here, before super.load runs.
			if (isLoadServer()) {
				getFileImporter().setPath(getFileName());
			} else {
				// установить буфер с файлом
				sendFile();
			}
			saveProperties();
		}
		super.load(isStart);
	}

	@Override
	public void saveProperties() {
		// A bare name such as org.xml has no parent, so the stored directory is kept rather than
		// cleared.
		path = new File(getFileName()).getParent();
		if (path != null) {
			getTaskView().getTaskShell().setProperty(IMPORT_PATH, path);
		}
		getTaskView().getTaskShell().setProperty(IMPORT_BY_SERVER,
				isLoadServer());
	}

	/**
	 * Reads the whole file into memory, with the buffer sized by available(), and gives it to the
	 * importer; any open or read failure is wrapped in ImportException.
	 */
	protected void sendFile() throws ImportException {
		String fileName = getFileName();
		byte[] b;
		try {
			FileInputStream stream = new FileInputStream(new File(fileName));
			try {
				b = new byte[stream.available()];
				stream.read(b);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			throw new ImportException(e);
		}
		// XML files are compressed and tagged zlb. A file named Org.XML is sent compressed, while
		// an .aipkg file is sent unchanged.
		if (fileName.toLowerCase().endsWith(".xml")) {
			b = Compress.compress(b);
			getFileImporter().setBuffer(b, "zlb");
		} else {
			getFileImporter().setBuffer(b);
		}
	}

	// ****
	// accessor to controller
	// ****

	protected FileImporter getFileImporter() {
		// The cast throws ClassCastException if the task's controller is not a FileImporter.
		return (FileImporter) getTaskView().getController();
	}

	@Override
	protected void disableActions() {
		super.disableActions();
		// на время загрузки запретить выбор файла и способа загрузки
		loadByServerBox.setEnabled(false);
		getFileField().setEditable(false);
		getOpenButton().setEnabled(false);
	}

	@Override
	protected void enableActions() {
		super.enableActions();
		// Load stays disabled until a file name is present and no load is running.
		loadDataAction.setEnabled(getFileName().length() > 0 && !isLoad());
		loadByServerBox.setEnabled(true);
		getFileField().setEditable(true);
		getOpenButton().setEnabled(true);
	}

	// ****
	// swing components
	// ****

	@Override
	protected JPanel createInfoPanel(int showInfo) {
		// Row 2 holds the label, the file field and the toolbar in columns 0 to 2, and only the
		// field stretches horizontally; the server checkbox sits above in row 1, across columns 1
		// and 2.
		JPanel panel = new JPanel();
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 1;
		gridBagConstraints13.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints13.gridwidth = 2;
		gridBagConstraints13.insets = new Insets(4, 4, 2, 4);
		gridBagConstraints13.gridy = 1;
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 2;
		gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints11.insets = new Insets(0, 4, 0, 4);
		gridBagConstraints11.weightx = 0.0D;
		gridBagConstraints11.weighty = 0.1D;
		gridBagConstraints11.gridy = 2;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.weightx = 0.1D;
		gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints2.weighty = 0.0D;
		gridBagConstraints2.insets = new Insets(4, 4, 4, 4);
		gridBagConstraints2.gridx = 1;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
		gridBagConstraints1.gridy = 2;
		jLabel1 = new JLabel();
		jLabel1.setText("Имя файла");
		panel.setLayout(new GridBagLayout());
		panel.add(jLabel1, gridBagConstraints1);
		panel.add(getFileField(), gridBagConstraints2);
		panel.add(getToolBar1(), gridBagConstraints11);
		panel.add(getLoadByServerBox(), gridBagConstraints13);
		return panel;
	}

	/**
	 * Created lazily; getFileName and setFileName use the field directly, so they assume this
	 * getter or createInfoPanel has already run.
	 */
	private JTextField getFileField() {
		if (fileField == null) {
			fileField = new TextField();
		}
		return fileField;
	}

	private JToolBar getToolBar1() {
		if (toolBar1 == null) {
			toolBar1 = new JToolBar();
			toolBar1.setFloatable(false);
			toolBar1.add(getOpenButton());
			toolBar1.addSeparator();
			toolBar1.add(getLoadAction()).setToolTipText(
					"Загрузить данные из файла для просмотра");
		}
		return toolBar1;
	}

	private JButton getOpenButton() {
		if (openButton == null) {
			openButton = new JButton();
			openButton.setToolTipText("Выбор файла для импорта");
			openButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/open_file.gif")));
			openButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					openFile();
				}
			});
		}
		return openButton;
	}

	private void openFile() {
		// диалоговое окно для выбора файла
		JFileChooser chooser = new JFileChooser();
		if (path != null && path.length() > 0) {
			chooser.setCurrentDirectory(new File(path));
		}
		// The all-files option is hidden. Each setFileFilter call replaces the current filter, so
		// the last one, for data packages, is active when the dialog opens.
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileFilter(createEgrFileFilter());
		chooser.setFileFilter(createRusFileFilter());
		chooser.setFileFilter(createFileFilter());

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// определить тип данных выбранного файла

			try {
				ImportFromFileView view = getImportTaskView()
						.getImportFromFileView();
				// A null kind means the file was not recognised, and the selection is ignored
				// without a message.
				String kind = view.getKind(chooser.getSelectedFile());
				if (kind != null) {
					if (kind.equals(getImportTaskView().getKind())) {
						// если тот же тип данных, то установить имя файла в
						// существующую форму
						setFileName(chooser.getSelectedFile().getPath());
					} else {
						// если другой тип данных, то открыть новую форму
						// импорта
						int position = getTaskView().getTaskShell()
								.getPosition(getTaskView());
						// If this view is not found in the shell, the new view is placed at
						// position 5.
						if (position < 0) {
							position = 5;
						}
						// The new view is shown before this one is removed, so the current view
						// stays open if showView throws.
						view.showView(position, chooser.getSelectedFile());

						// закрыть текущую форму
						getTaskView().getTaskShell().removeView(getTaskView());
					}
				}
			} catch (WeldalinException e) {
				showError(e);
			} catch (IOException e) {
				showError(e);
			}
		}
	}

	protected FileFilter createFileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Directories pass every filter so the user can navigate into them.
				if (f.isDirectory()
						|| f.getName().toLowerCase().endsWith(".aipkg")) {
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "Пакеты данных";
			}
		};
	}

	protected FileFilter createRusFileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(File f) {
				if (f.isDirectory()
						|| f.getName().toLowerCase().endsWith(".rus")
						|| f.getName().toLowerCase().endsWith("tablelist.inf")) {
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "Пакеты данных из ГИАС, Русь";
			}
		};
	}

	protected FileFilter createEgrFileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(File f) {
				if (f.isDirectory()
						|| f.getName().toLowerCase().endsWith(".xml")) {
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "Данные по предприятию из ИМНС";
			}
		};
	}

	public String getFileName() {
		return fileField.getText();
	}

	/**
	 * A null name clears the field, so getFileName then returns an empty string and load is
	 * disabled.
	 */
	public void setFileName(String fileName) {
		if (fileName != null) {
			fileField.setText(fileName);
		} else {
			fileField.setText("");
		}
		loadDataAction.setEnabled(getFileName().length() > 0 && !isLoad());
	}

	protected JCheckBox getLoadByServerBox() {
		if (loadByServerBox == null) {
			loadByServerBox = new JCheckBox();
			loadByServerBox.setFont(this.getFont());
			loadByServerBox.setText("Загрузка сервером");
			loadByServerBox
					.setToolTipText("<html>Файл будет загружаться непосредственно сервером приложений.<br>Путь к файлу должен быть указан относительно сервера приложений.</html>");
			// The checkbox starts selected and hidden, so unless a stored flag says false, the
			// file is loaded by the server.
			loadByServerBox.setSelected(true);
			loadByServerBox.setVisible(false);
		}
		return loadByServerBox;
	}

	public boolean isLoadServer() {
		return getLoadByServerBox().isSelected();
	}

	/**
	 * The checkbox holds the only copy of this flag; saveProperties and load read it from there.
	 */
	public void setLoadServer(boolean b) {
		getLoadByServerBox().setSelected(b);
	}
}
