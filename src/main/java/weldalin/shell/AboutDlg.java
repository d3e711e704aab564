/*
 * Builds a modal, non-resizable about dialog with two tabs: a logo panel showing the application
 * name and version from the task shell, and an information panel listing the database URL, server
 * version, user name and the shell's version text. Each component is built once by a getter that
 * caches it in a field. The constructor starts the whole chain through initialize. The dialog's
 * size is set while the logo panel is built, so it is known before the constructor centers the
 * dialog over its owner. The OK button hides and disposes the dialog.
 */
package weldalin.shell;

import weldalin.common.Reestr;
import weldalin.common.TaskShell;
import weldalin.gias.GiasTask;

import and.swing.DefaultErrorHandler;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class AboutDlg extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel bottomPanel = null;
	private JButton jButton = null;

	private JPanel jContentPane = null;
	private JPanel centerPanel = null;
	private JTabbedPane tabbedPane = null;
	private JPanel infoPanel = null;
	private TaskShell taskShell;
	

	/**
	 * Creates the modal "about" dialog centered over its owner.
	 */
	public AboutDlg(Frame owner, TaskShell taskShell) {
	    super(owner,true); 
	    // Assigned before initialize because the lazily built panels read the name, version and
	    // update text from it.
	    this.taskShell = taskShell;
	    	
		initialize();
			Utils.screenCenter(this,owner);	  
	}
	
	private void initialize() {
		// The first call builds the full component tree: the tabs, both panels and the button.
		Container pane = getJContentPane();
		Dimension dim = pane.getSize();
		this.setResizable(false);
		// Closing the window releases the dialog the same way the OK button does.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); 
		this.setTitle("О программе...");
		this.setContentPane(pane);
    }

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getTabbedPane(), BorderLayout.CENTER);
			jContentPane.add(getBottomPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;  
	}
	
	private JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			// The first tab's title is only spaces; it holds the logo panel.
			tabbedPane.addTab("    ", getCenterPanel());
			tabbedPane.addTab("Информация ", getInfoPanel());
		}
		return tabbedPane;
	}
	
    private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new LogoPanel(
			                  taskShell.getApplicationName(),
			                  taskShell.getApplicationVersion(),"2026"); 
			((LogoPanel)centerPanel).setTaskShell(taskShell);
			// The dialog is sized from the logo panel, leaving extra height for the tab header and
			// button row; a 400x300 panel gives a 410x400 dialog.
			this.setSize(centerPanel.getWidth()+10,centerPanel.getHeight()+100);			              
		}
		return centerPanel;
	}

    private JPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = new JPanel();
			infoPanel.setBorder(BorderFactory.createRaisedBevelBorder());
			infoPanel.setLayout(new GridBagLayout());
			// Rows by gridy: 0 holds the database label, 1 the database text, 2 the updates label
			// and 3 the update text.
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(4,12,2,4);
			constraints.anchor = GridBagConstraints.NORTHWEST;

			JLabel label = new JLabel("Информация по базе данных:");
			label.setFont(new Font("Tahoma", Font.PLAIN, 11));
			infoPanel.add(label,constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(2,4,4,4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.gridy = 1;

			// The text is built even without a connection; it then ends after the server label,
			// with no version or user.
			StringBuffer s = new StringBuffer("Используемая база данных :");
			s.append('\n');
			s.append(weldalin.gias.GiasTask.DB_URL);
			s.append('\n');
			s.append("Сервер БД : ");
			Connection cn = null;
			try {
				// The connection is taken from the shared Reestr registry under the key
				// "Connection"; null skips the server and user lines.
				cn = (Connection)Reestr.getInstance().get("Connection");
				if(cn!=null) { 
					DatabaseMetaData dbm = cn.getMetaData();
					s.append(dbm.getDatabaseProductVersion());
					s.append('\n');
					s.append("Пользователь : ");
					s.append(dbm.getUserName());
					s.append('\n');
				}
			} catch (SQLException e) {
				// After a metadata failure the error is shown, and the panel is still built with
				// whatever text was appended before it.
				DefaultErrorHandler.getInstance().showError(e);
			}

			JTextArea text = new JTextArea();
			text.setText(s.toString());
			text.setEditable(false);
			// Caret at the start so the scroll pane opens at the top of the text.
			text.setCaretPosition(0);
			// Background and font are copied from the label so the read-only text blends into the
			// panel.
			text.setBackground(label.getBackground());
			text.setFont(label.getFont());
			text.setLineWrap(true);

			JScrollPane scrollPane = new JScrollPane(text);
			// The minimum height keeps the database text visible when GridBagLayout is short of
			// space.
			scrollPane.setMinimumSize(new Dimension(0,100));
			scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
			infoPanel.add(scrollPane, constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4,12,2,4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 2;
			JLabel label2 = new JLabel("Обновления:");
			label2.setFont(label.getFont());
			infoPanel.add(label2,constraints);

			String s2 = taskShell.getVersionInfo();

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(2,4,4,4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.gridy = 3;
			// Only this row has weights, so all extra space in the panel goes to the update text.
			constraints.weightx = 0.1;
			constraints.weighty = 0.1;

			JTextArea text2 = new JTextArea();
			text2.setEditable(false);
			text2.setText(s2);
			text2.setCaretPosition(0);
			text2.setBackground(label.getBackground());
			text2.setFont(label.getFont());
			text2.setLineWrap(true);

			JScrollPane scrollPane2 = new JScrollPane(text2);
			scrollPane2.setMinimumSize(new Dimension(0,200));
			scrollPane2.setBorder(BorderFactory.createLoweredBevelBorder());
			infoPanel.add(scrollPane2, constraints);
		}
		return infoPanel;
	}


	/**
	 * This method initializes bottomPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel();
			// JPanel's default FlowLayout centers the single button.
			bottomPanel.add(getJButton(), null);
		}
		return bottomPanel;
	}



	/**
	 * This method initializes jButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("  OK  ");
			jButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					setVisible(false);
					dispose();	
				}
			});
		}
		return jButton;
	}
    
	
	/**
	 * Устанавливает сообщение-приглашение для пользователя.
	 *
	 * @param  message Текст приглашения.
	 */
     
	public void setMessage(String message) {
		((LogoPanel)centerPanel).setMessage(message);
    }


	public static void main(String[] args) {
		AboutDlg dlg = new AboutDlg(null,null);
		dlg.setVisible(true);
	}

	
	
}
