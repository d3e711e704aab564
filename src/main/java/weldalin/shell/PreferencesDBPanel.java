/*
 * Edits the database connection settings, which are held in the static GiasTask fields, and writes
 * them into the application's ini file. initValues copies the static values into four text fields.
 * saveProperties compares the fields with those statics and, only when one differs, calls
 * saveDbSettings, which updates the statics and rewrites the ini file's DBNAME, USER and PASSWORD
 * lines, adding any that are missing. After a successful write the panel tells the user that the
 * change applies only after a restart.
 */
package weldalin.shell;

import weldalin.common.TaskParams;
import weldalin.gias.GiasTask;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Панель настройки параметров БД.
 */
public class PreferencesDBPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
	private JTextField serverField;
	/**
	 * Passed to each field's setEditable; the labels are unaffected, so a read-only panel still
	 * shows all four values.
	 */
	private boolean editable;
	private JTextField pathField;
	private JTextField userField;
	private JPasswordField passwordField;
	/**
	 * Set after the first successful write and never reset here, so every later save that changes
	 * a value shows the restart notice too.
	 */
	private boolean applyAfterRestart;
	private AbstractGiasShellPanel taskShell;

	public PreferencesDBPanel(AbstractGiasShellPanel taskShell, boolean editable)
	{
		this.editable = editable;
		this.taskShell = taskShell;
		initialize();
	}

	private void initialize()
	{
		GridBagLayout thisLayout = new GridBagLayout();
		// Minimum column widths in pixels; GridBagLayout treats them as lower bounds, not fixed
		// sizes.
		thisLayout.columnWidths = new int[] { 0, 7, 50 };
		setLayout(thisLayout);
		JLabel serverLabel = new JLabel();
		serverLabel.setText("Сервер");
		GridBagConstraints serverLabelConstraints = new GridBagConstraints();
		serverLabelConstraints.insets = new Insets(8, 8, 4, 4);
		serverLabelConstraints.anchor = GridBagConstraints.WEST;
		serverLabelConstraints.gridy = 0;
		serverLabelConstraints.gridx = 0;
		add(serverLabel, serverLabelConstraints);
		serverField = new JTextField();
		serverField.setEditable(editable);
		GridBagConstraints serverFieldConstraints = new GridBagConstraints();
		serverFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		serverFieldConstraints.insets = new Insets(8, 4, 4, 4);
		serverFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
		serverFieldConstraints.gridy = 0;
		serverFieldConstraints.gridx = 1;
		add(serverField, serverFieldConstraints);
		JLabel pathLabel = new JLabel();
		pathLabel.setText("Путь к базе данных");
		GridBagConstraints pathLabelConstraints = new GridBagConstraints();
		pathLabelConstraints.insets = new Insets(4, 8, 4, 4);
		pathLabelConstraints.anchor = GridBagConstraints.WEST;
		pathLabelConstraints.gridy = 1;
		pathLabelConstraints.gridx = 0;
		add(pathLabel, pathLabelConstraints);
		pathField = new JTextField();
		pathField.setEditable(editable);
		GridBagConstraints pathFieldConstraints = new GridBagConstraints();
		pathFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		pathFieldConstraints.insets = new Insets(4, 4, 4, 4);
		pathFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
		pathFieldConstraints.gridy = 1;
		pathFieldConstraints.gridx = 1;
		add(pathField, pathFieldConstraints);
		JLabel userLabel = new JLabel();
		userLabel.setText("Имя пользователя");
		GridBagConstraints userLabelConstraints = new GridBagConstraints();
		userLabelConstraints.insets = new Insets(4, 8, 4, 4);
		userLabelConstraints.anchor = GridBagConstraints.WEST;
		userLabelConstraints.gridy = 2;
		userLabelConstraints.gridx = 0;
		add(userLabel, userLabelConstraints);
		userField = new JTextField();
		userField.setEditable(editable);
		GridBagConstraints userFieldConstraints = new GridBagConstraints();
		userFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		userFieldConstraints.insets = new Insets(4, 4, 4, 4);
		userFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
		userFieldConstraints.gridy = 2;
		userFieldConstraints.gridx = 1;
		add(userField, userFieldConstraints);
		JLabel passwordLabel = new JLabel();
		passwordLabel.setText("Пароль");
		GridBagConstraints passwordLabelConstraints = new GridBagConstraints();
		passwordLabelConstraints.insets = new Insets(4, 8, 4, 4);
		passwordLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
		passwordLabelConstraints.gridy = 3;
		passwordLabelConstraints.gridx = 0;
		add(passwordLabel, passwordLabelConstraints);
		passwordField = new JPasswordField();
		passwordField.setEditable(editable);
		GridBagConstraints passwordFieldConstraints = new GridBagConstraints();
		passwordFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		passwordFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
		// Only this last row and column carry weight, so extra height collects below the password
		// row and the column 1 fields stretch across the width.
		passwordFieldConstraints.weighty = 0.1;
		passwordFieldConstraints.weightx = 0.1;
		passwordFieldConstraints.insets = new Insets(4, 4, 4, 8);
		passwordFieldConstraints.gridy = 3;
		passwordFieldConstraints.gridx = 1;
		add(passwordField, passwordFieldConstraints);
	}

	public void saveProperties() throws IOException
	{
		String pass = new String(passwordField.getPassword());
		// Raw field text is compared with the stored values, which saveDbSettings keeps trimmed,
		// so " srv" against a stored "srv" still counts as a change and triggers a rewrite.
		if (!serverField.getText().equals(GiasTask.DB_SERVER) || !pathField.getText().equals(GiasTask.DB_PATH) ||
				!userField.getText().equals(GiasTask.USER_NAME) || !pass.equals(GiasTask.PASSWORD))
		{
			saveDbSettings();
			if (applyAfterRestart)
				JOptionPane.showMessageDialog(this, "Изменения вступят в силу после перезапуска приложения",
						"Настройки", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void saveDbSettings() throws IOException
	{
		GiasTask.DB_SERVER = serverField.getText().trim();
		GiasTask.DB_PATH = pathField.getText().trim();
		GiasTask.USER_NAME = userField.getText().trim();
		// The password is stored as typed, without trimming, unlike the other three values.
		GiasTask.PASSWORD = new String(passwordField.getPassword());
		// The file name comes from the shell and is resolved against the application directory;
		// when it does not exist, a new file is built from only the appended lines.
		File file = new File(TaskParams.APP_PATH + "/" + taskShell.getIniFile());
		boolean nameExists = false;
		boolean userExists = false;
		boolean passExists = false;
		List<String> lines = new ArrayList<String>();
		if (file.exists())
		{
			FileReader reader = new FileReader(file);
			try
			{
				LineNumberReader lineReader = new LineNumberReader(reader);
				try
				{
					String str;
					while ((str = lineReader.readLine()) != null)
					{
						// i > 0 skips lines with no '=' or a leading '=', so section headers and
						// comments pass through unchanged.
						int i = str.indexOf('=');
						if (i > 0)
						{
							String key = str.substring(0, i).trim();
							// Only the first DBNAME line is replaced; any later ones keep their
							// old values. The value joins server and path, e.g. server "srv" and
							// path "/db/main.fdb" give "DBNAME=srv:/db/main.fdb", while an empty
							// server gives just "DBNAME=/db/main.fdb".
							if (!nameExists && key.equals("DBNAME"))
							{
								str = "DBNAME=";
								if (GiasTask.DB_SERVER.length() > 0)
									str += GiasTask.DB_SERVER + ":";
								str += GiasTask.DB_PATH;
								nameExists = true;
							}
							if (!userExists && key.equals("USER"))
							{
								str = "USER=" + GiasTask.USER_NAME;
								userExists = true;
							}
							// An existing PASSWORD line is rewritten even when the new password is
							// empty, leaving "PASSWORD=".
							if (!passExists && key.equals("PASSWORD"))
							{
								str = "PASSWORD=" + GiasTask.PASSWORD;
								passExists = true;
							}
						}
						lines.add(str);
					}
				}
				finally
				{
					lineReader.close();
				}
			}
			finally
			{
				reader.close();
			}
		}
		// The header must match a whole line exactly; keys that are still missing are appended at
		// the end of the list, so they fall in whatever section comes last in the file.
		if (lines.indexOf("[DBPARAMS]") < 0)
			lines.add("[DBPARAMS]");
		if (!nameExists)
		{
			String str = "DBNAME=";
			if (GiasTask.DB_SERVER.length() > 0)
				str += GiasTask.DB_SERVER + ":";
			str += GiasTask.DB_PATH;
			lines.add(str);
		}
		if (!userExists)
			lines.add("USER=" + GiasTask.USER_NAME);
		// A missing password line is added only for a non-empty password.
		if (!passExists && GiasTask.PASSWORD.length() > 0)
			lines.add("PASSWORD=" + GiasTask.PASSWORD);
		FileOutputStream fileStream = new FileOutputStream(file);
		// The file is written in Cp1251 with CRLF line endings, and it is truncated when the
		// stream opens, before any line is written.
		OutputStreamWriter out = new OutputStreamWriter(fileStream, "Cp1251");
		try
		{
			for (String str : lines)
			{
				String trimmed = str.trim();
				// Blank lines are dropped and each kept line is trimmed, so the rewrite also
				// normalizes spacing across the whole file.
				if (trimmed.length() > 0)
				{
					// Вставляем перевод строки перед каждой секцией.
					if (trimmed.startsWith("["))
						trimmed = "\r\n" + trimmed;
					out.write(trimmed + "\r\n");
				}
			}
		}
		finally
		{
			out.close();
		}
		// Reached only when the write completed, since any IOException leaves before this line.
		applyAfterRestart = true;
	}

	/**
	 * Called before showing the panel so the fields reflect the current statics; saveProperties
	 * relies on them to detect a change.
	 */
	protected void initValues()
	{
		serverField.setText(GiasTask.DB_SERVER);
		pathField.setText(GiasTask.DB_PATH);
		userField.setText(GiasTask.USER_NAME);
		passwordField.setText(GiasTask.PASSWORD);
	}

}
