/*
 * Roles of the JIDE components that the JDK roles do not cover. As with the other custom roles,
 * the key is also the display string, since it is missing from the JDK's resource bundle.
 */
package ZenvaRo.CustomAccessible.Override.Jidesoft;

import javax.accessibility.AccessibleRole;

public class AccessibleJideRole extends AccessibleRole {

	public static final AccessibleJideRole FLOOR_TAB_LIST = new AccessibleJideRole("floor tab list");

	protected AccessibleJideRole(String key) {
		super(key);
	}
}
