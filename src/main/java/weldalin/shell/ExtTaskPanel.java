/*
 * A Swing panel that times two ways of loading all NatureUser records, and copies the records from
 * one controller into the other. Each button's listener builds its own controller and does its
 * work inside the click handler, so the click blocks the interface until the load or copy ends.
 * The two timing buttons write a record count and an elapsed time into the label beside them. The
 * copy button drives the shared progress bar one step per record. Components are created lazily by
 * their getters, so repeated calls return the same instance.
 */
package weldalin.shell;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.natureuser.request.NatureUserControllerBean;
import weldalin.natureuser.request.NatureUserControllerBean_xml;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Panel with three buttons that read every NatureUser through the two controller variants and, on
 * "Старт", copies each of them into the XML controller. The main panel is built by getMainPanel()
 * and added on construction.
 */
public class ExtTaskPanel extends JPanel{
  private static final long serialVersionUID = 5478412615543954409L;
  private JPanel mainPanel;
  private JProgressBar jProgressBar;
  private JButton btn;
  private JLabel label3;
  private JLabel label2;
  private JButton btn2;
  private JButton btn3;
  
  public ExtTaskPanel() {
    initialize();
  }

  private void initialize() {
    setSize(600, 800);
    setLayout(new BorderLayout());
    add(getMainPanel(), BorderLayout.CENTER);
  }

  /**
   * One GridBagConstraints object is reused for every cell, so each field set here stays in force
   * until it is reset. Row 0 holds only the copy button, and rows 1 and 2 each pair a timing
   * button with its result label. Column 0 is given a minimum width of 120 pixels.
   */
  private JPanel getMainPanel() {
    if (mainPanel==null){
      GridBagLayout layout = new GridBagLayout();
      mainPanel = new JPanel(layout);
      layout.columnWidths = new int [] {120, 0};
      GridBagConstraints c = new GridBagConstraints();
      mainPanel.add(getButton1(),c);
      c.gridy = 1;
      mainPanel.add(getButton2(),c);
      c.gridx = 1;
      mainPanel.add(getLabel2(),c);
      c.gridx = 0;
      c.gridy = 2;
      mainPanel.add(getButton3(),c);
      c.gridx = 1;
      mainPanel.add(getLabel3(),c);
      c.gridx = 0;
      c.gridy = 3;
      // The empty label takes the spare height, which pushes the progress bar towards the bottom.
      // Because c is never reset, weighty is still 1 for row 4 as well.
      c.weighty = 1;
      mainPanel.add(new JLabel(""),c);
      c.gridx = 0;
      c.gridy = 4;
      c.gridwidth = 2;
      mainPanel.add(getProgressBar(),c);
      
    }
    return mainPanel;
  }

  private JLabel getLabel3() {
    if (label3 == null){
      label3 = new JLabel();
    }
    return label3;
  }

  private JButton getButton3() {
    if (btn3 == null){
      btn3 = new JButton("Тест 2");
      btn3.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event){
         Date startTime = new Date();
         NatureUserControllerBean_xml nuController = new NatureUserControllerBean_xml();
         // The measured time covers only creating the controller and calling getAllNatureUser, not
         // the label update.
         List<NatureUser> list = nuController.getAllNatureUser();         
         Date endTime = new Date();
         SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss,SSS");
         // The label shows the list size, then two spaces, then the millisecond difference
         // formatted with the HH:mm:ss,SSS pattern.
         getLabel3().setText(list.size() + "  " + dateFormat.format(new Date(endTime.getTime() - startTime.getTime())));
        }
      });
    }
    return btn3;
  }

  private JLabel getLabel2() {
    if (label2==null){
      label2 = new JLabel();
    }
    return label2;
  }

  private JButton getButton2() {
    if (btn2 == null){
      btn2 = new JButton("Тест 1");
      btn2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event){
         Date startTime = new Date();
         NatureUserControllerBean nuController = new NatureUserControllerBean();
         List<NatureUser> list = nuController.getAllNatureUser();         
         Date endTime = new Date();
         SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss,SSS");
         getLabel2().setText(list.size() + "  " + dateFormat.format(new Date(endTime.getTime() - startTime.getTime())));
        }
      });
    }
    return btn2;
  }

  private JProgressBar getProgressBar() {
    if (jProgressBar == null){
      jProgressBar = new JProgressBar();
      jProgressBar.setString("");
      jProgressBar.setIndeterminate(true);
    }
    return jProgressBar;
  }

  private JButton getButton1() {
    if (btn == null) {
      btn=new JButton("Старт");
      btn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event){
          NatureUserControllerBean natureUserController = new NatureUserControllerBean();
          List<NatureUser> nuList = natureUserController.getAllNatureUser();
          
          NatureUserControllerBean_xml natureUserController_xml = new NatureUserControllerBean_xml();
          // The bar's range is set to the record count. For example, 250 users give a range of
          // 0..250, and the value climbs by one per record.
          getProgressBar().setMinimum(0);
          getProgressBar().setMaximum(nuList.size());
          getProgressBar().setValue(0);
          for (NatureUser nu : nuList){
            // A failed insert is printed and skipped while the loop goes on. The bar still
            // advances for that record, so it always reaches the maximum.
            try {
              natureUserController_xml.insert(nu);
            } catch (WeldalinException e) {
              e.printStackTrace();
            }
            getProgressBar().setValue(getProgressBar().getValue() + 1);
          }
        }
      });
    }
    return btn;
  }
}
