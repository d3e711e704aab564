/*
 * In-memory Group that matches members by name, case-sensitively, so two Principal objects with
 * the same name count as one member.
 */
package weldalin.gias.tree.request;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Группа пользователей таблицы GROUPS.
 */
public class GroupImpl implements Group {

	private final String name;

	private final List<Principal> members = new ArrayList<Principal>();

	public GroupImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean addMember(Principal user) {
		// Adding a name already present returns false and changes nothing.
		if (isMember(user))
			return false;
		return members.add(user);
	}

	public boolean removeMember(Principal user) {
		for (Principal p : members) {
			// Only the first member with that name is removed; returning right after remove keeps
			// the loop from going on over the changed list.
			if (p.getName().equals(user.getName()))
				return members.remove(p);
		}
		return false;
	}

	public boolean isMember(Principal member) {
		if (member == null)
			return false;
		for (Principal p : members) {
			if (p.getName().equals(member.getName()))
				return true;
		}
		return false;
	}

	public Enumeration<? extends Principal> members() {
		return Collections.enumeration(members);
	}

	@Override
	public String toString() {
		return name;
	}
}
