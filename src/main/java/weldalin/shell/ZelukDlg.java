/*
 * Shows a non-modal dialog that hosts a ZelukPane2 for browsing NatureUser records, limited to one
 * region or open to the whole regions list. Both constructors go through initialize, which builds
 * the region list, then the pane, then the optional select button. The button's action sets the ok
 * flag and closes the window. A caller then reads isOk and getNatureUser to get the chosen record.
 */
package weldalin.shell;

import weldalin.common.EcoResources;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;
import weldalin.common.view.JModalFrame;
import weldalin.common.view.ZelukPane2;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ZelukDlg extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    private ZelukPane2 nuDataPanel = null;

    /**
     * Set to true only by the select action and never reset, so it keeps reporting true once a
     * selection has been made.
     */
    private boolean ok;

    private JButton selectButton;

    /**
     * Optional owner. When it is a JModalFrame, selecting closes it through closeKlass instead of
     * hiding this dialog. It stays null with the first constructor.
     */
    private JFrame frame;

    /**
     * No owner frame is kept here, so a selection always just hides the dialog.
     */
    public ZelukDlg(NatureUser nu, String region, TaskShell taskShell, boolean editable, boolean select) {
        super();
        setModal(false);
        initialize(nu, region, taskShell, editable, select);
    }

    public ZelukDlg(JFrame frame, NatureUser nu, String region, TaskShell taskShell, boolean editable, boolean select) {
        super();
        setModal(false);
        this.frame = frame;
        initialize(nu, region, taskShell, editable, select);
    }

    /**
     * Reads whatever row is selected in the pane's list right now. It does not consult isOk.
     */
    public INatureUser getNatureUser() {
        return nuDataPanel.getNuListPanel().getSelectedNatureUser();
    }

    private void initialize(NatureUser nu, String region, TaskShell taskShell, boolean editable, boolean select) {

        RegionsList regList;
        // With a region given, the list is narrowed to that one region and it is the only one
        // selected. Otherwise the pane gets a clone of the shell's list with its selection
        // cleared.
        if (region != null && region.length() > 0) {
            List<String> list = new ArrayList<String>();
            list.add(region);
            regList = taskShell.getRegionsList().createSelectedList(list, true, true);
            // Clearing first ensures only the given region ends up selected, whatever
            // createSelectedList preselected.
            regList.clearSelection();
            regList.setSelected(region, true);
        } else {
            regList = taskShell.getRegionsList().clone();
            regList.clearSelection();
        }
        nuDataPanel = new ZelukPane2(taskShell, regList, nu);
        
        nuDataPanel.setEditable(editable);
        // Must run after the pane exists, because it adds to the pane's toolbar.
        setSelectable(select);

        JPanel jContentPane = new JPanel();
        jContentPane.setLayout(new BorderLayout());
        jContentPane.add(nuDataPanel, BorderLayout.CENTER);

        setContentPane(jContentPane);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Takes the full screen width and the screen height less 40 pixels. The centring call that
        // follows positions the dialog using this size.
        setSize(screenSize.width, screenSize.height-40);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Сведения о предприятиях");
        Utils.screenCenter(this);
        
    }
    
    private void setSelectable(boolean select) {
        if (select) {
            // Index 0 puts the button first on the list panel's toolbar.
            nuDataPanel.getNuListPanel().getToolBar().add(getSelectButton(),0);
        }
    }
    
    private JButton getSelectButton() {
        // Created lazily once and reused on later calls.
        if (selectButton == null) {
            selectButton = new JButton();
            selectButton.setText("Выбрать");
            selectButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            selectButton.setHorizontalTextPosition(SwingConstants.CENTER);
            selectButton.setIcon(EcoResources.getInstance().getIcon("ok.png"));
            selectButton.setToolTipText("Выбор предприятия");
            selectButton.setRolloverEnabled(true);
            selectButton.setActionCommand("select");
            selectButton.addActionListener(this);
        }
        return selectButton;
    }
    
    public boolean isOk() {
        return ok;
    }
    
    public void actionPerformed(ActionEvent e) {
        // Only the select command reacts. ok is set before closing, so it is already true when the
        // window goes away.
        if ("select".equals(e.getActionCommand())) {
            ok = true;
            if (frame != null && frame instanceof JModalFrame) {
                ((JModalFrame)frame).closeKlass();
            } else {
                setVisible(false);
            }
        }
    }

}
