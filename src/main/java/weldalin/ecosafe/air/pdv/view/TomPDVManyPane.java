/*
 * Builds a split view whose left side is a ZelukPane built from the shell's selected regions and
 * the current nature user, and whose right side is a BorderLayout holder that lazily receives one
 * TomPDVListPanel. ZelukPane selection events reach natureUserChange, which creates, shows or
 * hides that list panel; once created, the list panel subscribes to the same events. Menu bar and
 * shell-link calls are forwarded to the list panel once it exists.
 */
package weldalin.ecosafe.air.pdv.view;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.ZelukPane;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Панель ПДВ для природопользователей с дочерними предприятиями.
 */
public class TomPDVManyPane extends TaskPanel implements NatureUserListener {
   private static final long serialVersionUID = 1L;

   private JSplitPane splitPane;

   private JPanel childPane;

   private ZelukPane zelukPane;

   private TomPDVListPanel pdvPane; 

   public TomPDVManyPane(TaskView taskView) throws WeldalinException {
      super(taskView);

      initialize();
   }

   private void initialize() {
      setSize(800, 600);
      setLayout(new BorderLayout());
      add(getSplitPane(), BorderLayout.CENTER);
      // Firing after the split pane is added runs natureUserChange once, so the right side matches
      // the initial selection.
      getZelukPane().fireSelectionChange();
   }

   private JSplitPane getSplitPane() {
      if (splitPane == null) {
         splitPane = new JSplitPane();
         splitPane.setDividerSize(4);
         splitPane.setLeftComponent(getZelukPane());
         splitPane.setRightComponent(getChildPane());
         // The left side is wider (350 rather than 200 pixels) when ZelukPane shows its regions.
         splitPane.setDividerLocation(getZelukPane().isRegionsVisible() ? 350 : 200);
      }
      return splitPane;
   }

   private JPanel getChildPane() {
      if (childPane == null) {
         childPane = new JPanel();
         childPane.setLayout(new BorderLayout());
      }
      return childPane;
   }

   private ZelukPane getZelukPane() {
      if (zelukPane == null) {
         RegionsList regList = getTaskView().getTaskShell().getRegionsList().createSelectedList(true);

         zelukPane = new ZelukPane(getTaskView().getTaskShell(), regList, getNatureUser());
         zelukPane.addSelectNatureUserListener(this);
      }
      return zelukPane;
   }

   /**
    * Формируем панель
    */
   public void natureUserChange(NatureUserEvent e) {
      // With no current region the list panel is hidden. Otherwise the new nature user is reloaded
      // by id, and a null user still creates the panel but leaves it hidden.
      Region region = getZelukPane().getCurrentRegion();
      if (region != null) {
         NatureUser newNu = null;
         if (e.getNewNu() != null) {
            newNu = getTaskView().getTaskShell().getNatureUserController().findNatureUser(e.getNewNu().getId());
         }
         addPane(newNu, region);
      } else {
         removePane();
      }

      // revalidate and repaint
      childPane.revalidate();
      childPane.repaint();
   }

   private void removePane() {
      if (pdvPane != null) {
         pdvPane.setVisible(false);
      }
   }

   private void addPane(NatureUser newNature, Region region) {
      try {
         // The panel is created and subscribed only once, so later events add no duplicate
         // listener.
         if (pdvPane == null) {
            pdvPane = new TomPDVListPanel(getTaskView());
            zelukPane.addSelectNatureUserListener(pdvPane);
            childPane.add(pdvPane, BorderLayout.CENTER);
         }
         pdvPane.setVisible(newNature != null);
      } catch (DaoException e) {
         showError(e);
      }
   }

   /**
    * @see weldalin.common.view.TaskPanel#setCanShellLink(boolean)
    */
   @Override
   public void setCanShellLink(boolean b) {
      super.setCanShellLink(b);
      if (pdvPane != null) {
         pdvPane.setCanShellLink(b);
      }
   }

   @Override
   public JMenuBar getJMenuBar() {
      if (pdvPane != null) {
         return pdvPane.getJMenuBar();
      }
      return super.getJMenuBar();
   }
}
