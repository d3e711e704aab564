/*
 * Desktop entry point. main shows a splash with four progress steps, applies the system look and
 * feel when its class name contains "windows" past index 0, and registers extra look-and-feel
 * names. It then looks up the Startup service and opens a Main frame with it. If the lookup fails,
 * the error is shown and the frame is still built with a null service. The splash is disposed in
 * the finally block, so it closes whether startup succeeds or throws.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.ServiceLocatorFactory;
import weldalin.common.view.ShellFrame;
import weldalin.common.view.Splash;
import weldalin.ecosafe.startup.Startup;

import and.swing.DefaultErrorHandler;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class Main extends ShellFrame {
  private static final long serialVersionUID = 1L;

  public Main(Startup service, String title) {
    super(service, title);
  }

  /**
   * Регистрация дополнительных Look and Feel.
   */
  public static final void initializeLookAndFeels() {
    // Any Throwable here is swallowed, so this step never stops startup. Plastic 3D is registered
    // only when no installed look and feel has that name, while the others are installed
    // unconditionally.
    try {
      UIManager.LookAndFeelInfo[] lnfs = UIManager.getInstalledLookAndFeels();
      boolean found = false;
      for (int i = 0; i < lnfs.length; i++) {
        if (lnfs[i].getName().equals("JGoodies Plastic 3D")) {
          found = true;
          break;
        }
      }
      if (!found) {
        UIManager.installLookAndFeel("JGoodies Plastic 3D", "com.jgoodies.looks.plastic.Plastic3DLookAndFeel");
      }
      String s = UIManager.getSystemLookAndFeelClassName();
      // indexOf > 0 needs "windows" after the first character, as in a package path like
      // com.sun.java.swing.plaf.windows; only then are the Office 2003 and VisualStudio 2005
      // entries registered.
      if (s.indexOf("windows") > 0) {
        UIManager.installLookAndFeel("Office 2003",
            "org.fife.plaf.Office2003.Office2003LookAndFeel");
        UIManager.installLookAndFeel("VisualStudio 2005",
            "org.fife.plaf.VisualStudio2005.VisualStudio2005LookAndFeel");
      }

      UIManager.installLookAndFeel("NimROD", "com.nilo.plaf.nimrod.NimRODLookAndFeel");
      UIManager.installLookAndFeel("Tonic", "com.digitprop.tonic.TonicLookAndFeel");
      UIManager.installLookAndFeel("Liquid", "com.birosoft.liquid.LiquidLookAndFeel");
      UIManager.installLookAndFeel("Pgs", "com.pagosoft.plaf.PgsLookAndFeel");
      UIManager.installLookAndFeel("Tiny", "de.muntjak.tinylookandfeel.TinyLookAndFeel");
    } catch (Throwable e) {
    }
  }

  public static void main(String[] args) throws Exception {

    Splash splash = new Splash("Парниковые газы", HotbedGasResources.getInstance().getIcon("cloud.gif"));
    splash.setVisible(true);
    // The four steps match the four setProgressValue calls: after look-and-feel setup, after the
    // service lookup, after frame creation and after the frame is shown.
    splash.setProgressMaxValue(4);
    try {
      int pos = 1;
      System.out.println("Start main");
      try {
        String s = UIManager.getSystemLookAndFeelClassName();
        if (s.indexOf("windows") > 0) {
          UIManager.setLookAndFeel(s);
        }
      } catch (Exception e1) {
        e1.printStackTrace();
      }

      initializeLookAndFeels();

      splash.setProgressValue(pos++);

      Startup service = null;
      try {
        System.out.println("Start service");
        System.out.println("ClassPath: " + System.getProperty("java.class.path"));

        try {
          service = (Startup) ServiceLocatorFactory.getLocator().getService(Startup.class.getName());
        } catch (Exception e) {
          // The lookup error is only displayed; service stays null and is still passed to the Main
          // constructor.
          DefaultErrorHandler.getInstance().showError(e);
        }
        splash.setProgressValue(pos++);

        System.out.println("Service - " + service);
        JFrame frame = new Main(service, "Парниковые газы");
        splash.setProgressValue(pos++);
        try {
          // A missing icon resource only prints a message to stderr, and the frame still opens
          // without the icon.
          Image image = new ImageIcon(
              Main.class.getResource(
                  "/weldalin/ecosafe/hotbedgas/resources/hotbedgas.png")).getImage();
          frame.setIconImage(image);
        } catch (Exception e) {
          System.err.println(e.getMessage());
        }
        System.out.println("Create frame");
        // Closing the frame exits the JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
        splash.setProgressValue(pos++);
      } catch (Exception e) {
        DefaultErrorHandler.getInstance().showError(e);
      }
    } finally {
      splash.dispose();
    }
  }
}
