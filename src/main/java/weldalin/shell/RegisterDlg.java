/*
 * Modal activation dialog that lets the user activate the program online through the shell's
 * security controller, or by e-mail by generating a registration key and later importing a licence
 * file. Every panel and field is built lazily by a getter that caches it in a field, so repeated
 * calls return the same instance. actionPerformed is the single listener for all buttons and radio
 * buttons and dispatches on the action command string. The proxy fields are read from and written
 * back to taskShell properties, and the proxy values are saved before the online activation runs.
 */
package weldalin.shell;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.TaskShell;
import weldalin.common.UserException;
import weldalin.gias.tree.request.SecurityControllerBean;
import weldalin.license3.GeneratorFactory;
import weldalin.shell.activate.HTTPGeneratorFactory;

import and.swing.LengthKeyListener;
import and.swing.Utils;
import and.swing.section.Section;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.NumberFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Expects the TaskShell passed in to also be an AbstractGiasShellPanel, because every activation,
 * key and import action casts it to reach the security controller.
 */
public class RegisterDlg extends JDialog implements ActionListener {
	private static final Logger log = LoggerFactory.getLogger(RegisterDlg.class);

	private static final boolean ONLY_EMAIL = false;

	private static final long serialVersionUID = 1L;

	/**
	 * Built only when the e-mail option is first chosen; until then copyButton also stays null.
	 */
	private JPanel mailRegisterPanel;

	private JTextField keyField;
	private TaskShell taskShell;
	private JPanel centerPanel;
	private JRadioButton internetBox;
	private JRadioButton mailBox;
	private JPanel internetRegisterPanel;
	/**
	 * Enabled only after a key has been generated, so the copy action never runs with the button
	 * active on an empty field.
	 */
	private JButton copyButton;

	/**
	 * Collapsible proxy section; its expanded state decides in saveProperties whether the typed
	 * values are kept or the stored ones are cleared.
	 */
	private Section proxyPanel;
	private JPanel jPanel;
	private JTextField proxyPasswordField;
	private JTextField proxyUserField;
	private JTextField proxyPortField;
	private JTextField proxyServerField;

	/**
	 * Modal, so the owner frame is blocked while activation is in progress.
	 */
	public RegisterDlg(Frame owner, TaskShell taskShell) {
		super(owner, true);
		this.taskShell = taskShell;
		initialize();
	}

