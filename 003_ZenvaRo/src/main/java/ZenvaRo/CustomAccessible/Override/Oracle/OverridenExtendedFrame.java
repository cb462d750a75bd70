/*
 * Wraps an Oracle Forms internal frame (ExtendedFrame). Its children get this wrapper as their
 * parent, so AccessibleActionUtils finds it among an item's ancestors and asks it for focus
 * before running an action on the item.
 */
package ZenvaRo.CustomAccessible.Override.Oracle;

import ZenvaRo.CustomAccessible.Override.OverridableAccessibleWithComponent;

public class OverridenExtendedFrame extends OverridableAccessibleWithComponent {

	public OverridenExtendedFrame(Object source) {
		super(source);
	}
}
