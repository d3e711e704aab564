/*
 * Swing task panel for an air-emission payment declaration. It fills the current payment's
 * pollutant list from two sources: permitted limits (the norm rows for the regular limit and for
 * VSV) and actual annual emissions from the inventories of the selected nature users. It then
 * recalculates the payment against the cached pollutant norms. There are three ways to fill the
 * list. formPayment adds a dialog for source mismatches. formBredPayment runs from a service-menu
 * action and adds a category-3 limit rule. copyFromPerm uses permission limits only. Hover hints
 * on three sum fields show the charge formula, with the selected pollutant's numbers filled in by
 * updatePollFields. Shared state includes currentPayment, params, the norms field and the
 * pollNorms cache.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.NormSNP;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NuSourceKey;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.payment.ErrorEsRecord;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.NuSrcPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutant;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.permission.PermissionShort;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

public class PaymentDecl255TaskPanel extends PaymentDeclTaskPanel {
  private static final long serialVersionUID = -6646900207419928543L;
  protected static final String TemplatesName = "payment_decl255_air.jdbr";
  protected static final String TemplatesNameWide = "payment_decl255_air_wide.jdbr";

  /**
   * Created lazily by getCenterPanel. updateCenterPanel passes the document type on only when this
   * object is a PaymentDeclTab255NView.
   */
  private PaymentDeclTab255View centerPanel;
  /**
   * Created once on first request. Its command string "form_payment_bred" is what actionPerformed
   * matches to run formBredPayment.
   */
  private PaymentBaseAction formBredPaymentAction;
  private JMenuItem bredMenuItem;

  public PaymentDecl255TaskPanel(TaskView taskView) throws DaoException {
    super(taskView);
  }

  public PaymentDecl255TaskPanel(TaskView taskView, boolean editable) throws DaoException {
    super(taskView, editable);
  }

  private PopupFactory popupFactory = PopupFactory.getSharedInstance();
  /**
   * Holds the last popup shown, so hideToolTip can hide it. It is null until the first hover.
   */
  private Popup popup;
  /**
   * HTML formula headers, with sub tags for subscripts, used as the first line of the three hover
   * hints. updatePollFields appends a second line with the numbers in the same factor order:
   * emission, rate, Kec, coefficient.
   */
  static final String FP17 = "П<sub>нд</sub> = M<sub>ндi</sub> x H<sub>плi</sub> x К<sub>от</sub> x К<sub>нд</sub>";
  static final String FP19 = "П<sub>вр</sub> = M<sub>врi</sub> x H<sub>плi</sub> x К<sub>от</sub> x К<sub>вр</sub>";
  static final String FP21 = "П<sub>пр</sub> = M<sub>прi</sub> x H<sub>плi</sub> x К<sub>от</sub> x К<sub>пр</sub>";

  /**
   * The component must be a NumField, because of the cast. The popup shows that field's current
   * hint at the mouse's screen position, and the reference is kept in popup.
   */
  private void showToolTip(MouseEvent e, JComponent comp) {
    JToolTip toolTip = comp.createToolTip();
    toolTip.setTipText(((NumField) comp).getHint());
    int x = e.getXOnScreen();
    int y = e.getYOnScreen();
    popup = popupFactory.getPopup(comp, toolTip, x, y);
    popup.show();
  }

  private void hideToolTip() {
    if (popup != null)
      popup.hide();
  }

  @Override
  protected void initialize() {
    // Runs the base setup first, then attaches hover listeners to the three sum fields.
    super.initialize();
    // Only enter and exit matter. Enter shows the field's current hint text and exit hides the
    // popup. The other three mouse events are deliberately empty.
    getSumPdvPollField().addMouseListener(new MouseListener() {

      @Override
      public void mouseClicked(MouseEvent e) {
      }

      @Override
      public void mousePressed(MouseEvent e) {
      }

      @Override
      public void mouseReleased(MouseEvent e) {
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        showToolTip(e, getSumPdvPollField());
      }

      @Override
      public void mouseExited(MouseEvent e) {
        hideToolTip();
      }
    });

    // Same hover behaviour for the VSV sum field.
    getSumVsvPollField().addMouseListener(new MouseListener() {
      @Override
      public void mouseClicked(MouseEvent e) {
      }

      @Override
      public void mousePressed(MouseEvent e) {
      }

      @Override
      public void mouseReleased(MouseEvent e) {
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        showToolTip(e, getSumVsvPollField());
      }

      @Override
      public void mouseExited(MouseEvent e) {
        hideToolTip();
      }
    });

    // Same hover behaviour for the over-limit sum field.
    getSumOverPollField().addMouseListener(new MouseListener() {
      @Override
      public void mouseClicked(MouseEvent e) {
      }

      @Override
      public void mousePressed(MouseEvent e) {
      }

      @Override
      public void mouseReleased(MouseEvent e) {
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        showToolTip(e, getSumOverPollField());
      }

      @Override
      public void mouseExited(MouseEvent e) {
        hideToolTip();
      }
    });
  }

  @Override
  protected JPanel getInfoPanel() {
    return createInfoPanel(19);
  }

  protected int getONVCategory() {
    // The nature user's category drives getKPay and the category-3 limit rule in formBredPayment.
    return getNatureUser().getONV_Kat();
  }

  @Override
  protected boolean setCurrentPayment(Payment payment) throws DaoException {
    // Extra work happens only when the base class accepts the payment. A rejected payment returns
    // false and leaves the center panel alone.
    if (super.setCurrentPayment(payment)) {
      if (payment != null) {
        payment.setONVCategory(getNatureUser().getONV_Kat());
        // Document type: 0 when there is no permission, and 1 when the permission has no doc type
        // or its code is outside 1-4. Otherwise it is the code itself. For example, code 3 gives 3
        // and code 7 stays 1.
        int docType = 1;
        if (payment.getPermission() == null)
          docType = 0;
        else if (payment.getPermission().getPermissionDocType() == null) {
          docType = 1;
        } else {
          switch (payment.getPermission().getPermissionDocType().getCode()) {
            case 1:
            case 2:
            case 3:
            case 4:
              docType = payment.getPermission().getPermissionDocType().getCode();
              break;
          }
        }
        updateCenterPanel(docType);
      }
      return true;
    }
    return false;
  }

  @Override
  protected JMenuItem createNormDocItem() {
    JMenuItem helpItem = new JMenuItem();
    helpItem.setText("Нормативная документация");
    helpItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Opens a fixed help topic from the shell's help system.
        getTaskView().getTaskShell().showHelp("air/airnormdoc", "Prikaz/pr1043.htm");
      }
    });
    return helpItem;
  }

  @Override
  protected void addFormPaymentMenuItems() {
    super.addFormPaymentMenuItems();
    // Added after the base items, using the single lazily created action.
    bredMenuItem = new JMenuItem(getFormBredPaymentAction());
    serviceMenu.add(bredMenuItem);
  }

  private Action getFormBredPaymentAction() {
    if (formBredPaymentAction == null) {
      formBredPaymentAction = new PaymentBaseAction("form_payment_bred", this);
    }
    return formBredPaymentAction;
  }

  @Override
  protected void updatePollFields() {
    super.updatePollFields();
    Payment payment = getCurrentPayment();
    if (payment != null) {
      // The selected table row is used as an index into the payment's pollutant list. It is used
      // only when a row is selected and the index is inside the list.
      PaymentPollutant poll = payment != null && getPollTable().getSelectedRow() > -1
          && payment.getPollutants().size() > getPollTable().getSelectedRow() ? payment.getPollutants().get(getPollTable().getSelectedRow()) : null;

      if (poll != null) {
        // All three hints use the pollutant's PDV norm as the rate. The PDV hint always ends with
        // coefficient 1. For example, an emission of 2.5, a norm of 100 and a Kec of 1.2 give "2.5
        // x 100 x 1.2 x 1".
        getSumPdvPollField().setHint(new StringBuilder("<html>").append(FP17).append("<br>").append(poll.getEmissionPdv()).append(" x ").append(poll.getNormPdv()).append(" x ").append(poll.getKec()).append(" x 1 </html>").toString());
        // When the pollutant has no norm entry, the VSV coefficient shown falls back to 25 and the
        // over-limit coefficient to 100.
        getSumVsvPollField().setHint(new StringBuilder("<html>").append(FP19).append("<br>").append(poll.getEmissionVsv()).append(" x ").append(poll.getNormPdv()).append(" x ").append(poll.getKec()).append(" x ").append(poll.getNormPollutant() != null ? poll.getNormPollutant().getKVsv() : 25).append(" </html>").toString());
        getSumOverPollField().setHint(new StringBuilder("<html>").append(FP21).append("<br>").append(poll.getEmissionOverLim()).append(" x ").append(poll.getNormPdv()).append(" x ").append(poll.getKec()).append(" x ").append(poll.getNormPollutant() != null ? poll.getNormPollutant().getKOver() : 100).append(" </html>").toString());
      } else {
        // Clearing the hints stops a hint from an earlier row or payment from showing on hover.
        getSumPdvPollField().setHint("");
        getSumVsvPollField().setHint("");
        getSumOverPollField().setHint("");
      }

    } else {
      getSumPdvPollField().setHint("");
      getSumVsvPollField().setHint("");
      getSumOverPollField().setHint("");
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Only the bred form command is handled here; every other command goes to the base panel. A
    // failure is shown to the user.
    if ("form_payment_bred".equals(e.getActionCommand())) {
      try {
        formBredPayment();
      } catch (WeldalinException e1) {
        // The failure is printed and shown in a dialog, not rethrown, so the event dispatch
        // continues.
        e1.printStackTrace();
        showError(e1);
      }
    } else
      super.actionPerformed(e);
  }

  @Override
  public Map<NormPollKey, PaymentNormPollutant> getPollNorms() {
    // Loaded once and cached. If loading fails, an empty map is returned and a later call loads
    // again.
    if (pollNorms == null) {
      try {
        // Each loaded norm receives this panel's KPay coefficients. It also gets the payment's
        // indexing flag, but only when a payment is current at load time.
        pollNorms = getController().getNormativMap(params.getYear(), true);
        int[] k = getKPay();
        for (PaymentNormPollutant poll : pollNorms.values()) {
          poll.setKPay(k);
          if (currentPayment != null)
            poll.setUseKfInd(currentPayment.isKIndUse());
        }
      } catch (DaoException e) {
        e.printStackTrace();
        // Leaving the field null makes the next call try loading again.
        pollNorms = null;
        return new HashMap<>();
      }
    }
    return pollNorms;
  }

  private void formBredPayment() throws WeldalinException {
    // Checked before the wait cursor is set, so a missing payment leaves the cursor untouched.
    if (getCurrentPayment() == null)
      throw new UserException("Не выбран расчет платы");

    // Paired with defaultCursor in the finally block, so the cursor is restored even when forming
    // throws.
    waitCursor();
    try {
      // Clears the norms field. The local list declared next hides that field for the rest of the
      // method.
      norms = null;
      final List<NormSP> norms = getNorms();
      final List<NormSP> normVsv = getNormVsv();
      Map<Integer, PaymentNormPollutant> normPolls = getController().getNormPollutantMap(params.getYear(), true);
      Map<NuSrcPollKey, PaymentNuSrcPollutant> polls = new TreeMap<>();
      PermissionShort permission = getController().getPermissionController().getPermission(getCurrentPayment().getPermId());
      // Norm-pollutant entries get the same KPay coefficients and indexing flag as the cached
      // norms, so new pollutants built from them agree with the recalculation.
      int[] k = getKPay();
      for (PaymentNormPollutant poll : normPolls.values()) {
        poll.setKPay(k);
        poll.setUseKfInd(currentPayment.isKIndUse());
      }

      // Period factor built from the payment's start and end dates, its year and the task period.
      // It scales only sources whose recalc mode is пересчет.
      double ki = Utilities.getPeriodCalc(getCurrentPayment().getStartDate(), getCurrentPayment().getEndDate(), getCurrentPayment().getYear(), params.getPeriod());
      // Without a permission, no limits are collected, and only inventory emissions fill the list.
      if (permission != null) {
        int yearPdv = permission.getStartYear();
        // Norm rows store a year offset from the permission's start. For example, a start of 2019
        // and a payment year of 2021 give y = 2, and only rows with year 2 are used.
        int y = getCurrentPayment().getYear() - yearPdv;

        for (NormSP item : norms) {
          if (notFlare(currentPayment.getNuCode(), item.getSourceNumber()) && item.getYear() == y) {
            // Rows that are not NormSNP are rebuilt under the current nature user code, with their
            // emissions copied over.
            NormSNP nspn = (Object) item instanceof NormSNP ? (NormSNP) (Object) item : new NormSNP(currentPayment.getNuCode(), item.getSourceNumber(), item.getCode(), item.getName(), item.getYear());
            if (nspn != item) {
              nspn.setEmissionS(item.getEmissionS());
              nspn.setEmissionY(item.getEmissionY());
            }

            NuSrcPollKey key = new NuSrcPollKey(nspn.getNuCode(), nspn.getSourceNumber(), nspn.getCode());
            PaymentNuSrcPollutantDetails poll = (PaymentNuSrcPollutantDetails) polls.get(key);
            // The first row for a key wins, and later limit rows with the same key are ignored. A
            // new entry is kept only if its default limit is positive or zero emissions are
            // allowed.
            if (poll == null) {
              poll = newPoll(normPolls, nspn);
              double e = defaultPdv(poll);
              if (e > 0 || getCurrentPayment().isUseZeroEmission()) {
                poll.setPdv(e);
                polls.put(key, poll);
              }
            }
          }
        }
        for (NormSP item : normVsv) {
          boolean p = false;
          // VSV limits count only when the current nature user is selected or the permission
          // version is 2.
          p = getSelectController().isSelected(currentPayment.getNuCode()) || getPermVersion() == 2;
          if (notFlare(currentPayment.getNuCode(), item.getSourceNumber()) && p && item.getYear() == y) {
            NormSNP nspn = (Object) item instanceof NormSNP ? (NormSNP) (Object) item : new NormSNP(currentPayment.getNuCode(), item.getSourceNumber(), item.getCode(), item.getName(), item.getYear());
            if (nspn != item) {
              nspn.setEmissionS(item.getEmissionS());
              nspn.setEmissionY(item.getEmissionY());
            }
            NuSrcPollKey key = new NuSrcPollKey(nspn.getNuCode(), nspn.getSourceNumber(), nspn.getCode());
            PaymentNuSrcPollutantDetails poll = (PaymentNuSrcPollutantDetails) polls.get(key);
            if (poll == null) {
              poll = newPoll(normPolls, nspn);
              double e = defaultVsv(poll);
              if (e > 0 || getCurrentPayment().isUseZeroEmission()) {
                poll.setVsv(e);
                polls.put(key, poll);
              }
            } else {
              double e = defaultVsv(poll);
              poll.setVsv(e);
            }
          }
        }
      }

      // In single-user mode the task's own nature user is forced into the selection, so its
      // inventory is read below.
      if (singleNu)
        getSelectController().setSelected(params.getNuCode(), true);
      for (String nuCode : getSelectController().getBaseSelectCodeList()) {
        TaskParams param = new TaskParams(params.getRegionCode(), params.getYear(), params.getPeriod(), nuCode);
        Inventory inv = getController().getInventory(param);
        if (inv != null)
          for (EmissionSource es : inv.getSources()) {
            // By operator precedence this reads as (not flare and year > 2015) or year ≤ 2015.
            // Every source counts up to 2015, and only non-flare sources count afterwards.
            if (!es.isFlare() && params.getYear() > 2015 || params.getYear() <= 2015)
              for (PollutantES p : es.getPollutants()) {
                if (p.getEmissionY() > 0 || getCurrentPayment().isUseZeroEmission()) {
                  NuSrcPollKey key = new NuSrcPollKey(es.getNatureUser().getId(), es.getNumber(), p.getCode());
                  PaymentNuSrcPollutant poll = polls.get(key);
                  // A pollutant found only in the inventory gets a fresh entry keyed by the
                  // source's nature user, source number and pollutant code.
                  if (poll == null) {
                    poll = newPoll(normPolls, p.getCode(), es.getNatureUser().getId(), es.getNumber(), p.getName());
                    polls.put(key, poll);
                  }
                  // For example, an annual emission of 10 with ki = 0.25 on a recalculated source
                  // gives 2.5. Other sources keep 10. Both are rounded to EMISSIONS_DECIMAL
                  // places.
                  poll.setEmissionFact(Utilities.round(p.getEmissionY() * (es.getRecalcMode() == EmissionSource.RecalcMode.пересчет ? ki : 1), PollutantAir.EMISSIONS_DECIMAL));

                  // category 3 users with permission doc type 3: without a set limit, the actual emission
                  // of danger class 3-4 (or unknown class) counts as within the limit
                  if (poll.getPdv() == 0 && getONVCategory() == 3 && getCurrentPayment().getPermission() != null && getCurrentPayment().getPermission().getPermissionDocType() != null && getCurrentPayment().getPermission().getPermissionDocType().getCode() == 3) {
                    // Fires only when the limit is exactly 0, so a limit taken from the permission
                    // is kept. For example, class 4 with a fact of 3.2 gets a limit of 3.2, while
                    // classes 1 and 2 keep 0.
                    if (poll.getDangerClass() > 2 || poll.getDangerClass() == 0)
                      poll.setPdv(poll.getEmissionFact());
                  }
                }
              }
          }
      }

      // Values come out in the TreeMap's key order, which fixes the table row order.
      List<PaymentPollutant> list = new ArrayList<>();
      list.addAll(polls.values());

      // Replaces the whole pollutant list, stamps the creator, time and form kind 2, then
      // recalculates through getPollNorms. That call may load the norm cache.
      getCurrentPayment().setPollutants(list);
      getCurrentPayment().setCreator(getTaskView().getTaskShell().getUser());
      getCurrentPayment().setTimeCreation(System.currentTimeMillis());
      getCurrentPayment().setFormKind(2);
      getCurrentPayment().recalc(getPollNorms());
      getCurrentPayment().setDirty();
      getPollTable().revalidate();
      getPollTable().repaint();
      updateFields();
      // Save is enabled from the panel's dirty state, which was just set through the payment.
      getSaveAction().setEnabled(isDirty());

      JOptionPane.showMessageDialog(this, "Формирование закончено");

    } catch (DaoException | ServiceLocatorException e1) {
      // Data and lookup failures are wrapped, and actionPerformed then shows them to the user.
      throw new WeldalinException(e1);
    } finally {
      defaultCursor();
    }

  }

  @Override
  protected String getTemplateName() {
    String index = "";
    // From 2020 on, the name gets index "1043". For example, 2021 wide gives
    // payment_decl1043_air_wide.jdbr and 2019 normal gives payment_decl_air.jdbr.
    if (params.getYear() >= 2020) {
      index = "1043";
    }
    if (isWidePrint())
      return new StringBuilder("payment_decl").append(index).append("_air_wide.jdbr").toString();
    else
      return new StringBuilder("payment_decl").append(index).append("_air.jdbr").toString();
  }

  @Override
  protected PaymentTabView getCenterPanel() {
    if (centerPanel == null) {
      // Built once with the editable flag in force at first call, then reused.
      centerPanel = new PaymentDeclTab255View(this, isEditable());
    }
    return centerPanel;
  }

  protected void updateCenterPanel(int docType) {
    if (centerPanel instanceof PaymentDeclTab255NView) {
      ((PaymentDeclTab255NView) centerPanel).setDocType(docType);
    }
    // The parent is revalidated and repainted whatever the panel type, so layout changes from
    // setDocType show up.
    getParentCenterPanel().revalidate();
    getParentCenterPanel().repaint();
  }

  @Override
  protected int[] getKPay() {
    // Starts from the base coefficients. Only category 3 changes them, setting the second element
    // to 25, and other categories get the base array unchanged.
    int[] k = super.getKPay();
    PermissionShort permission = null;
    try {
      permission = getController().getPermissionController().getPermission(getCurrentPayment().getPermId());
    } catch (DaoException | ServiceLocatorException e) {
      e.printStackTrace();
    }

    switch (getONVCategory()) {
      case 3:
        k[1] = 25;
        break;
    }

    return k;
  }

  @Override
  protected void formPayment() throws WeldalinException {
    if (getCurrentPayment() == null)
      throw new UserException("Не выбран расчет платы");

    waitCursor();
    try {
      // Same shadowing as in formBredPayment: the field is cleared, then a local list of the same
      // name is used.
      norms = null;
      final List<NormSP> norms = getNorms();
      final List<NormSP> normVsv = getNormVsv();
      Map<Integer, PaymentNormPollutant> normPolls = getController().getNormPollutantMap(params.getYear(), true);
      List<ErrorEsRecord> errorEs = new ArrayList<>();
      // Sorted by key, so the list handed to the payment follows NuSrcPollKey order.
      Map<NuSrcPollKey, PaymentNuSrcPollutant> polls = new TreeMap<>();
      PermissionShort permission = getController().getPermissionController().getPermission(getCurrentPayment().getPermId());
      int[] k = getKPay();
      for (PaymentNormPollutant poll : normPolls.values()) {
        poll.setKPay(k);
        poll.setUseKfInd(currentPayment.isKIndUse());
      }

      double ki = Utilities.getPeriodCalc(getCurrentPayment().getStartDate(), getCurrentPayment().getEndDate(), getCurrentPayment().getYear(), params.getPeriod());
      if (permission != null) {
        int yearPdv = permission.getStartYear();
        int y = getCurrentPayment().getYear() - yearPdv;

        for (NormSP item : norms) {
          boolean p = false;
          // Regular limits here are taken without the selection condition that applies to VSV
          // limits below.
          p = true;

          if (notFlare(currentPayment.getNuCode(), item.getSourceNumber()) && p && item.getYear() == y) {
            NormSNP nspn = (Object) item instanceof NormSNP ? (NormSNP) (Object) item : new NormSNP(currentPayment.getNuCode(), item.getSourceNumber(), item.getCode(), item.getName(), item.getYear());
            if (nspn != item) {
              nspn.setEmissionS(item.getEmissionS());
              nspn.setEmissionY(item.getEmissionY());
            }
            NuSrcPollKey key = new NuSrcPollKey(nspn.getNuCode(), nspn.getSourceNumber(), nspn.getCode());
            PaymentNuSrcPollutantDetails poll = (PaymentNuSrcPollutantDetails) polls.get(key);
            if (poll == null) {
              poll = newPoll(normPolls, nspn);
              double e = defaultPdv(poll);
              if (e > 0 || getCurrentPayment().isUseZeroEmission()) {
                poll.setPdv(e);
                polls.put(key, poll);
              }
            }
          }
        }
        for (NormSP item : normVsv) {
          boolean p = false;
          // VSV limits count only when the current nature user is selected or the permission
          // version is 2.
          p = getSelectController().isSelected(currentPayment.getNuCode()) || getPermVersion() == 2;
          if (notFlare(currentPayment.getNuCode(), item.getSourceNumber()) && p && item.getYear() == y) {
            NormSNP nspn = (Object) item instanceof NormSNP ? (NormSNP) (Object) item : new NormSNP(currentPayment.getNuCode(), item.getSourceNumber(), item.getCode(), item.getName(), item.getYear());
            if (nspn != item) {
              nspn.setEmissionS(item.getEmissionS());
              nspn.setEmissionY(item.getEmissionY());
            }
            NuSrcPollKey key = new NuSrcPollKey(nspn.getNuCode(), nspn.getSourceNumber(), nspn.getCode());
            PaymentNuSrcPollutantDetails poll = (PaymentNuSrcPollutantDetails) polls.get(key);
            if (poll == null) {
              poll = newPoll(normPolls, nspn);
              double e = defaultVsv(poll);
              if (e > 0 || getCurrentPayment().isUseZeroEmission()) {
                poll.setVsv(e);
                polls.put(key, poll);
              }
            } else {
              double e = defaultVsv(poll);
              poll.setVsv(e);
            }
          }
        }
      }

      if (singleNu)
        getSelectController().setSelected(params.getNuCode(), true);
      for (String nuCode : getSelectController().getBaseSelectCodeList()) {
        TaskParams param = new TaskParams(params.getRegionCode(), params.getYear(), params.getPeriod(), nuCode);
        Inventory inv = getController().getInventory(param);

        // collect sources whose name or kind differ from the known source list
        if (inv != null)
          for (EmissionSource es : inv.getSources()) {
            // Only sources already in the known source map, keyed by nature user code and source
            // number, are compared. New sources are not reported.
            EmissionSource item = getSourceMap().get(new NuSourceKey(nuCode, es.getNumber()));
            if (item != null) {
              boolean errName = !es.getName().equals(item.getName());
              boolean errType = es.getKind() != item.getKind();
              if (errName || errType) {
                // Clones of both the inventory source and the known source go into the record
                // shown in the mismatch dialog.
                errorEs.add(new ErrorEsRecord(es.clone(), item.clone()));
              }
            }
          }

        if (inv != null)
          for (EmissionSource es : inv.getSources()) {
            if (!es.isFlare() && params.getYear() > 2015 || params.getYear() <= 2015)
              for (PollutantES p : es.getPollutants()) {
                if (p.getEmissionY() > 0 || getCurrentPayment().isUseZeroEmission()) {
                  NuSrcPollKey key = new NuSrcPollKey(es.getNatureUser().getId(), es.getNumber(), p.getCode());
                  PaymentNuSrcPollutant poll = polls.get(key);
                  if (poll == null) {
                    poll = newPoll(normPolls, p.getCode(), es.getNatureUser().getId(), es.getNumber(), p.getName());
                    polls.put(key, poll);
                  }
                  poll.setEmissionFact(Utilities.round(p.getEmissionY() * (es.getRecalcMode() == EmissionSource.RecalcMode.пересчет ? ki : 1), PollutantAir.EMISSIONS_DECIMAL));
                }
              }
          }
      }

      // Forming continues by default. The dialog appears only when at least one mismatch was
      // found.
      boolean cont = true;
      if (errorEs.size() > 0)
        cont = showErrorEs(errorEs);
      // If the user declines, the payment keeps its old pollutants. The table is still refreshed
      // and save is re-evaluated below.
      if (cont) {
        List<PaymentPollutant> list = new ArrayList<>();
        list.addAll(polls.values());

        getCurrentPayment().setPollutants(list);
        getCurrentPayment().setCreator(getTaskView().getTaskShell().getUser());
        getCurrentPayment().setTimeCreation(System.currentTimeMillis());
        getCurrentPayment().setFormKind(2);
        getCurrentPayment().recalc(getPollNorms());
        getCurrentPayment().setDirty();

        JOptionPane.showMessageDialog(this, "Формирование закончено");
      }
      getPollTable().revalidate();
      getPollTable().repaint();
      updateFields();
      getSaveAction().setEnabled(isDirty());

    } catch (DaoException | ServiceLocatorException e1) {
      throw new WeldalinException(e1);
    } finally {
      defaultCursor();
    }

  }

  /**
   * Shows the mismatch table as a modal dialog owned by this panel's window and returns the user's
   * choice.
   */
  protected boolean showErrorEs(List<ErrorEsRecord> errorEs) {
    Window w = SwingUtilities.getWindowAncestor(this);
    try {
      ErrorTableDlg errorEsDlg;
      // A Frame owner uses the Frame constructor. Any other owner is cast to Dialog.
      if (w instanceof Frame) {
        errorEsDlg = new ErrorTableDlg((Frame) w, errorEs);
      } else {
        errorEsDlg = new ErrorTableDlg((Dialog) w, errorEs);
      }
      errorEsDlg.setModal(true);
      errorEsDlg.setVisible(true);
      return errorEsDlg.isOk();
    } catch (Exception e1) {
      showError(e1);
    }

    return true;
  }

  @Override
  protected void copyFromPerm() throws WeldalinException {
    if (currentPayment == null)
      throw new UserException("Не выбран расчет платы");

    waitCursor();
    try {
      norms = null;
      Map<Integer, PaymentNormPollutant> normPolls = getController().getNormPollutantMap(params.getYear(), true);
      // An empty map stays empty when there is no permission, and the payment then ends up with an
      // empty pollutant list.
      Map<NuSrcPollKey, PaymentPollutant> polls = new TreeMap<>();
      PermissionShort permission = getController().getPermissionController().getPermission(currentPayment.getPermId());
      int[] k = getKPay();
      for (PaymentNormPollutant poll : normPolls.values()) {
        poll.setKPay(k);
        poll.setUseKfInd(currentPayment.isKIndUse());
      }

      if (permission != null) {
        int yearPdv = permission.getStartYear();
        int y = currentPayment.getYear() - yearPdv;

        if (permission != null)
          for (NormSP item : getNorms()) {
            // Rows are converted before the flare check here, so the flare test runs on the
            // NormSNP itself.
            NormSNP nsp = (Object) item instanceof NormSNP ? (NormSNP) (Object) item : new NormSNP(currentPayment.getNuCode(), item.getSourceNumber(), item.getCode(), item.getName(), item.getYear());
            if (nsp != item) {
              nsp.setEmissionS(item.getEmissionS());
              nsp.setEmissionY(item.getEmissionY());
            }

            if (notFlare(nsp) && nsp.getYear() == y) {
              NuSrcPollKey key = new NuSrcPollKey(nsp.getNuCode(), nsp.getSourceNumber(), nsp.getCode());
              PaymentNuSrcPollutantDetails poll = (PaymentNuSrcPollutantDetails) polls.get(key);

              if (poll == null) {
                // The annual limit is turned into a period amount. Zero results are skipped unless
                // zero emissions are allowed.
                double e = getPeriodSum(nsp.getEmissionY());
                if (e > 0 || currentPayment.isUseZeroEmission()) {
                  PaymentNormPollutant normPoll = normPolls.get(nsp.getCode());
                  String namePost = null;
                  int number = 0;
                  int danger = 0;
                  // Defaults when the pollutant has no norm entry: number 0, no post name and
                  // index coefficient 1. The danger class then comes from the pollutant
                  // dictionary.
                  double kind = 1;
                  if (normPoll != null) {
                    namePost = normPoll.getNamePost();
                    number = normPoll.getNumber();
                    kind = normPoll.getKfInd();
                    danger = normPoll.getDangerClass();
                  } else {
                    Pollutant tempPoll = getController().getPollDao().getPollutantsController().getPollutant(nsp.getCode());
                    danger = tempPoll.getDangerClass();

                  }
                  poll = new PaymentNuSrcPollutantDetails(nsp.getCode(), nsp.getNuCode(), nsp.getSourceNumber(), nsp.getName(), number, namePost);
                  poll.setPdv(validPdv(e, poll));
                  // The fact emission equals the limit just set.
                  poll.setEmissionFact(poll.getPdv());
                  poll.setIndexKf(kind);
                  poll.setDangerClass(danger);
                  // The key is rebuilt from the same three fields as key, so it matches the lookup
                  // above.
                  polls.put(new NuSrcPollKey(poll.getNuCode(), poll.getSourceNumber(), poll.getCode()), poll);
                }
              }
            }
          }

        for (NormSP item : getNormVsv()) {
          NormSNP nsp = (Object) item instanceof NormSNP ? (NormSNP) (Object) item : new NormSNP(currentPayment.getNuCode(), item.getSourceNumber(), item.getCode(), item.getName(), item.getYear());
          if (nsp != item) {
            nsp.setEmissionS(item.getEmissionS());
            nsp.setEmissionY(item.getEmissionY());
          }

          if (notFlare(nsp) && nsp.getYear() == y) {
            NuSrcPollKey key = new NuSrcPollKey(nsp.getNuCode(), nsp.getSourceNumber(), nsp.getCode());
            PaymentNuSrcPollutantDetails poll = (PaymentNuSrcPollutantDetails) polls.get(key);

            // Computed before the null check, so new and existing entries alike need a positive
            // amount or permission for zero emissions.
            double e = getPeriodSum(nsp.getEmissionY());
            if (e > 0 || currentPayment.isUseZeroEmission()) {

              if (poll == null) {
                PaymentNormPollutant normPoll = normPolls.get(nsp.getCode());
                String namePost = null;
                int number = 0;
                int danger = 0;
                double kind = 1;
                if (normPoll != null) {
                  namePost = normPoll.getNamePost();
                  number = normPoll.getNumber();
                  kind = normPoll.getKfInd();
                } else {
                  Pollutant tempPoll = getController().getPollDao().getPollutantsController().getPollutant(nsp.getCode());
                  danger = tempPoll.getDangerClass();
                }
                poll = new PaymentNuSrcPollutantDetails(nsp.getCode(), nsp.getNuCode(), nsp.getSourceNumber(), nsp.getName(), number, namePost);
                poll.setVsv(validVsv(e, poll));
                poll.setIndexKf(kind);
                poll.setDangerClass(danger);
                polls.put(new NuSrcPollKey(poll.getNuCode(), poll.getSourceNumber(), poll.getCode()), poll);
              } else {
                poll.setVsv(validVsv(e, poll));
              }
            }
          }
        }
      }

      List<PaymentPollutant> list = new ArrayList<>();
      list.addAll(polls.values());

      currentPayment.setPollutants(list);
      currentPayment.setCreator(getTaskView().getTaskShell().getUser());
      currentPayment.setTimeCreation(System.currentTimeMillis());
      currentPayment.setFormKind(2);
      // Recalculates with the pollNorms field as it stands, not through getPollNorms.
      currentPayment.recalc(pollNorms);
      currentPayment.setDirty();
      getPollTable().revalidate();
      updateFields();

      JOptionPane.showMessageDialog(this, "Формирование закончено");

    } catch (DaoException e) {
      throw new WeldalinException(e);
    } catch (ServiceLocatorException e) {
      throw new WeldalinException(e);
    } finally {
      // The cursor is restored on success and on both wrapped failures.
      defaultCursor();
    }

  }

}
