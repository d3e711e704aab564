/*
 * Sends serialized objects in the body of one HTTP request, optionally through a proxy with Basic
 * authentication, and returns the response as an object stream.
 */
package weldalin.update;

import and.util.xml.XMLCoder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class ServletWriter {

 /**
  * The objects are written in array order, and the stream is closed before the response is opened.
  * The caller reads the returned stream and closes it.
  */
 public static ObjectInputStream  postObjects(
																							URL  url,
																							Serializable[]  objs,
																							Proxy  proxy,
                                              String  user,
                                              String  pwd)
                                     throws IOException,UnknownHostException
 { URLConnection  urlCon; 
 	 if (proxy != null)
 	 { urlCon = url.openConnection(proxy);
 	   if ((user != null) && (user.length() > 0))
 	   { String  proxyAuthorization = user + ":" + pwd;
 	   	 // The header carries the Base64 encoding of "user:pwd", as Basic authentication requires.
 	   	 urlCon.setRequestProperty("Proxy-Authorization", "Basic " + XMLCoder.base64Encode(proxyAuthorization));
 	   } // if
 	 } // if
   else urlCon = url.openConnection();
   urlCon.setDoInput(true);
   urlCon.setDoOutput(true);
   urlCon.setUseCaches(false); 
   // The format of the    content type you want to post.
   urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");   
   ObjectOutputStream  osw = new ObjectOutputStream(urlCon.getOutputStream());
   for (Serializable  obj : objs)
       osw.writeObject(obj);
   osw.flush();
   osw.close();
   return new ObjectInputStream(urlCon.getInputStream());
 } // postObjects ---------------------------------------------


} // class ServletWriter
