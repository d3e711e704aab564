/*
 * Collects a user's description of an error and their e-mail address, packs diagnostic files and a
 * text report into a temporary zip, and mails both through JavaMail to a fixed support address.
 * When sending fails, the user can save the zip to a chosen folder instead. The OK handler runs
 * saveProperties, then sendError, then postMail, which calls createSendedFile; that method fills
 * the archive through addFile, addDir and writeFiles. The screenshot, the last archive
 * (sendedFile), the list of entry names in the current archive and the indentation depth are kept
 * in fields. The static SMTP host can be replaced during a send.
 */
package weldalin.common.view;

import weldalin.common.EcoResources;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.dao.jdbc.PropertyDAO;

import and.swing.DefaultErrorHandler;
import and.swing.LengthKeyListener;
import and.swing.section.Section;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.NamingException;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.NumberFormatter;

/**
 * Modal dialog. The screenshot is taken while the constructor runs, so it shows the screen before
 * this dialog is displayed.
 */
public class MailDlg extends JDialog {

	private static final long serialVersionUID = 1l;

	private final static String SUBJECT = "Error Message";
	/**
	 * Not final: sendError overwrites it with the proxy server on a fallback retry, and the new
	 * host stays for every later send in the same JVM.
	 */
	private static String SMTP_SERVER = "mail.vendor.example";
	private final static String TO = "support@vendor.example";
	/**
	 * CRLF separator, used between lines of the text report and in the save-confirmation message.
	 */
	private final static String ls = "\r\n";

	protected boolean ok;

	private JTextArea textArea;

	private JTextField mailField;

	/**
	 * Error text passed by the caller. It may be null, and then it is left out of both the mail
	 * body and the report.
	 */
	private String errorStr;

	private TaskShell taskShell;

	/**
	 * Cause whose stack trace goes into errorinfo.txt. When null, that report section is skipped.
	 */
	private Throwable error;

	/**
	 * Файл со снимком экрана
	 */
	private File screenFile;

	/**
	 * Количество табуляций при выводе списка файлов
	 */
	private int countTab;

	/**
	 * Collapsible proxy section. Its expanded state decides whether saveProperties stores the
	 * proxy fields or clears them.
	 */
	private Section proxyPanel;

	private JTextField proxyPasswordField;

	private JTextField proxyUserField;

	private JTextField proxyPortField;

	private JTextField proxyServerField;

	private JPanel jPanel;

	/**
	 * Most recently built archive. The save-to-folder path reuses it and builds a new one only
	 * when postMail never got as far as creating it, for example when the e-mail field was empty.
	 */
	private File sendedFile;

	/**
	 * Names already written into the current archive. addFile checks it so no entry name repeats,
	 * because ZipOutputStream rejects a duplicate entry name with a ZipException.
	 */
	private ArrayList<String> fileEntryList;

	public MailDlg(Frame parent, TaskShell taskShell, String message, Throwable e) {
		super(parent, true);
		// Both constructors differ only in the owner type; all setup is in init.
		init(taskShell, message, e);
	}

	public MailDlg(Dialog parent, TaskShell taskShell, String message,
			Throwable e) {
		super(parent, true);
		init(taskShell, message, e);
	}

