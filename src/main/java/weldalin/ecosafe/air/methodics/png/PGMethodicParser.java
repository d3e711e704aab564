/*
 * Builds objects from methodics XML as tags arrive. Each start tag is resolved to a class by its
 * element name, instantiated, filled from its attributes and pushed onto a stack. Each end tag
 * pops that object and, if the new top of the stack is an XMLStore, hands the object to it through
 * addItem. When no class has the tag's name, the fixed tags Interval.TAG, DopInfo and fuelcomp are
 * built directly. The AbstractPGMethodics passed in is reused when the XML names its exact class;
 * otherwise a new instance replaces it.
 */
package weldalin.ecosafe.air.methodics.png;

import weldalin.common.Interval;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.XMLStore;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FuelComp;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PGMethodicParser extends AbstractXMLParser {
  private List<IMethodics> list;
  private AbstractPGMethodics methodic;
  private List<Object> objList;
  private ArrayList<Object> orderList;

  public PGMethodicParser( XMLReaderHandler handler, List<IMethodics> list, AbstractPGMethodics methodic ) {
    super( handler );
    this.list = list;
    this.methodic = methodic;
  }

  /**
   * Backing list of the element stack, created on first use, with the top at the end.
   */
  private List<Object> getOrder() {
    if ( orderList == null )
      orderList = new ArrayList<Object>();
    return orderList;
  }

  private void pushOrder( Object item ) {
    getOrder().add( item );
  }

  /**
   * Peeks at the top without removing it; returns null when the stack is empty.
   */
  private Object getLastOrder() {
    if ( getOrder().size() == 0 )
      return null;
    return getOrder().get( getOrder().size() - 1 );
  }

  /**
   * On an empty stack this returns null and removes nothing, so an unmatched end tag does not
   * throw.
   */
  private Object popOrder() {
    Object obj = getLastOrder();
    if ( getOrder().size() > 0 )
      getOrder().remove( getOrder().size() - 1 );
    return obj;
  }

  private List<Object> getObjList() {
    if ( objList == null )
      objList = new ArrayList<Object>();
    return objList;
  }

  @Override
  public boolean startElement( String name, Attributes attributes ) throws SAXException {
    try {
      // element name is a class name with a public no-arg constructor
      Class<?> objClass = Class.forName( name, false, PGMethodicParser.class.getClassLoader() );
      // A class outside both hierarchies is accepted with true but is neither instantiated nor
      // pushed.
      if ( !AbstractPGMethodics.class.isAssignableFrom( objClass ) && !XMLStore.class.isAssignableFrom( objClass ) )
        return true;
      Class<?>[] types = {};
      // An empty type array asks for a public no-arg constructor; if there is none,
      // NoSuchMethodException is caught below and the method returns false.
      Constructor<?> constructor = objClass.getConstructor( types );
      Object[] parameters = {};
      Object obj = constructor.newInstance( parameters );
      if ( obj instanceof AbstractPGMethodics ) {
        // When the tag names the caller's exact class, the attributes go onto that instance and
        // the freshly built object is dropped.
        if ( ( methodic == null ) || !name.equals( methodic.getClass().getName() ) )
          methodic = (AbstractPGMethodics) obj;
        methodic.fromXML( attributes );
        pushOrder( methodic );
      }
      else if ( obj instanceof XMLStore ) {
        ( (XMLStore) obj ).fromXML( attributes );
        pushOrder( obj );
      }
      return true;
    } catch ( ClassNotFoundException e ) {
      // A name that is not a loadable class falls back to the fixed tags; Interval and DopInfo are
      // also recorded in objList, while fuelcomp goes only onto the stack.
      if ( name.equals( Interval.TAG ) ) {
        Interval interval = new Interval();
        interval.fromXML( attributes );
        getObjList().add( interval );
        pushOrder( interval );
        return true;
      }
      else if ( name.equals( "DopInfo" ) ) {
        DopInfo item = new DopInfo();
        item.fromXML( attributes );
        getObjList().add( item );
        pushOrder( item );
        return true;
      }
      else if ( name.equals( "fuelcomp" ) ) {
        FuelComp item = new FuelComp( 0 );
        item.fromXML( attributes );
        pushOrder( item );
        return true;
      }
      else
        return false;
    } catch ( NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException
          | InvocationTargetException e ) {
      // Reflection failures are printed and reported as false instead of being rethrown.
      e.printStackTrace();
      return false;
    }
  }

  public void endElement( String name, StringBuffer value ) throws SAXException {
    // For example, in <M><Interval/></M> the Interval ends first, is popped, and then goes to M
    // through addItem if M is an XMLStore.
    Object obj = popOrder();
    Object parent = getLastOrder();

    if ( ( parent != null ) && ( parent instanceof XMLStore ) ) {
      ( (XMLStore) parent ).addItem( obj );
    }

  }
}
