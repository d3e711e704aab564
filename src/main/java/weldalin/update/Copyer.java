/*
 * Installs a prepared update: it reads an XML list of files, moves each current file into an
 * "old/" backup folder under the application directory, then moves each replacement from
 * "download/" into place and relaunches the application. main sets up logging and a small status
 * window, then calls fillUpdateList and update in that order, because update walks the map that
 * fillUpdateList builds. update records every backup in oldFiles, which rollback uses to put the
 * originals back after a failure. If the first attempt raises CharConversionException, the list is
 * re-encoded from Cp1251 to UTF-8 and processed again.
 */
package weldalin.update;

import java.io.CharConversionException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * ==========  =  ***  Класс  ***
 * Класс копирует файлы обновлений.
 * ==========  =  =  =  ==  =  =
 */

public class Copyer {  
   /**
    * Log stream that main installs as both System.out and System.err; ShutdownHook closes it.
    */
   private static PrintStream  errFile;
   private final static boolean  LOG = true; 
   
   /**
    * Keyed by the new file name, so a later entry with the same name replaces an earlier one.
    */
   private HashMap<String, UpdateFile>  updatesList;
   /**
    * Maps each file that was moved aside to its backup copy under "old/".
    */
   private Map<File,File>  oldFiles;
   private JFrame   frame;
   private JLabel   infoLabel;
   /**
    * Directory of the launched application, ending in a separator; it prefixes every file name in
    * the list.
    */
   private String   path;
   
   Map<String, UpdateFile>
   fillUpdateList (File  updateFile) throws ParserConfigurationException,
                                            FileNotFoundException,
                                            SAXException,IOException
   { updatesList =  new HashMap<String, UpdateFile>();        
     DocumentBuilder  builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();     
     
     InputStream  is = new FileInputStream(updateFile);                  
     try
     { Document  doc = builder.parse(is);
       // Only the first "updates" element is read.
       Element  el =(Element)
                 doc.getElementsByTagName("updates").item(0);
       NodeList  elAppsList = el.getElementsByTagName("app");
       if (elAppsList != null)
          for (int i = 0; i < elAppsList.getLength();  i++)
          { Element elAnApp = (Element)elAppsList.item(i);
            String  fileName = elAnApp.getAttribute("name");
            if ((fileName != null) && (fileName.length() > 0))
            { UpdateFile  elAnAppUf = new  UpdateFile();
              elAnAppUf.setNewName(fileName);
              elAnAppUf.setOldName(elAnApp.getAttribute("old"));
              updatesList.put(elAnAppUf.getNewName(),elAnAppUf);
            } // if --------------------------------------------
            
            NodeList  elAppFilesList = elAnApp.getElementsByTagName("file");
            if (elAppFilesList != null)
               for (int j = 0;  j < elAppFilesList.getLength();  j++)
               { UpdateFile  uf = new  UpdateFile();            
                 Element  elAnAppFile = (Element)elAppFilesList.item(j);               
                 uf.setNewName(elAnAppFile.getAttribute("name"));
                 uf.setOldName(elAnAppFile.getAttribute("old"));
                 updatesList.put(uf.getNewName(),uf);
               } // for ---------------------------------------
          } // for ---------------------------------------------
     } // try
     finally {is.close();}   
     return updatesList; 
   } // fillUpdateList ---------------------------------------
       
