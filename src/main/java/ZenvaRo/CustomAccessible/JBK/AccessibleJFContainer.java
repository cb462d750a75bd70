/*
 * Base of the accessibles for the JBK "jf" containers: a panel whose children are the container's
 * components, translated by CustomTranslator.
 */
package ZenvaRo.CustomAccessible.JBK;

import javax.accessibility.AccessibleRole;

public class AccessibleJFContainer extends AccessibleJFComponent {

	public AccessibleJFContainer(Object container) {
		super(container);
	}

	public AccessibleRole getAccessibleRole() {
		return AccessibleRole.PANEL;
	}
}
