// Stand-in for the and library's DBSourceDialog: a dialog to edit a JDBC source.
package and.dialogs;

import and.dbcomp.JdbcSource;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A modal dialog to edit the parameters of a JDBC source (driver, URL, user, password) and to try
 * a connection with them.
 */
public class DBSourceDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JdbcSource source;
	private final JTextField driverField = new JTextField(30);
	private final JTextField urlField = new JTextField(30);
	private final JTextField userField = new JTextField(30);
	private final JPasswordField passwordField = new JPasswordField(30);
	private boolean ok;

	public DBSourceDialog(Frame owner, JdbcSource source) {
		super(owner, "База данных", true);
		this.source = source;
		init();
	}

	public DBSourceDialog(Dialog owner, JdbcSource source) {
		super(owner, "База данных", true);
		this.source = source;
		init();
	}

	private void init() {
		driverField.setText(nz(source.getDriverName()));
		urlField.setText(nz(source.getUrl()));
		userField.setText(nz(source.getUser()));
		passwordField.setText(nz(source.getPassword()));

		JPanel fields = new JPanel(new GridBagLayout());
		fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		addRow(fields, 0, "Драйвер", driverField);
		addRow(fields, 1, "URL", urlField);
		addRow(fields, 2, "Пользователь", userField);
		addRow(fields, 3, "Пароль", passwordField);

		JButton test = new JButton("Проверить");
		test.addActionListener(e -> testConnection());
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> {
			apply(source);
			ok = true;
			setVisible(false);
		});
		JButton cancel = new JButton("Отмена");
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(test);
		buttons.add(okButton);
		buttons.add(cancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		Window owner = getOwner();
		setLocationRelativeTo(owner);
	}

	private static void addRow(JPanel panel, int row, String label, JTextField field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 6);
		panel.add(new JLabel(label), c);
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);
		panel.add(field, c);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static String orNull(String s) {
		return s.trim().length() == 0 ? null : s.trim();
	}

	private void apply(JdbcSource target) {
		target.setDriverName(orNull(driverField.getText()));
		target.setUrl(orNull(urlField.getText()));
		target.setUser(orNull(userField.getText()));
		target.setPassword(new String(passwordField.getPassword()));
	}

	private void testConnection() {
		JdbcSource probe = new JdbcSource();
		apply(probe);
		try {
			Connection c = probe.createConnection();
			c.close();
			JOptionPane.showMessageDialog(this, "Соединение установлено", getTitle(), JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Не удается подключиться к базе данных\n" + e.getMessage(),
					getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** The dialog was closed with OK; the source then holds the new parameters. */
	public boolean isOk() {
		return ok;
	}
}
