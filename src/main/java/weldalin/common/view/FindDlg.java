/*
 * Non-modal search dialog that takes text from the user and passes it to a Finder, showing a red
 * "not found" message when the finder reports no match. Typing in the field runs an incremental
 * search on every edit while the checkbox is selected, and the Prev and Next buttons run a full
 * search with direction codes 1 and 0. The message label is cleared before each search and set
 * again only on failure. A finder must be supplied, through the constructor or setFinder, before
 * any search is triggered, because both search methods call it without checking for null.
 */
package weldalin.common.view;

import weldalin.common.EcosafeBaseAction;

import and.finder.FindParams;
import and.finder.Finder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Панель реализующая более удобный пользовательский интерфейс для взаимодействия с объектом
 * реализующим {@link Finder}
 * 
 * @see and.finder.Finder
 */
public class FindDlg extends JDialog {
    /**
     * Text put into messageLabel whenever incrementalFind or find gets false back from the finder.
     */
    private static final String ЗНАЧЕНИЕ_НЕ_НАЙДЕНО = "Значение не найдено";
    private static final long serialVersionUID = 1L;

    private JTextField findField;
    /**
     * Stays null when the single-argument constructor is used, until setFinder is called.
     */
    private and.finder.Finder finder;
    private JLabel messageLabel;
    private JCheckBox incrementalBox;
    private JPanel clientPanel;
    private JPanel buttonPanel;

    public FindDlg(JFrame frame) {
        // The false flag makes the dialog non-modal, so the owner frame stays usable while
        // searching.
        super(frame, false);
        initControls();
    }

    public FindDlg(JFrame frame, and.finder.Finder finder) {
        this(frame);
        setFinder(finder);
    }

    /**
     * Also moves keyboard focus into the search field, so text typed right after showing the
     * dialog goes into the search box.
     */
    @Override
    public void requestFocus() {
        super.requestFocus();
        findField.requestFocus();
    }

    /**
     * Builds the whole component tree once: the input panel in the center and the button row along
     * the bottom.
     */
    private void initControls() {
        setSize(350, 200);
        setLayout(new BorderLayout());
        add(getClientPanel(), BorderLayout.CENTER);
        add(getButtonPanel(), BorderLayout.SOUTH);
        and.swing.Utils.screenCenter(this);
    }

