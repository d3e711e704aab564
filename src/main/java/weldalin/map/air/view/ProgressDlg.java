/*
 * Shows a modal dialog that tracks any number of concurrent calculation tasks, each keyed by an id
 * object and drawn as its own panel with a bar, a stop button and a description. A worker
 * registers a task with addProgress, reports steps through incValue and learns from its result
 * whether to keep going; setMaximum or finish ends a task. Ending a task disables its stop button
 * and, about 100 ms later on the event thread, drops its id from the active list; when that list
 * empties the dialog fires a "close" property change.
 */
package weldalin.map.air.view;

import weldalin.common.CalcProgress;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class ProgressDlg extends JDialog implements CalcProgress, ActionListener {
  private static final long serialVersionUID = 1L;

  private static final String ABORT_COMMAND = "abort";

  private JPanel centerPanel;
  /**
   * Keeps every panel ever added, finished ones included, so later calls with an old id still find
   * it; whether a panel is active is tracked in activePanel.
   */
  private HashMap<Object, ProgressPanel> panelMap = new HashMap<Object, ProgressDlg.ProgressPanel>();
  /**
   * Ids whose panels have not yet been destroyed, guarded by the dialog's monitor.
   */
  private List<Object> activePanel = new ArrayList<Object>();
  private int screenHeight;
  private JPanel topPanel;
  private JLabel timeLabel;
  private long startTime;
  private JTextComponent countLabel;
  /**
   * Set by the Cancel button and never cleared, so from then on addProgress ignores new tasks.
   */
  private boolean abort;
  
  private class ProgressPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private JProgressBar progressBar;
    private JLabel descrLabel;
    private JButton stopButton;
    private Object id;
    /**
     * Written by abort on the event thread and read by worker threads through incValue, hence
     * volatile.
     */
    private volatile boolean stop;

    public ProgressPanel(String title, int maximum, Object id) {
      super();
      this.id = id;
      // Caps how far the vertical BoxLayout of the center panel may stretch each task panel.
      setMaximumSize(new Dimension(380, 100));
      setLayout(new GridBagLayout());
      setBorder(BorderFactory.createEtchedBorder());
      
      progressBar = new JProgressBar();
      progressBar.setStringPainted(true);
      progressBar.setString(title);
      progressBar.setMaximum(maximum);
      JToolBar toolBar = new JToolBar();
      toolBar.setFloatable(false);
      toolBar.setBorder(null);
      stopButton = new JButton(Ond86Resources.getInstance().getIcon("stop.gif"));
      stopButton.setToolTipText("Прервать расчет");
      stopButton.addActionListener(new ActionListener() {
        
        @Override
        public void actionPerformed(ActionEvent e) {
          ProgressPanel.this.abort();
        }
      });
      toolBar.add(stopButton);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(8, 8, 4, 2);
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      add(progressBar, gridBagConstraints);
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(4, 0, 4, 40);
      gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
      gridBagConstraints.gridx = 1;
      add(toolBar, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(0, 8, 8, 2);
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.weightx = 0.1d;
      gridBagConstraints.weighty = 0.1d;
      descrLabel = new JLabel(" ");
      add(descrLabel, gridBagConstraints);

    }
    
    public boolean stopped() {
      return stop;
    }
    
    /**
     * A maximum at or below the current value means the task is done, so the stop button is
     * disabled.
     */
    public void setProgressMaximum(int max) {
      getProgress().setMaximum(max);
      if (max <= getProgress().getValue()) {
        stopButton.setEnabled(false);
      }
    }

    public Object getId() {
      return id;
    }
    
    public JProgressBar getProgress() {
      return progressBar;
    }
    
    public JLabel getDescrLabel() {
      return descrLabel;
    }

    /**
     * A maximum of 0 is never above the current value, so setMaximum closes this panel; stop then
     * makes incValue for this id return false.
     */
    private void abort() {
      descrLabel.setText("Расчет прерван");
      ProgressDlg.this.setMaximum(getId(), 0);
      stop = true;
    }

  }
  
  public ProgressDlg(Window owner, String label) {
    super(owner);
    // Being modal, showing the dialog blocks the calling thread until it is hidden, so the tasks
    // must report from other threads.
    setModal(true);
    initialize();
    // countLabel is created inside initialize through getTopPanel, so its text can only be set
    // afterwards.
    countLabel.setText(label);
  }

  private void initialize() {
    setSize(420, 120);
    setTitle("Расчет рассеивания");
    setLayout(new BorderLayout());
    add(getTopPanel(), BorderLayout.NORTH);
    JScrollPane scrollPane = new JScrollPane(getCenterPanel());
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    add(scrollPane, BorderLayout.CENTER);
    Utils.screenCenter(this, getOwner());
    setLocation(getX(), 200);
    // The window's close button does nothing; the dialog ends through the "close" property change
    // fired by close.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
    // The clock counts from construction, not from the first addProgress.
    startTime = System.currentTimeMillis();
  }
  
  private JPanel getTopPanel() {
    if (topPanel == null) {
      topPanel = new JPanel(new GridBagLayout());
      topPanel.setBorder(BorderFactory.createEtchedBorder());
      JButton closeButton = new JButton(" Отменить ");
      closeButton.setToolTipText("Прервать выполнение расчета");
      closeButton.setFont(closeButton.getFont().deriveFont(Font.BOLD));
      closeButton.setActionCommand(ABORT_COMMAND);
      closeButton.addActionListener(this);
      closeButton.setForeground(Color.red);
      
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.insets = new Insets(4, 4, 4, 4);
      gridBagConstraints.gridx = 0;
      topPanel.add(closeButton, gridBagConstraints);
      
      // A wrapping JTextArea with the panel's background and a bold font acts as a multi-line
      // label for long captions.
      countLabel = new JTextArea();
      ((JTextArea)countLabel).setWrapStyleWord(true);
      ((JTextArea)countLabel).setLineWrap(true);
      countLabel.setBackground(topPanel.getBackground());
      countLabel.setFont(getFont().deriveFont(Font.BOLD));
      countLabel.setOpaque(true);
      
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(4, 4, 4, 4);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.weightx = 0.1d;
      gridBagConstraints.weighty = 0.1d;
      topPanel.add(countLabel, gridBagConstraints);
      
      JPanel timePanel = new JPanel();
      timePanel.add(new JLabel(Ond86Resources.getInstance().getIcon("clock.gif")));
      timePanel.add(getTimeLabel());
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
      gridBagConstraints.gridx = 2;
      gridBagConstraints.weightx = 0.2d;
      gridBagConstraints.weighty = 0.2d;
      topPanel.add(timePanel, gridBagConstraints);
    }
    return topPanel;
  }

  private JLabel getTimeLabel() {
    if (timeLabel == null) {
      timeLabel = new JLabel("0:00:00");
    }
    return timeLabel;
  }

  private void updateTime() {
    long time = System.currentTimeMillis() - startTime;
    // Hours are worked out separately because %tM and %tS read the elapsed millis as a date-time,
    // where the hour would wrap at 24 and follow the time zone; e.g. 3,725,000 ms gives hours 1
    // and prints "1:02:05".
    int hours = (int) (time / 1000 / 3600);
    timeLabel.setText(String.format("%2$d:%1$tM:%1$tS", time, hours));
  }

  private JPanel getCenterPanel() {
    if (centerPanel == null) {
      centerPanel = new JPanel();
      BoxLayout layout = new BoxLayout(centerPanel, BoxLayout.Y_AXIS);
      centerPanel.setLayout(layout);
    }
    return centerPanel;
  }

  public synchronized void addProgress(Object id, String title, int maximum) {
    // Duplicate ids and any call after Cancel are ignored.
    if (abort || panelMap.containsKey(id)) return;
    ProgressPanel panel = new ProgressPanel(title, maximum, id);
    panel.revalidate();
    panelMap.put(id, panel);
    activePanel.add(id);
    getCenterPanel().add(panel);
    // The new height is the top panel plus 40 plus each panel's height, counting at least 60 since
    // a new panel has no size yet; e.g. top 50 with panels of 70 and 0 gives 220. The dialog only
    // grows, stays under 600 pixels and keeps its bottom 80 pixels above the screen edge.
    int oldHeight = getHeight();
    int newHeight = topPanel.getHeight() + 40;
    Component p;
    for (int n = 0; n < getCenterPanel().getComponentCount(); n++) {
      p = getCenterPanel().getComponent(n);
      newHeight += Math.max(p.getHeight(), 60);
    }
    if (oldHeight <= newHeight && getY()+newHeight < screenHeight-80 && newHeight < 600) {
      setSize(getWidth(), newHeight);
    }
  }

  /**
   * The bar step and clock refresh are queued on the event thread, so the result reflects only the
   * stop state: true lets the worker continue, false means stopped, unknown or already destroyed.
   */
  @Override
  public synchronized boolean incValue(Object id) {
    final ProgressPanel panel = panelMap.get(id);
    if (panel != null && activePanel.indexOf(id) >= 0) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          panel.getProgress().setValue(panel.getProgress().getValue()+1);
          updateTime();
        }
      });
      return !panel.stopped();
    }
    return false;
  }

  public void setDescription(Object id, String description) {
    ProgressPanel panel = panelMap.get(id);
    if (panel != null) {
      panel.getDescrLabel().setText(description);
    }
  }

  /**
   * Also reached from ProgressPanel.abort with 0; once the maximum is not above the value, the
   * panel is closed.
   */
  public void setMaximum(Object id, int max) {
    ProgressPanel panel = panelMap.get(id);
    if (panel != null && activePanel.indexOf(id) >= 0) {
      panel.setProgressMaximum(max);
      checkCloseDlg(id, panel);
    }
  }

  @Override
  public void finish(Object id, String message) {
    // A null message leaves the panel open; otherwise the message replaces the description and the
    // panel closes whatever its progress.
    ProgressPanel panel = panelMap.get(id);
    if (panel != null && message != null) {
      panel.getDescrLabel().setText(message);
      closePanel(id, panel);
    }
  }

  private boolean checkCloseDlg(Object id, ProgressPanel panel) {
    if (panel.getProgress().getMaximum() <= panel.getProgress().getValue()) {
      closePanel(id, panel);
      return true;
    }
    return false;
  }

  /**
   * The id stays active for about 100 ms, so incValue calls in that window still move the bar
   * before PanelDestroyer removes it on the event thread.
   */
  private void closePanel(Object id, ProgressPanel panel) {
    panel.stopButton.setEnabled(false);
    final Object panelId = id;
    Thread thread = new Thread() {
      @Override
      public void run() {
        try {
          sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        SwingUtilities.invokeLater(new PanelDestroyer(panelId));
      }
    };
    thread.start();
  }
  
  private class PanelDestroyer implements Runnable {
    private Object id;
    public PanelDestroyer(Object id) {
      this.id = id;
    }
    @Override
    public void run() {
      boolean empty;
      // The removal and emptiness check share the dialog's lock with addProgress and incValue,
      // while close runs outside it.
      synchronized (ProgressDlg.this) {
        activePanel.remove(id);
        empty = activePanel.size() == 0;
      }
      if (empty) {
        close();
      }
    }
  }

  /**
   * The abort flag is set first so no task can be added meanwhile; each aborted panel then closes
   * itself, and the last removal fires close.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (ABORT_COMMAND.equals(e.getActionCommand())) {
      abort = true;
      ProgressPanel panel;
      for (Object id : panelMap.keySet()) {
        if (activePanel.indexOf(id) >= 0) {
          panel = panelMap.get(id);
          panel.abort();
        }
      }
    }
  }
  
  /**
   * Only notifies property listeners; the dialog is not hidden or disposed here.
   */
  public void close() {
    this.firePropertyChange("close", false, true);
  }
}