	private void init(final TaskShell taskShell, String message,
			Throwable e) {
		// Runs before any content is built and before the dialog becomes visible, so the capture
		// does not include this dialog.
		createScreenCapture();
		setSize(400, 400);
		setTitle("Сообщение об ошибке");
		this.taskShell = taskShell;
		this.errorStr = message;
		this.error = e;
		// Closing the window disposes it without calling saveProperties, unlike the Cancel button.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel dlgPanel = new JPanel();
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setHgap(10);
		dlgPanel.setLayout(flowLayout);

		this.getContentPane().add(dlgPanel, BorderLayout.SOUTH);

		JButton okButton = new JButton();
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				try {
					// Must come before sendError, because postMail reads the proxy settings back
					// from taskShell rather than from the fields.
					saveProperties();
					sendError();
					setVisible(false);
				} catch (MessagingException e1) {
					DefaultErrorHandler.getInstance().showError(e1.getMessage());
					String path = getPathName();
					if(path != null) {
						try {
							// Null when the failure happened before postMail built the archive,
							// for example an empty e-mail field.
							if(sendedFile == null) {
								sendedFile = createSendedFile();
							}

							// getPathName ends the path with a separator, so "/home/u/" becomes
							// "/home/u/info.zip". An existing file there is overwritten.
							File file = new File(path + "info.zip");
							copyFile(sendedFile, file);
							JOptionPane.showMessageDialog(MailDlg.this, "Информационный пакет сохранен в файл - " + file.getPath() + ls +
							"Отправте его по электронной почте по адресу info@vendor.example");
							setVisible(false);
						} catch (IOException e2) {
							DefaultErrorHandler.getInstance().showError(e2.getMessage());
						}
					}
				} catch (IOException e1) {
					DefaultErrorHandler.getInstance().showError(e1.getMessage());
				}
			}
		});
		okButton.setText("Отправить");
		dlgPanel.add(okButton);

		JButton cancelButton = new JButton();
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Cancel also persists the proxy settings, or clears them if the section is
				// collapsed.
				saveProperties();
				setVisible(false);
			}
		});
		cancelButton.setText("  Отмена  ");
		dlgPanel.add(cancelButton);

		JPanel mailPanel = new JPanel();
		mailPanel.setLayout(new GridBagLayout());
		this.getContentPane().add(mailPanel, BorderLayout.NORTH);

		JLabel mailLabel = new JLabel();
		mailLabel.setText("Ваш E-mail:");
		GridBagConstraints gbLabel = new GridBagConstraints();
		gbLabel.gridx = 0;
		gbLabel.gridy = 0;
		gbLabel.insets = new Insets(10, 5, 10, 0);
		mailPanel.add(mailLabel, gbLabel);

		mailField = new JTextField();
		mailField.setToolTipText("<html>Требуется ввести корректный адрес электронной почты.<br>Это позволит разработчикам связаться с вами для<br>получения дополнительной информации</html>");
		// Prefilled with the address remembered after the last successful send.
		mailField.setText((String) taskShell.getProperty(
				"e-mail"));
		GridBagConstraints gbField = new GridBagConstraints();
		gbField.fill = GridBagConstraints.HORIZONTAL;
		gbField.weightx = 1;
		gbField.anchor = GridBagConstraints.WEST;
		gbField.gridx = 1;
		gbField.gridy = 0;
		gbField.insets = new Insets(5, 5, 5, 10);
		mailPanel.add(mailField, gbField);

		JPanel commentPanel = new JPanel();
		commentPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		BorderLayout layout = new BorderLayout();
		layout.setVgap(10);
		layout.setHgap(10);
		commentPanel.setLayout(layout);

		commentPanel.add(getProxyPanel(), BorderLayout.SOUTH);

		this.getContentPane().add(commentPanel, BorderLayout.CENTER);

		JLabel commentLabel = new JLabel();
		commentLabel.setText("<html> Опишите, что вы делали перед тем, как в приложении возникла ошибка:</html>");
		commentPanel.add(commentLabel, BorderLayout.NORTH);

		JScrollPane sp = new JScrollPane();
		commentPanel.add(sp, BorderLayout.CENTER);

		textArea = new JTextArea();
		textArea.setFont(new java.awt.Font("Sans", Font.PLAIN, 12));
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		sp.setViewportView(textArea);
		and.swing.Utils.screenCenter(this);
	}

	/**
	 * Copies in 1 MiB chunks until read returns -1. The nested finally blocks close the input even
	 * when opening the output fails.
	 */
	protected void copyFile(File srcFile, File dstFile) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(srcFile));
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(dstFile));
			try {
				byte[] buf = new byte[1024 * 1024];
				int l = 0;
				while((l = in.read(buf)) > 0) {
					out.write(buf, 0, l);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Returns the chosen directory with a trailing separator, or null when the user cancels.
	 */
	public String getPathName() {
		JFileChooser fileChooser = new JFileChooser(System.getProperty("user.home"), FileSystemView.getFileSystemView()) {
			private static final long serialVersionUID = 1L;

			protected JDialog createDialog(Component parent) throws HeadlessException {
				JDialog dialog = super.createDialog(parent);
				dialog.setTitle("Выбор папки для сохранения");
				return dialog;
			}
		};

		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFile().getPath() + File.separator;
		} else {
			return null;
		}
	}

	private JPanel getProxyPanel() {
		if (proxyPanel == null) {
			// Starts expanded only when a proxy server was saved earlier, i.e. the stored value is
			// non-empty.
			proxyPanel = new Section("Прокси", taskShell.getProperty(
					"proxyServerPreference", "").length() > 0);
			proxyPanel.setCollapseIcon(EcoResources.getInstance().getIcon(
					"collapse_section.gif"));
			proxyPanel.setExpandedIcon(EcoResources.getInstance().getIcon(
					"expanded_section.gif"));
			proxyPanel.getClientPanel().add(getJPanel(), BorderLayout.CENTER);
		}

		return proxyPanel;
	}

	/**
	 * Builds a four-row grid: server, port, user and password, with labels in column 0 and fields
	 * in column 1. Each field is created lazily by its own getter.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			// The port field does not stretch; ipadx widens it by 47 pixels beyond its preferred
			// width.
			gridBagConstraints10.fill = GridBagConstraints.NONE;
			gridBagConstraints10.gridy = 1;
			gridBagConstraints10.weightx = 1.0;
			gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints10.ipadx = 47;
			gridBagConstraints10.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints10.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints1.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints1.gridy = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.insets = new Insets(4, 4, 0, 16);
			gridBagConstraints.gridx = 1;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints9.gridy = 0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(new JLabel("Прокси сервер"), gridBagConstraints9);
			jPanel.add(getProxyServerField(), gridBagConstraints);
			jPanel.add(new JLabel("Порт"), gridBagConstraints1);
			jPanel.add(getProxyPortField(), gridBagConstraints10);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints2.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints2.gridy = 2;
			jPanel.add(new JLabel("Имя пользователя"), gridBagConstraints2);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 2;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints3.insets = new Insets(4, 4, 0, 16);
			gridBagConstraints3.gridx = 1;
			jPanel.add(getProxyUserField(), gridBagConstraints3);
			gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints2.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints3.weighty = 0.10;
			gridBagConstraints2.gridy = 3;
			jPanel.add(new JLabel("Пароль"), gridBagConstraints2);
			gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 3;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
			// The last row takes the only vertical weight, so extra height goes below the password
			// row, and NORTHWEST anchoring keeps the fields at the top.
			gridBagConstraints3.weighty = 0.10;
			gridBagConstraints3.insets = new Insets(4, 4, 4, 16);
			gridBagConstraints3.gridx = 1;
			jPanel.add(getProxyPasswordField(), gridBagConstraints3);
		}

		return jPanel;
	}

	private JTextField getProxyServerField() {
		if (proxyServerField == null) {
			proxyServerField = new JTextField();
			// Each proxy getter creates its field once and fills it from taskShell, with "" as the
			// default.
			proxyServerField.setText(taskShell.getProperty(
					"proxyServerPreference", ""));
		}

		return proxyServerField;
	}

	private JTextField getProxyPortField() {
		if (proxyPortField == null) {
			// The DecimalFormat pattern "##00" requires at least two integer digits and has no
			// grouping, so a committed value 8 is shown as 08.
			proxyPortField = new JFormattedTextField(new NumberFormatter(new DecimalFormat("##00")));
			proxyPortField.setText(taskShell.getProperty(
					"proxyPortPreference", ""));
			proxyPortField.addKeyListener(new LengthKeyListener(5));
		}

		return proxyPortField;
	}

	private JTextField getProxyUserField() {
		if (proxyUserField == null) {
			proxyUserField = new JTextField();
			proxyUserField.setText(taskShell.getProperty(
					"proxyUser", ""));
		}
		return proxyUserField;
	}

	private JTextField getProxyPasswordField() {
		if (proxyPasswordField == null) {
			// Masked on screen; saveProperties still reads it through getText.
			proxyPasswordField = new JPasswordField();
			proxyPasswordField.setText(taskShell.getProperty(
					"proxyPassword", ""));
		}

		return proxyPasswordField;
	}

	private void saveProperties() {
		// When the section is collapsed, all four keys are emptied, so postMail sees no proxy
		// server and connects directly.
		if (proxyPanel.isExpanded()) {
			taskShell.setProperty("proxyServerPreference",
					getProxyServerField().getText());
			taskShell.setProperty("proxyPortPreference",
					getProxyPortField().getText());
			taskShell.setProperty("proxyUser",
					getProxyUserField().getText());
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
	 * Сохраняет сриншот экрана в файл
	 */
	private void createScreenCapture() {
		try {
			// Robot throws AWTException when the screen can't be captured. screenFile then stays
			// null, and createSendedFile leaves the screenshot out.
			Robot robot = new Robot();
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle rect = new Rectangle(0, 0, d.width, d.height);
			BufferedImage screenImage = robot.createScreenCapture(rect);
			try {
				// Temporary file, deleted when the JVM exits.
				screenFile = File.createTempFile("gias", "img");
				screenFile.deleteOnExit();
				OutputStream stream = new FileOutputStream(screenFile);
				try {
					ImageIO.write(screenImage, "jpeg", stream);
				} finally {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}

	public String getComment() {
		return textArea.getText();
	}

	public String getEmail() {
		// Trimmed, so an address made only of spaces counts as empty in sendError.
		return mailField.getText().trim();
	}

	private void sendError() throws MessagingException, IOException {
		String message = getComment();
		String email = getEmail();
		// A blank address is reported as a MessagingException so that the OK handler offers the
		// save-to-folder path.
		if(email == null || email.length() == 0) {
			throw new MessagingException("Укажите Ваш адрес электронной почты");
		}
		if (errorStr != null) {
			// The body is sent as HTML, so "<br>" gives line breaks; the user's comment is
			// inserted without escaping.
			message += "<br>Error:  <br>" + errorStr;
		}

		try {
			postMail(message, email);
		} catch (MessagingException e) {
			// попробуем отправить через proxy
			String pserver = taskShell.getProperty("proxyServerPreference", "");
			// Retries once with the proxy host as the SMTP server. After the assignment,
			// postMail's proxyServer.equals(SMTP_SERVER) is true, so the retry sets no SOCKS
			// properties and connects straight to that host. A second failure propagates.
			if(pserver.length() > 0 && !pserver.equals(SMTP_SERVER)) {
				SMTP_SERVER = pserver;
				postMail(message, email);
			} else {
				throw e;
			}
		}

		// The address is remembered only after a successful send.
		taskShell.setProperty("e-mail", email);
		JOptionPane.showMessageDialog(this, "Сообщение отправлено", "Сообщение об ошибке",
				JOptionPane.INFORMATION_MESSAGE);
	}

	private void postMail(String message, String from)
			throws MessagingException, IOException {
		boolean debug = false;

		// Set the host smtp address
		Properties props = new Properties();
		props.put("mail.smtp.host", SMTP_SERVER);

		String proxyServer = taskShell.getProperty("proxyServerPreference", "");
		Authenticator auth = null;
		// Routes SMTP through the SOCKS proxy only when a proxy is set and differs from the mail
		// host itself.
		if(proxyServer.length() > 0 && !proxyServer.equals(SMTP_SERVER)) {
			props.setProperty("proxySet", "true");
			props.setProperty("mail.smtp.socks.host", proxyServer);
			props.setProperty("mail.smtp.socks.port", (String) taskShell.getProperty("proxyPortPreference"));
			final String username = (String) taskShell.getProperty("proxyUser");
			final String password = (String) taskShell.getProperty("proxyPassword");
	        // Credentials are supplied only for a non-empty user name; the password may be empty.
	        if(username != null && username.length() > 0) {
		        auth = new Authenticator() {
		            protected PasswordAuthentication getPasswordAuthentication() {
		                return new PasswordAuthentication(username, password);
		            }
		        };
	        }
		}

		// create the Session
		Session session = Session.getInstance(props, auth);
		session.setDebug(debug);

		// create a message
		Message msg = new MimeMessage(session);

		// set the from and to address
		InternetAddress addressFrom = new InternetAddress(from);
		msg.setFrom(addressFrom);

		// Non-strict parsing of the fixed recipient address.
		InternetAddress[] addressTo = InternetAddress.parse(TO, false);
		msg.setRecipients(Message.RecipientType.TO, addressTo);

		msg.setSubject(SUBJECT);

		MimeBodyPart mbp1 = new MimeBodyPart();
		mbp1.setContent(message, "text/html; charset=UTF-8");

		MimeBodyPart mbp2 = new MimeBodyPart();
		// Every call rebuilds the archive, so a proxy retry creates a second temp zip and replaces
		// sendedFile. An IOException here is only printed, and sending continues.
		try {
			sendedFile = createSendedFile();
			mbp2.attachFile(sendedFile);
			mbp2.setFileName("info.zip");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// create the Multipart and add its parts to it
		Multipart mp = new MimeMultipart();
		mp.addBodyPart(mbp1);
		mp.addBodyPart(mbp2);

		// add the Multipart to the message
		msg.setContent(mp);

		// Connects to mail.smtp.host with the session properties set above.
		Transport.send(msg);
	}

	public File createSendedFile() throws IOException {
		File file = File.createTempFile("gias", "");
		file.deleteOnExit();

		// Resets the name list so that names from an earlier archive do not force "(1)" suffixes
		// in this one.
		getFileEntry().clear();

		ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(file));
		try {
			// Only files directly in APP_PATH are added, matched by extension case-insensitively;
			// subdirectories are not searched here.
			File dir = new File(TaskParams.APP_PATH);
			// логи и файлы настроек
			for(File childFile : dir.listFiles()) {
				String fileName = childFile.getName().toLowerCase();
				if(fileName.endsWith(".log") || fileName.endsWith(".ini") || fileName.endsWith(".conf")
						|| fileName.endsWith(".obj") || fileName.endsWith(".lic")) {
					addFile(zipStream, childFile, childFile.getName());
				}
			}

			// запись настроек в домашнем каталоге
			dir = new File(System.getProperty("user.home") + "/.weldalin");
			// Adds the whole settings tree from the home directory; every entry keeps its relative
			// path under ".weldalin/".
			addDir(zipStream, dir, ".weldalin/");

			// настройки безопасности
			addFile(zipStream, ".java.policy", ".java.policy");
			addFile(zipStream, "java.policy", ".java.policy");

			// скриншот
			if(screenFile != null) {
				addFile(zipStream, screenFile, "screen.jpeg");
			}

			// The text report is written straight into this entry through the writer below.
			ZipEntry entry = new ZipEntry("errorinfo.txt");
			zipStream.putNextEntry(entry);

			// The writer is only flushed, never closed, so its buffered text reaches the entry
			// before zipStream.close() finishes the archive.
			PrintWriter fw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					zipStream, Charset.forName("UTF-8"))));
			try {				
				//фиксируем дату создания логов
				fw.append(new Date(System.currentTimeMillis()) + ls);

				fw.append(ls);

				fw.append("Пользователь: " + taskShell.getUser());
				fw.append(ls);
				fw.append("-----------------------------------------------");
				fw.append(ls);
				fw.append(ls);

				fw.append(getComment());

				fw.append(ls);
				fw.append("-----------------------------------------------");
				fw.append(ls);

				if (errorStr != null) {
					fw.append("Error: " + ls);
					fw.append(errorStr);
					fw.append(ls);
					fw.append("-----------------------------------------------");
					fw.append(ls);
				}

				if (error != null) {
					fw.append("Error Stack:");
					fw.append(ls);
					error.printStackTrace(fw);
					fw.append(ls);
					fw.append("-----------------------------------------------");
					fw.append(ls);
				}

				fw.append(ls);

				// Any failure reading property 40 is swallowed; t stays 0, so the date shown is
				// the epoch in the local time zone.
				long t = 0; 
				try{
					PropertyDAO pdao = new PropertyDAO();
					t = pdao.getProperty(40L);
				} catch(Exception e){

				}
				Date d = new Date(t);
				String lastDate = d.toLocaleString();

				fw.append("Программный продукт: " + taskShell.getApplicationName());
				fw.append(ls);
				fw.append("Версия: " + taskShell.getApplicationVersion());
				fw.append(ls);
				fw.append("Рег.№: " + taskShell.getApplicationRegNo() + "  " + lastDate);
				fw.append(ls);
				fw.append("-----------------------------------------------");
				fw.append(ls);
				fw.append(ls);

				// The enterprise block is written only when a user organisation is set.
				if (taskShell.getNatureUser() != null) {
					fw.append("Предприятие: ");
					fw.append(ls);
					fw.append(ls);
					fw.append("Код: " + taskShell.getNatureUser().getId());
					fw.append(ls);
					fw.append("ИНН: " + taskShell.getNatureUser().getInn());
					fw.append(ls);
					fw.append("ОКПО: " + taskShell.getNatureUser().getOkpo());
					fw.append(ls);
					fw.append("Наименование: " + taskShell.getNatureUser().getName());
					fw.append(ls);
					fw.append("-----------------------------------------------");
					fw.append(ls);
					fw.append(ls);
				}

				if (taskShell.getRegionsList() != null) {
					// Lists the code and full name of each region in the selected subset.
					RegionsList rl = taskShell.getRegionsList()
							.createSelectedList();
					fw.append("Выбранные регионы: ");
					fw.append(ls);
					fw.append(ls);
					for (String code : rl.getRegions()) {
						Region r = rl.getRegion(code);
						fw.append(r.getCode());
						fw.append("  " + r.getFullName());
						fw.append(ls);
					}
					fw.append("-----------------------------------------------");
					fw.append(ls);
					fw.append(ls);
				}

				fw.append("Период: ");
				fw.append(taskShell.getYear() + " год  ");
				// The quarter is appended only for a positive period; with period 0 only "<year>
				// год" is written.
				if (taskShell.getPeriod() > 0) {
					fw.append(taskShell.getPeriod() + " квартал");
				}
				fw.append(ls);
				fw.append("-----------------------------------------------");
				fw.append(ls);
				fw.append(ls);

				// Every environment variable is written as "key = value", under both the
				// "Environment:" and "Java:" headers.
				Map<String,String> envmap = System.getenv();		
				fw.append("Environment:");
				fw.append(ls);
				fw.append(ls);

				fw.append("Java:");
				fw.append(ls);
				fw.append(ls);

				for (String key : envmap.keySet()) {
					fw.append(key + " = " + envmap.get(key));
					fw.append(ls);
				}

				ArrayList<String> firebirdList = getFireBirdInfo();
				fw.append("FireBird:");
				fw.append(ls);
				fw.append(ls);
				// When the version query fails, the Firebird server log is looked for in two fixed
				// install folders, the x86 one first, and added as "fbserver.log".
				if(firebirdList != null){
					for(String str : firebirdList){
						fw.append(str);
						fw.append(ls);
					}
				}else{
					fw.append(" FireBird not info");
					File fbFile = new File("c:\\Program Files (x86)\\Firebird\\Firebird_2_1\\fbserver.log");
					if(fbFile.exists()){
						addFile(zipStream, fbFile.getAbsolutePath(),"fbserver.log");
					}else{
						fbFile = new File("c:\\Program Files\\Firebird\\Firebird_2_1\\fbserver.log");
						if(fbFile.exists()){
							addFile(zipStream, fbFile.getAbsolutePath(),"fbserver.log");
						}else{
							fw.append(" нет файла с логами FireBird");
						}
					}
				}

				fw.append("-----------------------------------------------");
				fw.append(ls);
				Properties props = System.getProperties();
				fw.append("System Properties:");
				fw.append(ls);
				fw.append(ls);

				// Dumps every JVM system property as "key = value".
				for (Object key : props.keySet()) {
					fw.append(key + " = " + props.get(key));
					fw.append(ls);
				}

				fw.append("-----------------------------------------------");
				fw.append(ls);
				fw.append(ls);

				fw.append("System: ");
				fw.append(ls);
				fw.append(ls);
				fw.append("Available processors: "
						+ Runtime.getRuntime().availableProcessors());
				fw.append(ls);
				fw.append("Total Memory: " + Runtime.getRuntime().totalMemory());
				fw.append(ls);
				fw.append("Free Memory: " + Runtime.getRuntime().freeMemory());
				fw.append(ls);
				fw.append("Max Memory: " + Runtime.getRuntime().maxMemory());
				fw.append(ls);
				fw.append("Net Address: ");
				// Resolving the local host can throw UnknownHostException, an IOException, which
				// aborts the archive.
				InetAddress addr = InetAddress.getLocalHost();
				InetAddress[] addrs = InetAddress.getAllByName(addr.getHostName());
				for (InetAddress address : addrs) {
					fw.append(address.toString());
					fw.append("  ");
				}
				fw.append(ls);
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				fw.append("Screen Size: " + screenSize.width + "x" + screenSize.height);

				fw.append(ls);
				fw.append(ls);

				fw.append("File Systems:");
				fw.append(ls);
				FileSystemView fsv = FileSystemView.getFileSystemView();
				// For each file system root, writes its label, type flags and read/write access.
				File[] roots = File.listRoots();
				for (int i = 0; i < roots.length; i++) {
					fw.append("Drive: " + roots[i]);
					fw.append(ls);
					fw
							.append("Display Label: "
									+ fsv.getSystemDisplayName(roots[i]));
					fw.append(ls);
					fw.append("Is drive: " + fsv.isDrive(roots[i]));
					fw.append(ls);
					fw.append("Is floppy: " + fsv.isFloppyDrive(roots[i]));
					fw.append(ls);
					fw.append("Readable: " + roots[i].canRead());
					fw.append(ls);
					fw.append("Writable: " + roots[i].canWrite());
					fw.append(ls);
				}

				fw.append(ls);
				fw.append("-----------------------------------------------");
				fw.append(ls);
				fw.append(ls);

				fw.append("DB Version: " + taskShell.getVersionInfo());
				writeLicInfo(fw);
				fw.append(ls);

				fw.append("-----------------------------------------------");
				fw.append(ls);
				fw.append(ls);

				fw.append("Files: ");
				fw.append(ls);
				fw.append(ls);
				// Resets indentation before walking the application folder.
				countTab = 0;
				writeFiles(fw, new File(TaskParams.APP_PATH));

				fw.append(ls);
				fw.append("-----------------------------------------------");
				fw.append(ls);
				fw.append(ls);
			} finally {
				fw.flush();
			}
		} finally {
			// Closing the stream writes the zip's central directory; the file is returned only
			// after that.
			zipStream.close();
		}

		return file;
	}

	/**
	 * Asks the connected Firebird server for its engine version through rdb$get_context on the
	 * one-row rdb$database table. Returns a one-line list, or null when any of the listed
	 * exceptions occurs, which triggers the log-file fallback in createSendedFile.
	 */
	private ArrayList<String> getFireBirdInfo(){
		try {
			Connection conn = DAOFactory.getInstance().getDbSource().getConnection();

			PreparedStatement statement = conn.prepareStatement("SELECT rdb$get_context('SYSTEM', 'ENGINE_VERSION') from rdb$database");
			ResultSet rs = statement.executeQuery();

			ArrayList<String> result = new ArrayList<String>();
			rs.next();
			if(rs != null){
				result.add("Firebird server version = " + rs.getString(1));
			}
			return result;

		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} catch (NamingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Добавляет фйлы каталога в zip-архив
	 * 
	 * @param zipStream
	 * @param dir
	 * @param dirName
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	protected void addDir(ZipOutputStream zipStream, File dir, String dirName)
			throws IOException, FileNotFoundException {
		// Subdirectories are added recursively, and each file's path relative to dir is kept under
		// dirName, for example ".weldalin/sub/a.txt".
		for(File childFile : dir.listFiles()) {
			if(childFile.isDirectory()) {
				addDir(zipStream, childFile, dirName + childFile.getName() + "/");
			} else {
				addFile(zipStream, childFile, dirName + childFile.getName());
			}
		}
	}

	/**
	 * Writes one line per file, indented two spaces per depth level, and recurses into
	 * directories. For .dll, .exe and .jar files it appends the module version from taskShell,
	 * when known, and the size in bytes. For example, APP_PATH/lib/x.jar is written at depth 1
	 * with two leading spaces.
	 */
	private void writeFiles(PrintWriter fw, File file) {
		writeTabs(fw, countTab);
		fw.append(file.getPath());
		String fileName = file.getName().toLowerCase();
		if (fileName.endsWith(".dll") || fileName.endsWith(".exe") || fileName.endsWith(".jar")) {
			try {
				String version = taskShell.getModuleVersion(file);
				if(version != null) {
					fw.append(" " + version);
				}
				long size = file.length();
				fw.append(" " + size);
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
		}
		fw.append(ls);

		if(file.isDirectory()) {
			// countTab is shared across recursive calls, so it is raised before the children and
			// restored afterwards.
			countTab++;
			for(File childFile : file.listFiles()) {
				if (!"..".equals(childFile.getName())) {
					writeFiles(fw, childFile);
				}
			}
			countTab--;
		}
	}

	/**
	 * Writes two spaces per level: depth 3 gives six spaces.
	 */
	private void writeTabs(PrintWriter fw, int countTabs) {
		for (int i = 0; i < countTabs; i++) {
			fw.append("  ");
		}
	}

	/**
	 * Добавляет файл в архив
	 * 
	 * @param zipStream
	 * @param file
	 * @param fileName
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void addFile(ZipOutputStream zipStream, String file, String fileName) throws IOException,
			FileNotFoundException {
		// Resolves the path string against the working directory and delegates to the File
		// overload.
		addFile(zipStream, new File(file), fileName);
	}

	private void writeLicInfo(PrintWriter fw) {
		
		// The label and the license data are written with no separator or line break between them.
		String data = taskShell.getLicenseExceptData();
		fw.append("license data info");
		fw.append(data);
	}

	/**
	 * Created lazily and kept across archives; createSendedFile empties it each time.
	 */
	private ArrayList<String> getFileEntry() {
		if(fileEntryList == null) {
			fileEntryList = new ArrayList<String>();
		}
		return fileEntryList;
	}

	/**
	 * Добавляет файл в архив
	 * 
	 * @param zipStream
	 * @param file
	 * @param fileName
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void addFile(ZipOutputStream zipStream, File file, String fileName) throws IOException,
			FileNotFoundException {
		// Missing files are skipped silently.
		if(file.exists()) {
			// A repeated name gets "(1)" appended until it is unique: "a.log" becomes "a.log(1)",
			// then a third copy becomes "a.log(1)(1)".
			while(getFileEntry().contains(fileName)) {
				fileName += "(1)";
			}
			getFileEntry().add(fileName);

			ZipEntry entry = new ZipEntry(fileName);
			// putNextEntry closes the previous entry, so entries are never closed explicitly here.
			zipStream.putNextEntry(entry);

			byte[] buf = new byte[1024 * 1024];

			InputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				int l = 0;
				// Copies in 1 MiB chunks and stops when read returns -1 at the end of the file.
				do {
					l = in.read(buf);
					if (l > 0) {
						zipStream.write(buf, 0, l);
					}
				} while (l > 0);
			} finally {
				in.close();
			}
		}
	}

}