    /**
     * Lays out four rows (gridy 0 to 3): caption, field, checkbox and message label. Only the last
     * row has weights, so extra dialog space goes to the message row and the other rows stay
     * packed at the top-left.
     */
    private JPanel getClientPanel() {
        if (clientPanel == null) {
            clientPanel = new JPanel(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets = new Insets(8, 8, 4, 4);
            constraints.anchor = GridBagConstraints.NORTHWEST;
            clientPanel.add(new JLabel("Текст для поиска"), constraints);

            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(4, 8, 4, 4);
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridy = 1;
            findField = new JTextField();
            // Insert and remove events both count, so deleting characters also re-runs the
            // incremental search; an emptied field only clears the message.
            findField.getDocument().addDocumentListener(new DocumentListener() {
                private void update() {
                    if (isIncremental())
                        incrementalFind(0);
                }

                public void insertUpdate(DocumentEvent e) {
                    update();
                }

                public void removeUpdate(DocumentEvent e) {
                    update();
                }

                public void changedUpdate(DocumentEvent e) {
                    update();
                }
            });
            clientPanel.add(findField, constraints);

            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(4, 8, 4, 4);
            constraints.gridy = 2;
            incrementalBox = new JCheckBox("Инкрементальный поиск");
            clientPanel.add(incrementalBox, constraints);

            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(4, 8, 4, 4);
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridy = 3;
            constraints.weighty = 0.1;
            constraints.weightx = 0.1;
            messageLabel = new JLabel();
            messageLabel.setForeground(Color.RED);
            clientPanel.add(messageLabel, constraints);
        }
        return clientPanel;
    }

    /**
     * Prev, Next and Close sit in columns 0 to 2; the Prev column alone has weightx, so it takes
     * the spare width and pushes the other two to the right.
     */
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel(new GridBagLayout());
            Action closeAction = new CloseAction();
            Action nextAction = new FindNextAction();
            Action prevAction = new FindPrevAction();

            JButton prevButton = new JButton(prevAction);
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets = new Insets(8, 8, 8, 8);
            constraints.anchor = GridBagConstraints.SOUTH;
            constraints.weightx = 0.1;
            constraints.weighty = 0.1;
            buttonPanel.add(prevButton, constraints);

            JButton nextButton = new JButton(nextAction);
            constraints = new GridBagConstraints();
            constraints.insets = new Insets(8, 8, 8, 8);
            constraints.anchor = GridBagConstraints.SOUTH;
            constraints.gridx = 1;
            buttonPanel.add(nextButton, constraints);

            JButton closeButton = new JButton(closeAction);
            constraints = new GridBagConstraints();
            constraints.insets = new Insets(8, 8, 8, 8);
            constraints.anchor = GridBagConstraints.SOUTH;
            constraints.gridx = 2;
            buttonPanel.add(closeButton, constraints);
        }
        return buttonPanel;
    }

    public void setFinder(and.finder.Finder finder) {
        this.finder = finder;
    }

    public and.finder.Finder getFinder() {
        return finder;
    }

    /**
     * Direction 0 here is the same code that incremental searches pass.
     */
    private void findNext() {
        find(0);
    }

    private void findPrev() {
        find(1);
    }

    /**
     * Returns before calling the finder when the field is empty, so an empty string is never
     * searched; the last FindParams argument is always true here, whereas find takes it from the
     * checkbox.
     */
    private void incrementalFind(int direction) {
        messageLabel.setText("");

        if (findField.getText().length() == 0)
            return;

        if (!finder.incrementalFind(new and.finder.FindParams(findField.getText(),
                direction, 1, true))) {
            messageLabel.setText(ЗНАЧЕНИЕ_НЕ_НАЙДЕНО);
        }
    }

    /**
     * Runs for the buttons. It clears the message first, so a stale "not found" from an earlier
     * search never stays visible after a success.
     */
    private void find(int direction) {
        messageLabel.setText("");

        if (findField.getText().length() == 0)
            return;

        if (!finder.find(new and.finder.FindParams(findField.getText(), direction,
                1, isIncremental()))) {
            messageLabel.setText(ЗНАЧЕНИЕ_НЕ_НАЙДЕНО);
        }
        // Returns focus from the clicked button to the field, so the user can keep editing the
        // query.
        findField.requestFocus();
    }

    /**
     * Common base that only hands the action name up to EcosafeBaseAction; subclasses supply
     * actionPerformed.
     */
    private abstract class FindPanelAction extends EcosafeBaseAction {
        private static final long serialVersionUID = 1L;

        public FindPanelAction(String name) {
            super(name);
        }

    }

    private class CloseAction extends FindPanelAction { // implements Action

        private static final long serialVersionUID = 1L;

        public CloseAction() {
            super("find_close");
        }

        public void actionPerformed(ActionEvent e) {
            // Hides without disposing, so the dialog, its text and its checkbox state are kept for
            // the next time it is shown.
            setVisible(false);
        }

    }

    private class FindNextAction extends FindPanelAction { // implements Action

        private static final long serialVersionUID = 1L;

        public FindNextAction() {
            super("find_next");
        }

        public void actionPerformed(ActionEvent e) {
            findNext();
        }

    }

    private class FindPrevAction extends FindPanelAction { // implements Action

        private static final long serialVersionUID = -4995649914439306884L;

        public FindPrevAction() {
            super("find_prev");
        }

        public void actionPerformed(ActionEvent e) {
            findPrev();
        }

    }

    /**
     * Only changes the checkbox; no listener sits on the box, so nothing is searched until the
     * next edit or button press.
     */
    public void setIncremental(boolean b) {
        incrementalBox.setSelected(b);
    }

    public boolean isIncremental() {
        return incrementalBox.isSelected();
    }

}
