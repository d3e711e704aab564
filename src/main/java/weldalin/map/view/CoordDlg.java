/*
 * Dialog for entering two reference points on separate tabs, each pairing an image pixel position
 * with map coordinates in metres. The constructor's listener receives the Close and Save actions,
 * told apart by CLOSE_COMMAND and APPLY_COMMAND, and can read values back through getPixelsCoord
 * and getProjCoord with point index 0 or 1. Key releases in the pixel fields fire COORD_PROPERTY
 * on the dialog, and setCoord writes a pixel position into the visible tab. Each key release and
 * each setCoord call recomputes whether Save is enabled.
 */
package weldalin.map.view;

import and.swing.NumericFieldListener;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class CoordDlg extends AbstractCoordDlg {
    public static final String CLOSE_COMMAND = "close";
    public static final String APPLY_COMMAND = "apply";
    /**
     * Property name of the Point built from a tab's pixel fields as they are typed in.
     */
    public static final String COORD_PROPERTY = "coord";
    
    private static final long serialVersionUID = 1L;
    private JPanel buttonPanel;
    private JTabbedPane pointsPanel;
    private PointPanel pointPanel1;
    private PointPanel pointPanel2;
    
    private JButton closeButton;
    private JButton applyButton;
    
    /**
     * initialize must run before the listeners are attached because the buttons are created inside
     * it; the final updateActions disables Save while the fields are still empty.
     */
    public CoordDlg(ActionListener listener){
        initialize();
        closeButton.addActionListener(listener);
        applyButton.addActionListener(listener);
        Utils.screenCenter(this);
        updateActions();
    }
    
    @Override
    protected void initialize() {
        // The base call sets close handling, icon and always-on-top before the content is added,
        // and pack then sizes the dialog to that content.
        super.initialize();
        setTitle("Привязка к координатам");
        add(getPointsPanel(), BorderLayout.CENTER);
        add(getButtonPanel(), BorderLayout.SOUTH);

        pack();
    }

    /**
     * Tab order matters: index 0 holds pointPanel1 and index 1 pointPanel2, matching the p == 0
     * choice in the coordinate getters and the index returned by getActivePoint.
     */
    private JTabbedPane getPointsPanel() {
        if(pointsPanel == null){
            pointsPanel = new JTabbedPane();
            
            pointPanel1 = new PointPanel();
            pointsPanel.addTab("Точка №1", pointPanel1);
            
            pointPanel2 = new PointPanel();
            pointsPanel.addTab("Точка №2", pointPanel2);
        }
        return pointsPanel;
    }

    /**
     * The buttons are kept in fields so the constructor can attach its listener and updateActions
     * can toggle Save.
     */
    private JPanel getButtonPanel() {
        if(buttonPanel == null){
            buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            closeButton = new JButton("Закрыть");
            closeButton.setActionCommand(CLOSE_COMMAND);
            buttonPanel.add(closeButton);
            
            applyButton = new JButton("Сохранить");
            applyButton.setActionCommand(APPLY_COMMAND);
            buttonPanel.add(applyButton);
        }
        return buttonPanel;
    }

    @Override
    public Point getPixelsCoord(int p) {
        // Any p other than 0 selects the second point. An empty field reads as 0, so X "120" with
        // an empty Y gives Point(120, 0); text that is not an integer makes Integer.parseInt throw
        // NumberFormatException to the caller.
        PointPanel panel = p == 0 ? pointPanel1 : pointPanel2;
        int x = 0;
        String s = panel.getXField().getText();
        if(s.length() > 0 ) {
            x = Integer.parseInt(s);
        }
        
        int y = 0;
        s = panel.getYField().getText();
        if(s.length() > 0 ) {
            y = Integer.parseInt(s);
        }
        
        return new Point(x, y);
    }

    @Override
    public Point2D getProjCoord(int p) {
        // Easting becomes X and northing Y. Empty fields read as 0.0 and unparseable text throws
        // NumberFormatException, so easting "500000" with an empty northing gives (500000.0, 0.0).
        PointPanel panel = p == 0 ? pointPanel1 : pointPanel2;
        double x = 0.0;
        String s = panel.getEastingField().getText();
        if(s.length() > 0 ) {
            x = Double.parseDouble(s);
        }
        
        double y = 0.0;
        s = panel.getNorthingField().getText();
        if(s.length() > 0 ) {
            y = Double.parseDouble(s);
        }
        
        return new Point2D.Double(x, y);
    }
    
    /**
     * Возвращает номер точки, интерфейс которой сейчас отображается.
     */
    public int getActivePoint(){
        // With both tabs added in getPointsPanel, this is 0 for the first point and 1 for the
        // second.
        return pointsPanel.getSelectedIndex();
    }
    
    public void setCoord(int x, int y){
        // Writing text here fires no key event, so COORD_PROPERTY is not fired; the apply state is
        // updated directly.
        PointPanel panel = getActivePoint() == 0 ? pointPanel1 : pointPanel2;
        panel.getXField().setText(x + "");
        panel.getYField().setText(y + "");        
        updateActions();
    }

    private void updateActions() {
        // Save needs all eight fields of both tabs to hold non-blank text; whether they parse as
        // numbers is not checked here.
        applyButton.setEnabled(pointPanel1.isFill() && pointPanel2.isFill());
    }
    
    /**
     * Form for one reference point: a heading and pixel X/Y on rows 0 and 1, then a heading and
     * map X (easting) and Y (northing) on rows 2 and 3, across four columns.
     */
    private class PointPanel extends JPanel {
        private static final long serialVersionUID = 1L;
        private JTextField xField;
        private JTextField yField;
        private JTextField eastingField;
        private JTextField northingField;
        private NumericFieldListener listener;
        /**
         * Trimming makes fields holding only spaces count as empty.
         */
        public boolean isFill() {
            if(xField.getText().trim().length() > 0 &&
                    yField.getText().trim().length() > 0 &&
                    eastingField.getText().trim().length() > 0 &&
                    northingField.getText().trim().length() > 0){
                return true;
            }
            return false;
        }
        public PointPanel(){
            setBorder(BorderFactory.createEtchedBorder());
            GridBagLayout layout = new GridBagLayout();
            // Minimum widths for the label, field, label and field columns.
            layout.columnWidths = new int[]{50, 100, 50, 100};
            setLayout(layout);
            
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(4, 4, 4, 4);
            constraints.gridwidth = 4;
            add(new JLabel("Координаты точки на изображении"), constraints);
            
            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(4, 4, 4, 4);
            constraints.gridy = 1;
            add(new JLabel("X"), constraints);
            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(4, 4, 4, 4);
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridy = 1;
            constraints.gridx = 1;
            add(getXField(), constraints);
            
            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(4, 4, 4, 4);
            constraints.gridx = 2;
            constraints.gridy = 1;
            add(new JLabel("Y"), constraints);
            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(4, 4, 4, 4);
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridx = 3;
            constraints.gridy = 1;
            add(getYField(), constraints);
            
            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(4, 4, 4, 4);
            constraints.gridy = 2;
            constraints.gridwidth = 4;
            add(new JLabel("Координаты на карте (м)"), constraints);
            
            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(4, 4, 4, 4);
            constraints.gridy = 3;
            add(new JLabel("X"), constraints);
            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(4, 4, 4, 4);
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridx = 1;
            constraints.gridy = 3;
            add(getEastingField(), constraints);
            
            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(4, 4, 4, 4);
            constraints.gridx = 2;
            constraints.gridy = 3;
            add(new JLabel("Y"), constraints);
            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(4, 4, 4, 4);
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridx = 3;
            constraints.gridy = 3;
            // Only this cell has horizontal weight, so extra width goes to the last column.
            constraints.weightx = 0.1;
            add(getNorthingField(), constraints);
        }
        private JTextField getXField() {
            if(xField == null){
                xField = new JTextField();
                // The field registers the single listener from getListener, so each key release in
                // it runs the same handler.
                xField.addKeyListener(getListener());
            }
            return xField;
        }
        private JTextField getYField() {
            if(yField == null){
                yField = new JTextField();
                yField.addKeyListener(getListener());
            }
            return yField;
        }
        private JTextField getEastingField() {
            if(eastingField == null){
                eastingField = new JTextField();
                eastingField.addKeyListener(getListener());
            }
            return eastingField;
        }
        private JTextField getNorthingField() {
            if(northingField == null){
                northingField = new JTextField();
                northingField.addKeyListener(getListener());
            }
            return northingField;
        }
        
        /**
         * Lazily creates the one listener instance shared by all four fields of this panel.
         */
        private NumericFieldListener getListener(){
            if(listener == null){
                listener = new NumericFieldListener(){
                    @Override
                    public void keyReleased(KeyEvent e) {
                        // Only the pixel fields report a position. Unlike getPixelsCoord, text
                        // that fails to parse is swallowed and read as 0, so X "45" with Y "7a"
                        // fires Point(45, 0).
                        if(e.getSource() == xField || e.getSource() == yField ){
                            int x = 0;
                            String s = xField.getText();
                            if(s.length() > 0 ) {
                                try {
                                    x = Integer.parseInt(s);
                                } catch (NumberFormatException ne) {}
                            }
                            
                            int y = 0;
                            s = yField.getText();
                            if(s.length() > 0 ) {
                                try {
                                    y = Integer.parseInt(s);
                                } catch (NumberFormatException ne) {}
                            }
                            Point p = new Point(x, y);
                            // Fired on the outer dialog, so listeners registered on CoordDlg
                            // receive it. The null old value means it is delivered on every
                            // release, even if the point is unchanged.
                            CoordDlg.this.firePropertyChange(COORD_PROPERTY, null, p);
                        }
                        // Runs for all four fields, so Save toggles as soon as the last blank
                        // field is filled or any field is cleared.
                        updateActions();
                    }
                };
            }
            return listener;
        }        
    }
}