   /**
    * Runs in two passes so that every existing file is backed up before any replacement is
    * written. A file is added to oldFiles as soon as its backup exists, so a failure partway
    * through still leaves rollback able to restore the files already moved.
    */
   private void
   update () throws IOException 
    {
      oldFiles = new HashMap<File,File>(); 
      File  file;
      for (UpdateFile uf : updatesList.values())
      { file =  new File(path + uf.getOldName());
        if (file.exists()) 
        { File  oldFile =  new File(path + "old/" +  uf.getOldName());
          // Any earlier backup is removed first, so that renameTo is not moving onto an existing
          // target.
          oldFile.delete();
          oldFile.getParentFile().mkdirs();
          // A rename can fail, for example across file systems; the fallback copies the file and
          // then deletes the original.
          if (! file.renameTo(oldFile))
          { try{ copyFile(file, oldFile);
                 file.delete();
               } 
            catch (Exception e)
               { throw new IOException("Не удается сделать архивную копию файла - \n"
                                        + file.getPath());
               } 
          } // if  - make old file backup -----------------
          oldFiles.put(file, oldFile);
        } // if exist ----------------------------------------
      } // for ------------------------------------------------
      
      for (UpdateFile uf : updatesList.values())
      { File  upgrFile =  new File(path + "download/" + uf.getNewName());
        File  newFile =  new File(path +  uf.getNewName());
        // A target that cannot be deleted is taken to be in use, and the update stops.
        if (newFile.exists()) 
           if (! newFile.delete()) 
              throw new IOException("Не удается заменить файл - " 
                                     + newFile.getPath() 
                                     + "\nОбъект используется другим пользователем или программой."
                                     +"\n Закройте все программы, которые могут использовать этот файл и повторите попытку."
                                    );
        // The move falls back to a copy, in which case the downloaded file stays in "download/".
        if (!  upgrFile.renameTo(newFile))
        { try{ copyFile(upgrFile, newFile); }
          catch (IOException e)
          { throw new IOException("Не удается скопировать файл - " 
                                  + newFile.getPath() + "\n"
                                  + e.getMessage());
          }
        } // if ----------------------------------------------
      } // for ------------------------------------------------
    } // update ----------------------------------------------
   
   /**
    * Copies in 256 KiB chunks until read reports end of stream, then gives dest the modification
    * time of src.
    */
   private void
   copyFile(File src,File dest) throws FileNotFoundException,
                                       IOException 
   { FileOutputStream  out = new FileOutputStream(dest);
     FileInputStream in = new FileInputStream(src);
     try{int n = 0;
         byte[] buf = new byte[256*1024]; 
         do
         { n = 0;
           n = in.read(buf);
           if (n > 0)
              out.write(buf, 0, n);
         } while (n > 0);              
     } finally {out.close(); in.close();}
     dest.setLastModified(src.lastModified());
   } // copyFile -----------------------------------------
   
   /**
    * Each backup that still exists is renamed back over its original, and the current file is
    * deleted first. This does nothing if update never ran, and it needs infoLabel, which showFrame
    * creates.
    */
   private void
   rollback () 
   { if (oldFiles != null)
     { infoLabel.setText("Откат обновлений...");
       for (File f1 : oldFiles.keySet())
       { File  f2 =  oldFiles.get(f1);
         if (f2.exists())
         { if (f1.exists())    f1.delete();
           f2.renameTo(f1);
         } // if ...
       } // for ----------------------------------------------
     } // if ---------------------------------------------------
   } // rollback ----------------------------------------------
   
   /**
    * The window is 250x100. It is centred and then shifted 100 px up and left: on a 1920x1080
    * screen it lands at x=(1920-250)/2-100=735, y=(1080-100)/2-100=390.
    */
   @SuppressWarnings("static-access")
   private void
   showFrame() 
   { frame = new JFrame();
     frame.getContentPane().setLayout(new GridBagLayout());
     GridBagConstraints  gbc = new GridBagConstraints();
     gbc.insets = new Insets(4,4,4,4);
     gbc.fill  = gbc.BOTH;
     infoLabel =   new JLabel("Установка обновлений...");
     infoLabel.setHorizontalTextPosition(JLabel.CENTER);
     frame.getContentPane().add(infoLabel,gbc);
     frame.setAlwaysOnTop(true);
     frame.setSize(250,100);
     Dimension  screnDim = Toolkit.getDefaultToolkit().getScreenSize();
     Dimension frDim = frame.getSize();
     if (frDim.height > screnDim.height)
        frDim.height = screnDim.height;
     if (frDim.width > screnDim.width)
        frDim.width = screnDim.width;
     frame.setLocation((screnDim.width - frDim.width) / 2 - 100,
                       (screnDim.height - frDim.height) / 2 - 100);
     frame.setVisible(true);     
   } // showFrame ------------------------------------------
   
   /**
    * Can be called more than once; after the first call frame is null.
    */
   private void
   hideFrame() 
   { if (frame != null)
     { frame.dispose();
       frame = null;
     } // if   
   } // hideFrame -------------------------------------
   
   private void  setPath(String  applicationName) { path = applicationName; }
     
