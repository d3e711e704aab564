package weldalin.shell;

import weldalin.common.TaskShell;
import weldalin.shell.activate.MyX509TrustManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class LogoPanel extends JPanel {
  private static final int lmMin = 1;
  private static final int lmBig = 2;
  private static final int lmMedium = 3;
  /**
   * LOGO_MODE is lmMin, so the switch in initialize matches no case and the base image name stays
   * "logo_s".
   */
  private static final int LOGO_MODE=lmMin;
  private static final long serialVersionUID = 1L;
  /**
   * Shared by every wrapInBackgroundImage call: each child goes into cell 0,0 and fills it both
   * ways, so content and background overlap in one cell. GridBagLayout keeps a copy of the
   * constraints on add, so one static instance serves all calls.
   */
  private static final GridBagConstraints gbc = new GridBagConstraints();
  static {
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
  }
  private static final Font TEXT_FONT = new Font("Times New Roman", Font.PLAIN, 10);

  private String appName;

  private String version;

  private JPanel addrPanel;

  private JLabel wwwLabel;

  private JLabel mailLabel;

  private TaskShell taskShell;

  private JLabel messageLabel;

  private String year;
/**
 * Holds the first line of the update resource, or the own version when the fetch fails, returns no
 * line, or returns more than 10 characters. initialize trims and parses it, so it must be non-null
 * before initialize runs.
 */
private String serverVersion;
private JLabel newVersionLabel;

  public LogoPanel(String appName, String version, String year) {
    this.appName = appName;
    this.version = version;
    this.year = year;
    // Must come before initialize, which reads serverVersion.
    checkUpdate();
    initialize();
  }

  public void setTaskShell(TaskShell taskShell)
  {
    this.taskShell=taskShell;
  }
    
  protected String getAppName() { return appName; }
  protected String getVersion() { return version; }
/**
 * Reads only the first line over a direct HTTPS connection. The inner catch handles read errors,
 * so the null check below still falls back; the outer catch covers URL and connection failures.
 * Either way serverVersion is non-null when this returns.
 */
public void checkUpdate() {
    	try {
        URL url = new URL("https://www.vendor.example/updates/info");
        HttpsURLConnection httpsConn =   (HttpsURLConnection) url.openConnection();
    	try{
    		LineNumberReader reader = new LineNumberReader(new InputStreamReader(httpsConn.getInputStream()));
    		String line = reader.readLine();
    		reader.close();
    		serverVersion= line;
    	}
    	catch(IOException e){
	           e.printStackTrace();
	        }
       if(serverVersion==null)
        serverVersion= getVersion();
        // A value longer than 10 characters is replaced by the own version. Equal versions never
        // count as newer, so no update notice follows.
        if(serverVersion.length()>10){
        	serverVersion= getVersion();
        }
    	}
    	catch(Exception e){
    		serverVersion= getVersion();
    		e.printStackTrace();
    	}
}
private Proxy proxy;
/**
 * Optionally routes through an HTTP proxy taken from taskShell properties, which applies only when
 * both host and port are non-empty. An unknown host or a non-numeric port throws into the outer
 * catch, which sets the own version.
 */
public void checkUpdateThroughProxy() {
	try{
		proxy = null;
		TrustManager[] tm = new TrustManager[1];
        tm[0] = new MyX509TrustManager();
        SSLContext sslContext = SSLContext.getInstance("SSL", "SunJSSE");
        sslContext.init(null, tm, new SecureRandom());
        sslContext.getSocketFactory();
        
        
        if(taskShell!=null){
			String proxyHost=taskShell.getProperty("proxyServerPreference","");
        	String proxyPort=taskShell.getProperty("proxyPortPreference","");
        	if(proxyHost!=null && proxyHost.length()>0 && proxyPort!=null && proxyPort.length()>0){
        	final String proxyUser=taskShell.getProperty("proxyUser","");
        	final String proxyPassword=taskShell.getProperty("proxyPassword","");
          	SocketAddress address = new InetSocketAddress(InetAddress.getByName(proxyHost), Integer.parseInt(proxyPort));
	  		proxy = new Proxy(Proxy.Type.HTTP, address);
          	// Installed JVM-wide through setDefault. It answers only proxy challenges, with the
          	// stored user and password, and returns null for server challenges.
          	Authenticator authenticator = new Authenticator() {
        		public PasswordAuthentication getPasswordAuthentication() {
        		          if (getRequestorType() != Authenticator.RequestorType.PROXY) {
        		            return null;
        		          }
        		          return (new PasswordAuthentication(proxyUser,
        		              proxyPassword.toCharArray()));
        		        }
        	      	};
        	      	Authenticator.setDefault(authenticator);
        }
		}


        URL url = new URL("https://vendor.example/updates/info");
    	try{
    		LineNumberReader reader = new LineNumberReader(new InputStreamReader(url.openStream()));
    		String line = reader.readLine();
    		// Echoes every line of the response to standard output.
    		while(line != null){
    			System.out.println(line);
    			line = reader.readLine();
    		}
    		reader.close();
    	}
    	catch(IOException e){
	           e.printStackTrace();
	        }
        // Opens the resource a second time and reads its first line, but the value is not stored.
        // serverVersion therefore keeps whatever it held before this method, falling back to the
        // own version if null or too long.
        BufferedReader in = new BufferedReader(
                new InputStreamReader(
                    url.openStream()));
        in.readLine().toString();
        in.close();
        if(serverVersion==null)
        serverVersion= getVersion();
        if(serverVersion.length()>10){
        	serverVersion= getVersion();
        }
	}catch(Exception e){
		serverVersion= getVersion();
	}

}

  /**
   * Overload that aligns the image to the top-leading corner.
   */
  public static JPanel wrapInBackgroundImage(JComponent component,
      Icon backgroundIcon) {
    return wrapInBackgroundImage(component, backgroundIcon, SwingConstants.TOP,
        SwingConstants.LEADING);
  }

  /**
   * Stacks component over the icon in one GridBagLayout cell. The component is added first, so
   * Swing paints it above the background label. The label's 1x1 preferred and minimum size keep
   * the image from setting the panel's size; the content decides it, and the image is placed by
   * the given alignments.
   */
  public static JPanel wrapInBackgroundImage(JComponent component,
      Icon backgroundIcon, int verticalAlignment, int horizontalAlignment) {
    component.setOpaque(false); // Makes component transparent.

    JPanel backgroundPanel = new JPanel(new GridBagLayout());
    backgroundPanel.add(component, gbc);

    JLabel backgroundImage = new JLabel(backgroundIcon);
    backgroundImage.setPreferredSize(new Dimension(1, 1));
    backgroundImage.setMinimumSize(new Dimension(1, 1));
    backgroundImage.setVerticalAlignment(verticalAlignment);
    backgroundImage.setHorizontalAlignment(horizontalAlignment);
    backgroundPanel.add(backgroundImage, gbc);

    return backgroundPanel;
  } // wrapInBackgroundImage(component, backgroundIcon, verticalAlignment)

  private void initialize() {
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

    GridBagConstraints constraints;
    GridBagLayout layout = new GridBagLayout();
    // Minimum widths of the two grid columns.
    layout.columnWidths = new int[] { 310, 300 };
    JPanel logoPanel = new JPanel(layout);
    String imageName="logo_s";
    switch(LOGO_MODE){
    case lmBig: 
        imageName="logo_b";
    case lmMedium:
        imageName="logo_m";
    }

    int i=0;
    //версия
    constraints = new GridBagConstraints();
    constraints.insets = new Insets(16, 4, 2, 50);
    constraints.anchor=GridBagConstraints.NORTHEAST;
    constraints.weightx=0.1;
    constraints.gridx=1;
    JLabel versionLabel = new JLabel();
    versionLabel.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 14));
    versionLabel.setText("версия "+getVersion());
    versionLabel.setForeground(new Color(52,47,105));
    logoPanel.add(versionLabel, constraints);
    
    i++;

    constraints = new GridBagConstraints();
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.insets = new Insets(0, 20, 0, 0);
    constraints.gridwidth=2;
    constraints.gridy=i;
    
    messageLabel = new JLabel(" ");
    messageLabel.setForeground(Color.red);
    messageLabel.setFont(new Font("Arial",Font.BOLD,14));
    logoPanel.add(messageLabel, constraints);
    
    i++;

    //Надпись с НАЗВАНИЕМ
    constraints = new GridBagConstraints();
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.fill=GridBagConstraints.HORIZONTAL;
    // The 100-pixel top inset sets the name well below the message row; the address panel on the
    // same row uses a 145-pixel top inset.
    constraints.insets = new Insets(100, 20, 0, 10);
    constraints.gridy=i;
    
    
    JLabel nameLabel = new JLabel();
    nameLabel.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 16));
    nameLabel.setForeground(new Color(0,97,172));
    nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
    nameLabel.setText("<html><center>"+getAppName()+"</center></html>");
    logoPanel.add(nameLabel, constraints);
    
    //Панель с адресами
   constraints = new GridBagConstraints();
   constraints.anchor=GridBagConstraints.NORTHWEST;
   constraints.fill=GridBagConstraints.HORIZONTAL;
   constraints.insets = new Insets(145, 70, 0, 0);
    constraints.gridy=i;
    constraints.gridx=1;
   logoPanel.add(getAddressPanel(),constraints);
    
    
    
    i++;
    int bottomIns=12;
    //проверка версии
    int sv1=0,sv2=0,cv1=0,cv2=0;
    String v=serverVersion.trim();
    int p=v.indexOf('.');
    try{
    if(p>0){
    sv1=Integer.parseInt(v.substring(0, p));
    v=v.substring(p+1, v.length());
    p=v.indexOf('.');
    if(p>0){
    v=v.substring(0,p);
    }
    sv2=Integer.parseInt(v);
    }
    }catch(NumberFormatException e){
    sv1=0;
    sv2=0;
    }

    // This parse has no catch, so getVersion must start with numeric parts or
    // NumberFormatException leaves the constructor. A version without a dot leaves cv1 and cv2 at
    // 0.
    v=getVersion();
    p=v.indexOf('.');
    if(p>0){
    cv1=Integer.parseInt(v.substring(0, p));
    v=v.substring(p+1, v.length());
    p=v.indexOf('.');
    if(p>0){
    v=v.substring(0,p);
    }
    cv2=Integer.parseInt(v);
    }
    if(cv1<sv1 || (cv1==sv1 && cv2<sv2)){
    //Выпущено обновление исполнительного пакета версии
    i++;
    // Selects the alternate background, e.g. "logo_s" becomes "logo_s1".
    imageName+="1";
    
    constraints = new GridBagConstraints();
    constraints.fill=GridBagConstraints.HORIZONTAL;
    constraints.anchor=GridBagConstraints.CENTER;
    constraints.insets = new Insets(2, 2, 12, 2);//подпись и каймка
    constraints.gridy=i;
    constraints.gridwidth=2;
    constraints.weightx=0.1;
    constraints.weighty=0.1;
    JLabel sLabel = new JLabel("<html>Выпущено обновление программы версии "+serverVersion+".</html>");
    sLabel.setFont(new Font("Arial",Font.BOLD,12));
    sLabel.setForeground(Color.red);
    sLabel.setHorizontalAlignment(SwingConstants.CENTER);
    logoPanel.add(sLabel, constraints);
    i++;
    constraints.gridy=i;
    newVersionLabel = new JLabel("<html><u>Скачать пакет обновления можно по адресу http://vendor.example/download </u></html>");
        
    // Hovering turns the link brighter blue and leaving restores red. A press opens the download
    // page in the system browser only when Desktop supports BROWSE; otherwise it does nothing.
    MouseListener mouseListener=new MouseAdapter()
    	{
    		
    		public void mouseEntered(MouseEvent e)
    		{
    		  if(e.getSource() instanceof JLabel)
    		  {
    		    JLabel label=(JLabel) e.getSource();
    		    if(label==newVersionLabel)
    		    {
    		      label.setForeground(Color.blue.brighter());
    		    }
    		  }
    		}
    		public void mouseExited(MouseEvent e)
    		{
    			if(e.getSource() instanceof JLabel)
    			{
    				JLabel label=(JLabel) e.getSource();
    				if(label==newVersionLabel)
    				{
    					label.setForeground(Color.red);
    				}
    			}
    		}
    		public void mousePressed(MouseEvent e)
    		{
    			if(e.getSource() instanceof JLabel)
    			{
    				JLabel label=(JLabel) e.getSource();
    				if(label==newVersionLabel){
    		            try {
							Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
							if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
							   desktop.browse(new URI("http://vendor.example/download.html"));
								}
						} catch (IOException|URISyntaxException e1) {
							e1.printStackTrace();
						}
    			}
    			}
    		}
    	};
    newVersionLabel.setFont(new Font("Arial",Font.BOLD,12));
    newVersionLabel.setForeground(Color.red);
    newVersionLabel.setHorizontalAlignment(SwingConstants.CENTER);
    newVersionLabel.addMouseListener(mouseListener);
    logoPanel.add(newVersionLabel, constraints);
    bottomIns=12;
   }

    i++;
    constraints = new GridBagConstraints();
    constraints.fill=GridBagConstraints.HORIZONTAL;
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.insets = new Insets(2, 2, bottomIns, 2);//подпись и каймка
    constraints.gridy=i;
    constraints.gridwidth=2;
    constraints.weightx=0.0;
    constraints.weighty=1.0;
    JLabel nullLabel = new JLabel("");
    logoPanel.add(nullLabel, constraints);
    
    i++;
    //Надпись с копирайтом
    constraints = new GridBagConstraints();
    constraints.fill=GridBagConstraints.HORIZONTAL;
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.insets = new Insets(2, 2, bottomIns, 2);//подпись и каймка
    constraints.gridy=i;
    constraints.gridwidth=2;
    constraints.weightx=0.0;
    constraints.weighty=0.0;
    JLabel copyrightLabel = new JLabel("© ООО НПП «Пример», 1994 г. - "+year+" г.");
    copyrightLabel.setFont(new Font("Arial",Font.BOLD,14));
    copyrightLabel.setForeground(Color.white);//white
    copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
    logoPanel.add(copyrightLabel, constraints);
    

    

    // The image name is the base name plus the optional "1" suffix. The panel size is the image
    // size plus the etched border's insets.
    ImageIcon image = new ImageIcon(getClass().getResource(
            "/weldalin/shell/resources/" + imageName + ".jpg"));
    add(wrapInBackgroundImage(logoPanel, image), BorderLayout.CENTER);
    Insets insets = getInsets();
    setSize(new Dimension(image.getIconWidth() + insets.left + insets.right,
            image.getIconHeight() + insets.top + insets.bottom));
  }

  /**
   * Built on the first call and cached in addrPanel; later calls return the same instance.
   */
  private JPanel getAddressPanel() {
    if (addrPanel == null) {
      addrPanel = new JPanel(new GridBagLayout());
      addrPanel.setOpaque(false); // Makes component transparent.
      
      // One listener serves both links, and the cast holds because it is attached only to
      // mailLabel and wwwLabel. Hovering underlines and brightens the text, and leaving restores
      // plain darker blue. A press sends mail or shows the site through taskShell, and does
      // nothing while taskShell is null.
      MouseListener mouseListener=new MouseAdapter()
      {
        public void mouseEntered(MouseEvent e)
        {
          JLabel label=(JLabel) e.getSource();
          label.setForeground(Color.blue.brighter());
          if(label==mailLabel)
          {
            label.setText("<html><u>info@vendor.example</u></html>");
          }
          else
          {
            label.setText("<html><u>www.vendor.example</u></html>");
          }
        }
        public void mouseExited(MouseEvent e)
        {
          JLabel label=(JLabel) e.getSource();
          label.setForeground(Color.blue.darker());
          if(label==mailLabel)
          {
            label.setText("<html>info@vendor.example</html>");
          }
          else
          {
            label.setText("<html>www.vendor.example</html>");
          }
        }
        @Override
        public void mousePressed(MouseEvent e){
        	JLabel label=(JLabel) e.getSource();
        	if(taskShell!=null)
        	{
        	if(label==mailLabel)
        	{
        		taskShell.sendMail();
        	}
        	else
        	{
				try {
					taskShell.showHelp(new URL("http://www.vendor.example"),true);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}

        	}
        	}
        }
      };

      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor=GridBagConstraints.NORTHWEST;
      constraints.fill=GridBagConstraints.HORIZONTAL;
      constraints.gridwidth=2;

      JLabel devLabel = new JLabel();
      devLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
      devLabel.setText("<html>© ООО НПП \"Пример\", 1994-"+year+
              "<br>тел.  (000) 00-00-01<br>      (000) 00-00-02"+
              "</html>");
      addrPanel.add(devLabel,constraints);

      // mail
      constraints = new GridBagConstraints();
      constraints.anchor=GridBagConstraints.NORTHWEST;
      constraints.gridy=1;
      JLabel mLabel = new JLabel("e-mail:");
      mLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
      mLabel.setForeground(Color.gray.darker());
      addrPanel.add(mLabel,constraints);

      constraints = new GridBagConstraints();
      constraints.anchor=GridBagConstraints.NORTHWEST;
      constraints.fill=GridBagConstraints.HORIZONTAL;
      constraints.gridx=1;
      constraints.gridy=1;
      mailLabel=new JLabel();
      mailLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
       mailLabel.addMouseListener(mouseListener);
       mailLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
       mailLabel.setText("<html>info@vendor.example</html>");
       mailLabel.setForeground(Color.blue.darker());
      addrPanel.add(mailLabel,constraints);

      constraints = new GridBagConstraints();
      constraints.anchor=GridBagConstraints.NORTHWEST;
      constraints.gridy=2;
      JLabel wLabel  = new JLabel("www:");
      wLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
      wLabel.setForeground(Color.gray.darker());
      addrPanel.add(wLabel,constraints);

      constraints = new GridBagConstraints();
      constraints.anchor=GridBagConstraints.NORTHWEST;
      constraints.fill=GridBagConstraints.HORIZONTAL;
      constraints.gridx=1;
      constraints.gridy=2;
      constraints.weightx=0.1;
      wwwLabel=new JLabel();
      wwwLabel.setFont(new Font("Tahoma", Font.PLAIN, 10));
      wwwLabel.addMouseListener(mouseListener);
      wwwLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      wwwLabel.setText("<html>www.vendor.example</html>");
      wwwLabel.setForeground(Color.blue.darker());
      addrPanel.add(wwwLabel,constraints);
    }
    
    return addrPanel;
  }


  /**
   * Starts an external process with text as its argument. If the first command cannot start, it
   * tries a fixed executable path; failures are printed, not thrown.
   */
  protected void showBrowser(String text) {
    // try firefox first, fall back to Internet Explorer
    ProcessBuilder pb=new ProcessBuilder();
    pb.command("firefox", text);  
    try {
		Process p=null;
		try{p=pb.start();}
		catch (Exception e){
			e.printStackTrace();
		}
		if(p!=null)return;
        pb.command("c:/Program Files/Internet Explorer/iexplore.exe", text);  
		p= pb.start();
	} catch (IOException e) {
		e.printStackTrace();
	}
  }

  /**
   * messageLabel is created in initialize, which the constructor runs, so this works on any
   * constructed panel. The text appears in red on row 1.
   */
  public void setMessage(String message) {
    messageLabel.setText(message);
  }
}
