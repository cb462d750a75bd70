/*
 * Base of the accessibles for the JBK "jf" components, which have no accessible context of their
 * own. Geometry, state, name and focus come from the component; the items and nodes of the list
 * view and tree pass a null source and answer through their owner instead.
 */
package ZenvaRo.CustomAccessible.JBK;

import ZenvaRo.CustomAccessible.AccessibleCustomComponent;

public class AccessibleJFComponent extends AccessibleCustomComponent {

	public AccessibleJFComponent(Object component) {
		super(component);
	}
}
