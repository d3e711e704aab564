/*
 * Modal Swing dialog that lets the user pick a date range as a year, a quarter, a month, a single
 * day or a free interval. The result comes back through the static selectPeriod helpers, or
 * through createDialog followed by isOk and getInterval. The fields startDate and endDate are the
 * shared state: each radio button, spinner, checkbox or date-chooser event recomputes them in a
 * change* method or in actionPerformed. When they really change, updateFields pushes them back
 * into every widget and the label. An optional limit interval is applied when getStartDate or
 * getEndDate is read.
 */
package weldalin.common.view;

import weldalin.common.Interval;

import and.util.Utilities;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.AbstractSpinnerModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Диалог для выбора діапазона дат
 *
 */
public class PeriodDlg
extends JDialog implements ActionListener, ChangeListener, PropertyChangeListener {

  private static final long serialVersionUID = 1L;

  /**
   * Spinner value for the month row, holding a 1-based month as produced by getMonth, plus a year.
   * equals and hashCode cover both fields so that MonthSpinnerModel.setValue can tell a real
   * change from a repeat.
   */
  private static class Month implements Comparable<Month> {
    int month;
    int year;
    public Month(int month, int year) {
      this.month = month;
      this.year = year;
    }
    @Override
    public String toString() {
      // The label joins the month name from Utils.getMonthName with the year and a Russian "year"
      // suffix; month is passed exactly as stored.
      return Utils.getMonthName(month) + " " + year + " года";
    }

    @Override
    public int compareTo(Month o) {
      // Year decides first and month only breaks ties, so Month(12, 2020) sorts before Month(1,
      // 2021) because the result is 2020 - 2021 = -1.
      int result = year - o.year;
      if (result == 0)
        result = month - o.month;
      return result;
    }
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + month;
      result = prime * result + year;
      return result;
    }
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      Month other = (Month) obj;
      if (month != other.month)
        return false;
      if (year != other.year)
        return false;
      return true;
    }
  }

  /**
   * Unbounded spinner model over Month values. Next and previous values roll across year
   * boundaries, and a null value yields null neighbours.
   */
  private static class MonthSpinnerModel extends AbstractSpinnerModel {
    private Month value;
    public MonthSpinnerModel(Month value) {
      this.value = value;
    }

    public Month getNextValue() {
      if (value == null)
        return null;
      int m = value.month;
      int y = value.year;
      // December rolls forward into January of the next year: Month(12, 2023) gives Month(1,
      // 2024).
      if (m == 12) {
        m = 1; y++;
      } else m++;
      return new Month(m, y);
    }

    public Month getPreviousValue() {
      if (value == null)
        return null;
      int m = value.month;
      int y = value.year;
      // January steps back into December of the previous year: Month(1, 2024) gives Month(12,
      // 2023).
      if (m == 1) {
        m = 12; y--;
      } else m--;
      return new Month(m, y);
    }

    public Month getValue() {
      return value;
    }

    public void setValue(Object value) {
      // Only Month instances are accepted; any other value, including null, throws
      // IllegalArgumentException.
      if (value == null || !(value instanceof Month))
        throw new IllegalArgumentException("illegal value");
      // Listeners are notified only on a real change. This stops the setValue call in updateFields
      // from re-entering stateChanged when the spinner already shows that month.
      if (!value.equals(this.value)) {
        this.value = (Month) value;
        fireStateChanged();
      }
    }
  }

  /**
   * Spinner value for the quarter row: quarter number and year, ordered by year and then by
   * quarter, with equality on both fields.
   */
  public static class Quarter implements Comparable<Quarter> {
    int quarter;
    int year;
    public Quarter(int quarter, int year) {
      this.quarter = quarter;
      this.year = year;
    }
    @Override
    public String toString() {
      return quarter + " квартал " + year + " года";
    }

    @Override
    public int compareTo(Quarter o) {
      int result = year - o.year;
      // Q4 2023 sorts before Q1 2024 because the year difference of -1 decides before the quarters
      // are compared.
      if (result == 0) result = quarter - o.quarter;
      return result;
    }
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + quarter;
      result = prime * result + year;
      return result;
    }
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      Quarter other = (Quarter) obj;
      if (quarter != other.quarter)
        return false;
      if (year != other.year)
        return false;
      return true;
    }
  }

  /**
   * Unbounded spinner model over Quarter values, wrapping from quarter 4 to 1 and back while
   * moving the year.
   */
  private static class QuarterSpinnerModel extends AbstractSpinnerModel {
    private Quarter value;
    public QuarterSpinnerModel(Quarter value) {
      this.value = value;
    }

    public Quarter getNextValue() {
      if (value == null)
        return null;
      int q = value.quarter;
      int y = value.year;
      // Q4 of 2023 steps forward to Q1 of 2024.
      if (q == 4) {
        q = 1; y++;
      } else q++;
      return new Quarter(q, y);
    }

    public Quarter getPreviousValue() {
      if (value == null)
        return null;
      int q = value.quarter;
      int y = value.year;
      // Q1 of 2024 steps back to Q4 of 2023.
      if (q == 1) {
        q = 4; y--;
      } else q--;
      return new Quarter(q, y);
    }

    public Quarter getValue() {
      return value;
    }

    public void setValue(Object value) {
      if (value == null || !(value instanceof Quarter))
        throw new IllegalArgumentException("illegal value");
      // As with months, an equal value fires no change event, which breaks the loop between
      // spinners and updateFields.
      if (!value.equals(this.value)) {
        this.value = (Quarter) value;
        fireStateChanged();
      }
    }
  }

  /** Отображает диалог выбора периода.
   * @param owner - родительский диалог
   * @param startDate - начало периода
   * @param endDate - конец периода
   * @return массив из двух элементов - начало и конец периода, введёны пользователем
   * или null, еслли пользователь отменил выбор
   */
  public static Date[] selectPeriod(Window owner, Date startDate, Date endDate) {
    // An owner that is not a Dialog is cast to Frame, so the owner must be a Dialog or a Frame;
    // any other Window type throws ClassCastException.
    PeriodDlg dlg;
    if (owner instanceof Dialog)
      dlg = new PeriodDlg((Dialog) owner, startDate, endDate);
    else
      dlg = new PeriodDlg((Frame) owner, startDate, endDate);
    // The dialog is modal, so this call blocks until OK or Cancel hides it; isOk then reports
    // which was pressed.
    dlg.setVisible(true);
    if (dlg.isOk()) {
      Date[] d = new Date[2];
      // The date-based constructors leave isLimit false, so these getters return the fields
      // without clamping.
      d[0] = dlg.getStartDate();
      d[1] = dlg.getEndDate();
      return d;
    }
    else return null;
  }

  public static Interval selectPeriod(Window owner, Interval interval) {
    // Passing false means the getters never compare against a limit.
    return selectPeriod(owner, interval, false);
  }

  /**
   * With only the flag set, limitInterval stays null, so getInterval returns the fields as they
   * stand.
   */
  public static Interval selectPeriod(Window owner, Interval interval, boolean limit) {
    PeriodDlg dlg;
    if (owner instanceof Dialog)
      dlg = new PeriodDlg((Dialog) owner, interval, limit);
    else
      dlg = new PeriodDlg((Frame) owner, interval, limit);
    dlg.setVisible(true);
    if (dlg.isOk()) {
      return dlg.getInterval();
    }
    else return null;
  }

  /**
   * Here both the flag and the limit interval are set, so getInterval clamps the chosen range to
   * the limit.
   */
  public static Interval selectPeriod(Window owner, Interval interval, Interval limit) {
    PeriodDlg dlg;
    if (owner instanceof Dialog)
      dlg = new PeriodDlg((Dialog) owner, interval, limit);
    else
      dlg = new PeriodDlg((Frame) owner, interval, limit);
    dlg.setVisible(true);
    if (dlg.isOk()) {
      return dlg.getInterval();
    }
    else return null;
  }

  public static JDialog createDialog(Component c, Interval interval, boolean limit)
  throws HeadlessException {
    // JOptionPane.getFrameForComponent returns the component's Frame ancestor or the shared root
    // frame. The dialog is returned unshown; the caller shows it and then reads isOk and
    // getInterval.
    Window window = JOptionPane.getFrameForComponent(c);
    PeriodDlg dialog;
    if (window instanceof Frame)
      dialog = new PeriodDlg((Frame) window, interval, limit);
    else
      dialog = new PeriodDlg((Dialog) window, interval, limit);
    return dialog;
  }


  public static JDialog createDialog(Component c, Interval interval, Interval limit)
  throws HeadlessException {
    // Same as the overload above, but the dialog clamps its result to the given limit interval.
    Window window = JOptionPane.getFrameForComponent(c);
    PeriodDlg dialog;
    if (window instanceof Frame)
      dialog = new PeriodDlg((Frame) window, interval, limit);
    else
      dialog = new PeriodDlg((Dialog) window, interval, limit);
    return dialog;
  }

  /**
   * Returns the fields as they stand when no limit interval is set. Otherwise the clamping done in
   * getStartDate and getEndDate is applied.
   */
  public Interval getInterval() {
    if (limitInterval == null)
      return new Interval(startDate, endDate);
    // getStartDate and getEndDate also store the clamped values back into the fields.
    return new Interval(getStartDate(), getEndDate());
  }

  /**
   * Set only by the OK and Cancel actions. Closing the window any other way leaves it false, so
   * selectPeriod returns null.
   */
  private boolean ok;

  /**
   * Current range shared by updateFields, the change* methods and the getters; the handlers build
   * new values with Utils.roundDate before comparing them with these.
   */
  private Date startDate;
  private Date endDate;

  private JButton okButton;
  private JButton cancelButton;
  private JButton helpButton;

  private JRadioButton quarterButton;
  private JRadioButton monthButton;
  private JRadioButton dayButton;
  private JRadioButton periodButton;

  private JSpinner quarterSpin;
  private JSpinner monthSpin;
  private JCheckBox quarterCheckBox;
  private JCheckBox monthCheckBox;
  private JDateChooser dayDateField;
  private JDateChooser startDateField;
  private JDateChooser endDateField;
  private JCheckBox dayCheckBox;
  private JLabel periodLabel;
  /**
   * When true, getStartDate and getEndDate compare the fields against limitInterval.
   */
  private boolean isLimit;
  private Interval limitInterval;
  private AbstractButton yearButton;
  private JSpinner yearSpin;

  public PeriodDlg(Dialog owner, Date startDate, Date endDate) {
    // The true argument makes the dialog modal, which selectPeriod relies on to wait for the user.
    super(owner, true);
    initialize(startDate, endDate);
  }

  public PeriodDlg(Frame owner, Date startDate, Date endDate) {
    super(owner, true);
    initialize(startDate, endDate);
  }

  public PeriodDlg(Dialog owner, Interval interval, boolean limit) {
    super(owner, true);
    setLimit(limit);
    initialize(interval);
  }

  public PeriodDlg(Frame owner, Interval interval, boolean limit) {
    super(owner, true);
    setLimit(limit);
    initialize(interval);
  }

  public PeriodDlg(Dialog owner, Interval interval, Interval limit) {
    super(owner, true);
    // Both the flag and the interval are needed for clamping; setLimitInterval alone does not turn
    // it on.
    setLimit(true);
    setLimitInterval(limit);
    initialize(interval);
  }

  public PeriodDlg(Frame owner, Interval interval, Interval limit) {
    super(owner, true);
    setLimit(true);
    setLimitInterval(limit);
    initialize(interval);
  }
  private void setLimit(boolean limit) {
    this.isLimit = limit;
  }

  /**
   * The year is taken from startDate, while getQuarter and getMonth read endDate. For 2023-11-01
   * to 2024-02-29, the quarter spinner is built as Quarter(1, 2023).
   */
  private int getYear() {
    Calendar c = Calendar.getInstance();
    c.setTime(startDate);
    return c.get(Calendar.YEAR);
  }
  private int getQuarter() {
    return Utilities.getQuarter(endDate);
  }
  private int getMonth() {
    Calendar c = Calendar.getInstance();
    c.setTime(endDate);
    // Calendar.MONTH is zero-based, so adding 1 makes January equal 1, the form Month and
    // changeMonth expect.
    return c.get(Calendar.MONTH) + 1;
  }

  /**
   * Copies startDate and endDate into every editor and the label, then classifies the range and
   * returns at the first matching pattern. It ticks the matching checkbox and, only when
   * enableButton is true, selects the matching radio button. initialize passes true; every handler
   * passes false, so the mode the user picked stays selected.
   */
  private void updateFields(boolean enableButton) {
    Calendar sc = Calendar.getInstance();
    sc.setTime(startDate);
    int smonth = sc.get(Calendar.MONTH);
    int sday = sc.get(Calendar.DAY_OF_MONTH);
    int syear = sc.get(Calendar.YEAR);
    Calendar ec = Calendar.getInstance();
    ec.setTime(endDate);
    int emonth = ec.get(Calendar.MONTH);
    int eday = ec.get(Calendar.DAY_OF_MONTH);
    int eyear = ec.get(Calendar.YEAR);
    // Setting a spinner value fires stateChanged only if the value differs. That may call a
    // change* method again, which stops once the recomputed dates equal the fields.
    quarterSpin.getModel().setValue(new Quarter(getQuarter(), getYear()));
    monthSpin.getModel().setValue(new Month(getMonth(), getYear()));
    // Setting a chooser date can raise a "date" property change. propertyChange ignores it unless
    // that chooser's mode is the selected one.
    dayDateField.setDate(endDate);

    startDateField.setDate(startDate);
    endDateField.setDate(endDate);

    String period = Utils.getPeriodStr(startDate, endDate);
    periodLabel.setText(period);
    // Year, quarter and month patterns are recognised only when start and end fall in the same
    // calendar year.
    if (syear == eyear) {
      // 1 January to 31 December is a whole year.
      if (smonth == Calendar.JANUARY && sday == 1 && emonth == Calendar.DECEMBER && eday == 31) {
        if (enableButton) yearButton.setSelected(true);
        return;
      }
      else if (smonth == Calendar.JANUARY && sday == 1 && emonth == Calendar.DECEMBER && eday == 31) {
        if (enableButton) quarterButton.setSelected(true);
        quarterCheckBox.setSelected(true);
        return;
      }
      else if (sday == 1 &&
          smonth == Calendar.JANUARY &&
          eday == 31 && emonth == Calendar.MARCH) {
        if (enableButton) quarterButton.setSelected(true);
        quarterCheckBox.setSelected(true);
        return;
      }
      else if (sday == 1 && smonth == Calendar.APRIL &&
          eday == 30 && emonth == Calendar.JUNE) {
        if (enableButton) quarterButton.setSelected(true);
        quarterCheckBox.setSelected(false);
        return;
      }
      else if (sday == 1 && smonth == Calendar.JULY &&
          eday == 30 && emonth == Calendar.SEPTEMBER) {
        if (enableButton) quarterButton.setSelected(true);
        quarterCheckBox.setSelected(false);
        return;
      }
      else if (sday == 1 && smonth == Calendar.OCTOBER &&
          eday == 31 && emonth == Calendar.DECEMBER) {
        if (enableButton) quarterButton.setSelected(true);
        quarterCheckBox.setSelected(false);
        return;
      }
      else if (sday == 1 && smonth == Calendar.JANUARY &&
          eday == 30 && emonth == Calendar.JUNE) {
        if (enableButton) quarterButton.setSelected(true);
        quarterCheckBox.setSelected(true);
        return;
      }
      else if (sday == 1 && smonth == Calendar.JANUARY &&
          eday == 30 && emonth == Calendar.SEPTEMBER) {
        if (enableButton) quarterButton.setSelected(true);
        quarterCheckBox.setSelected(true);
        return;
      }
      else if (sday == 1 && eday == ec.getActualMaximum(Calendar.DAY_OF_MONTH)) {
        if ((smonth == Calendar.JANUARY && emonth == Calendar.MARCH) ||
            (smonth == Calendar.APRIL && emonth == Calendar.JUNE) ||
            (smonth == Calendar.JULY && emonth == Calendar.SEPTEMBER) ||
            (smonth == Calendar.OCTOBER && emonth == Calendar.DECEMBER)) {
          monthCheckBox.setSelected(true);
          if (enableButton) monthButton.setSelected(true);
          return;
        }
        else if (smonth == emonth) {
          monthCheckBox.setSelected(false);
          if (enableButton) monthButton.setSelected(true);
          return;
        }
      }
    }
    // The fields are reassigned from the calendars through Utils.roundDate before the equality
    // test below.
    startDate = Utils.roundDate(sc.getTime());
    endDate = Utils.roundDate(ec.getTime());
    // Only month numbers are compared here. A start on the 1st of the same month ticks "from start
    // of month"; equal start and end is a single day with the box cleared.
    if (smonth == emonth) {
      if (sday == 1) {
        dayCheckBox.setSelected(true);
        if (enableButton) dayButton.setSelected(true);
        return;
      }
      else if (endDate.equals(startDate)) {
        dayCheckBox.setSelected(false);
        if (enableButton) dayButton.setSelected(true);
        return;
      }
    }
    // Any range not caught above is shown as a free interval.
    if (enableButton) periodButton.setSelected(true);
  }

  /**
   * A null interval passes null for both dates on to initialize.
   */
  private void initialize(Interval interval) {
    if (interval == null)
      initialize(null, null);
    else
      initialize(interval.getBeginDate(), interval.getEndDate());
  }
  /**
   * The fields must be set before the panels are built, because createCenterPanel reads getYear,
   * getQuarter, getMonth and startDate. The panels must exist before updateFields and
   * enableComponents touch the widgets. The later pack call replaces the fixed size with the
   * preferred size.
   */
  private void initialize(Date startDate, Date endDate) {
    setSize(560, 230);
    // Closing from the title bar disposes the dialog without setting ok, so the caller sees a
    // cancelled selection.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.startDate = Utils.roundDate(startDate);
    this.endDate = Utils.roundDate(endDate);
    JPanel panel = new JPanel(new BorderLayout());
    JPanel topPanel = new JPanel();
    topPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    periodLabel = new JLabel();
    topPanel.add(periodLabel);
    panel.add(topPanel, BorderLayout.NORTH);
    panel.add(createButtonPanel(), BorderLayout.EAST);
    panel.add(createCenterPanel(), BorderLayout.CENTER);
    // updateFields(true) chooses the initial radio button from the range; enableComponents then
    // enables only that row.
    updateFields(true);
    enableComponents();
    setContentPane(panel);
    pack();
    and.swing.Utils.screenCenter(this);
  }
  /**
   * Single-column grid, 100 pixels wide. The buttons report to actionPerformed through the
   * commands ok, cancel and help.
   */
  private JPanel createButtonPanel() {
    GridBagLayout layout = new GridBagLayout();
    layout.columnWidths = new int[] { 100 };
    JPanel buttonPanel = new JPanel(layout);
    GridBagConstraints constraints;
    constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(16, 4, 4, 4);
    okButton = new JButton("OK");
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);
    buttonPanel.add(okButton, constraints);

    constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(4, 4, 4, 4);
    constraints.gridy = 1;
    cancelButton = new JButton("Отмена");
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton, constraints);

    constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(16, 4, 4, 4);
    constraints.gridy = 2;
    // The vertical weight on the last row takes up extra height, keeping the buttons at the top.
    constraints.weighty = 0.1;
    helpButton = new JButton("Помощь");
    helpButton.setActionCommand("help");
    helpButton.addActionListener(this);
    buttonPanel.add(helpButton, constraints);
    return buttonPanel;
  }
  /**
   * Builds five rows: year, quarter, month, day and interval. Column 0 holds the radio button,
   * column 1 the "from/to" labels, column 2 the editor and column 3 the checkbox. All radio
   * buttons share the command "period" and are told apart by event source; each checkbox has its
   * own command.
   */
  private JPanel createCenterPanel() {
    GridBagLayout layout = new GridBagLayout();
    JPanel centerPanel = new JPanel(layout);
    GridBagConstraints constraints;

    yearButton = new JRadioButton("Год");
    yearButton.setActionCommand("period");
    yearButton.addActionListener(this);

    // The year spinner runs from 1970 to 2050 in steps of 1. SpinnerNumberModel throws
    // IllegalArgumentException if the start date's year lies outside that range.
    yearSpin = new JSpinner(new SpinnerNumberModel(getYear(), 1970, 2050, 1));
    yearSpin.addChangeListener(this);

    quarterButton = new JRadioButton("Квартал");
    quarterButton.setActionCommand("period");
    quarterButton.addActionListener(this);

    quarterSpin = new JSpinner(new QuarterSpinnerModel(new Quarter(getQuarter(), getYear())));
    quarterSpin.addChangeListener(this);

    quarterCheckBox = new JCheckBox("С начала года");
    quarterCheckBox.setActionCommand("startYear");
    quarterCheckBox.addActionListener(this);

    monthButton = new JRadioButton("Месяц");
    monthButton.setActionCommand("period");
    monthButton.addActionListener(this);

    monthSpin = new JSpinner(new MonthSpinnerModel(new Month(getMonth(), getYear())));
    monthSpin.addChangeListener(this);

    monthCheckBox = new JCheckBox("С начала квартала");
    monthCheckBox.setActionCommand("startQuarter");
    monthCheckBox.addActionListener(this);

    dayButton = new JRadioButton("День");
    dayButton.setActionCommand("period");
    dayButton.addActionListener(this);

    // The day field is created with startDate, but updateFields then replaces its date with
    // endDate.
    dayDateField = new JDateChooser(null, startDate, null, new JSpinnerDateEditor());
    dayDateField.addPropertyChangeListener("date", this);

    dayCheckBox = new JCheckBox("С начала месяца");
    dayCheckBox.setActionCommand("startMonth");
    dayCheckBox.addActionListener(this);

    periodButton = new JRadioButton("Интервал");
    periodButton.setActionCommand("period");
    periodButton.addActionListener(this);

    startDateField = new JDateChooser(null, startDate, null, new JSpinnerDateEditor());
    startDateField.addPropertyChangeListener("date", this);

    endDateField = new JDateChooser(null, endDate, null, new JSpinnerDateEditor());
    endDateField.addPropertyChangeListener("date", this);

    // The group makes the five modes exclusive. None is selected until updateFields(true) runs.
    ButtonGroup grp = new ButtonGroup();
    grp.add(yearButton);
    grp.add(quarterButton);
    grp.add(monthButton);
    grp.add(dayButton);
    grp.add(periodButton);

    constraints = new GridBagConstraints();
    constraints.insets = new Insets(8, 8, 4, 2);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    centerPanel.add(yearButton, constraints);

    constraints = new GridBagConstraints();
    constraints.insets = new Insets(8, 0, 4, 0);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridx = 2;
    centerPanel.add(yearSpin, constraints);

    int row = 1;
    constraints = new GridBagConstraints();
    constraints.gridy = row;
    constraints.insets = new Insets(8, 8, 4, 2);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    centerPanel.add(quarterButton, constraints);

    constraints = new GridBagConstraints();
    constraints.gridy = row;
    constraints.insets = new Insets(8, 0, 4, 0);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridx = 2;
    centerPanel.add(quarterSpin, constraints);

    constraints = new GridBagConstraints();
    constraints.gridy = row;
    constraints.insets = new Insets(8, 2, 4, 4);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridx = 3;
    // The horizontal weight on column 3 gives any extra width to the checkbox column.
    constraints.weightx = 0.1;
    centerPanel.add(quarterCheckBox, constraints);

    row=2;
    constraints = new GridBagConstraints();
    constraints.insets = new Insets(4, 8, 4, 2);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridy = row;
    centerPanel.add(monthButton, constraints);

    constraints = new GridBagConstraints();
    constraints.insets = new Insets(4, 0, 4, 0);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridy = row;
    constraints.gridx = 2;
    centerPanel.add(monthSpin, constraints);

    constraints = new GridBagConstraints();
    constraints.insets = new Insets(4, 2, 4, 4);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridy = row;
    constraints.gridx = 3;
    constraints.weightx = 0.1;
    centerPanel.add(monthCheckBox, constraints);

    row = 3;
    constraints = new GridBagConstraints();
    constraints.insets = new Insets(4, 8, 4, 2);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridy = row;
    centerPanel.add(dayButton, constraints);

    constraints = new GridBagConstraints();
    constraints.insets = new Insets(4, 0, 4, 0);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridy = row;
    constraints.gridx = 2;
    centerPanel.add(dayDateField, constraints);

    constraints = new GridBagConstraints();
    constraints.insets = new Insets(4, 2, 4, 4);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridy = row;
    constraints.gridx = 3;
    constraints.weightx = 0.1;
    centerPanel.add(dayCheckBox, constraints);

    row = 4;
    constraints = new GridBagConstraints();
    constraints.insets = new Insets(4, 8, 4, 2);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridy = row;
    centerPanel.add(periodButton, constraints);

    constraints = new GridBagConstraints();
    constraints.insets = new Insets(6, 2, 4, 2);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridy = row;
    constraints.gridx = 1;
    centerPanel.add(new JLabel("С"), constraints);

    constraints = new GridBagConstraints();
    constraints.insets = new Insets(4, 0, 4, 0);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridy = row;
    constraints.gridx = 2;
    centerPanel.add(startDateField, constraints);

    row = 5;
    constraints = new GridBagConstraints();
    constraints.insets = new Insets(2, 2, 4, 2);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridy = row;
    constraints.gridx = 1;
    centerPanel.add(new JLabel("По"), constraints);

    constraints = new GridBagConstraints();
    constraints.insets = new Insets(0, 0, 16, 0);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridy = row;
    constraints.gridx = 2;
    constraints.weightx = 0.1;
    // The weights on the last row push all rows to the top-left corner of the panel.
    constraints.weighty = 0.1;
    centerPanel.add(endDateField, constraints);

    return centerPanel;
  }
  /**
   * Clamps by writing back into startDate. With a limit starting 1 March and a chosen start of 15
   * February, the field itself becomes 1 March.
   */
  public Date getStartDate() {
    if (isLimit && startDate.before(limitInterval.getBeginDate()))
      startDate = limitInterval.getBeginDate();
    return startDate;
  }
  /**
   * Clamps the end in the same way, storing the limit's end date into endDate when the chosen end
   * is later.
   */
  public Date getEndDate() {
    if (isLimit && endDate.after(limitInterval.getEndDate()))
      endDate = limitInterval.getEndDate();
    return endDate;
  }
  public boolean isOk() {
    return ok;
  }

  public void actionPerformed(ActionEvent e) {
    if ("ok".equals(e.getActionCommand())) {
      ok = true;
      // Hiding the modal dialog returns control to the code that called setVisible(true); the
      // dialog is not disposed here.
      setVisible(false);
    }
    else if ("cancel".equals(e.getActionCommand())) {
      ok = false;
      setVisible(false);
    }
    else if ("help".equals(e.getActionCommand())) {
      
    }
    else if ("period".equals(e.getActionCommand())) {
      // Components are enabled first so that only the new mode's row is editable. The range is
      // then recomputed from that row's current widgets.
      enableComponents();
      if (e.getSource() == yearButton) {
        changeYear();
      }
      else if (e.getSource() == quarterButton) {
        changeQuarter();
      }
      else if (e.getSource() == monthButton) {
        changeMonth();
      }
      else if (e.getSource() == dayButton) {
        changeDay();
      }
      else if (e.getSource() == periodButton) {
        changePeriod();
      }
    }
    else if ("startYear".equals(e.getActionCommand())) {
      // Toggling "from start of year" rebuilds only startDate from the quarter spinner; endDate is
      // kept.
      Date startDate = this.startDate;
      Quarter q = (Quarter) quarterSpin.getModel().getValue();
      if (quarterCheckBox.isSelected()) {
        Calendar c = Calendar.getInstance();
        c.setTime(endDate);
        // When ticked, the start becomes 1 January of the spinner's year; the time of day from
        // endDate is passed through Utils.roundDate.
        c.set(q.year, Calendar.JANUARY, 1);
        startDate = Utils.roundDate(c.getTime());
      }
      else {
        startDate = Utils.roundDate(Utilities.getStartDateQuarter(q.quarter, q.year));

      }
      // updateFields runs only when the start actually moved, which avoids a needless refresh.
      if (!this.startDate.equals(startDate)) {
        this.startDate = startDate;
        updateFields(false);
      }

    }
    else if ("startQuarter".equals(e.getActionCommand())) {
      // When unchecked, the start is the 1st of the spinner's month; when checked, it is the first
      // day of that month's quarter from Utilities. The end date is left unchanged.
      Date startDate = this.startDate;
      Month month = (Month) monthSpin.getModel().getValue();
      int m = month.month;
      int y = month.year;
      Calendar c  = Calendar.getInstance();
      // The month is stored 1-based but Calendar expects zero-based, hence m-1.
      c.set(y, m-1, 1);
      if (!monthCheckBox.isSelected()) {
        startDate = Utils.roundDate(c.getTime());
      }
      else {
        int q = Utilities.getQuarter(c.getTime());
        startDate = Utils.roundDate(Utilities.getStartDateQuarter(q, month.year));
      }
      if (!this.startDate.equals(startDate)) {
        this.startDate = startDate;
        updateFields(false);
      }
    }
    else if ("startMonth".equals(e.getActionCommand())) {
      // When ticked, the start moves to the 1st of endDate's month; when cleared, the range
      // collapses to the single day endDate.
      Date startDate = this.startDate;
      if (dayCheckBox.isSelected()) {
        Calendar c = Calendar.getInstance();
        c.setTime(endDate);
        c.set(Calendar.DAY_OF_MONTH, 1);
        startDate = Utils.roundDate(c.getTime());
      } else
        startDate = endDate;
      if (!this.startDate.equals(startDate)) {
        this.startDate = startDate;
        updateFields(false);
      }
    }
  }

  /**
   * Chooser edits change the range only when the chooser's own mode is selected. Edits pushed by
   * updateFields into other rows are therefore ignored.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("date")) {
      if (evt.getSource() == dayDateField && dayButton.isSelected()) {
        changeDay();
      }
      else if ((evt.getSource() == startDateField || evt.getSource() == endDateField) &&
          periodButton.isSelected()) {
        changePeriod();
      }
    }
  }

  /**
   * The end comes from the day field and the start is either the 1st of that month or the same
   * day. Picking 17 May with the box ticked gives 1 May to 17 May.
   */
  private void changeDay() {
    Calendar c = Calendar.getInstance();
    Date startDate = this.startDate, endDate = this.endDate;
    endDate = Utils.roundDate(dayDateField.getDate());
    if (dayCheckBox.isSelected()) {
      c.setTime(endDate);
      c.set(Calendar.DAY_OF_MONTH, 1);
      startDate = Utils.roundDate(c.getTime());
    } else
      startDate = endDate;
    if (!this.startDate.equals(startDate) || !this.endDate.equals(endDate)) {
      this.startDate = startDate;
      this.endDate = endDate;
      updateFields(false);
    }
  }

  /**
   * Both interval choosers are read as they stand. The fields and the other widgets are updated
   * only if either date differs.
   */
  private void changePeriod() {
    Date startDate = this.startDate, endDate = this.endDate;
    startDate = Utils.roundDate(startDateField.getDate());
    endDate = Utils.roundDate(endDateField.getDate());
    if (!this.startDate.equals(startDate) || !this.endDate.equals(endDate)) {
      this.startDate = startDate;
      this.endDate = endDate;
      updateFields(false);
    }
  }

  /**
   * Spinner changes are applied only while their own mode is selected, so the updateFields refresh
   * of the other spinners does not switch the range.
   */
  public void stateChanged(ChangeEvent e) {
    if (e.getSource() == yearSpin && yearButton.isSelected()) {
      changeYear();
    }
    else if (e.getSource() == quarterSpin && quarterButton.isSelected()) {
      changeQuarter();
    }
    else if (e.getSource() == monthSpin && monthButton.isSelected()) {
      changeMonth();
    }
  }

  /**
   * Month(2, 2024) with the box cleared gives 1 February to 29 February 2024; with the box ticked
   * the start becomes the start of Q1 from Utilities, and the end stays 29 February.
   */
  private void changeMonth() {
    Calendar c = Calendar.getInstance();
    Date startDate = this.startDate, endDate = this.endDate;
    Month month = (Month) monthSpin.getModel().getValue();
    int m = month.month;
    int y = month.year;
    // The day is set to 1 before getActualMaximum, so the maximum refers to the chosen month and
    // not the current day's month overflow.
    c.set(y, m-1, 1);
    if (!monthCheckBox.isSelected()) {
      startDate = Utils.roundDate(c.getTime());
    }
    else {
      int q = Utilities.getQuarter(c.getTime());
      startDate = Utils.roundDate(Utilities.getStartDateQuarter(q, month.year));
    }
    int d = c.getActualMaximum(Calendar.DAY_OF_MONTH);
    c.set(Calendar.DAY_OF_MONTH, d);
    endDate = Utils.roundDate(c.getTime());
    if (!this.startDate.equals(startDate) || !this.endDate.equals(endDate)) {
      this.startDate = startDate;
      this.endDate = endDate;
      updateFields(false);
    }
  }

  /**
   * The end comes from Utilities.getEndDateQuarter. The start is 1 January of the quarter's year
   * when the box is ticked, and otherwise the quarter's own start date.
   */
  private void changeQuarter() {
    Calendar c = Calendar.getInstance();
    Date startDate = this.startDate, endDate = this.endDate;
    Quarter q = (Quarter) quarterSpin.getModel().getValue();
    endDate = Utils.roundDate(Utilities.getEndDateQuarter(q.quarter, q.year));
    if (quarterCheckBox.isSelected()) {
      c.setTime(endDate);
      c.set(q.year, Calendar.JANUARY, 1);
      startDate = Utils.roundDate(c.getTime());
    }
    else {
      startDate = Utils.roundDate(Utilities.getStartDateQuarter(q.quarter, q.year));
    }
    if (!this.startDate.equals(startDate) || !this.endDate.equals(endDate)) {
      this.startDate = startDate;
      this.endDate = endDate;
      updateFields(false);
    }
  }

  /**
   * The whole calendar year is chosen: spinner value 2024 gives 1 January to 31 December 2024.
   */
  private void changeYear() {
    Calendar c = Calendar.getInstance();
    Date startDate = this.startDate, endDate = this.endDate;
    int year = (Integer) yearSpin.getModel().getValue();
    c.set(year, Calendar.JANUARY, 1);
    startDate = Utils.roundDate(c.getTime());
    c.set(year, Calendar.DECEMBER, 31);
    endDate = Utils.roundDate(c.getTime());
    if (!this.startDate.equals(startDate) || !this.endDate.equals(endDate)) {
      this.startDate = startDate;
      this.endDate = endDate;
      updateFields(false);
    }
  }

  /**
   * Each row's editors are enabled only when its radio button is selected; the year row has no
   * checkbox.
   */
  private void enableComponents() {
    yearSpin.setEnabled(yearButton.isSelected());

    quarterSpin.setEnabled(quarterButton.isSelected());
    quarterCheckBox.setEnabled(quarterButton.isSelected());

    monthSpin.setEnabled(monthButton.isSelected());
    monthCheckBox.setEnabled(monthButton.isSelected());

    dayDateField.setEnabled(dayButton.isSelected());
    dayCheckBox.setEnabled(dayButton.isSelected());

    startDateField.setEnabled(periodButton.isSelected());
    endDateField.setEnabled(periodButton.isSelected());

  }

  public Interval getLimitInterval() {
    return limitInterval;
  }

  /**
   * Sets only the interval; clamping in the getters also needs isLimit, which only the
   * constructors set.
   */
  public void setLimitInterval(Interval limitInterval) {
    this.limitInterval = limitInterval;
  }
}
