/*
 * Starts a desktop Swing application in a fixed sequence that concrete subclasses customise
 * through abstract hooks for the ini file, icon, log name, splash, main frame and program kind.
 * run parses command-line flags, then reads the ini file into static connection fields and system
 * properties. It then checks the license controller's class hash and license state, resolves the
 * Startup service, authorizes the user through a dialog allowing three tries, and finally builds
 * and shows the main frame. Static state (running, the debug flag, the region list from the ini
 * file) is shared between run, the shutdown hook and isRun. A missing license or a failed
 * authorization ends the process with exit code 1; other startup failures are shown through
 * DefaultErrorHandler and clear running.
 */
package weldalin.shell;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.dao.ConstDAO;
import weldalin.common.qualifiers.region.RegionRecoder;
import weldalin.common.view.ShellFrame;
import weldalin.ecosafe.startup.Startup;
import weldalin.ecosafe.startup.StartupConfig;
import weldalin.gias.GiasTask;
import weldalin.gias.logging.GiasLogRecord;
import weldalin.gias.logging.LogDAO;
import weldalin.gias.tree.request.ExportMenuDAO;
import weldalin.gias.tree.request.SecurityControllerBean;
import weldalin.gias.tree.request.User;
import weldalin.security.SecurityController;

import and.dbcomp.dao.DaoException;
import and.swing.DefaultErrorHandler;
import and.util.Utilities;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMain {

	private static final Logger log = LoggerFactory.getLogger(AbstractMain.class);
	/**
	 * Closed by the shutdown hook when set; no code here assigns it, so it stays null unless
	 * something else sets it.
	 */
	private static PrintStream errFile;
	/**
	 * Set true at the start of run and reset to false by the shutdown hook or when startup throws;
	 * isRun reports it.
	 */
	public static boolean running = false;
	private static boolean LOG = false, DEBUG = false;
	/**
	 * Raw REGIONS value from the ini file, a semicolon-separated list used to seed the "regions"
	 * startup property.
	 */
	private static String OLD_REG = null;
	/**
	 * Set by authorized to the name of the principal that logged in.
	 */
	private String userName;

	protected abstract String getIniFileName();

	protected abstract Image getAppIcon();

	protected abstract String getLogFileName();

	protected abstract JFrame createFrame(Startup startup, StartupConfig startupConfig);

	protected abstract Splash createSplash();

	/**
	 * Stored into TaskParams.KIND_PROG before the Startup service is looked up; recodeRegions
	 * skips its work when it is 2.
	 */
	protected abstract int getKind();

	protected Logger getLogger() {
		return log;
	}

	public void run(String[] args) {
		running = true;
		TaskParams.APP_PATH = System.getProperties().getProperty("user.dir");
		String params = "";
		if (args != null && args.length > 0) {
			for (final String arg : args) {
				if (arg != null) {
					params += " " + arg;
					// Uses contains rather than equals, so any argument containing "-log" or
					// "-debug" in any case turns the flag on.
					if (arg.toLowerCase().contains("-log"))
						LOG = true;
					if (arg.toLowerCase().contains("-debug"))
						DEBUG = true;
				}
			}
		}
		// The hook clears running and closes errFile when the JVM exits, including through
		// System.exit or EXIT_ON_CLOSE.
		Runtime.getRuntime().addShutdownHook(new ShutdownHook());
		getLogger().info("Start: " + new Date() + " " + TaskParams.APP_PATH + " " + params);
		getLogger().info("Java version: " + System.getProperty("java.version"));
		try {
			getLogger().info(InetAddress.getLocalHost().toString());
		} catch (UnknownHostException e) {
		}
		if (DEBUG) {
			org.apache.log4j.Logger.getRootLogger().setLevel(Level.DEBUG);
		}

		try {
			String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
			// Applies the system look and feel if its class name contains "windows" after index 0,
			// or if the Java version string is at least "1.6" by plain string comparison; for
			// example "1.8.0_202" compares greater because '8' > '6'.
			if (lookAndFeel != null && (lookAndFeel.indexOf("windows") > 0 ||
					                            "1.6".compareTo(System.getProperty("java.version")) <= 0)) {
				UIManager.setLookAndFeel(lookAndFeel);
			}
		} catch (Exception e) {
			getLogger().error(e.getMessage(), e);
		}
		getLogger().debug("Max memory: " + Runtime.getRuntime().maxMemory());

		UIManager.put("Table.gridColor", Color.lightGray);

		final Splash splash = createSplash();
		// In debug mode the splash stays hidden, so dialogs and logs are not covered.
		splash.setVisible(!DEBUG);
		splash.setProgressMaxValue(4);
		try {
			try {
				int pos = 1;
				// Must run before the service lookup below, because it puts the JDBC and data
				// source system properties that the service's persistence setup reads.
				readIniFile();
				splash.setProgressValue(pos++);
				getLogger().info("ClassPath: " + System.getProperty("java.class.path"));
				TaskParams.KIND_PROG = getKind();

				final Startup service = (Startup) ServiceLocatorFactory.getLocator().getService(Startup.class.getName());
				//проверка хешей класса с лиценхии на валидность
				SecurityControllerBean sc = null;
				try {
					// Aborts with an IOException if the controller class bytes do not hash to the
					// expected value; the catch below then only shows the error, leaving sc null.
					checkClassHash("/weldalin/security/SecurityController.class", "", "3d81c8b6f23a593f404b7c05f6670a52");

					sc = new SecurityController();
					ServiceLocatorFactory.getLocator().bind(weldalin.common.SecurityController.class.getName(), sc);

					//проверка лицензии
					String message = null;
					if (sc.isNotFoundLic()) {
						message = "Лицензионный ключ не найден!";
					} else if (sc.isNotActivated()) {
						message = "Лицензионный ключ не соответствует данному компьютеру! " +
								          "Требуется активация!";
					} else {

						// The day-word suffix follows Russian plural forms by the last digit: 23
						// days gives d = 3 and "дня", 5 gives "дней", 21 gives "день".
						if (sc.getExpireDay() < 30) {
							if (sc.getExpireDay() <= 0) {
								message = "Срок действия лицензии закончился!";
							} else {
								message = "Срок действия лицензии заканчивается через " + sc.getExpireDay();
								int d = sc.getExpireDay() % 10;

								if (d == 1) {
									message += " день!";
								} else if (d >= 2 && d <= 4) {
									message += " дня!";
								} else {
									message += " дней!";
								}
							}
						}
					}

					// Activation can be required on top of any earlier message, so the text is
					// appended rather than replaced.
					if (sc.needActivate()) {
						if (message == null) {
							message = "";
						}
						message += " Требуется активация!";
					}

					if (message != null) {
						splash.setMessage(message);
						getLogger().info(message);
					}
					// Without a license key the user only sees the message, then the process
					// exits; needing activation only warns, and startup continues.
					if (sc.isNotFoundLic()) {
						JOptionPane.showMessageDialog(splash, message);
						System.exit(1);
					} else if (sc.needActivate()) {
						splash.setVisible(false);
						JOptionPane.showMessageDialog(splash, "Требуется активировать программу!\n" +
								                                      "Меню Помощь|Активация.");
						splash.setVisible(true);
					}
				} catch (Exception ex) {
					DefaultErrorHandler.getInstance().showError(ex);
				}

				// Progress values run 1 after the ini file, 3 here and splashPos + 1 = 5 after the
				// frame is built.
				pos++;

				splash.setProgressValue(pos++);
				StartupConfig startupConfig = service.getStartupConfig();
				// Only seeds regions when the config has none: OLD_REG "12;34" becomes "12*,34*,".
				if (OLD_REG != null && OLD_REG.length() > 0) {
					String regs = (String) startupConfig.getProperty("regions");
					if (regs == null || regs.length() == 0) {
						StringTokenizer tokens = new StringTokenizer(OLD_REG, ";");
						String regions = "";
						while (tokens.hasMoreTokens()) {
							regions += tokens.nextToken() + "*,";
						}
						startupConfig.setProperty("regions", regions);
					}
				}

				try {
					// The splash is hidden while the login dialog is open and shown again only
					// after a successful login.
					splash.setVisible(false);
					if (!AbstractGiasShellPanel.CONNECT_DB || authorized(sc, startupConfig)) {
						splash.setVisible(true);
						// Setting always-on-top and clearing it at once raises the window above
						// others without keeping it pinned there.
						splash.setAlwaysOnTop(true);
						splash.setAlwaysOnTop(false);
					} else {
						System.exit(1);
					}
				} catch (WeldalinException ex) {
					DefaultErrorHandler.getInstance().showError(ex);
					System.exit(1);
				}

				try {
					if (TaskParams.isWindows) {
						// On Windows, a non-admin principal's name is passed to
						// GiasTask.setCurrentUser; UnsatisfiedLinkError from native code is
						// ignored so startup continues.
						String userName = (String) startupConfig.getProperty("USER_NAME");
						userName = service.getSecurityController().getPrincipal() != null ? service
								                                                                    .getSecurityController()
								                                                                    .getPrincipal().getName() : null;
						if (userName != null && !service.getSecurityController().isAdmin()) {
							GiasTask.setCurrentUser(userName);
							getLogger().debug("GiasTask.setCurrentUser - " + userName);
						}
					}
				} catch (UnsatisfiedLinkError e) {
				}

				ExportMenuDAO emdao = new ExportMenuDAO();
				GiasTask.setUserVersion(!emdao.check909());
				final int splashPos = pos;
				final JFrame frame = createFrame(service, startupConfig);
				splash.setAlwaysOnTop(true);
				splash.setAlwaysOnTop(false);
				splash.setProgressValue(splashPos + 1);
				try {
					frame.setIconImage(getAppIcon());
				} catch (Exception ex) {
					getLogger().error(ex.getMessage());
				}

				getLogger().info("Create frame");
				// Closing the frame ends the JVM, which runs the shutdown hook.
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

				frame.setAlwaysOnTop(true);
				frame.setVisible(true);
				frame.setAlwaysOnTop(false);

				// With no database connection configured, the settings page opens at once; this
				// cast requires the frame to be a ShellFrame whose task shell is an
				// AbstractGiasShellPanel.
				if (!AbstractGiasShellPanel.CONNECT_DB) {
					splash.dispose();
					((AbstractGiasShellPanel) ((ShellFrame) frame).getTaskShell()).showSettings(1);
				}
			} finally {
				splash.dispose();
			}
			// Runs only when frame setup did not throw.
			deleteHsLogFiles();
		} catch (Throwable e) {
			DefaultErrorHandler.getInstance().showError(e);
			running = false;
		}
	}

	/**
	 * Shows the region recode dialog when the date stored under constant 777 is missing, cannot be
	 * parsed, or is earlier than a fixed cutoff. After a successful recode, the cutoff is stored
	 * as that date, so the dialog is not shown again.
	 */
	private boolean recodeRegions(final RegionRecoder recoder) {
		if (TaskParams.KIND_PROG == 2) {
			return false;
		}
		final ConstDAO dao = new ConstDAO();
		try {
			final String[] values = dao.getValue(777);
			final DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
			final Calendar actualDate = Calendar.getInstance();
			actualDate.set(2012, Calendar.FEBRUARY, 28, 0, 0, 0);
			actualDate.set(Calendar.MILLISECOND, 0);
			Date lastDate = null;
			if (values != null && values[1] != null && values[1].trim().length() > 0) {
				try {
					// Parsed with the default-locale MEDIUM date format, the same format used when
					// writing the value back.
					lastDate = format.parse(values[1]);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (lastDate == null || lastDate.before(actualDate.getTime())) {
				final RecodeDlg dlg = new RecodeDlg(recoder);
				dlg.setVisible(true);
				if (dlg.isRecoded()) {
					dao.insert(777, null, format.format(actualDate.getTime()));
					return true;
				}
			}
		} catch (DaoException e) {
			log.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Hashes at most the first 1 MB of the class resource with MD5 and compares lowercase hex
	 * against expectedHash or altHash. Any mismatch, or an unavailable algorithm, becomes an
	 * IOException.
	 */
	private void checkClassHash(String resourcePath, String altHash, String expectedHash) throws IOException {
		URL url = getClass().getResource(resourcePath);
		InputStream stream = url.openStream();
		byte[] buffer = new byte[1024 * 1024]; //1MB
		int length = Utilities.readBytes(stream, buffer);

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(buffer, 0, length);
			MessageDigest copy = null;
			try {
				copy = (MessageDigest) digest.clone();
			} catch (CloneNotSupportedException e) {
				throw new NoSuchAlgorithmException(e);
			}
			byte[] mdbytes = copy.digest();

			//convert the byte to hex format
			StringBuffer md5 = new StringBuffer();
			for (int i = 0; i < mdbytes.length; i++) {
				// toHexString widens a negative byte to eight hex digits, so only the last two are
				// kept: byte -128 gives "ffffff80", then "80"; a single digit such as "a" gets a
				// leading '0'.
				String hex = Integer.toHexString(mdbytes[i]);
				if (hex.length() == 1) md5.append('0');
				else if (hex.length() > 2) hex = hex.substring(hex.length() - 2);
				md5.append(hex);
			}
			String hash = md5.toString();
			if (!expectedHash.equals(hash) && !altHash.equals(hash)) {
				throw new IOException("Invalid class");
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Returns true without a dialog when the controller needs no authorization. Otherwise it
	 * allows three login tries: cancel returns false, the first two failures are shown and
	 * retried, and the third failure is rethrown to run, which exits.
	 */
	private boolean authorized(weldalin.common.SecurityController securityController, StartupConfig config)
			throws WeldalinException {
		String defUser = (String) config.getProperty("USER_NAME");

		if (securityController.isAuthorizationNeed()) {
			String[] recent = new String[securityController.getUserList().size()];
			for (int i = 0; i < securityController.getUserList().size(); i++) {
				recent[i] = securityController.getUserList().get(i).getName();
			}
			AuthorizedDlg dlg = new AuthorizedDlg(defUser, recent);
			try {
				for (int i = 0; i < 3; i++) {
					dlg.setVisible(true);
					if (!dlg.isOk()) {
						return false;
					}

					try {
						// With reset chosen, every listed user whose name matches gets the
						// printMD5 form of an empty string as their password before the login
						// attempt.
						if (dlg.isReset()) {
							for (Principal user : securityController.getUserList()) {
								if (user.getName().equals(dlg.getUserName())) {
									try {
										((User) user).setPassword(Utilities.printMD5(""));
										securityController.updateUser(user);
									} catch (DaoException | NoSuchAlgorithmException e) {
										e.printStackTrace();
									}
								}
							}
						}
						securityController.login(dlg.getUserName(), dlg.getPass());
						// Remembered so the next start can prefill this user in the dialog.
						config.setProperty("USER_NAME", dlg.getUserName());
						getLogger().info("user: " + securityController.getPrincipal());
						userName = securityController.getPrincipal().getName();

						LogDAO logDao = new LogDAO();
						GiasLogRecord rec = new GiasLogRecord();
						// On success, an audit record with action code 9 is written before
						// returning.
						rec.setAction(9);
						rec.setDate(new Date());
						rec.setUser(userName);
						rec.setNote("Авторизация пользователя: " + userName);
						logDao.insert(rec);

						return true;
					} catch (WeldalinException aex) {
						if (i < 2) {
							DefaultErrorHandler.getInstance().showError(aex);
						} else {
							throw aex;
						}
					}
				}
			} finally {
				dlg.dispose();
			}
		}
		getLogger().info("user: " + securityController.getPrincipal());
		return true;
	}

	private void readIniFile() throws FileNotFoundException, IOException {
		File file = new File(getIniFileName());
		if (!file.exists()) {
			throw new FileNotFoundException("Файл - " + file.getName() + " не найден");
		}
		Map<String, String> prop = new HashMap<>();
		LineNumberReader reader;
		FileInputStream fis = new FileInputStream(file);
		// The ini file is read as Cp1251; only lines with '=' after the first character count, and
		// the last duplicate key wins.
		InputStreamReader isr = new InputStreamReader(fis, "Cp1251");
		reader = new LineNumberReader(isr);
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int p;
				if ((p = line.indexOf('=')) > 0) {
					prop.put(line.substring(0, p).trim(), line.substring(p + 1).trim());
				}
			}
		} finally {
			reader.close();
		}
		String driver = "org.firebirdsql.jdbc.FBDriver";
		System.getProperties().put("GiasDS.JtaManaged", "true");
		System.getProperties().put("GiasDSNonJta.JtaManaged", "false");
		System.getProperties().put("connection.unitname", "riaspdb");

		OLD_REG = prop.get("REGIONS");
		GiasTask.DB_URL = prop.get("URL");
		String url = GiasTask.DB_URL;
		if (GiasTask.DB_URL == null || GiasTask.DB_URL.length() == 0) {
			GiasTask.DB_URL = prop.get("DBNAME");
			if (GiasTask.DB_URL != null) {
				url = GiasTask.DB_URL;
				int p = url.indexOf(':');
				if (p > 0) {
					if (url.charAt(p + 1) == '\\'); // path on local constrol is ignored
					else {
						GiasTask.DB_SERVER = url.substring(0, p);
						GiasTask.DB_PATH = url.substring(p + 1);
						url = GiasTask.DB_SERVER +
								"/" + GiasTask.DB_PATH;
					}
				} else
					GiasTask.DB_PATH = url;
				url = "jdbc:firebirdsql://" + url + "?charSet=Cp1251";
			}
		} else {
			// With an explicit URL, the URL is used as is and DRIVER may replace the default
			// Firebird driver.
			String dr = prop.get("DRIVER");
			if (dr != null && dr.length() > 0)
				driver = dr;
		}
		System.getProperties().put("hibernate.connection.driver_class", driver);
		if (url != null && url.length() > 0)
			System.getProperties().put("hibernate.connection.url", url);
		GiasTask.USER_NAME = prop.get("USER");
		if (GiasTask.USER_NAME != null) {
			System.getProperties().put("hibernate.connection.username", GiasTask.USER_NAME);
		}
		GiasTask.PASSWORD = prop.get("PASSWORD");
		if (GiasTask.PASSWORD != null) {
			System.getProperties().put("hibernate.connection.password", GiasTask.PASSWORD);
		}

		try {
			// Native environment setup is attempted only on Windows with J2D; a missing native
			// library is logged rather than stopping startup.
			if (TaskParams.isWindows && GiasTask.J2D)
				GiasTask.setEnvironment(TaskParams.APP_PATH, GiasTask.USER_NAME, GiasTask.PASSWORD, GiasTask.DB_URL);
		} catch (UnsatisfiedLinkError e) {
			getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * Deletes JVM crash logs named hs_err_pid*.log from the application directory on a background
	 * thread, so startup does not wait.
	 */
	private void deleteHsLogFiles() {
		Runnable run = new Runnable() {
			public void run() {
				File path = new File(TaskParams.APP_PATH);
				String[] logs = path.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						if (name.endsWith(".log") && name.startsWith("hs_err_pid")) {
							return true;
						}
						return false;
					}
				});
				for (String log : logs) {
					File logFile = new File(TaskParams.APP_PATH + "/" + log);
					logFile.delete();
				}
			}
		};
		new Thread(run).start();
	}

	private static class ShutdownHook extends Thread {
		public void run() {
			try {
				log.info("Shutdown:  " + new Date());
				if (errFile != null) {
					System.out.println("Shutdown:  " + new Date());
					errFile.close();
				}
			} finally {
				// Placed in finally so running is cleared even if closing errFile throws.
				running = false;
			}
		}
	}

	public static boolean isRun() {
		return running;
	}

	/**
	 * Matches the installed look and feel by exact display name and returns its class name, or
	 * null when none matches.
	 */
	public static String findLookAndFeel(String name) {
		UIManager.LookAndFeelInfo[] looks = UIManager.getInstalledLookAndFeels();
		for (int i = 0; i < looks.length; i++) {
			if (looks[i].getName().equals(name)) {
				return looks[i].getClassName();
			}
		}
		return null;
	}
}
