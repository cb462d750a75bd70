/*
 * States used by the bridge beside the JDK ones. MANAGES_DESCENDANTS is the JDK's own instance, so
 * a state set that already holds it does not get it twice.
 */
package ZenvaRo.CustomAccessible;

import javax.accessibility.AccessibleState;

public class CustomAccessibleState extends AccessibleState
{
	public static final AccessibleState MANAGES_DESCENDANTS = AccessibleState.MANAGES_DESCENDANTS;

	protected CustomAccessibleState(String key)
	{
		super(key);
	}
}
