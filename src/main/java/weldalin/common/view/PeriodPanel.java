/*
 * Swing panel for choosing a reporting period with two combo boxes: one for the quarter (index 0
 * is the whole year, 1 to 4 are quarters) and one listing every year from MIN_YEAR to MAX_YEAR.
 * The no-argument constructor may move these bounds using ConstDAO values. It must do so before
 * initComponents runs, because the year model is built once from the bounds. When either box's
 * popup closes, a PeriodEvent with the current quarter index and year goes to every PeriodListener
 * in the panel's inherited listenerList.
 */
package weldalin.common.view;

import weldalin.common.PeriodEvent;
import weldalin.common.PeriodListener;
import weldalin.common.dao.ConstDAO;

import and.dbcomp.dao.DaoException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeriodPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JLabel periodLabel = null;
	private JComboBox quarterBox = null;
	private JComboBox yearBox = null;
	/**
	 * Default lower bound of the year list; getYear counts the year box index from this value.
	 */
	private int MIN_YEAR = 2002;
	/**
	 * Default upper bound is the year after the current one.
	 */
	private int MAX_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

	@SuppressWarnings("unused")
	private static final Logger log = 
		LoggerFactory.getLogger(PeriodPanel.class);

	public PeriodPanel() {
		super();
		ConstDAO dao = new ConstDAO();
		try {
			// The second element of the record is parsed as the year. A stored zero, or a value
			// below the default, is ignored, so this bound can only move later.
			String[] sMinYearRecord = dao.getValue(94);
			if(sMinYearRecord!=null) {
				int cMinYear = Integer.parseInt(sMinYearRecord[1]);
				
				if((cMinYear!=0)&&(cMinYear>=MIN_YEAR)) {
					MIN_YEAR =cMinYear; 
				}
			}
			String[] sMaxYearRecord = dao.getValue(95);
			if(sMaxYearRecord!=null) {
				int cMaxYear = Integer.parseInt(sMaxYearRecord[1]);
				
				// Same rule as the minimum: a stored maximum replaces the default only if it is
				// not earlier, so the list always reaches at least next year.
				if((cMaxYear!=0)&&(cMaxYear>=MAX_YEAR)) {
					MAX_YEAR =cMaxYear; 
				}
			}
		} catch (DaoException e) {
			// If the read fails, the defaults stay in place and the panel is still built.
			e.printStackTrace();
		}
		initComponents();
	}
	
	/**
	 * Bounds are taken as given, without the checks the DAO path applies.
	 */
	public PeriodPanel(int minYear, int maxYear) { 
		super();
		this.MIN_YEAR = minYear;
		this.MAX_YEAR = maxYear;
		initComponents();
	}
	
	public int getYear() {
		// Works because the year model holds consecutive years starting at MIN_YEAR: index 3 gives
		// MIN_YEAR + 3.
		return MIN_YEAR + yearBox.getSelectedIndex();
	}

	/**
	 * Out-of-range years are clamped to the nearest bound and then matched against the model's
	 * String items, which is why the year is converted to text.
	 */
	public void setYear(int year) {
		if(year < MIN_YEAR) {
			year = MIN_YEAR;
		} else 
			if (year > MAX_YEAR) {
			year = MAX_YEAR;
			}
		yearBox.setSelectedItem(Integer.toString(year));
	}

	/**
	 * @return int  (0 - год, 1,2,3,4 - квартал)
	 */
	public int getQuarter() {
		return quarterBox.getSelectedIndex();
	}

	/**
	 * @param quarter  (0 - год, 1,2,3,4 - квартал)
	 */
	public void setQuarter(int quarter) {
		quarterBox.setSelectedIndex(quarter);
	}

	private void initComponents() {
		setBorder(BorderFactory.createEtchedBorder());
		
		// Shared by both boxes: a change is reported each time a popup closes, whether or not the
		// selection changed.
		PopupMenuListener listener = new PopupMenuListener() {
			
			public void popupMenuCanceled(PopupMenuEvent e) 
			{
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) 
			{
				firePeriodChanged();
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) 
			{
			}
			
		};

		periodLabel = new JLabel();
		quarterBox = new JComboBox();
		yearBox = new JComboBox();

		this.setLayout(new GridBagLayout());
		periodLabel.setText("Период");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0; 
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		this.add(periodLabel, gridBagConstraints);

		quarterBox.setModel(getQuarterModel());
		quarterBox.setSelectedIndex(0);
		quarterBox.setToolTipText("квартал");
		quarterBox.addPopupMenuListener(listener);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 1; 
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(4, 4, 4, 8);
		this.add(quarterBox, gridBagConstraints);

		yearBox.setModel(getYearModel());
		// An empty year model has no index 0 to select.
		if (yearBox.getItemCount() > 0) {
			yearBox.setSelectedIndex(0);
		}
		yearBox.addPopupMenuListener(listener);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 3; 
		gridBagConstraints.gridy = 0;
		// Only the year box has horizontal weight, so it takes any extra width of the panel.
		gridBagConstraints.weightx = 0.1d;
		gridBagConstraints.insets = new Insets(4, 4, 4, 8);
		this.add(yearBox, gridBagConstraints);
		
	}



	private ComboBoxModel getYearModel() {
		// Both bounds are inclusive, so a range of three consecutive years gives size 3.
		int size = MAX_YEAR - MIN_YEAR + 1;
		String [] values = new String[size];
		for (int i = 0; i < size; i++) {
			values[i] = Integer.toString(MIN_YEAR + i);
		}
		return new DefaultComboBoxModel(values);
	}

	private ComboBoxModel getQuarterModel() {
		return new DefaultComboBoxModel(new String[] {"год", "1 квартал", "2 квартал", "3 квартал", "4 квартал"});
	}

	
	// PeriodListener ****************************************************** 
	public void addPeriodListener(PeriodListener x) {
		listenerList.add(PeriodListener.class,x); 
      }
      
	public void removePeriodListener(PeriodListener x) { 
		listenerList.remove(PeriodListener.class,x);
      }
      
      protected void firePeriodChanged(PeriodEvent e) {
    	  /*
    	   * EventListenerList - Эта внутренняя структура имеет массив, содержащий пары {SomeListener.class, instance},
    	   * где SomeListener - \"тип слушателя\", а instance - \"экземпляр класса, поддерживающего SomeListener\".
    	   * Таким образом при использовании данной структуры мы можем извлечь все наборы слушатель-\"экземпляр класса,
    	   * поддерживающего SomeListener\". 
    	   * */
    	  Object[] listeners = listenerList.getListenerList();     	  
		  // извлечь все наборы слушатель-\"экземпляр класса\"
    	  // поддерживающего SomeListener, и прокрутить список наборов
          for(int i = listeners.length - 2; i >= 0; i -= 2) {
              // Pairs are walked from the end, so the most recently added PeriodListener is
              // notified first.
              if(listeners[i] == PeriodListener.class) {
            	 ((PeriodListener)listeners[i+1]).periodChange(e);
              }
          }

      }
      
      protected void firePeriodChanged(){
    	  // The event is built from the live box selections at the moment the popup closes.
    	  firePeriodChanged(new PeriodEvent(this, this.getQuarter(), this.getYear()));           
      }


}
