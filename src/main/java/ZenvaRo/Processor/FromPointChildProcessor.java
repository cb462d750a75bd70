/*
 * Finds the first child whose screen bounds contain a screen point; children come in z-order,
 * topmost first, so the first hit is the visible one. Children that are not showing have no
 * screen bounds and never match.
 */
package ZenvaRo.Processor;

import ZenvaRo.UiPathBridgeImpl;

import java.awt.Point;
import java.awt.Rectangle;

import javax.accessibility.AccessibleContext;

public class FromPointChildProcessor implements IChildProcessor
{
	private final Point location;
	private AccessibleContext result;

	public FromPointChildProcessor(Point location)
	{
		this.location = location;
	}

	public int process(AccessibleContext child)
	{
		Rectangle bounds = UiPathBridgeImpl.theAccessBridge.getAccComponentUtils().getAccessibleBoundsOnScreenFromContext(child);
		if (bounds != null && bounds.contains(location))
		{
			result = child;
			return 1;
		}
		return 0;
	}

	public AccessibleContext getResult()
	{
		return result;
	}
}
