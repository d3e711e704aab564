/*
 * Shows a modal error dialog with an icon, a read-only wrapped message and two buttons: OK closes
 * it, and the second button passes the message text and the stored throwable to a MailDlg. The
 * public constructor first runs the protected one, which builds every widget. It then copies the
 * title from the shell's window when that window is a JFrame, fills in the message, sizes the
 * dialog and centres it over that window.
 */
package weldalin.common.view;

import weldalin.common.EcoResources;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class ErrorDlg extends JDialog {
    private static final long serialVersionUID = 1L;
    private ShellPanel shellPanel;
    private JTextArea errorText;
    private Throwable error;

    public ErrorDlg(ShellPanel shellPanel, String message, Throwable e) {
        // this() must run first: it creates errorText, which the message is written into below.
        this();
        this.shellPanel = shellPanel;
        error = e;
        if (shellPanel.getWindow() instanceof JFrame) {
            JFrame w = (JFrame)shellPanel.getWindow();
            setTitle(w.getTitle());
        }
        // A null message leaves the text area empty. Any other message is trimmed of leading and
        // trailing whitespace.
        if (message != null) {
            errorText.setText(message.trim());
            // Moving the caret to 0 keeps the scroll view at the start of a long message.
            errorText.setCaretPosition(0);
        }
        // pack() has to come before centring, because centring uses the packed size.
        pack();
        and.swing.Utils.screenCenter(this, (Window)shellPanel.getWindow());
    }

    protected ErrorDlg() {
        super();
        // Modal, so showing the dialog blocks the caller until the dialog is closed.
        setModal(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Ошибка");
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        final JButton okButton = new JButton();
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ErrorDlg.this.dispose();
            }
        });
        okButton.setText("OK");
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The OK cell takes all spare width, which centres the button in that cell. ipadx adds 50
        // pixels to the button's width.
        gridBagConstraints.weightx = 1;
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        buttonPanel.add(okButton, gridBagConstraints);
        final JButton sendButton = new JButton();
        sendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sendError();
            }
        });
        sendButton.setText("Сообщить разработчикам...");
        final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.weighty = 0;
        gridBagConstraints_1.weightx = 0;
        // With zero weight and an EAST anchor, the send button stays at the right edge.
        gridBagConstraints_1.anchor = GridBagConstraints.EAST;
        gridBagConstraints_1.gridx = 1;
        gridBagConstraints_1.gridy = 0;
        gridBagConstraints_1.insets = new Insets(4, 4, 4, 4);
        buttonPanel.add(sendButton, gridBagConstraints_1);
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        final JLabel label = new JLabel();
        label.setBorder(new EmptyBorder(10, 10, 10, 10));
        label.setIcon(EcoResources.getInstance().getIcon("error.gif"));
        panel.add(label, BorderLayout.WEST);
        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(new EmptyBorder(10, 0, 10, 10));
        panel.add(scrollPane, BorderLayout.CENTER);
        errorText = new JTextArea();
        errorText.setFont(new Font("Sans", Font.PLAIN, 12));
        errorText.setLineWrap(true);
        errorText.setWrapStyleWord(true);
        errorText.setEditable(false);
        // Giving the text area the label's background makes the message look like plain text, not
        // an input field.
        errorText.setBackground(label.getBackground());
        scrollPane.setViewportView(errorText);
        setMaximumSize(new Dimension(800, 600));
    }

    protected void sendError() {
        // The dialog is hidden and disposed before the mail dialog is shown, so both are never
        // visible together. The MailDlg constructor is picked by the owner's type, and anything
        // that is not a Dialog is cast to Frame.
        setVisible(false);
        MailDlg dlg;
        if (getOwner() instanceof Dialog) {
            dlg = new MailDlg((Dialog)getOwner(), shellPanel, errorText.getText(), error);
        } else {
            dlg = new MailDlg((Frame)getOwner(), shellPanel, errorText.getText(), error);
        }
        dispose();
        dlg.setVisible(true);
    }

}
