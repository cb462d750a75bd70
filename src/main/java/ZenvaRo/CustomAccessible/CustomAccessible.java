/*
 * Marks an accessible built by this package, an override wrapping a context or a custom component,
 * and gives back the object it stands for (null for virtual items such as cells or headers).
 */
package ZenvaRo.CustomAccessible;

import ZenvaRo.UiPathBridgeImpl;

import javax.accessibility.AccessibleContext;

public interface CustomAccessible
{
	Object getSource();

	/**
	 * Equality of the wrappers and custom components: the same class and the same non-null source.
	 * Sources that are contexts, such as tree nodes built anew on each call, are the same when the
	 * bridge's isSameObject says so.
	 */
	static boolean sameSource(CustomAccessible a, Object b)
	{
		if (a == b || b == null || b.getClass() != a.getClass() || a.getSource() == null)
			return a == b;
		Object s = a.getSource(), t = ((CustomAccessible)b).getSource();
		return s.equals(t) || (s instanceof AccessibleContext && t instanceof AccessibleContext
				&& UiPathBridgeImpl.theAccessBridge.isSameObject((AccessibleContext)s, (AccessibleContext)t));
	}
}
