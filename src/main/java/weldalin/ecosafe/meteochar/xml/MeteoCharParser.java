/*
 * Fills a given Meteo from SAX events. A Meteo element sets its attributes, and a posts element
 * starts a fresh post list. Each BackConcPost inside that list becomes a post appended to it, and
 * each poll inside a post becomes a BackConc added to that post's pollutant list. Two flags track
 * whether parsing is inside posts and inside one post. startElement returns true for recognised
 * elements and false otherwise, and the closing Meteo element pops this handler.
 */
package weldalin.ecosafe.meteochar.xml;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.ecosafe.meteochar.BackConc;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.ecosafe.meteochar.Meteo;

import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MeteoCharParser extends AbstractObjectParser
{

	private Meteo meteo;
	// Estos atributos almacenan si estamos dentro de la
	// seccion de puntos (posts) y si estamos dentro
	// de un punto concreto (BackConcPost)
	private boolean inPosts;
	private BackConcPost post;
	private boolean inPost;

	public MeteoCharParser(XMLReaderHandler pHandler, Meteo mc)
	{
		super(pHandler);
		this.meteo = mc;
	}

	public boolean startElement
		(String pName, Attributes pAttributes) throws SAXException
	{
		if (this.inPosts)
		{
			if (this.inPost)
			{
				if (pName.equals("pollutants"))
				{
					return true;
				}
				
				if (pName.equals("poll"))
				{
					BackConc pollItem = new BackConc();
					pollItem.fromXML(pAttributes);
					
					this.post.getPollList().add(pollItem);
					
					return true;
				}
			}
			else
			{
				if (pName.equals("BackConcPost"))
				{
					this.inPost = true;
					this.post = new BackConcPost();
					this.post.fromXML(pAttributes);
					// This list is set before any poll child arrives, because poll handling
					// appends to it.
					this.post.setPollList(new ArrayList<BackConc>());
					
					this.meteo.getPosts().add(this.post);
					
					return true;
				}
			}
		}
		else
		{
			// posts
			if (pName.equals("posts"))
			{
				// A later posts element replaces any list built earlier.
				this.meteo.setPosts(new ArrayList<BackConcPost>());
				this.inPosts = true;
				
				return true;
			}
			
			// Meteo
			if (pName.equals("Meteo"))
			{
				this.meteo.fromXML(pAttributes);
				
				return true;
			}
			
		}

		return false;
	}

	public void endElement(String pName, StringBuffer pSBuffer)
		throws SAXException
	{
		if (this.inPosts)
		{
			if (this.inPost && pName.equals("BackConcPost"))
			{
				this.inPost = false;
				return;
			}

			// posts
			if (pName.equals("posts"))
			{
				this.inPosts = false;
				return;
			}
		}
		else
		{
			// Only a Meteo closing outside posts pops the handler.
			if (pName.equals("Meteo"))
			{
				this.getHandler().popHandler(pName);
				return;
			}
		}
	}

	public Object getObject()
	{
		return this.meteo;
	}

}
