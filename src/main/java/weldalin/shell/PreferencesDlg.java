/*
 * Builds a modal settings dialog over the shell panel, with tabs for general display options,
 * database properties, user access (admins only) and colours. Each general check box or field
 * writes straight back to the shell when used, so those options have no separate apply step; only
 * the database tab saves, through its own button. The admin flag is read from the shell's security
 * controller before any tab is built, because the database panel and the users tab both depend on
 * it. After the layout is finished, updateFields copies the shell's current state into the
 * controls.
 */
package weldalin.shell;

import weldalin.common.WeldalinException;
import weldalin.common.TaskView;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PreferencesDlg extends JDialog {

	private static final long serialVersionUID = -5032005008861053506L;
	/**
	 * General-tab controls; they exist only when the shell has a security controller, which is
	 * also the only case in which updateFields reads them.
	 */
	private JCheckBox treeRegBox;
	private JCheckBox nuByListBox;
	private AbstractGiasShellPanel taskShell;
	private AccessPane accessPane;
	private JTabbedPane tabbedPane;
	private JButton applyButton;
	private TaskView taskView;
	/**
	 * Stays false when there is no security controller or the admin check throws, which hides the
	 * users tab and disables saving database settings.
	 */
	private boolean isadmin = false;
	private JCheckBox externalBrowserBox;
	private JTextField externalBrowserField;
	private PreferencesDBPanel dbPanel;
	private JCheckBox oneTaskTreeBox;
	private NuColorPane nuColorPane;
	private JCheckBox showPathBox;
	
	public PreferencesDlg() {
		initialize();
	}

	public PreferencesDlg(AbstractGiasShellPanel giasShell,
			TaskView taskView) {
		// The shell's window is cast to Frame to become the modal owner; the title and tab names
		// are shown to the user in Russian.
		super((Frame) giasShell.getWindow(), "Настройки", true);
		this.taskShell = giasShell;
		this.taskView=taskView;
		initialize();
	}
	
	private void initialize() {
		// Only the 500x375 size lasts, since screenCenter below moves the dialog to the middle of
		// the screen.
		setBounds(100, 100, 500, 375);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tabbedPane = new JTabbedPane();
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		// isadmin must be set here before createDBPane, which passes it to the database panel and
		// uses it to enable the Save button.
		try {
			if (taskShell.getSecurityController()!=null) {
				isadmin = taskShell.getSecurityController().isAdminGroup();
			}
			if (taskShell.getSecurityController()!=null) {
				JPanel panel = createGeneralPane();
				tabbedPane.addTab("Общие", null, panel, null);	
			}
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		// Tabs are added in a fixed order: general (if any), database, users (admins only), view.
		tabbedPane.addTab("База данных", null, createDBPane(), null);
		if (isadmin) {
			tabbedPane.addTab("Пользователи", null, getAccessPane(), null);
		}	
		tabbedPane.addTab("Вид", null, getNuColorPane(), null);
		JPanel botPanel = new JPanel();
		FlowLayout fl = new FlowLayout();
		fl.setHgap(10);
		fl.setAlignment(FlowLayout.RIGHT);
		botPanel.setLayout(fl);
		getContentPane().add(botPanel, BorderLayout.SOUTH);
		JButton cancelButton = new JButton();
		// Close only hides the dialog, while the window's close control disposes it.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		} );
		cancelButton.setText(" Закрыть ");
		botPanel.add(cancelButton);
		Utils.screenCenter(this);
		// updateFields runs under the same condition as createGeneralPane, since it writes to the
		// general-tab controls, which are null otherwise.
		try {
			if (taskShell.getSecurityController()!=null) {
				updateFields();
			}
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
	}

	JTabbedPane getTabbedPane() {
		return tabbedPane;
	}
	
	/**
	 * Wraps the database panel with a Save button that writes its properties; an IOException is
	 * shown through the shell and the dialog stays open.
	 */
	private JPanel createDBPane() {
		JPanel panel = new JPanel(new BorderLayout());
		dbPanel = new PreferencesDBPanel(taskShell, isadmin);
		panel.add(dbPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		applyButton = new JButton();
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					dbPanel.saveProperties();
				} catch (IOException ioe) {
					taskShell.showError(ioe);
				}
			}
		} );
		applyButton.setText("Сохранить");
		applyButton.setEnabled(isadmin);
		buttonPanel.add(applyButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		
		return panel;
	}
	
	private JPanel createGeneralPane() {
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		// rowHeights {0, 7} gives only the second grid row a minimum height of 7 pixels; other
		// rows size to their content.
		int [] arrInt = new int [2];
		arrInt [1] = 7;
		gbl.rowHeights = arrInt;
		panel.setLayout(gbl);
		treeRegBox = new JCheckBox();
		treeRegBox.setText("Регионы в виде дерева");
		treeRegBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Calls switchTree only when the box and the panel disagree, because switchTree
				// flips the mode rather than setting it, so an unconditional call could leave them
				// opposite.
				if(treeRegBox.isSelected()!=taskShell.getRegionsPanel().isTree())
					taskShell.getRegionsPanel().switchTree();
			}
		});
		GridBagConstraints cntRbox = new GridBagConstraints();
		cntRbox.insets = new Insets(8, 8, 4, 8);
		cntRbox.fill = GridBagConstraints.HORIZONTAL;
		cntRbox.anchor = GridBagConstraints.NORTHWEST;
		cntRbox.gridy = 0;
		// Later constraints leave gridx at its default RELATIVE, yet each control still lands in
		// the first column, one per gridy row.
		cntRbox.gridx=0;
		panel.add(treeRegBox, cntRbox);

		nuByListBox = new JCheckBox();
		nuByListBox.setText("Список предприятий");
		nuByListBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (nuByListBox.isSelected()!=taskShell.isListNu()) {
					taskShell.setListNu(nuByListBox.isSelected());
				}
			}
		});
		GridBagConstraints cntNublbox = new GridBagConstraints();
		cntNublbox.insets = new Insets(4, 8, 4, 8);
		cntNublbox.fill = GridBagConstraints.HORIZONTAL;
		cntNublbox.anchor = GridBagConstraints.NORTHWEST;
		cntNublbox.gridy = 1;
		panel.add(nuByListBox, cntNublbox);
		
		oneTaskTreeBox = new JCheckBox();
		oneTaskTreeBox.setText("Общий список задач");
		oneTaskTreeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (oneTaskTreeBox.isSelected()!=taskShell.isOneTaskTree()) {
					taskShell.setOneTaskTree(oneTaskTreeBox.isSelected());
				}
			}
		});
		GridBagConstraints cntOneTaskTree = new GridBagConstraints();
		cntOneTaskTree.insets = new Insets(4, 8, 4, 8);
		cntOneTaskTree.fill = GridBagConstraints.HORIZONTAL;
		cntOneTaskTree.anchor = GridBagConstraints.NORTHWEST;
		cntOneTaskTree.gridy = 2;
		panel.add(oneTaskTreeBox, cntOneTaskTree);

		showPathBox = new JCheckBox();
		showPathBox.setText("Отображать в заголовке путь запуска программы");
		showPathBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (showPathBox.isSelected()!=taskShell.isShowPath()) {
					taskShell.setShowPath(showPathBox.isSelected());
				}
			}
		});
		GridBagConstraints cntShowPath = new GridBagConstraints();
		cntShowPath.insets = new Insets(4, 8, 4, 8);
		cntShowPath.fill = GridBagConstraints.HORIZONTAL;
		cntShowPath.anchor = GridBagConstraints.NORTHWEST;
		cntShowPath.gridy = 3;
		panel.add(showPathBox, cntShowPath);
		
		externalBrowserBox = new JCheckBox();
		externalBrowserBox.setText("Использовать внешний браузер");
		externalBrowserBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the boxes above, this one sets the shell flag on every click without
				// comparing first.
				taskShell.setExternalBrowser(externalBrowserBox.isSelected());
			}
		});
		GridBagConstraints cntAdsbox = new GridBagConstraints();
		cntAdsbox.insets = new Insets(4, 8, 4, 8);
		cntAdsbox.fill = GridBagConstraints.HORIZONTAL;
		cntAdsbox.anchor = GridBagConstraints.NORTHWEST;
		cntAdsbox.gridy = 4;
		panel.add(externalBrowserBox, cntAdsbox);
		
		externalBrowserField = new JTextField();
		externalBrowserField.setToolTipText("Команда для запуска браузера");
		// The browser command is pushed to the shell on every key release, so the shell holds the
		// text as typed, including partial input.
		externalBrowserField.addKeyListener( new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				taskShell.setBrowserName(externalBrowserField.getText());
			}
		});
		GridBagConstraints cntAdsfield = new GridBagConstraints();
		cntAdsfield.insets = new Insets(4, 8, 4, 8);
		cntAdsfield.fill = GridBagConstraints.HORIZONTAL;
		cntAdsfield.anchor = GridBagConstraints.NORTHWEST;
		cntAdsfield.gridy = 5;
		// Nonzero weights give this last row the spare space, keeping the controls above packed
		// toward the top.
		cntAdsfield.weightx = 0.1;
		cntAdsfield.weighty = 0.1;
		panel.add(externalBrowserField, cntAdsfield);
		return panel;
	}
	
	/**
	 * Created once on first request; if the security controller throws, the stack trace is printed
	 * and null is returned.
	 */
	private AccessPane getAccessPane() {
		if (accessPane == null) {
			try {
				accessPane = new AccessPane(taskShell.getSecurityController(), taskView);
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
		return accessPane;
	}

	/**
	 * Same lazy creation as the access pane, but a failure is reported through the shell's error
	 * display.
	 */
	private NuColorPane getNuColorPane() {
		if(nuColorPane==null) {
			try {
				nuColorPane = new NuColorPane(taskShell);
			} catch(WeldalinException aex) {
				taskShell.showError(aex);
			}
		}
		return nuColorPane;
	}
	
	/**
	 * Copies shell state into the controls; setSelected does not fire action listeners, so this
	 * does not echo values back to the shell.
	 */
	private void updateFields() {
		treeRegBox.setSelected(taskShell.getRegionsPanel().isTree());
		nuByListBox.setSelected(taskShell.isListNu());
		oneTaskTreeBox.setSelected(taskShell.isOneTaskTree());
		showPathBox.setSelected(taskShell.isShowPath());
		dbPanel.initValues();
		externalBrowserBox.setSelected(taskShell.isExternalBrowser());
		externalBrowserField.setText(taskShell.getBrowserName());
	}
}
