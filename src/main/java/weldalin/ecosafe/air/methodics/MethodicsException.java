/*
 * Exception type for methodics errors, extending UserException with the four usual constructors
 * that pass a message, a cause, both or neither to the superclass.
 */
package weldalin.ecosafe.air.methodics;

import weldalin.common.UserException;

public class MethodicsException extends UserException {

  private static final long serialVersionUID = -5532640314195570677L;

  public MethodicsException() {
    super();
  }

  public MethodicsException(String message) {
    super(message);
  }

  public MethodicsException(String message, Throwable cause) {
    super(message, cause);
  }

  public MethodicsException(Throwable cause) {
    super(cause);
  }

}
