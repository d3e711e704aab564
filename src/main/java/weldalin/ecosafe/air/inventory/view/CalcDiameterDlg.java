/*
 * Modal dialog that converts a rectangular source mouth's length and width into an equivalent
 * diameter, 2·L·W/(L+W), rounded to two places. Each constructor stores the starting values,
 * builds the form, computes once and centers the dialog. Every key release in either input
 * recomputes the diameter. OK and Cancel only set the flag read by isOk and hide the dialog, which
 * ends the modal wait. The caller then reads getDiameter, getLength and getDWidth.
 */
package weldalin.ecosafe.air.inventory.view;

import and.swing.NumericFieldListener;
import and.swing.TextFocusListener;
import and.swing.Utils;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CalcDiameterDlg extends JDialog {

    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JPanel jPanel = null;
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JLabel jLabel = null;
    private JTextField lengthField = null;
    private JLabel jLabel1 = null;
    private JTextField widthField = null;
    private JLabel jLabel2 = null;
    private JTextField diameterField = null;
    /**
     * length and dwidth hold the last values that parsed, and diameter holds the last computed
     * result.
     */
    private float length; 
    private float diameter; 
    private float dwidth; 
    /**
     * Stays false unless OK is pressed, including when the window is closed from its title bar.
     */
    protected boolean ok;

    /**
     * The order matters. initialize creates the fields that calcDiameter reads, and screenCenter
     * uses the size that initialize sets.
     */
    public CalcDiameterDlg(Frame owner, float length, float width) {
        super(owner,true);
        this.length = length;
        this.dwidth = width;
        initialize();
        calcDiameter();
        Utils.screenCenter(this);
    }
    
    /**
     * Same steps as the Frame constructor, for a dialog owner.
     */
    public CalcDiameterDlg(Dialog owner, float length, float width) {
        super(owner,true);
        this.length = length;
        this.dwidth = width;
        initialize();
        calcDiameter();
        Utils.screenCenter(this);
    }
   
    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setSize(256, 160);
        this.setTitle("Расчет диаметра");
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setContentPane(getJContentPane());

    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getJPanel(), BorderLayout.CENTER);
            jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    /**
     * This method initializes jPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel() {
        // Three rows, with labels in column 0 and fields in column 1. The fields stretch
        // horizontally and keep a 52 px right margin. Only the third row has weighty, so extra
        // height goes below it and the rows stay packed at the top.
        if (jPanel == null) {
            jLabel = new JLabel();
            jLabel.setText("Длина");
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.insets = new Insets(4, 10, 4, 4);
            gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints2.gridy = 0;
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 1;
            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.weightx = 1.0D;
            gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints3.insets = new Insets(4, 4, 4, 52);
            gridBagConstraints3.gridy = 0;
            jPanel = new JPanel();
            jPanel.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.insets = new Insets(4, 10, 4, 4);
            gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints1.gridy = 1;
            jLabel1 = new JLabel();
            jLabel1.setText("Ширина");
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 1;
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.weightx = 1.0D;
            gridBagConstraints4.insets = new Insets(4, 4, 4, 52);
            gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints4.gridy = 1;
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints5.gridy = 2;
            gridBagConstraints5.weightx = 1.0D;
            gridBagConstraints5.insets = new Insets(4, 4, 4, 52);
            gridBagConstraints5.weighty = 0.10000000000000001D;
            gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints5.gridx = 1;
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridx = 0;
            gridBagConstraints6.insets = new Insets(4, 10, 4, 4);
            gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints6.weighty = 0.10000000000000001D;
            gridBagConstraints6.gridy = 2;
            jLabel2 = new JLabel();
            jLabel2.setText("Диаметр");
            jPanel.add(jLabel, gridBagConstraints2);
            jPanel.add(getLengthField(), gridBagConstraints3);
            jPanel.add(jLabel1, gridBagConstraints1);
            jPanel.add(getWidthField(), gridBagConstraints4);
            jPanel.add(jLabel2, gridBagConstraints6);
            jPanel.add(getDiameterField(), gridBagConstraints5);
            
        }
        return jPanel;
    }

    /**
     * This method initializes buttonPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPanel() {
        // OK is added first, so it sits to the left of Cancel. Its ipadx of 29 makes it wider.
        if (buttonPanel == null) {
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.insets = new Insets(4, 8, 4, 4);
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.insets = new Insets(4, 4, 4, 8);
            gridBagConstraints8.ipadx = 29;
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());
            buttonPanel.add(getOkButton(), gridBagConstraints8);
            buttonPanel.add(getCancelButton(), gridBagConstraints7);
        }
        return buttonPanel;
    }

    /**
     * This method initializes okButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText("OK");
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The flag is set before hiding so that it is already true when the modal
                    // setVisible(true) returns to the caller.
                    ok = true;
                    setVisible(false);
                }
            });
        }
        return okButton;
    }

    /**
     * This method initializes cancelButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText("Отмена");
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ok = false;
                    setVisible(false);
                }
            });
        }
        return cancelButton;
    }

    /**
     * This method initializes lengthField  
     *  
     * @return javax.swing.JTextField   
     */    
    private JTextField getLengthField() {
        if (lengthField == null) {
            lengthField = new JTextField();
            lengthField.setText(""+length);
            lengthField.setToolTipText("Длина сечения устья источника, м");
            lengthField.addFocusListener(new TextFocusListener());
            // Recomputes on every key release, so the diameter follows the text as it is typed.
            lengthField.addKeyListener(new NumericFieldListener(){
                @Override
                public void keyReleased(KeyEvent e)
                {
                    calcDiameter();
                }
            });
        }
        return lengthField;
    }

    /**
     * This method initializes widthField  
     *  
     * @return javax.swing.JTextField   
     */    
    private JTextField getWidthField() {
        if (widthField == null) {
            widthField = new JTextField();
            widthField.setText(""+dwidth);
            widthField.setToolTipText("Ширина сечения устья источника, м");
            widthField.addFocusListener(new TextFocusListener());
            widthField.addKeyListener(new NumericFieldListener(){
                @Override
                public void keyReleased(KeyEvent e)
                {
                    calcDiameter();
                }
            });

        }
        return widthField;
    }

    /**
     * This method initializes diameterField  
     *  
     * @return javax.swing.JTextField   
     */    
    private JTextField getDiameterField() {
        if (diameterField == null) {
            diameterField = new JTextField();
            // Read-only, because it only displays the computed result.
            diameterField.setEditable(false);
            diameterField.setToolTipText("Диаметр устья источника, м");

        }
        return diameterField;
    }

    /**
     * Text that fails to parse keeps the last good value, so an empty or half-typed field leaves
     * the previous number in use. For example, length 2 and width 1 give 2·2·1/3 ≈ 1.333 before
     * Utilities.round(…, 2) is applied. If both values are 0, float division yields NaN rather
     * than throwing.
     */
    private void calcDiameter()
    {
        try {
            length = Float.parseFloat(getLengthField().getText());
        }
        catch(Exception e)
        {
        }
        try {
            dwidth = Float.parseFloat(getWidthField().getText());
        }
        catch(Exception e)
        {
        }
        diameter = Utilities.round(2*length*dwidth/(length+dwidth),2);
        getDiameterField().setText(""+diameter);
    }
    
    public float getDiameter() {
        return diameter;
    }

    /**
     * Returns the last parsed length, which may differ from the field text if that text does not
     * parse.
     */
    public float getLength() {
        return length;
    }

    public float getDWidth()
    {
        return dwidth;
    }

    public boolean isOk()
    {
        return ok;
    }
    
}
