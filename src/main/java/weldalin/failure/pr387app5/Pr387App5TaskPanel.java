/*
 * Declares an empty class with no fields, methods or superclass.
 */
package weldalin.failure.pr387app5;

public class Pr387App5TaskPanel {

}
