package weldalin.gias.tree.request;

import java.security.Principal;
import java.util.Enumeration;

/**
 * Группа пользователей (вместо java.security.acl.Group, которой нет в Java 17).
 */
public interface Group extends Principal {

	/**
	 * Returns whether membership changed; GroupImpl returns false for a member already present.
	 */
	boolean addMember(Principal user);

	boolean removeMember(Principal user);

	boolean isMember(Principal member);

	Enumeration<? extends Principal> members();
}
