/*
 * Decides whether the element found at a point serves the purpose the caller asked for, and finds
 * a related element that does when it does not. Only the purpose ANY is known, which every
 * element fulfills; for any other purpose no related element is known, so the hit is kept.
 */
package ZenvaRo;

import java.awt.Point;

import javax.accessibility.AccessibleContext;

public class RelatedElement
{
	public static boolean IsPurposeFulfilled(ElementPurpose purpose, AccessibleContext element)
	{
		return purpose == null || purpose.value == ElementPurpose.ANY;
	}

	public static AccessibleContext Find(ElementPurpose purpose, AccessibleContext element, Point screenPoint)
	{
		return null;
	}
}