	/**
	 * The center panel must be added before screenCenter so the dialog is positioned at its final
	 * size of 400 by 350.
	 */
	private void initialize() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Активация программы");
		this.setSize(400, 350);
		add(getCenterPanel(), BorderLayout.CENTER);
		Utils.screenCenter(this, getOwner());

	}

	/**
	 * Radio buttons go at the top, and the online panel starts in the center because the online
	 * radio button is selected by default; the two radio buttons share a ButtonGroup so exactly
	 * one stays selected.
	 */
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel(new BorderLayout());
			JPanel radioGroup = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 4, 4);
			c.anchor = GridBagConstraints.NORTHWEST;
			radioGroup.add(getInternetBox(), c);
			c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 4, 4);
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridy = 1;
			c.weightx = 0.1;
			c.weighty = 0.1;
			radioGroup.add(getMailBox(), c);
			ButtonGroup bg = new ButtonGroup();
			bg.add(getInternetBox());
			bg.add(getMailBox());
			centerPanel.add(radioGroup, BorderLayout.NORTH);
			centerPanel.add(getInternetRegisterPanel(),
					BorderLayout.CENTER);
		}
		return centerPanel;
	}

	/**
	 * Both radio buttons use the same "kind" command; actionPerformed reads which one is selected
	 * rather than which one fired.
	 */
	private JRadioButton getInternetBox() {
		if (internetBox == null) {
			internetBox = new JRadioButton("Активировать через интернет");
			internetBox.setSelected(true);
			internetBox.setActionCommand("kind");
			internetBox.addActionListener(this);
		}
		return internetBox;
	}

	private JRadioButton getMailBox() {
		if (mailBox == null) {
			mailBox = new JRadioButton(
					"Активировать по электронной почте");
			mailBox.setSelected(false);
			mailBox.setActionCommand("kind");
			mailBox.addActionListener(this);
		}
		return mailBox;
	}

	/**
	 * Holds the explanatory text, the button with the "activ" command and the proxy section below
	 * it.
	 */
	private JPanel getInternetRegisterPanel() {
		if (internetRegisterPanel == null) {
			internetRegisterPanel = new JPanel(new BorderLayout());
			internetRegisterPanel.setBorder(BorderFactory
					.createEtchedBorder());
			JLabel informLabel = new JLabel(
					"<html> Для активации нажмите кнопку <b>\"Активировать\"</b>."
							+ " Программа будет активирована автоматически"
							+ " через интернет."
							+ "<br> Если выход в интернет осуществляется через прокси-сервер, "
							+ "укажите параметры прокси-сервера.</html>");
			informLabel.setFont(Font.decode("Tahoma-plain-11"));
			informLabel
					.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			internetRegisterPanel.add(informLabel, BorderLayout.NORTH);
			JPanel buttonPanel = new JPanel(new FlowLayout(
					FlowLayout.CENTER, 20, 18));
			JButton activateButton = new JButton("  Активировать  ");
			activateButton.setActionCommand("activ");
			activateButton.addActionListener(this);
			buttonPanel.add(activateButton);
			internetRegisterPanel.add(buttonPanel, BorderLayout.CENTER);
			internetRegisterPanel.add(getProxyPanel(),
					BorderLayout.SOUTH);
		}
		return internetRegisterPanel;
	}

	/**
	 * Starts expanded only when a proxy server is already stored, e.g. a saved value of "proxy"
	 * opens it and an empty value keeps it collapsed.
	 */
	private JPanel getProxyPanel() {
		if (proxyPanel == null) {
			proxyPanel = new Section(
					"Прокси",
					taskShell.getProperty("proxyServerPreference", "")
							.length() > 0);
			proxyPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			proxyPanel.setCollapseIcon(EcoResources.getInstance().getIcon(
					"collapse_section.gif"));
			proxyPanel.setExpandedIcon(EcoResources.getInstance().getIcon(
					"expanded_section.gif"));
			proxyPanel.getClientPanel().add(getJPanel(),
					BorderLayout.CENTER);
		}
		return proxyPanel;
	}

	/**
	 * Two-column grid with labels in column 0 and fields in column 1, over rows 0 to 3 for server,
	 * port, user and password.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			// The port field does not stretch; ipadx 47 gives it a fixed extra width instead,
			// while the other fields fill horizontally.
			gridBagConstraints4.fill = GridBagConstraints.NONE;
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints4.ipadx = 47;
			gridBagConstraints4.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints4.gridx = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints3.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints3.gridy = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.insets = new Insets(4, 4, 0, 16);
			gridBagConstraints2.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints1.gridy = 0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(new JLabel("Прокси сервер"),
					gridBagConstraints1);
			jPanel.add(getProxyServerField(), gridBagConstraints2);
			jPanel.add(new JLabel("Порт"), gridBagConstraints3);
			jPanel.add(getProxyPortField(), gridBagConstraints4);
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints7.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints7.gridy = 2;
			jPanel.add(new JLabel("Имя пользователя"),
					gridBagConstraints7);
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.gridy = 2;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints11.insets = new Insets(4, 4, 0, 16);
			gridBagConstraints11.gridx = 1;
			jPanel.add(getProxyUserField(), gridBagConstraints11);
			gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints7.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints11.weighty = 0.1;
			gridBagConstraints7.gridy = 3;
			jPanel.add(new JLabel("Пароль"), gridBagConstraints7);
			gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.gridy = 3;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints11.weighty = 0.1;
			gridBagConstraints11.insets = new Insets(4, 4, 4, 16);
			gridBagConstraints11.gridx = 1;
			jPanel.add(getProxyPasswordField(), gridBagConstraints11);
		}
		return jPanel;
	}

	private JTextField getProxyServerField() {
		if (proxyServerField == null) {
			proxyServerField = new JTextField();
			proxyServerField.setText(taskShell.getProperty(
					"proxyServerPreference", ""));
		}
		return proxyServerField;
	}

	/**
	 * NumberFormatter over the pattern ##00 formats at least two digits, e.g. a value of 8 is
	 * shown as 08; the stored text is placed with setText, so it is shown as saved until the
	 * formatter reformats it.
	 */
	private JTextField getProxyPortField() {
		if (proxyPortField == null) {
			NumberFormatter formatter = new NumberFormatter(
					new DecimalFormat("##00"));
			proxyPortField = new JFormattedTextField(formatter);
			proxyPortField.setText(taskShell.getProperty(
					"proxyPortPreference", ""));
			// The shared LengthKeyListener is given 5, the limit used for this field.
			proxyPortField.addKeyListener(new LengthKeyListener(5));
		}
		return proxyPortField;
	}

	private JTextField getProxyUserField() {
		if (proxyUserField == null) {
			proxyUserField = new JTextField();
			proxyUserField.setText(taskShell
					.getProperty("proxyUser", ""));
		}
		return proxyUserField;
	}

	private JTextField getProxyPasswordField() {
		if (proxyPasswordField == null) {
			proxyPasswordField = new JPasswordField();
			proxyPasswordField.setText(taskShell.getProperty(
					"proxyPassword", ""));
		}
		return proxyPasswordField;
	}

	/**
	 * Writes all four proxy properties in one pass: the field texts when the section is expanded,
	 * and empty strings when it is collapsed, so collapsing the section and activating erases any
	 * stored proxy settings.
	 */
	private void saveProperties() {
		if (proxyPanel.isExpanded()) {
			taskShell.setProperty("proxyServerPreference",
					getProxyServerField().getText());
			taskShell.setProperty("proxyPortPreference",
					getProxyPortField().getText());
			taskShell.setProperty("proxyUser", getProxyUserField().getText());
			taskShell.setProperty("proxyPassword",
					getProxyPasswordField().getText());
		} else {
			taskShell.setProperty("proxyServerPreference", "");
			taskShell.setProperty("proxyPortPreference", "");
			taskShell.setProperty("proxyUser", "");
			taskShell.setProperty("proxyPassword", "");
		}
	}

	/**
	 * Three columns with minimum widths 50, 300 and 20 for the "Ключ" label, the key field and the
	 * copy button; the text, the generate button and the import button span all three.
	 */
	private JPanel getMailRegisterPanel() {
		if (mailRegisterPanel == null) {
			GridBagLayout gridBagLayout = new GridBagLayout();
			gridBagLayout.columnWidths = new int[] { 50, 300, 20 };
			mailRegisterPanel = new JPanel(gridBagLayout);
			mailRegisterPanel
					.setBorder(BorderFactory
							.createEtchedBorder());
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 4, 4);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = 3;

			JLabel informLabel = new JLabel(
					"<html>"
							+ " Для активации программы по электронной почте, требуется направить в наш адрес "
							+ "<b>"
							+ "activation@vendor.example"
							+ "</b>, официальное письмо с просьбой об активации программы с указанием регистрационного ключа."
							+ "<br>"
							+ " Сгенерируйте регистрационный ключ, затем скопируйте его и вставьте в текст письма. После проверки "
							+ "ключа Вы получите ответ по электронной почте с вложением лицензионного файла. Скопируйте этот файл в "
							+ "любую папку и импортируйте его в программу по кнопке \"Импорт лицензии\"."
							+ "Внимание! Лицензионный ключ переданный Вам в рамках договора не является активационным файлом!"
							+ "</html>");
			informLabel.setFont(Font.decode("Tahoma-plain-11"));
			mailRegisterPanel.add(informLabel, c);
			c = new GridBagConstraints();
			c.insets = new Insets(4, 24, 4, 24);
			c.gridwidth = 3;
			c.gridy = 1;
			JButton keyGen = new JButton("  Генерация ключа  ");
			keyGen.setActionCommand("gen");
			keyGen.addActionListener(this);
			mailRegisterPanel.add(keyGen, c);
			c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 4, 4);
			c.anchor = GridBagConstraints.WEST;
			c.gridy = 2;
			mailRegisterPanel.add(new JLabel("Ключ"), c);
			c = new GridBagConstraints();
			c.insets = new Insets(4, 4, 4, 4);
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 2;
			c.gridx = 1;
			mailRegisterPanel.add(getKeyField(), c);

			c = new GridBagConstraints();
			c.insets = new Insets(4, 0, 4, 4);
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridy = 2;
			c.gridx = 2;
			// Kept in a field, unlike the other buttons, because the "gen" branch enables it
			// later.
			copyButton = new JButton(EcoResources.getInstance().getIcon(
					"copy.png"));
			copyButton.setToolTipText("Копировать ключ");
			copyButton.setActionCommand("copy");
			copyButton.addActionListener(this);
			copyButton.setEnabled(false);
			mailRegisterPanel.add(copyButton, c);

			c = new GridBagConstraints();
			c.insets = new Insets(24, 24, 4, 24);
			c.gridy = 3;
			c.gridwidth = 3;
			c.weightx = 0.1;
			c.weighty = 0.1;
			JButton importButton = new JButton("  Импорт лицензии  ");
			importButton.setActionCommand("import");
			importButton.addActionListener(this);
			mailRegisterPanel.add(importButton, c);
		}
		return mailRegisterPanel;
	}

	/**
	 * Read-only so the key can only come from generation; the "gen" branch uses an empty text as
	 * the sign that no key exists yet.
	 */
	private JTextField getKeyField() {
		if (keyField == null) {
			keyField = new JTextField();
			keyField.setEditable(false);
		}
		return keyField;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Proxy values are saved first so they are stored in taskShell before the factory, which
		// is built with taskShell, is created.
		if ("activ".equals(e.getActionCommand())) {
			saveProperties();
			try {
				GeneratorFactory factory = getFactory();

				SecurityControllerBean sc = (SecurityControllerBean) ((AbstractGiasShellPanel) taskShell)
						.getSecurityController();
				sc.activateKeys(factory);
				JOptionPane.showMessageDialog(this,
						"Лицензия активирована.\nПерезапустите программу.");
				// Hides the dialog after success; it is not disposed here.
				this.setVisible(false);
			} catch (Exception e1) {
				// Known server messages are replaced by a localized UserException; any other
				// message, or a null one, leaves the original exception to be shown.
				Throwable error = e1;
				String message = convertErrorMessage(((Exception) error)
						.getMessage());
				if (message != null) {
					error = new UserException(message);
				}
				taskShell.showError(this, error);
			}
		} else if ("kind".equals(e.getActionCommand())) {
			// Removing a panel that is not currently a child does nothing in Swing, so this works
			// whichever panel was shown before.
			if (getInternetBox().isSelected()) {
				getCenterPanel().remove(getMailRegisterPanel());
				getCenterPanel().add(getInternetRegisterPanel(),
						BorderLayout.CENTER);
			} else {
				getCenterPanel().remove(getInternetRegisterPanel());
				getCenterPanel().add(getMailRegisterPanel(),
						BorderLayout.CENTER);
			}
			// revalidate and repaint are needed after swapping children, otherwise the layout and
			// screen keep showing the old panel.
			getCenterPanel().revalidate();
			getCenterPanel().repaint();
		} else if ("gen".equals(e.getActionCommand())) {
			// Generates only once; after a key is shown, further clicks do nothing.
			if (getKeyField().getText().length() == 0) {
				String key = null;
				try {
					key = ((SecurityControllerBean) ((AbstractGiasShellPanel) taskShell)
							.getSecurityController()).getCompdata();
					String serial = ((SecurityControllerBean) ((AbstractGiasShellPanel) taskShell)
							.getSecurityController()).getLicSerial();
					// The key joins both values with " - " and is then upper-cased, e.g. "ab12"
					// and "x9" give "AB12 - X9".
					key = key + " - " + serial;
				} catch (WeldalinException e1) {
					// On failure the exception is shown here, key stays null and the generic WMI
					// message below is shown as well.
					taskShell.showError(this, e1);
				}
				if (key != null && key.length() != 0) {
					getKeyField().setText(key.toUpperCase());
					copyButton.setEnabled(true);
				} else {
					taskShell.showError(this,
							"Ошибка при генерации ключа. Возможно неверно работает служба WMI.");
				}
			}
		} else if ("import".equals(e.getActionCommand())) {
			JFileChooser fileChooser = new JFileChooser();

			// Accepts directories so the user can navigate, and files whose name ends in .lic in
			// any letter case, e.g. KEY.LIC.
			FileFilter currentFilter = new FileFilter() {
				@Override
				public boolean accept(File f) {
					String name = f.getName();
					if (f.isDirectory() || name.toLowerCase().endsWith(".lic"))
						return true;
					else
						return false;
				}

				@Override
				public String getDescription() {
					return "Файл с лицензией";
				}
			};

			// Turning off the accept-all filter leaves the .lic filter as the only choice.
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setFileFilter(currentFilter);
			int status = fileChooser.showOpenDialog(this);
			if (status == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooser.getSelectedFile();
				if (!checkActivatedFile(selectedFile)) {
					return;
				}
				// A typed name that does not exist returns silently, without an error message.
				if (!selectedFile.exists()) {
					return;
				}
				try {
					boolean result = ((SecurityControllerBean) ((AbstractGiasShellPanel) taskShell)
							.getSecurityController()).importFile(selectedFile);
					// A false result shows no message, so the user sees nothing.
					if (result) {
						JOptionPane.showMessageDialog(this,
								"Лицензия импортирована.\nПерезапустите программу.");
					}
				} catch (Exception e1) {
					taskShell.showError(this, e1);
				}
			}
		} else if ("copy".equals(e.getActionCommand())) {
			// selectAll then copy puts the whole key on the system clipboard; copy works although
			// the field is not editable.
			if (getKeyField().getText().length() > 0) {
				getKeyField().selectAll();
				getKeyField().copy();
			}
		}
	}

	private boolean checkActivatedFile(File selectedFile) {
		return true;
	}

	/**
	 * Maps server messages to Russian text by substring; the checks run in order and the first
	 * match wins, and both "The license is not found" and "Unknow user" give the same text. Null,
	 * empty or unmatched messages return null, which tells the caller to keep the original error.
	 */
	private String convertErrorMessage(String message) {
		if (message == null || message.length() == 0) {
			return null;
		}
		if (message.contains("All licences are activated")) {
			return "Все лицензии уже активированы";
		}
		if (message.contains("Invalid key")) {
			return "Неверный регистрационный ключ";
		}
		if (message.contains("Invalid signature")) {
			return "Неверная электронная подпись";
		}
		if (message.contains("The licence is already activated")) {
			return "Лицензия на данном компьютере уже активирована";
		}
		if (message.contains("The licence does not demand activation")) {
			return "Лицензия не требует активации";
		}
		if (message.contains("The license is not found")) {
			return "Лицензия не найдена";
		}
		if (message.contains("Unknow user")) {
			return "Лицензия не найдена";
		}
		return null;

	}

	/**
	 * Any failure while building the HTTP factory is printed and rethrown as a RemoteException
	 * with the same message, which the "activ" branch catches like any other error.
	 */
	private GeneratorFactory getFactory() throws RemoteException {
		try {
			GeneratorFactory generator = null;
			generator = new HTTPGeneratorFactory(taskShell,
					"www.vendor.example", 80);
			return generator;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException(e.getMessage());
		}
	}

}
