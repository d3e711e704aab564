/*
 * Modal dialog that lets the user pick a date range as a quarter, a month, a single day or a free
 * begin/end interval, and optionally pulls the begin date back to the start of its year, quarter
 * or month. Two Calendar fields, beginc and endc, hold the current range. Each editor's change
 * listener calls recalcDate only while its own mode is active. recalcDate rebuilds the range from
 * that editor, applies the start flags, resets times to midnight, then copies the result into the
 * inactive editors and the header label. Callers show the dialog, then read isOk, getBeginDate and
 * getEndDate.
 */
package weldalin.common.view;

import and.util.Debug;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SelectIntervalDlg extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Set to true only by the OK button; Cancel sets it to false, and it starts false.
	 */
	private boolean ok;
	final static int NONE_MODE = -1;
	/**
	 * Mode codes are switched on by setIntervalMode and recalcDate; a code matching no case leaves
	 * the range as it is and only the start flags are applied.
	 */
	final static int QUART_MODE = 0;
	final static int MONTH_MODE = 1;
	final static int DAY_MODE = 2;
	final static int INTERVAL_MODE = 3;
	/**
	 * The current range, both kept at midnight by setDate and created lazily by getBeginc and
	 * getEndc.
	 */
	private Calendar endc;
	private Calendar beginc;
	private JPanel labelPanel;
	private JLabel intervalLabel;
	private JPanel periodBox;
	private int intervalMode;
	private JButton cancelButton;
	private JButton okButton;
	private JCheckBox monthBox;
	private JCheckBox quartBox;
	private JCheckBox yearBox;
	private JDateChooser endField;
	private JDateChooser beginField;
	private JDateChooser dayField;
	private JNMonthChooser monthField;
	private JQuartChooser quartField;
	private ButtonGroup periodGroup;
	private JRadioButton quartButton;
	private JRadioButton monthButton;
	private JRadioButton dayButton;
	private JRadioButton intervalButton;
	/**
	 * The "from start of" flags; after any checkbox is turned on, setBeginState leaves at most one
	 * of them true.
	 */
	private boolean isYearBegin = false;
	private boolean isQuartBegin = false;
	private boolean isMonthBegin = false;
	private Debug debug;

	/**
	 * The dates must be set before initialize(), because the editor getters seed themselves from
	 * beginc and endc when they are first created.
	 */
	public SelectIntervalDlg(Frame owner, Date begin, Date end) {
		super(owner, true);
		setTitle("Выбор периода");
		setBeginDate(begin);
		setEndDate(end);
		initialize();
		// режим выбирается по заданному интервалу
		intervalMode = INTERVAL_MODE;
		// The checks run from narrowest to widest and a later match overrides an earlier one, so
		// quarter wins over month and month over day; e.g. 01.03–31.03 of one year passes isMonth
		// and gives MONTH_MODE.
		if (isDay())
			intervalMode = DAY_MODE;
		if (isMonth())
			intervalMode = MONTH_MODE;
		if (isQuart())
			intervalMode = QUART_MODE;
		// setIntervalMode also selects the matching radio button and runs recalcDate, which fills
		// the label before pack() sizes the dialog.
		setIntervalMode(intervalMode);
		pack();
		and.swing.Utils.screenCenter(this, owner);
	}

	// проверка признака "период интервал это только ДЕНЬ"
	private boolean isDay() {
		// Time of day is not compared, as setDate has already cleared it.
		if (beginc.get(Calendar.YEAR) == endc.get(Calendar.YEAR)
				&& beginc.get(Calendar.DAY_OF_YEAR) == endc
						.get(Calendar.DAY_OF_YEAR))
			return true;
		return false;
	}

	// проверка признака "период интервал это только МЕСЯЦ"
	private boolean isMonth() {
		// The end must be the real last day of that month, per getActualMaximum; e.g.
		// 01.02.2024–29.02.2024 qualifies.
		if (beginc.get(Calendar.YEAR) == endc.get(Calendar.YEAR)
				&& beginc.get(Calendar.MONTH) == endc.get(Calendar.MONTH)
				&& beginc.get(Calendar.DAY_OF_MONTH) == 1
				&& endc.get(Calendar.DAY_OF_MONTH) == endc
						.getActualMaximum(Calendar.DAY_OF_MONTH))
			return true;
		return false;
	}

	// проверка признака "период интервал это только КВАРТАЛ"
	private boolean isQuart() {
		// Needs the same year, one of the four listed begin/end MONTH value pairs, begin on day 1,
		// and an end day equal to getMaximum(DAY_OF_MONTH), which is the calendar's overall
		// maximum rather than the actual length of the end month.
		if (beginc.get(Calendar.YEAR) == endc.get(Calendar.YEAR)
				&& (beginc.get(Calendar.MONTH) == 1
						&& endc.get(Calendar.MONTH) == 3
						|| beginc.get(Calendar.MONTH) == 4
						&& endc.get(Calendar.MONTH) == 6
						|| beginc.get(Calendar.MONTH) == 7
						&& endc.get(Calendar.MONTH) == 9
						|| beginc.get(Calendar.MONTH) == 10
						&& endc.get(Calendar.MONTH) == 12)
				&& beginc.get(Calendar.DAY_OF_MONTH) == 1
				&& endc.get(Calendar.DAY_OF_MONTH) == endc
						.getMaximum(Calendar.DAY_OF_MONTH))
			return true;
		return false;
	}

	// признак ок
	public boolean isOk() {
		return ok;
	}

	/**
	 * Lets a caller preset the result; either button overwrites it.
	 */
	public void setOk(boolean ok) {
		this.ok = ok;
	}

	/**
	 * A null date becomes the current date; the editors and label are not refreshed here.
	 */
	public void setEndDate(Date end) {
		setDate(end, getEndc());
	}

	/**
	 * Calendar.getTime builds a new Date on each call.
	 */
	public Date getEndDate() {
		return endc.getTime();
	}

	public void setBeginDate(Date begin) {
		setDate(begin, getBeginc());
	}

	public Date getBeginDate() {
		return beginc.getTime();
	}

	/**
	 * Lazy creation lets setBeginDate run from the constructor before any other field is set.
	 */
	private Calendar getBeginc() {
		if (beginc == null) {
			beginc = Calendar.getInstance();
		}
		return beginc;
	}

	private Calendar getEndc() {
		if (endc == null) {
			endc = Calendar.getInstance();
		}
		return endc;
	}

	// установка даты со сбросом времени
	private void setDate(Date date, Calendar c) {
		if (date == null) {
			date = new Date();
		}
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.clear(Calendar.MINUTE);
		c.clear(Calendar.SECOND);
		c.clear(Calendar.MILLISECOND);
	}

	/**
	 * Central sync step: it derives the range from the editor of the active mode, so it must run
	 * after every mode or editor change.
	 */
	private void recalcDate() {
		switch (intervalMode) {
		case QUART_MODE:
			// связка год - месяц
			getBeginc().set(Calendar.YEAR, quartField.getYear());
			// Quarter q starts at MONTH (q-1)*3, e.g. quarter 3 gives MONTH 6, July.
			getBeginc().set(Calendar.MONTH, (quartField.getQuart() - 1) * 3);
			getBeginc().set(Calendar.DAY_OF_MONTH, 1);
			getEndc().set(Calendar.YEAR, getBeginc().get(Calendar.YEAR));
			getEndc().set(Calendar.MONTH, getBeginc().get(Calendar.MONTH));
			// The end is set to day 1 of the start month before three months are added, so the
			// addition cannot be clamped by a short month. Stepping back one day then gives the
			// last day, e.g. 01.10.2024 minus a day = 30.09.2024.
			getEndc().set(Calendar.DAY_OF_MONTH, 1);
			getEndc().add(Calendar.MONTH, 3);
			getEndc().set(Calendar.DAY_OF_MONTH, 1);
			getEndc().add(Calendar.DAY_OF_YEAR, -1);
			break;
		case MONTH_MODE:
			// связка год - месяц
			getBeginc().set(Calendar.YEAR, monthField.getYear());
			getBeginc().set(Calendar.MONTH, monthField.getMonth());
			getBeginc().set(Calendar.DAY_OF_MONTH, 1);
			getEndc().set(Calendar.YEAR, getBeginc().get(Calendar.YEAR));
			getEndc().set(Calendar.MONTH, getBeginc().get(Calendar.MONTH));
			getEndc().set(Calendar.DAY_OF_MONTH, 1);
			// Same pattern for one month: February 2024 goes to 01.03.2024, minus one day =
			// 29.02.2024.
			getEndc().add(Calendar.MONTH, 1);
			getEndc().set(Calendar.DAY_OF_MONTH, 1);
			getEndc().add(Calendar.DAY_OF_YEAR, -1);
			break;
		case DAY_MODE:
			// Begin and end are the same chosen day; the time part is cleared by setBeginDate and
			// setEndDate further down.
			getBeginc().setTime(dayField.getDate());
			getEndc().setTime(dayField.getDate());
			break;
		case INTERVAL_MODE:
			getBeginc().setTime(beginField.getDate());
			getEndc().setTime(endField.getDate());
			break;
		default:
			break;
		}
		// The start flags move only the begin date; the end stays where the mode put it.
		if (isYearBegin) {
			getBeginc().set(Calendar.DAY_OF_YEAR, 1);
		}
		if (isQuartBegin) {
			// Integer division rounds down to the quarter's first month: MONTH 7 (August) / 3 = 2,
			// * 3 = 6 (July).
			int month = getBeginc().get(Calendar.MONTH);
			month/=3;
			month*=3;
			getBeginc().set(Calendar.MONTH, month);
			getBeginc().set(Calendar.DAY_OF_MONTH, 1);
		}
		if (isMonthBegin) {
			getBeginc().set(Calendar.DAY_OF_MONTH, 1);
		}
		// теперь установка
		setBeginDate(getBeginc().getTime());
		setEndDate(getEndc().getTime());
		// The inactive editors are updated so that switching mode shows the current range; their
		// listeners ignore these events because the mode differs, which prevents recursion.
		int year = getBeginc().get(Calendar.YEAR);
		if (intervalMode != QUART_MODE) {
			if (getQuartField().getYear() != year)
				getQuartField().setYear(year);
			// Quarter number from the begin month: MONTH 10 (November) / 3 + 1 = 4.
			int quart = getBeginc().get(Calendar.MONTH) / 3 + 1;
			if (getQuartField().getQuart() != quart)
				getQuartField().setQuart(quart);
		}
		if (intervalMode != MONTH_MODE) {
			if (getMonthField().getYear() != year)
				getMonthField().setYear(year);
			int month = getBeginc().get(Calendar.MONTH);
			if (getMonthField().getMonth() != month)
				getMonthField().setMonth(month);
		}
		// Outside day mode the day editor mirrors the begin date.
		if (intervalMode != DAY_MODE
				&& (getDayField().getDate() != getBeginDate() || getDayField()
						.getDate() == null))
			getDayField().setDate(getBeginDate());
		// Outside interval mode both interval editors mirror the computed range.
		if (intervalMode != INTERVAL_MODE) {
			if (getBeginField().getDate() != getBeginDate()
					|| getBeginField().getDate() == null)
				getBeginField().setDate(getBeginDate());
			if (getEndField().getDate() != getEndDate()
					|| getEndField().getDate() == null)
				getEndField().setDate(getEndDate());
		}
		formIntervalLabel();
	}

	/**
	 * Grid: row 0 is the label across all columns; column 0 is the radio panel spanning rows 1–5.
	 * Column 1 holds the quarter, month, day, begin and end editors in rows 1–5, beside their
	 * radio buttons. Column 2 holds the three start checkboxes, and column 3 holds OK and Cancel.
	 */
	private void initialize() {
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		// Minimum pixel widths for the four grid columns.
		layout.columnWidths = new int[] { 80, 110, 150, 80 };
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 5;
		add(getLabelPanel(), c);
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 5;
		add(getPeriodBox(), c);
		c.gridheight = 1;
		c.gridx = 1;
		add(getQuartField(), c);
		c.gridy = 2;
		add(getMonthField(), c);
		c.gridy = 3;
		add(getDayField(), c);
		c.gridy = 4;
		add(getBeginField(), c);
		c.gridy = 5;
		add(getEndField(), c);
		c.gridx = 2;
		c.gridy = 1;
		add(getYearBox(), c);
		c.gridy = 2;
		add(getQuartBox(), c);
		c.gridy = 3;
		add(getMonthBox(), c);
		c.gridx = 3;
		c.gridy = 1;
		add(getOkButton(), c);
		c.gridy = 2;
		add(getCancelButton(), c);
	}

	/**
	 * Because the dialog is modal, hiding it returns control to the caller's setVisible(true),
	 * which can then read isOk.
	 */
	private Component getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton("Отмена");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok = false;
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}

	private Component getOkButton() {
		if (okButton == null) {
			okButton = new JButton("ОК");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok = true;
					setVisible(false);
				}
			});
		}
		return okButton;
	}

	/**
	 * The flag is toggled rather than read from isSelected. Flag and box stay in step because
	 * setBeginState clears both together, and programmatic setSelected fires no ActionEvent.
	 */
	private Component getMonthBox() {
		if (monthBox == null) {
			monthBox = new JCheckBox("С начала месяца");
			monthBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					isMonthBegin = !isMonthBegin;
					setBeginState(monthBox);
				}
			});
		}
		return monthBox;
	}

	private Component getQuartBox() {
		if (quartBox == null) {
			quartBox = new JCheckBox("С начала квартала");
			quartBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					isQuartBegin = !isQuartBegin;
					setBeginState(quartBox);
				}
			});
		}
		return quartBox;
	}

	private Component getYearBox() {
		if (yearBox == null) {
			yearBox = new JCheckBox("С начала года");
			yearBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					isYearBegin = !isYearBegin;
					setBeginState(yearBox);
				}
			});
		}
		return yearBox;
	}

	/**
	 * Only a box that was just turned on clears the other two flags and boxes; turning a box off
	 * changes nothing else before the range is recalculated.
	 */
	private void setBeginState(Component source) {
		if (source == getYearBox() && isYearBegin) {
			isMonthBegin = false;
			isQuartBegin = false;
			monthBox.setSelected(false);
			quartBox.setSelected(false);
		}
		if (source == getQuartBox() && isQuartBegin) {
			isYearBegin = false;
			isMonthBegin = false;
			yearBox.setSelected(false);
			monthBox.setSelected(false);
		}
		if (source == getMonthBox() && isMonthBegin) {
			isYearBegin = false;
			isQuartBegin = false;
			yearBox.setSelected(false);
			quartBox.setSelected(false);
		}
		recalcDate();
	}

	/**
	 * All four radio buttons share one ButtonGroup, so only one stays selected. When a button that
	 * is already selected joins a group with a selection, the group deselects it. The
	 * constructor's setIntervalMode picks the real mode afterwards.
	 */
	private JPanel getPeriodBox() {
		if (periodBox == null) {
			periodBox = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.weightx = 1.0;
			c.weighty = 0.5;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(0, 2, 4, 2);
			// группа радио-переключателей
			periodGroup = new ButtonGroup();
			// квартал
			quartButton = new JRadioButton("Квартал", false);
			quartButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setIntervalMode(QUART_MODE);
				}
			});
			periodBox.add(quartButton, c);
			// gridy is advanced after each add so the buttons stack in rows 0–3; the interval row
			// gets a larger top inset.
			c.gridy = 1;
			periodGroup.add(quartButton);
			// месяц
			monthButton = new JRadioButton("Месяц", true);
			periodGroup.add(monthButton);
			monthButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setIntervalMode(MONTH_MODE);
				}
			});
			periodBox.add(monthButton, c);
			c.gridy = 2;
			// день
			dayButton = new JRadioButton("День", true);
			periodGroup.add(dayButton);
			dayButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setIntervalMode(DAY_MODE);
				}
			});
			periodBox.add(dayButton, c);
			c.gridy = 3;
			c.insets = new Insets(6, 2, 4, 2);
			// интервал
			intervalButton = new JRadioButton("Интервал", true);
			periodGroup.add(intervalButton);
			intervalButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setIntervalMode(INTERVAL_MODE);
				}
			});
			periodBox.add(intervalButton, c);
		}
		return periodBox;
	}

	public int getIntervalMode() {
		return intervalMode;
	}

	/**
	 * Exactly one editor group is enabled, the one for the new mode. The radio button is synced
	 * for calls that don't come from a click, such as the constructor.
	 */
	private void setIntervalMode(int intervalMode) {
		this.intervalMode = intervalMode;
		getQuartField().setEnabled(intervalMode == QUART_MODE);
		getMonthField().setEnabled(intervalMode == MONTH_MODE);
		getDayField().setEnabled(intervalMode == DAY_MODE);
		getBeginField().setEnabled(intervalMode == INTERVAL_MODE);
		getEndField().setEnabled(intervalMode == INTERVAL_MODE);
		switch (intervalMode) {
		case QUART_MODE:
			if (!quartButton.isSelected())
				quartButton.setSelected(true);
			break;
		case MONTH_MODE:
			if (!monthButton.isSelected())
				monthButton.setSelected(true);
			break;
		case DAY_MODE:
			if (!dayButton.isSelected())
				dayButton.setSelected(true);
			break;
		case INTERVAL_MODE:
			if (!intervalButton.isSelected()) {
				intervalButton.setSelected(true);
			}
			break;
		default:
			break;
		}
		recalcDate();
	}

	/**
	 * Equal calendars, as in day mode, show one date; otherwise the label shows the range.
	 * revalidate lets the layout react to the new text width.
	 */
	private void formIntervalLabel() {
		String interval;
		if (beginc.equals(endc))
			interval = "дата " + getDateFromCalendar(getBeginc());
		else
			interval = "период с " + getDateFromCalendar(getBeginc()) + " по "
					+ getDateFromCalendar(getEndc());
		getIntervalLabel().setText(interval);
		revalidate();
		repaint();

	}

	/**
	 * Formats as dd.MM.yyyy; MONTH is 0-based, hence the +1, so 5 March 2024 gives "05.03.2024".
	 */
	private String getDateFromCalendar(Calendar c) {
		return String.format("%02d.%02d.%04d", c.get(Calendar.DAY_OF_MONTH), c
				.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
	}

	/**
	 * A spinner-edited date chooser seeded from endc. Its "date" listener recalculates only in
	 * interval mode, so dates pushed in by recalcDate in other modes cause no loop.
	 */
	private JDateChooser getEndField() {
		if (endField == null) {
			JSpinnerDateEditor editor = new JSpinnerDateEditor();
			endField = new JDateChooser(null, null, null, editor);
			endField.setDate(getEndDate());
			endField.addPropertyChangeListener("date",
					new PropertyChangeListener() {

						public void propertyChange(PropertyChangeEvent evt) {
							if (getIntervalMode() == INTERVAL_MODE) {
								recalcDate();
							}
						}
					});
		}
		return endField;
	}

	/**
	 * It starts disabled, but setIntervalMode sets its enabled state again from the mode.
	 */
	private JDateChooser getBeginField() {
		if (beginField == null) {
			JSpinnerDateEditor editor = new JSpinnerDateEditor();
			beginField = new JDateChooser(null, null, null, editor);
			beginField.setDate(getBeginDate());
			beginField.setEnabled(false);
			beginField.addPropertyChangeListener("date",
					new PropertyChangeListener() {

						public void propertyChange(PropertyChangeEvent evt) {
							if (getIntervalMode() == INTERVAL_MODE) {
								recalcDate();
							}
						}
					});
		}
		return beginField;
	}

	private JDateChooser getDayField() {
		if (dayField == null) {
			JSpinnerDateEditor editor = new JSpinnerDateEditor();
			dayField = new JDateChooser(null, null, null, editor);
			dayField.setDate(getBeginDate());
			dayField.addPropertyChangeListener("date",
					new PropertyChangeListener() {

						public void propertyChange(PropertyChangeEvent evt) {
							if (getIntervalMode() == DAY_MODE) {
								recalcDate();
							}
						}
					});
		}
		return dayField;
	}

	/**
	 * Seeded with the begin year and month; "month" events trigger a recalculation only in month
	 * mode.
	 */
	private JNMonthChooser getMonthField() {
		if (monthField == null) {
			new JSpinnerDateEditor();
			monthField = new JNMonthChooser();
			monthField.setYear(getBeginc().get(Calendar.YEAR));
			monthField.setMonth(getBeginc().get(Calendar.MONTH));
			monthField.addPropertyChangeListener("month",
					new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent evt) {
							if (getIntervalMode() == MONTH_MODE) {
								recalcDate();
							}
						}
					});
		}
		return monthField;
	}

	/**
	 * Only the year is seeded here; the quarter starts from the chooser's own current-date value
	 * until recalcDate sets it in a mode other than quarter.
	 */
	private JQuartChooser getQuartField() {
		if (quartField == null) {
			new JSpinnerDateEditor();
			quartField = new JQuartChooser();
			quartField.setYear(getBeginc().get(Calendar.YEAR));
			quartField.addPropertyChangeListener("quart",
					new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent evt) {
							if (getIntervalMode() == QUART_MODE) {
								recalcDate();
							}
						}
					});
		}
		return quartField;
	}

	private JPanel getLabelPanel() {
		if (labelPanel == null) {
			labelPanel = new JPanel(new BorderLayout());
			labelPanel.add(getIntervalLabel(), BorderLayout.CENTER);
		}
		return labelPanel;
	}

	private JLabel getIntervalLabel() {
		if (intervalLabel == null) {
			intervalLabel = new JLabel(" период ");
		}
		return intervalLabel;
	}

	private Debug getDebug() {
		if (debug == null)
			debug = new Debug();
		return debug;
	}

	/**
	 * Month picker: a combo of twelve month labels that include the year serves as the editor of a
	 * JSpinner. The spinner arrows step the month and carry the year over, and each change fires a
	 * "month" property event.
	 */
	class JNMonthChooser extends JPanel implements ItemListener, ChangeListener {

		private static final long serialVersionUID = -2028361332231218527L;
		protected boolean hasSpinner;
		private int month;
		/**
		 * Last number read from the spinner model; only the direction of change is used.
		 */
		private int oldSpinnerValue = 0;
		private JComboBox comboBox;
		private JSpinner spinner;
		private String[] monthNames = { "Январь", "Февраль", "Март", "Апрель",
				"Май", "Июнь", "Июль", "Август", "Сентябрь", "Октябрь",
				"Ноябрь", "Декабрь" };
		/**
		 * Until the constructor sets this, setMonth returns at once, so selection events raised
		 * while the combo is first filled don't change the month.
		 */
		private boolean initialized;
		private int year;

		public JNMonthChooser() {
			this(true);
		}

		public JNMonthChooser(boolean hasSpinner) {
			setName("JMonthChooser");
			this.hasSpinner = hasSpinner;
			setLayout(new BorderLayout());
			comboBox = new JComboBox();
			comboBox.addItemListener(this);
			comboBox.setBackground(new Color(246, 245, 245));
			initNames();
			if (hasSpinner) {
				// The spinner keeps its own width but takes a text field's preferred height.
				spinner = new JSpinner() {
					private static final long serialVersionUID = 1L;
					private JTextField textField = new JTextField();

					@Override
					public Dimension getPreferredSize() {
						Dimension size = super.getPreferredSize();
						return new Dimension(size.width, textField
								.getPreferredSize().height);
					}
				};
				spinner.addChangeListener(this);
				// The combo replaces the spinner's editor; the spinner keeps its default numeric
				// model, which stateChanged casts to SpinnerNumberModel.
				spinner.setEditor(comboBox);
				comboBox.setBorder(new EmptyBorder(0, 0, 0, 0));
				updateUI();
				add(spinner, BorderLayout.WEST);
			} else {
				add(comboBox, BorderLayout.WEST);
			}
			setOpaque(false);
			initialized = true;
			Calendar cal = Calendar.getInstance();
			setMonth(cal.get(Calendar.MONTH), true);
		}

		public void setMonthNames(String[] monthNames) {
			this.monthNames = monthNames;
			initNames();
		}

		/**
		 * Rebuilds all twelve labels with the current year, then reselects the stored month index.
		 */
		public void initNames() {
			if (comboBox.getItemCount() == 12)
				comboBox.removeAllItems();
			for (int i = 0; i < 12; i++) {
				comboBox.addItem(monthNames[i] + " " + getYear() + " года");
			}
			comboBox.setSelectedIndex(month);
		}

		public int getYear() {
			return year;
		}

		public void setYear(int year) {
			this.year = year;
			initNames();
		}

		/**
		 * Each spinner event moves exactly one month. Up from December gives January of the next
		 * year; down from January gives December of the previous year.
		 */
		public void stateChanged(ChangeEvent e) {
			SpinnerNumberModel model = (SpinnerNumberModel) ((JSpinner) e
					.getSource()).getModel();
			int value = model.getNumber().intValue();
			boolean increase = (value > oldSpinnerValue);
			oldSpinnerValue = value;
			int month = getMonth();
			if (increase) {
				month++;
				if (month == 12) {
					month = 0;
					setYear(year + 1);
				}
			} else {
				month--;
				if (month == -1) {
					month = 11;
					setYear(year - 1);
				}
			}
			setMonth(month, true);
		}

		/**
		 * A pick made in the combo is stored with select=false, since the combo already shows it.
		 */
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				int index = comboBox.getSelectedIndex();
				if (index >= 0) {
					if (index != month) {
						setMonth(index, false);
					}
				}
			}
		}

		/**
		 * firePropertyChange sends nothing when the old and new values are equal, so only real
		 * changes reach the dialog's listener.
		 */
		private void setMonth(int newMonth, boolean select) {
			if (!initialized) {
				return;
			}
			int oldMonth = month;
			month = newMonth;
			if (select) {
				comboBox.setSelectedIndex(month);
			}
			firePropertyChange("month", oldMonth, month);
		}

		/**
		 * An out-of-range value moves one year and lands on the edge month: any negative value
		 * gives December of the previous year, and any value above 11 gives January of the next.
		 */
		public void setMonth(int newMonth) {
			if (newMonth < 0) {
				setYear(year - 1);
				setMonth(11, true);
			} else if (newMonth > 11) {
				setYear(year + 1);
				setMonth(0, true);
			} else
				setMonth(newMonth, true);
		}

		public int getMonth() {
			return month;
		}

		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			comboBox.setEnabled(enabled);
			if (spinner != null) {
				spinner.setEnabled(enabled);
			}
		}

		public JComboBox getComboBoxObj() {
			return comboBox;
		}

		public Component getComboBox() {
			return comboBox;
		}

		public Component getSpinner() {
			return spinner;
		}

		public boolean hasSpinner() {
			return hasSpinner;
		}

		/**
		 * Under the Windows look and feel the spinner borrows a plain JSpinner's border, otherwise
		 * it gets an empty one. The null check matters because updateUI can run before the spinner
		 * exists.
		 */
		@Override
		public void updateUI() {
			JSpinner testSpinner = new JSpinner();
			if (spinner != null) {
				if ("Windows".equals(UIManager.getLookAndFeel().getID())) {
					spinner.setBorder(testSpinner.getBorder());
				} else {
					spinner.setBorder(new EmptyBorder(0, 0, 0, 0));
				}
			}
		}

	}

	/**
	 * Quarter picker built like the month picker, with four items; it fires "quart" events holding
	 * the 1-based quarter.
	 */
	class JQuartChooser extends JPanel implements ItemListener, ChangeListener {

		private static final long serialVersionUID = -2028361332231218527L;
		protected boolean hasSpinner;
		private int quart;
		private int oldSpinnerValue = 0;
		private JComboBox comboBox;
		private JSpinner spinner;
		private boolean initialized;
		private int year;

		public JQuartChooser() {
			this(true);
		}

		public JQuartChooser(boolean hasSpinner) {
			setName("JMonthChooser");
			this.hasSpinner = hasSpinner;
			setLayout(new BorderLayout());
			comboBox = new JComboBox();
			comboBox.addItemListener(this);
			comboBox.setBackground(new Color(246, 245, 245));
			initNames();
			if (hasSpinner) {
				spinner = new JSpinner() {
					private static final long serialVersionUID = 1L;
					private JTextField textField = new JTextField();

					@Override
					public Dimension getPreferredSize() {
						Dimension size = super.getPreferredSize();
						return new Dimension(size.width, textField
								.getPreferredSize().height);
					}
				};
				spinner.addChangeListener(this);
				spinner.setEditor(comboBox);
				comboBox.setBorder(new EmptyBorder(0, 0, 0, 0));
				updateUI();
				add(spinner, BorderLayout.WEST);
			} else {
				add(comboBox, BorderLayout.WEST);
			}
			setOpaque(false);
			initialized = true;
			Calendar cal = Calendar.getInstance();
			setQuart(cal.get(Calendar.MONTH) / 3 + 1, true);
		}

		/**
		 * The item listener is removed while the combo is refilled, so the selection made by the
		 * first addItem can't change the quarter. When quart is still 0, index -1 clears the
		 * selection.
		 */
		public void initNames() {
			comboBox.removeItemListener(this);
			comboBox.removeAllItems();
			for (int i = 1; i < 5; i++) {
				comboBox.addItem(i + " квартал " + getYear() + " года");
			}
			comboBox.setSelectedIndex(quart - 1);
			comboBox.addItemListener(this);
		}

		public int getYear() {
			return year;
		}

		public void setYear(int year) {
			this.year = year;
			initNames();
		}

		/**
		 * One quarter per spinner event, wrapping 4 to 1 with year + 1 and 1 to 4 with year - 1.
		 */
		public void stateChanged(ChangeEvent e) {
			SpinnerNumberModel model = (SpinnerNumberModel) ((JSpinner) e
					.getSource()).getModel();
			int value = model.getNumber().intValue();
			boolean increase = (value > oldSpinnerValue);
			oldSpinnerValue = value;
			int quart = getQuart();
			if (increase) {
				quart++;
				if (quart == 5) {
					quart = 1;
					setYear(year + 1);
				}
			} else {
				quart--;
				if (quart == 0) {
					quart = 4;
					setYear(year - 1);
				}
			}
			setQuart(quart, true);
		}

		/**
		 * Combo index plus one gives the quarter number 1–4.
		 */
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				int index = comboBox.getSelectedIndex() + 1;
				if (index >= 0) {
					if (index != quart) {
						setQuart(index, false);
					}
				}
			}
		}

		private void setQuart(int newQuart, boolean select) {
			if (!initialized) {
				return;
			}
			int oldQuart = quart;
			quart = newQuart;
			if (select) {
				comboBox.setSelectedIndex(quart - 1);
			}
			firePropertyChange("quart", oldQuart, quart);
		}

		/**
		 * A value below 0 or above 4 changes the year by one before the quarter is set; values in
		 * 0..4 are stored directly.
		 */
		public void setQuart(int newQuart) {
			if (newQuart < 0) {
				setYear(year - 1);
				setQuart(4, true);
			} else if (newQuart > 4) {
				setYear(year + 1);
				setQuart(0, true);
			} else
				setQuart(newQuart, true);
		}

		public int getQuart() {
			return quart;
		}

		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			comboBox.setEnabled(enabled);
			if (spinner != null) {
				spinner.setEnabled(enabled);
			}
		}

		public JComboBox getComboBoxObj() {
			return comboBox;
		}

		public Component getComboBox() {
			return comboBox;
		}

		public Component getSpinner() {
			return spinner;
		}

		public boolean hasSpinner() {
			return hasSpinner;
		}

		/**
		 * The null check covers font setup during JPanel construction, before the combo exists.
		 */
		public void setFont(Font font) {
			if (comboBox != null) {
				comboBox.setFont(font);
			}
			super.setFont(font);
		}

		@Override
		public void updateUI() {
			JSpinner testSpinner = new JSpinner();
			if (spinner != null) {
				if ("Windows".equals(UIManager.getLookAndFeel().getID())) {
					spinner.setBorder(testSpinner.getBorder());
				} else {
					spinner.setBorder(new EmptyBorder(0, 0, 0, 0));
				}
			}
		}

	}

}