   /**
    * args[0] is the XML update list and args[1] is the application command. The command's
    * directory becomes the base path, and the command is run again once the update succeeds.
    */
   public static void 
   main(String[] args) 
   { String errFilePath = System.getProperty("user.home") + "/.weldalin";
     
     if (LOG)
     { File f = new File(errFilePath);
       if (! f.exists()) f.mkdir();
       try{ errFile = new PrintStream(new FileOutputStream(errFilePath + "/updates.log"));   
          } // try
       catch (FileNotFoundException er)
         { er.printStackTrace(); }
       System.setErr(errFile);
       
       System.setOut(errFile);
       ShutdownHook  shtdwnHk = new  ShutdownHook();
       Runtime.getRuntime().addShutdownHook(shtdwnHk);
     } // if
     
     try{ String  lfStr = UIManager.getSystemLookAndFeelClassName();
          // The system look and feel is applied when its class name contains "windows" after index
          // 0, or when the version string sorts at or after "1.6", as "1.8.0" does.
          if ((lfStr.indexOf("windows") > 0) ||
              ("1.6".compareTo(System.getProperty("java.version")) <= 0))
             UIManager.setLookAndFeel(lfStr);
        }
     catch (Exception e){e.printStackTrace();}
     
     File  uListFile = new File(args[0]);
     uListFile.deleteOnExit();
     String cAppName = args[1];
     Copyer  updt =  new Copyer();
     if (cAppName  != null)
     { int sln = Math.max(cAppName.lastIndexOf("/"),cAppName.lastIndexOf("\\"));
       if (sln > 0) updt.setPath(cAppName.substring(0, sln + 1));
     } // if
     System.out.println("Arguments:");
     for (int i = 0; i < args.length; i++) System.out.println(args[i]);
     updt.showFrame();
     
     try
     { try { synchronized(updt){ updt.wait(5000); } }
       catch (InterruptedException  er)
       { er.printStackTrace(); }
       
       try {updt.fillUpdateList(uListFile);
            updt.update();
           }
       catch (CharConversionException e)
       { e.printStackTrace();
         // the update list is not valid UTF-8: re-encode it from Cp1251 and retry
         FileInputStream  is = new FileInputStream(uListFile);
         File  temp  = File.createTempFile("gias", "");
         try { FileOutputStream  os = new FileOutputStream(temp);
               OutputStreamWriter  o = new OutputStreamWriter(os,"UTF-8");
               byte[]  b = new byte[16384];
               int n = 0;
               do 
               { n = is.read(b); 
                 if (n > 0)
                 { String s = new String(b,0,n,"Cp1251");
                   o.write(s);
                 } // if -----------------------------------------------
               } while (n > 0);   
               is.close(); o.close();
               updt.fillUpdateList(temp);
               updt.update();
             } // try            
         finally  {temp.delete();}
       } // catch -----------------------------------------
       catch (Exception e)
       { uListFile.delete();
         e.printStackTrace();
         updt.hideFrame();
         JOptionPane.showMessageDialog(null,
                 "Ошибка при установке обновлений.\n" + e.getMessage(),
                 "Ошибка",
                 JOptionPane.ERROR_MESSAGE);
         updt.rollback();
         System.exit(1);
       } // catch ------------------------------------------
       finally {  uListFile.delete(); }

       Runtime.getRuntime().exec(cAppName);   
       updt.infoLabel.setText("Обновление успешно завершено.");
       try { synchronized(updt)
             { updt.wait(10000);               }
           } 
         catch (InterruptedException  er)
         { er.printStackTrace(); }
     } // try
     catch (Exception e)
     { e.printStackTrace();
       JOptionPane.showMessageDialog(null,
               "Ошибка при установке обновлений.\n" + e.getMessage(),
               "Ошибка",
                JOptionPane.ERROR_MESSAGE);
       updt.rollback();
     } // catch -------------------------------------------------
     finally {updt.hideFrame();}
   } // main --------------------------------------------------

   
   /**
    * Writes the shutdown time to the log, since System.out points to it, and then closes the log.
    */
   private static  class  ShutdownHook extends Thread
   { public  void run () 
     { if (errFile != null)
       { System.out.println("Shutdown:  " + new Date(System.currentTimeMillis()));   
         errFile.close();   
       } // if
     } // run -------------------------------------------
   } // ShutdownHook ---------------------------------------
} // Copyer ====================================================
