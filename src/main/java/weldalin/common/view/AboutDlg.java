package weldalin.common.view;

import weldalin.common.EcoResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

public class AboutDlg extends JDialog{
	private static final long serialVersionUID = 1L;
	private JPanel						jContentPane		= null;	
	private JPanel bottomPanel = null;
	private JButton jButton = null;
	private JPanel centerPanel = null;
	private JLabel nameLabel = null;
	private JLabel versionLabel = null;
	private JLabel versionValueLabel = null;
	private JLabel crLabel = null;
	private JLabel logoLabel = null;
	private JPanel leftPanel;
	private JTabbedPane tabbedPane;
	private JPanel firstPanel;
	private JPanel licensePanel;
	private JTextPane textPane;
	
	public AboutDlg(Frame owner) {
		super(owner, true);
		// The owner's font is copied before initialize, because the labels build their fonts from
		// getFont.
		if (owner!=null)
			setFont(owner.getFont());
		initialize();
		// Centering runs after initialize, which sets the fixed size.
		and.swing.Utils.screenCenter(this);
	}
	
	private void initialize() {
        this.setSize(new Dimension(500, 360));
        this.setResizable(false);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setContentPane(getJContentPane());
		
	}
	
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getTabbedPanel(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getBottomPanel(), java.awt.BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	private JTabbedPane getTabbedPanel() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			tabbedPane.add("О программе", getFirstPanel());
			tabbedPane.add("Лицензия", getLicensePanel());
		}
		return tabbedPane;
	}

	private JPanel getLicensePanel() {
		if (licensePanel == null) {
			licensePanel = new JPanel(new BorderLayout());
			licensePanel.add(new JScrollPane(getLicenseText()), BorderLayout.CENTER);
		}
		return licensePanel;
	}

	private JTextPane getLicenseText() {
		if (textPane == null) {
			textPane = new JTextPane();
			textPane.setEditable(false);
			try {
				// The page resolves against this class's package. A missing resource yields a null
				// URL, which setPage rejects with IOException, so it also falls back to the text
				// below.
				textPane.setPage(getClass().getResource("license.html"));
			} catch (IOException e) {
				textPane.setText("Не зарегистрирована");				
			}
			// Moves the caret to the start so the scroll pane opens at the top of the text.
			textPane.select(0, 0);
		}
		return textPane;
	}

	private JPanel getFirstPanel() {
		if (firstPanel == null) {
			firstPanel = new JPanel();
			firstPanel.setLayout(new BorderLayout());
			firstPanel.add(getLeftPanel(), BorderLayout.WEST);	
			firstPanel.add(getCenterPanel(), BorderLayout.CENTER);
		}
		return firstPanel;
	}

	
	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel(new BorderLayout());
			logoLabel = new JLabel();
			logoLabel.setText("");
			logoLabel.setIcon(createLogoIcon());
			leftPanel.add(logoLabel, BorderLayout.CENTER);
		}
		return leftPanel;
	}

	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			// The single OK button sits at the right with 30 pixels of extra width and wide side
			// insets.
			gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
			gridBagConstraints.ipadx = 30;
			gridBagConstraints.weightx = 0.0;
			gridBagConstraints.insets = new java.awt.Insets(16,28,12,28);
			bottomPanel = new JPanel();
			bottomPanel.setLayout(new GridBagLayout());
			bottomPanel.add(getJButton(), gridBagConstraints);
		}
		return bottomPanel;
	}
	
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("OK");
			jButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {				
					// OK only hides the dialog, while closing the window disposes it through
					// DISPOSE_ON_CLOSE.
					setVisible(false);
				}
			});
		}
		return jButton;
	}
	
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints4.insets = new java.awt.Insets(4,4,4,4);
			gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.weighty = 0.1;
			gridBagConstraints4.weightx = 0.1;
			gridBagConstraints4.gridy = 2;
			gridBagConstraints4.gridwidth = 2;
			crLabel = new JLabel();
			if (getFont()!=null)
				crLabel.setFont(Font.decode(getFont().getName()+"-plain-12"));
			crLabel.setText(getCopyright());
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.insets = new java.awt.Insets(4,4,4,4);
			gridBagConstraints3.weightx = 0.1;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.gridx = 1;
			versionValueLabel = new JLabel();
			if (getFont()!=null)
				versionValueLabel.setFont(Font.decode(getFont().getFamily()+"-plain-12"));
			versionValueLabel.setText(getVersion());
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.insets = new java.awt.Insets(4,4,4,4);
			gridBagConstraints2.gridy = 1;
			versionLabel = new JLabel();
			if (getFont()!=null)
				versionLabel.setFont(Font.decode(getFont().getFamily()+"-plain-12"));
			versionLabel.setText("Версия: ");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints1.gridwidth = 2;
			gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.insets = new java.awt.Insets(10,4,4,4);
			nameLabel = new JLabel();
			if (getFont()!=null)
				nameLabel.setFont(Font.decode(getFont().getFamily()+"-bold-18"));
			nameLabel.setText(getApplicationName());
			centerPanel = new JPanel();
			centerPanel.setLayout(new GridBagLayout());
			centerPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			centerPanel.add(nameLabel, gridBagConstraints1);
			centerPanel.add(versionLabel, gridBagConstraints2);
			centerPanel.add(versionValueLabel, gridBagConstraints3);
			centerPanel.add(crLabel, gridBagConstraints4);
		}
		return centerPanel;
	}

	@Override
	public String getTitle() {
		// The title is fixed here rather than set with setTitle.
		return "О программе";
	}

	protected String getCopyright() {
		return "(c) НПП \"Образец\" 2008.";
	}

	protected String getApplicationName() {
		// Empty text when the owner is not a Frame.
		if (getOwner()!=null && getOwner() instanceof Frame)
			return ((Frame)getOwner()).getTitle();
		return "";
	}

	protected String getVersion() {
		return "1.0.0.1";
	}

	protected Icon createLogoIcon() {
		return EcoResources.getInstance().getIcon("logo.jpg");
	}
}
