package weldalin.map.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Панель для задания направления и скорости ветра.
 * В панели указатель направления ветра и поле ввода скорости ветра.<br/>
 * Данная панель слушает изменения в поле скорости ветра, но не изменения 
 * в поле указателя направления. Для этой цели зарегистрируйте слушатель с 
 * помощью {@link #addWindChangeListener(PropertyChangeListener)}
 * или{@link #addPropertyChangeListener(String, PropertyChangeListener)} 
 * на изменения с именем {@link #ANGLE_PROPERTY} 
 */
public class ByWindPanel extends JPanel implements ChangeListener {
    private static final long serialVersionUID = 1L;
    /**
     * Именование свойства (property name) изменения угла, выбранного 
     * по компасу
     */
    public static final String ANGLE_PROPERTY = "angle";
    /**
     * Именование свойства (property name) изменения скорости ветра
     */
    public static final String SPEED_PROPERTY = "SPEED";
    
    // Поле ввода скорости ветра.
    private JSpinner windSpeedField;

    private WindRoseChooser windDirectField;

    public ByWindPanel() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEtchedBorder());
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(2, 2, 0, 8);
        add(new JLabel("Направление ветра, °"), constraints);
        
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.gridy = 1;
        add(getWindDirectField(), constraints);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(2, 8, 2, 2);
        constraints.gridx = 1;
        add(new JLabel("Скорость ветра, (м/с)"),
                constraints);
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(2, 16, 2, 32);
        constraints.gridy = 1;
        constraints.gridx = 1;
        constraints.weightx = 0.1;
        constraints.weighty = 0.1;
        add(getWindSpeedField(), constraints);
    }

    private JSpinner getWindSpeedField() {
        if (windSpeedField == null) {
            // Speed starts at 0.5 m/s and moves in 0.5 steps up to 100, so zero speed cannot be
            // entered.
            SpinnerModel model = new SpinnerNumberModel(0.5, 0.5, 100.0, 0.5);
            windSpeedField = new JSpinner(model);
            windSpeedField.addChangeListener(this);
        }
        return windSpeedField;
    }

    private WindRoseChooser getWindDirectField() {
        if (windDirectField == null) {
            windDirectField = new WindRoseChooser();
        }
        return windDirectField;
    }

    /**
     * Добавление слушателя в оба поля - угла и скорости.
     */
    public void addWindChangeListener(PropertyChangeListener l) {
        // Requires windDirectField, which the constructor always creates; the angle listener goes
        // straight to the chooser because this panel does not relay its events.
        windDirectField.addPropertyChangeListener(ANGLE_PROPERTY, l);
        super.addPropertyChangeListener(SPEED_PROPERTY, l);
    }
    
    @Override
    public void addPropertyChangeListener(String propertyName,
            PropertyChangeListener listener) {
        // Angle listeners are registered on the chooser, so the angle event's source is the
        // chooser, not this panel; a null propertyName throws here.
        if(propertyName.equals(ANGLE_PROPERTY)){
            getWindDirectField().addPropertyChangeListener(ANGLE_PROPERTY, listener);
        }else{
            super.addPropertyChangeListener(propertyName, listener);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Событие изменения поля.
        firePropertyChange(SPEED_PROPERTY, null, windSpeedField.getValue());
    }
    
    public int getAngle(){
        return getWindDirectField().getAngle();
    }
    
    public void setAngle(int a){
        getWindDirectField().setAngle(a);
    }
    
    public double getSpeed(){
        // The spinner model holds Double values, so the cast holds for values set by setSpeed.
        return (Double)getWindSpeedField().getModel().getValue();
    }
    
    public void setSpeed(double d){
        // Values outside 0.5..100 make the spinner model throw IllegalArgumentException.
        getWindSpeedField().getModel().setValue(d);
    }
}
