/*
 * Swing panel for editing the wind direction, wind speed, season, E3 and city-area settings of an
 * air dispersion map task, shown above an embedded meteorological characteristics panel. Each
 * control is created once by its lazy getter, seeded from the owning AirMapTaskPanel or its
 * WindSettings, and registers this panel as its listener. Edits then flow through stateChanged,
 * actionPerformed or the document callbacks straight back into those shared objects, and most of
 * them end with fireDirtyChanged. Dirty listeners are also registered on the meteo panel, so they
 * hear about edits made there too. A relief factor change reported by the meteo panel is copied
 * onto every emission source of every inventory of the map.
 */
package weldalin.map.air.view;

import weldalin.air.ond86.OND86Calculator;
import weldalin.air.ond86.WindSettings;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.EcoResources;
import weldalin.common.TaskShell;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.ecosafe.meteochar.MeteoChar;
import weldalin.ecosafe.meteochar.MeteoCharController;
import weldalin.ecosafe.meteochar.view.MeteocharPanel;

import and.swing.NumericFieldListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * One instance is the listener for all of its own controls; each callback tells them apart by
 * comparing the event source with the fields, or, for the help button, by its action command.
 */
public class SettingsPanel extends JPanel
    implements ChangeListener, ActionListener, DocumentListener,
    	PropertyChangeListener
{
	private static final long serialVersionUID = 1L;
    /**
     * Owning task panel whose settings objects are edited in place; it must be assigned before any
     * control getter runs, because every getter reads from it.
     */
    private AirMapTaskPanel airMap;
	/**
	 * Embedded meteo panel that holds the selected background posts, the meteo data and its own
	 * dirty state; several public methods here only delegate to it.
	 */
	MeteocharPanel meteoPanel;
    /**
     * The control fields stay null until their lazy getters first run; createParamsPanel runs all
     * of them, so the callbacks can compare event sources with these fields directly.
     */
    private JSpinner e3Field;
    private JSpinner minAngleField;
    private JSpinner maxAngleField;
    private JSpinner stepAngleField;
    private JRadioButton speed1Button;
    private JRadioButton speed2Button;
    private JRadioButton speed3Button;
    private JSpinner speedField;
    private JCheckBox speed05Box;
    private JCheckBox speed05UmBox;
    private JCheckBox speed1UmBox;
    private JCheckBox speed15UmBox;
    private JCheckBox speedUmaxBox;
    private JRadioButton tempWinterBox; 
    private JRadioButton tempSummerBox;
    private JRadioButton tempValueBox;
    private JSpinner tempValueField;
    private JTextField cityAreaField;

	
	/**
	 * Builds the settings grid first, then the meteo panel without its toolbar, then appends a
	 * help button to the meteo panel's inner grid.
	 */
	public SettingsPanel(TaskShell taskShell,
		MeteoCharController meteoController, AirMapTaskPanel airMap)
	{
		super(new BorderLayout());
		// Assigned before createParamsPanel, whose getters read the wind settings, season, E3 and
		// city area from airMap; reversing the order would fail on a null field.
		this.airMap = airMap;
		add(createParamsPanel(), BorderLayout.NORTH);
		// добавляем дочернюю панель метеохарактеристик
		meteoPanel = new MeteocharPanel(
			taskShell, meteoController, airMap.getTaskParams(), airMap.getBackConcPosts(),
			false);
		// The toolbar is hidden but the panel still runs, so save and getMeteoChar here act for
		// it.
		meteoPanel.getToolBar().setVisible(false);
		add(meteoPanel, BorderLayout.CENTER);
		// Only the reliefFactor property is observed; propertyChange pushes it down to the
		// emission sources.
		meteoPanel.addPropertyChangeListener("reliefFactor", this);
		
        // Puts the help button at column 2, row 14 of the meteo grid, anchored bottom right; the
        // 2.0 weights give its cell spare space, so the button sits in the corner.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.weightx = 2.0;
        gridBagConstraints.weighty = 2.0;
		meteoPanel.getMeteoPanel().add(
			createToolTipButton("meteoToolTip"), gridBagConstraints);
	}
	
	/**
	 * Passes the posts straight to the meteo panel, which owns the selection; getSelectedPosts
	 * reads it back from there.
	 */
	public void setSelectedList(Collection<BackConcPost> selectedPosts)
	{
		meteoPanel.setSelectedList(selectedPosts);
	}

    /**
     * Wraps the icon button in a fixed, borderless rollover toolbar so it shows as a flat icon;
     * its action command routes clicks to the help branch of actionPerformed.
     */
    private Component createToolTipButton(String command)
    {
		JButton button = new JButton(EcoResources.getTooltipIcon());
		button.setActionCommand(command);
		button.addActionListener(this);
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.setBorder(BorderFactory.createEmptyBorder());
		toolBar.add(button);
		
    	return toolBar;
    }

	
	public List<BackConcPost> getSelectedPosts() 
	{ 
		return meteoPanel.getSelectedList();
	}
	
	/**
	 * Makes the meteo panel rebuild its MeteoChar from pending edits first, so the caller never
	 * gets a stale object while the panel is dirty.
	 */
	public MeteoChar getMeteoChar() 
	{ 
		if (meteoPanel.isDirty())		
			meteoPanel.updateMeteoChar();
	
		return meteoPanel.getMeteoChar();
	}
	
    /**
     * Registers the listener in two places: in this component's list for edits made here, and on
     * the meteo panel for edits made there. removeDirtyListener undoes both.
     */
    @SuppressWarnings("unchecked")
	public void addDirtyListener(DirtyListener x)
    {
        // listenerList is the field inherited from JComponent; if it is null it is created here
        // before use.
        if(listenerList == null) {
            listenerList = new EventListenerList();
        }
        listenerList.add(DirtyListener.class, x);
        meteoPanel.addDirtyListener(x);
    }

    /**
     * Removing a listener that was never added leaves both lists unchanged.
     */
    public void removeDirtyListener(DirtyListener x)
    {
        if(listenerList != null) {
            listenerList.remove(DirtyListener.class, x);
        }
        meteoPanel.removeDirtyListener(x);
    }

    /**
     * Notifies every registered DirtyListener; does nothing if no listener list exists.
     */
    protected void fireDirtyChanged()
    {
        if(listenerList == null) {
            return;
        }
        // EventListenerList stores class and listener in alternating slots, so pairs are read two
        // at a time, from the last one back. Listeners added later are called first.
        Object listeners[] = listenerList.getListenerList();
        // One event with the dirty flag set to true is shared by all listeners.
        DirtyEvent e = new DirtyEvent(this, true);
        for(int i = listeners.length - 2; i >= 0; i -= 2) {
            if(listeners[i] == DirtyListener.class) {
                ((DirtyListener)listeners[i + 1]).changeDirty(e);
            }
        }
    }
    
	/**
	 * Builds the upper grid: wind speed panel at the top left, wind direction panel below it,
	 * season panel to the right, then rows for E3 and city area. It ends by syncing which speed
	 * controls are enabled.
	 */
	private JPanel createParamsPanel()
	{
	       JPanel paramsPanel = new JPanel(new GridBagLayout());
	       paramsPanel.setBorder(BorderFactory.createEtchedBorder());
	       JPanel windPanel = new JPanel(new GridBagLayout());
	       windPanel.setBorder(BorderFactory.createTitledBorder("Направление ветра"));
	       
	       {  // перебор направлений ветра: от, до, шаг
	    	   // One row of six cells: label, minimum spinner, "to" label, maximum spinner, "step"
	    	   // label, step spinner. The small weights on the last cell take up the row's spare
	    	   // width.
	    	   GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(4, 4, 2, 0);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           windPanel.add(new JLabel("перебор в °C от "), gridBagConstraints2);
	           
	           gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
	           gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.ipadx = 20;
	           gridBagConstraints2.gridx = 1;
	           windPanel.add(getMinAngleField(), gridBagConstraints2);

	           gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(4, 0, 2, 0);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.gridx = 2;
	           windPanel.add(new JLabel(" до "), gridBagConstraints2);

	           gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
	           gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.ipadx = 20;
	           gridBagConstraints2.gridx = 3;
	           windPanel.add(getMaxAngleField(), gridBagConstraints2);

	           gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(4, 0, 2, 0);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.gridx = 4;
	           windPanel.add(new JLabel(" шаг "), gridBagConstraints2);

	           gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 0, 2, 4);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.gridx = 5;
	           gridBagConstraints2.ipadx = 20;
	           gridBagConstraints2.weightx = 0.1;
	           gridBagConstraints2.weighty = 0.1;
	           windPanel.add(getStepAngleField(), gridBagConstraints2);
	       }
	       
	       
	       JPanel windSpeedPanel = new JPanel(new GridBagLayout());
	       windSpeedPanel.setBorder(BorderFactory.createTitledBorder("Скорость ветра, м/с"));
	       { // первая строка - перебор от Umin до Umax
	           // The range radio button spans all six columns of the first row, above the checkbox
	           // row.
	           GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.gridwidth = 6;
	           windSpeedPanel.add(getSpeed1Box(), gridBagConstraints2);
	       }
	       
	       { // вторая строка - выбор заданных скоростей
	           // Second row: the list radio button in column 0, then one checkbox per preset speed
	           // in columns 1 to 5.
	           GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.gridy = 1;
	           windSpeedPanel.add(getSpeed2Box(), gridBagConstraints2);

	           gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.gridy = 1;
	           gridBagConstraints2.gridx = 1;
	           windSpeedPanel.add(getSpeed05Box(), gridBagConstraints2);

	           gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 0, 2, 4);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.gridy = 1;
	           gridBagConstraints2.gridx = 2;
	           windSpeedPanel.add(getSpeed05UmBox(), gridBagConstraints2);

	           gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 0, 2, 4);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.gridy = 1;
	           gridBagConstraints2.gridx = 3;
	           windSpeedPanel.add(getSpeed1UmBox(), gridBagConstraints2);

	           gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 0, 2, 4);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.gridy = 1;
	           gridBagConstraints2.gridx = 4;
	           windSpeedPanel.add(getSpeed15UmBox(), gridBagConstraints2);

	           gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 0, 2, 4);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.gridy = 1;
	           gridBagConstraints2.gridx = 5;
	           gridBagConstraints2.weightx = 0.1;
	           gridBagConstraints2.weighty = 0.1;
	           windSpeedPanel.add(getSpeedUmaxBox(), gridBagConstraints2);
	       }
	       
	       {        // заданная скорость
	    	   // Third row: the fixed speed radio button, then the speed spinner spanning the
	    	   // remaining five columns.
	    	   GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.gridy = 2;
	           windSpeedPanel.add(getSpeed3Box(), gridBagConstraints2);

	           gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.ipadx = 20;
	           gridBagConstraints2.gridy = 2;
	           gridBagConstraints2.gridx = 1;
	           gridBagConstraints2.gridwidth = 5;
	           gridBagConstraints2.weightx = 1.0;
	           gridBagConstraints2.weighty = 1.0;
	           
	           windSpeedPanel.add(getSpeedField(), gridBagConstraints2);
	        }
	        
	       {        // Объединяем в группу
		        // The group makes the three speed modes exclusive. The getters return the same
		        // instances already placed in the grid, and WindSettings is updated by
		        // actionPerformed, not by the group.
		        ButtonGroup bg = new ButtonGroup();
		        bg.add(getSpeed1Box());
		        bg.add(getSpeed2Box());
		        bg.add(getSpeed3Box());
	       }
	       
	       // Three season radio buttons stacked in column 0; the custom temperature label and
	       // spinner share row 2 with the third button.
	       JPanel tempPanel = new JPanel(new GridBagLayout());
	       tempPanel.setBorder(BorderFactory.createTitledBorder("Время года"));
	       {
	           GridBagConstraints gbc = new GridBagConstraints();
	           gbc.insets = new Insets(2, 4, 2, 4);
	           gbc.anchor = GridBagConstraints.NORTHWEST;
	           tempPanel.add(getTempWinterBox(), gbc);

	           gbc = new GridBagConstraints();
	           gbc.insets = new Insets(2, 4, 2, 4);
	           gbc.anchor = GridBagConstraints.NORTHWEST;
	           gbc.gridy = 1;
	           tempPanel.add(getTempSummerBox(), gbc);

	           gbc = new GridBagConstraints();
	           gbc.insets = new Insets(2, 4, 2, 4);
	           gbc.anchor = GridBagConstraints.NORTHWEST;
	           gbc.gridy = 2;
	           tempPanel.add(getTempValueBox(), gbc);

	           gbc = new GridBagConstraints();
	           gbc.insets = new Insets(6, 4, 0, 4);
	           gbc.anchor = GridBagConstraints.NORTHWEST;
	           gbc.gridy = 2;
	           gbc.gridx = 1;
	           tempPanel.add(new JLabel("Температура, °C"), gbc);

	           gbc = new GridBagConstraints();
	           gbc.insets = new Insets(2, 4, 2, 4);
	           gbc.anchor = GridBagConstraints.NORTHWEST;
	           gbc.ipadx = 30;
	           gbc.gridy = 2;
	           gbc.gridx = 2;
	           gbc.weightx = 1.0;
	           gbc.weighty = 1.0;
	           tempPanel.add(getTempValueField(), gbc);
	       }
	       
	       {
		       // Winter, summer and custom temperature are made exclusive in the same way as the
		       // speed modes.
		       ButtonGroup bg = new ButtonGroup();
		       bg.add(getTempWinterBox());
		       bg.add(getTempSummerBox());
		       bg.add(getTempValueBox());
	       }
	    
	    { // параметры 
	        // The speed panel takes row 0 of column 0 and the direction panel sits below it
	        // spanning two rows, so the E3 and city area rows to the right line up beside it.
	        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
	        gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
	        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
	        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	        paramsPanel.add(windSpeedPanel, gridBagConstraints2);

	        gridBagConstraints2 = new GridBagConstraints();
	        gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
	        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
	        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	        gridBagConstraints2.gridy = 1;
	        gridBagConstraints2.gridheight = 2;
	        paramsPanel.add(windPanel, gridBagConstraints2);
	    }
	    
	       {
	           // The season panel occupies two columns to the right of the speed panel.
	           GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.gridx = 1;
	           gridBagConstraints2.gridwidth = 2;
	           paramsPanel.add(tempPanel, gridBagConstraints2);
	       }
	       
	       {
	        // The E3 label and spinner fill row 1, in columns 1 and 2.
	        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		    gridBagConstraints2.insets = new Insets(10, 4, 0, 4);
		    gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
		    gridBagConstraints2.gridy = 1;
		    gridBagConstraints2.gridx = 1;
	        paramsPanel.add(new JLabel("Критерий целесообразности расчета E3"), gridBagConstraints2);

	        gridBagConstraints2 = new GridBagConstraints();
		    gridBagConstraints2.insets = new Insets(8, 4, 0, 4);
		    gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
		    gridBagConstraints2.ipadx = 30;
		    gridBagConstraints2.gridy = 1;
		    gridBagConstraints2.gridx = 2;
		    paramsPanel.add(getE3Field(), gridBagConstraints2);
	       }
	       
	       
	       {
	    	   // площадь города
	           GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
	           // City area label and text field in row 2; the field's weights take up the grid's
	           // spare space.
	           gridBagConstraints2.insets = new Insets(4, 4, 2, 4);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.gridy = 2;
	           gridBagConstraints2.gridx = 1;
	           paramsPanel.add(new JLabel("Площадь города (влияния фона), км2"),
	        		   gridBagConstraints2);

	           gridBagConstraints2 = new GridBagConstraints();
	           gridBagConstraints2.insets = new Insets(2, 4, 2, 4);
	           gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
	           gridBagConstraints2.ipadx = 30;
	           gridBagConstraints2.gridy = 2;
	           gridBagConstraints2.gridx = 2;
	           gridBagConstraints2.weightx = 0.1;
	           gridBagConstraints2.weighty = 0.1;
	           paramsPanel.add(getCityAreaField(), gridBagConstraints2);
	       }
	       // Applies the saved speed mode to the enabled state of the speed controls, since the
	       // getters only set their selection.
	       updateSpeedFields(airMap.getWindSettings().getSpeedKind());
	       
	       return paramsPanel;
	}

	/**
	 * Each checkbox getter seeds the box from WindSettings and uses a ChangeListener. Swing also
	 * fires ChangeEvents on rollover and press, which is why stateChanged compares before it
	 * writes.
	 */
	private JCheckBox getSpeed05Box()
	{
		if (speed05Box == null)
		{
		       speed05Box = new JCheckBox("0.5 м/с");
		       speed05Box.setSelected(airMap.getWindSettings().isSelect05());
		       speed05Box.addChangeListener(this);
		}
		
		return speed05Box;
	}
	
	private JCheckBox getSpeed05UmBox()
	{
		if (speed05UmBox == null)
		{
		       speed05UmBox = new JCheckBox("0.5Um");
		       speed05UmBox.setSelected(airMap.getWindSettings().isSelect05Um());
		       speed05UmBox.addChangeListener(this);
		}
		
		return speed05UmBox;
	}
	
	private JCheckBox getSpeed1UmBox()
	{
		if (speed1UmBox == null)
		{
		       speed1UmBox = new JCheckBox("1.0Um");
		       speed1UmBox.setSelected(airMap.getWindSettings().isSelect1Um());
		       speed1UmBox.addChangeListener(this);
		}
		
		return speed1UmBox;
	}

	private JCheckBox getSpeed15UmBox()
	{
		if (speed15UmBox == null)
		{
		       speed15UmBox = new JCheckBox("1.5Um");
		       speed15UmBox.setSelected(airMap.getWindSettings().isSelect15Um());
		       speed15UmBox.addChangeListener(this);
		}
		
		return speed15UmBox;
	}

	private JCheckBox getSpeedUmaxBox()
	{
		if (speedUmaxBox == null)
		{
		       speedUmaxBox = new JCheckBox("Umax");
		       speedUmaxBox.setSelected(airMap.getWindSettings().isSelectUmax());
		       speedUmaxBox.addChangeListener(this);
		}
		
		return speedUmaxBox;
	}
	
	/**
	 * Speed spinner from 0.5 to 100 in steps of 0.5; the stored speed must lie in that range or
	 * the model constructor throws IllegalArgumentException.
	 */
	private JSpinner getSpeedField()
	{
		if (speedField == null)
		{
			SpinnerModel model = new SpinnerNumberModel(
				airMap.getWindSettings().getSpeedValue(), 0.5, 100.0, 0.5);
			speedField = new JSpinner(model);
		    speedField.addChangeListener(this);
		}
		
		return speedField;
	}
	
	/**
	 * Each speed radio button starts selected only if the saved SpeedKind matches its mode, and
	 * reports clicks through actionPerformed.
	 */
	private JRadioButton getSpeed1Box()
	{
		if (speed1Button == null)
		{
		       speed1Button = new JRadioButton("перебор от Umin до Umax с шагом 0.1 м/с");
		       speed1Button.setSelected(
		    		   airMap.getWindSettings().getSpeedKind() == WindSettings.SpeedKind.pickUmin_Umax);
		       speed1Button.addActionListener(this);
		}
		
		return speed1Button;
	}

	private JRadioButton getSpeed2Box()
	{
		if (speed2Button == null)
		{
	       speed2Button = new JRadioButton("перебор ");
	       speed2Button.setSelected(
	    		   airMap.getWindSettings().getSpeedKind() == WindSettings.SpeedKind.choosingFromEnum);
	       speed2Button.addActionListener(this);
		}
		
		return speed2Button;
	}

	private JRadioButton getSpeed3Box()
	{
		if (speed3Button == null)
		{
		       speed3Button = new JRadioButton("заданная ");
		       speed3Button.setSelected(
		    		   airMap.getWindSettings().getSpeedKind() == WindSettings.SpeedKind.value);
		       speed3Button.addActionListener(this);
		}
		
		return speed3Button;
	}
	
	/**
	 * A bare JSpinner has an integer SpinnerNumberModel; it is seeded with the saved angle, then
	 * bounded to 0..359 degrees. The maximum angle spinner below follows the same pattern.
	 */
	private JSpinner getMinAngleField()
	{
		if (minAngleField == null)
		{
			minAngleField = new JSpinner();
			minAngleField.setValue(airMap.getWindSettings().getMinAngle());
		    ((SpinnerNumberModel) minAngleField.getModel()).setMinimum(0);
		    ((SpinnerNumberModel) minAngleField.getModel()).setMaximum(359);
			minAngleField.addChangeListener(this);
		}
		
		return minAngleField;
	}

	private JSpinner getMaxAngleField()
	{
		if (maxAngleField == null)
		{
			maxAngleField = new JSpinner();
			maxAngleField.setValue(airMap.getWindSettings().getMaxAngle());
		    ((SpinnerNumberModel) maxAngleField.getModel()).setMinimum(0);
		    ((SpinnerNumberModel) maxAngleField.getModel()).setMaximum(359);
			maxAngleField.addChangeListener(this);
		}
		
		return maxAngleField;
	}
	
	/**
	 * The direction step is bounded to 1..10 degrees.
	 */
	private JSpinner getStepAngleField()
	{
		if (stepAngleField == null)
		{
			stepAngleField = new JSpinner();
			stepAngleField.setValue(airMap.getWindSettings().getStepAngle());
		    ((SpinnerNumberModel) stepAngleField.getModel()).setMinimum(1);
		    ((SpinnerNumberModel) stepAngleField.getModel()).setMaximum(10);
			stepAngleField.addChangeListener(this);
		}
		
		return stepAngleField;
	}
	
	/**
	 * E3 spinner from 0.0 to 1.0 in steps of 0.01, seeded from airMap.
	 */
	private JSpinner getE3Field()
	{
		if (e3Field == null)
		{
		      SpinnerModel model =
			        new SpinnerNumberModel(airMap.getE3(), 0.0, 1.0, 0.01);
		      e3Field = new JSpinner(model);
		      e3Field.addChangeListener(this);
		}
		
		return e3Field;
	}
	
	/**
	 * City area is free text; edits reach changeField through the document listener, one event per
	 * insert or removal.
	 */
	private JTextField getCityAreaField()
	{
		if (cityAreaField == null)
		{
			cityAreaField = new JTextField();
			cityAreaField.setText("" + airMap.getCityArea());
		    cityAreaField.addKeyListener(new NumericFieldListener());
		    cityAreaField.getDocument().addDocumentListener(this);
		}
		
		return cityAreaField;
	}

	/**
	 * Spinner values are read as Number and truncated to int, so any numeric model value works
	 * here.
	 */
	private int getMinAngle()
	{
		return ((Number) getMinAngleField().getValue()).intValue();
	}

	private int getMaxAngle()
	{
		return ((Number) getMaxAngleField().getValue()).intValue();
	}
	
	private int getStepAngle()
	{
		return ((Number) getStepAngleField().getValue()).intValue();
	}
	
	
	/**
	 * Example: with choosingFromEnum only the five preset checkboxes are enabled; with value only
	 * the speed spinner is; with pickUmin_Umax all six are disabled.
	 */
	private void updateSpeedFields(WindSettings.SpeedKind speedKind) 
	{
		getSpeed05Box().setEnabled(speedKind == WindSettings.SpeedKind.choosingFromEnum);
		getSpeed05UmBox().setEnabled(speedKind == WindSettings.SpeedKind.choosingFromEnum);
		getSpeed1UmBox().setEnabled(speedKind == WindSettings.SpeedKind.choosingFromEnum);
		getSpeed15UmBox().setEnabled(speedKind == WindSettings.SpeedKind.choosingFromEnum);
		getSpeedUmaxBox().setEnabled(speedKind == WindSettings.SpeedKind.choosingFromEnum);
		getSpeedField().setEnabled(speedKind == WindSettings.SpeedKind.value);
	}

	/**
	 * Each season radio button starts selected only if the saved season matches, and reports
	 * clicks through actionPerformed.
	 */
	private JRadioButton getTempWinterBox() 
	{
		if (tempWinterBox == null)
		{
			tempWinterBox = new JRadioButton("Зима");
			tempWinterBox.setSelected( airMap.getSeason() == OND86Calculator.Season.winter);
			tempWinterBox.addActionListener(this);
		}
		return tempWinterBox; 
	}

	private JRadioButton getTempSummerBox() 
	{
		if (tempSummerBox == null)
		{
			tempSummerBox = new JRadioButton("Лето");
			tempSummerBox.setSelected( airMap.getSeason() == OND86Calculator.Season.summer );
			tempSummerBox.addActionListener(this);
		}
		return tempSummerBox; 
	}

	private JRadioButton getTempValueBox() 
	{
		if (tempValueBox == null)
		{
			tempValueBox = new JRadioButton("Произвольное");
			tempValueBox.setSelected( airMap.getSeason() == OND86Calculator.Season.random);
			tempValueBox.addActionListener(this);
		}
		return tempValueBox; 
	}

	/**
	 * Temperature spinner from -70 to 70 in steps of 1. It starts enabled only when the season is
	 * the custom one, and actionPerformed keeps it that way.
	 */
	private JSpinner getTempValueField()
	{
		if (tempValueField == null)
		{
		      SpinnerModel model =
			        new SpinnerNumberModel(airMap.getGivenTemperature(), -70.0, 70.0, 1.0);
		      tempValueField = new JSpinner(model);
		      tempValueField.setEnabled( airMap.getSeason() == OND86Calculator.Season.random );
		      tempValueField.addChangeListener(this);
		}
		
		return tempValueField;
	}
	
	/**
	 * Saving is delegated to the meteo panel.
	 */
	public void save()
	{
		meteoPanel.save();
	}

	
	/**
	 * Routes spinner and checkbox changes into WindSettings or airMap, then notifies dirty
	 * listeners.
	 */
	@Override
	public void stateChanged(ChangeEvent e) 
	{
		WindSettings windSettings = airMap.getWindSettings();
		if (e.getSource() == minAngleField)
		{
			// All three angles go to setWindAngle, which may adjust them. The adjusted minimum is
			// written back only if it differs, and the maximum is always refreshed. Writing a
			// spinner value can run this method again for that spinner.
			windSettings.setWindAngle(getMinAngle(), getMaxAngle(), getStepAngle());
			if (getMinAngle() != windSettings.getMinAngle())
				minAngleField.setValue(windSettings.getMinAngle());
			maxAngleField.setValue(windSettings.getMaxAngle());
			
			fireDirtyChanged();
		}
		else if (e.getSource() == maxAngleField)
		{
			// Mirror of the minimum branch: the maximum is written back only if adjusted, and the
			// minimum is always refreshed from the settings.
			windSettings.setWindAngle(getMinAngle(), getMaxAngle(), getStepAngle());
			if (getMaxAngle() != windSettings.getMaxAngle())
				maxAngleField.setValue(windSettings.getMaxAngle());
			minAngleField.setValue(windSettings.getMinAngle());
			
			fireDirtyChanged();
		}
		else if (e.getSource() == stepAngleField)
		{
			// Only the step is written back, and only when the settings adjusted it.
			windSettings.setWindAngle(getMinAngle(), getMaxAngle(), getStepAngle());
			if (getStepAngle() != windSettings.getStepAngle())
				stepAngleField.setValue(windSettings.getStepAngle());
			
			fireDirtyChanged();
		}
		else if (e.getSource() == speed05Box)
		{
			// The compare skips ChangeEvents that come from rollover or press rather than a
			// toggle, so dirty is fired only on a real change of selection.
			if (windSettings.isSelect05() != speed05Box.isSelected())
			{
				windSettings.setSelect05(speed05Box.isSelected());
				fireDirtyChanged();
			}
		}
		else if (e.getSource() == speed05UmBox)
		{
			if (windSettings.isSelect05Um() != speed05UmBox.isSelected())
			{
				windSettings.setSelect05Um(speed05UmBox.isSelected());
				fireDirtyChanged();
			}
		}
		else if (e.getSource() == speed1UmBox)
		{
			if (windSettings.isSelect1Um() != speed1UmBox.isSelected())
			{
				windSettings.setSelect1Um(speed1UmBox.isSelected());
				fireDirtyChanged();
			}
		}
		else if (e.getSource() == speed15UmBox)
		{
			if (windSettings.isSelect15Um() != speed15UmBox.isSelected())
			{
				windSettings.setSelect15Um(speed15UmBox.isSelected());
				fireDirtyChanged();
			}
		}
		else if (e.getSource() == speedUmaxBox)
		{
			if (windSettings.isSelectUmax() != speedUmaxBox.isSelected())
			{
				windSettings.setSelectUmax(speedUmaxBox.isSelected());
				fireDirtyChanged();
			}
		}
		else if (e.getSource() == speedField)
		{
			// The speed value is stored as float and marks dirty on every spinner change, with no
			// compare.
			windSettings.setSpeedValue(
				((Number) speedField.getValue()).floatValue());
			fireDirtyChanged();
		}
		else if (e.getSource() == tempValueField)
		{
			// Custom temperature is stored on airMap as float, whatever the season.
			airMap.setGivenTemperature(((Number) tempValueField.getValue()).floatValue());
			fireDirtyChanged();
		}
		else if (e.getSource() == e3Field)
		{
			// E3 is stored on airMap as float.
			airMap.setE3(( ((Number) e3Field.getValue()).floatValue() ));
			fireDirtyChanged();
		}
	}

	/**
	 * Handles the speed mode buttons, the season buttons and the help button.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		WindSettings windSettings = airMap.getWindSettings();
		if (e.getSource() == speed1Button)
		{	
			windSettings.setSpeedKind(WindSettings.SpeedKind.pickUmin_Umax);
			// Enabled states are derived from the value read back from the settings, not from the
			// button that was clicked.
			updateSpeedFields(windSettings.getSpeedKind());
		}
		else if (e.getSource() == speed2Button)
		{
			windSettings.setSpeedKind(WindSettings.SpeedKind.choosingFromEnum);
			updateSpeedFields(windSettings.getSpeedKind());
		}
		else if (e.getSource() == speed3Button)
		{
			windSettings.setSpeedKind(WindSettings.SpeedKind.value);
			updateSpeedFields(windSettings.getSpeedKind());
		}
		else if (e.getSource() == tempSummerBox)
		{
			airMap.setSeason(OND86Calculator.Season.summer);
			// The temperature spinner is enabled only when the stored season is the custom one.
			tempValueField.setEnabled( airMap.getSeason() == OND86Calculator.Season.random );
		}
		else if (e.getSource() == tempWinterBox)
		{
			airMap.setSeason(OND86Calculator.Season.winter);
			tempValueField.setEnabled( airMap.getSeason() == OND86Calculator.Season.random );
		}
		else if (e.getSource() == tempValueBox)
		{
			airMap.setSeason(OND86Calculator.Season.random);
			tempValueField.setEnabled( airMap.getSeason() == OND86Calculator.Season.random );
		}
		else if ("meteoToolTip".equals(e.getActionCommand()))
			airMap.getTaskView().getTaskShell().showHelp(
				"air/airnormdoc", "ond86/ond86_2.htm");
		
		// Runs for every action event that reaches here, including help button clicks and
		// reselecting an already selected radio button.
		fireDirtyChanged();
	}

	/**
	 * All three document callbacks go to changeField, so attribute changes, inserts and removals
	 * are handled alike.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) 
	{
		changeField(e.getDocument());
	}

	@Override
	public void insertUpdate(DocumentEvent e) 
	{
		changeField(e.getDocument());
	}

	@Override
	public void removeUpdate(DocumentEvent e) 
	{
		changeField(e.getDocument());
	}

	private void changeField(Document doc) 
	{
		// Only the city area document is handled; this panel registers no other document.
		if (doc == cityAreaField.getDocument())
		{
	        try
			{
	        	// The whole current text is reparsed on every keystroke; there is no partial
	        	// parse.
	        	String s = doc.getText(0, doc.getLength());
	        	float v = 0;
	        	// Empty text stores 0, for example after the field is cleared.
	        	if (s.length() > 0)
	        	{
	        		try
	        		{
	        			v = Float.parseFloat(s);
	        		}
	        		catch (NumberFormatException ex)
	        		{
	        			// Text that Float.parseFloat rejects also stores 0. For example, "12.5"
	        			// stores 12.5, but "12,5" or a lone "-" store 0.
	        			v = 0;
	        		}
	        	}
				airMap.setCityArea(v);
				fireDirtyChanged();
			} 
	        catch (BadLocationException e1) 
			{
				// On a read failure the error is printed and the area is not updated, and no dirty
				// event is fired.
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Copies the meteo panel's relief factor onto every emission source of every inventory of the
	 * map; this panel's own dirty listeners are not fired here.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) 
	{
		if ("reliefFactor".equals(evt.getPropertyName()))
		{
			for (Inventory inv : airMap.getInventoryList())
			{
				for (EmissionSource es : inv.getSources())
				{
					// The cast expects the event's new value to be a Float; any other type throws
					// ClassCastException.
					es.setReliefFactor( (Float) evt.getNewValue() );
				}
				// Each inventory is flagged dirty after all of its sources have been updated,
				// including one with no sources.
				inv.setDirty();
			}
		}
	}
}
