package weldalin.ecosafe.natureuser;

import java.util.Map;

/**
 * Generic factory that builds an E from a map of parameters.
 */
public interface ObjectFactory<E> {
    public E create(Map<Object, Object> params);

}
