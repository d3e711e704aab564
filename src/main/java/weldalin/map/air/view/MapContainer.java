/*
 * Holds the map panel and moves it between this container and a separate window. The dock button,
 * handed to the map panel at construction, toggles the move, and closing the window docks the
 * panel back. The window is created on the first undock and reused afterwards, and dispose
 * releases it.
 */
package weldalin.map.air.view;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class MapContainer extends JPanel implements ActionListener {

 private static final long serialVersionUID = 1L;
 private Ond86MapPanel mapPanel;
 private String title;
 private JFrame frame;
 private JButton dockButton;
 
 
 public MapContainer(Ond86MapPanel mapPanel, String title) {
  setLayout(new BorderLayout());
  this.mapPanel = mapPanel;
  this.title = title;
  add(mapPanel, BorderLayout.CENTER);
  mapPanel.setDockAction(getDockButton());
 }
 
 public Ond86MapPanel getMapPanel() {
  return mapPanel;
 }
 
 private JFrame unDock() {
  if (frame == null) {
   frame = new JFrame(title);
   frame.addWindowListener(new WindowAdapter() {
    public void windowClosing(WindowEvent e) {
     dock();
    }
   });
   // The window takes the container's size only at the first undock; later undocks keep whatever
   // size it had.
   frame.setSize(getSize());
  }
  remove(mapPanel);
  frame.add(mapPanel, BorderLayout.CENTER);
  frame.setVisible(true);
  getDockButton().setIcon(Ond86Resources.getInstance().getIcon("dock.png"));
  getDockButton().setToolTipText("В основное окно");
  revalidate();
  repaint();
  return frame;
 }
 
 private void dock() {
  if (frame != null) {
   frame.remove(mapPanel);
   // The frame is hidden rather than disposed, so the next undock reuses it.
   frame.setVisible(false);
   add(mapPanel, BorderLayout.CENTER);
   getDockButton().setIcon(Ond86Resources.getInstance().getIcon("undock.png"));
   getDockButton().setToolTipText("В отдельное окно");
   revalidate();
   repaint();
  }
 }
 
 private JButton getDockButton() {
  if (dockButton == null) {
   dockButton = new JButton();
   dockButton.setIcon(Ond86Resources.getInstance().getIcon("undock.png"));
   dockButton.setToolTipText("В отдельное окно");
   dockButton.setActionCommand("dock");
   dockButton.addActionListener(this);
  }
  return dockButton;
 }

 @Override
 public void actionPerformed(ActionEvent e) {
  if ("dock".equals(e.getActionCommand())) {
   // The map panel's current parent tells which state applies: when its parent is not this
   // container, the panel sits in the window and is docked back.
   if (mapPanel.getParent() != this) {
    dock();
   } else {
    unDock();
   }
  }
 }

 public void dispose() {
  if (frame != null) {
   frame.dispose();
   frame = null;
  }
 }
 
}
