/*
 * Presents a container's accessible view as the accessible forms of its direct components and
 * skips any that CustomTranslator returns as null. The count and each child lookup rebuild this
 * list on every call, so indexes follow the current component order.
 */
package ZenvaRo.CustomAccessible.Override.Kinaxis;

import ZenvaRo.CustomAccessible.CustomTranslator;
import ZenvaRo.CustomAccessible.Override.OverridableAccessible;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.accessibility.Accessible;

public class OverridenAccessibleDashboardSplitPane extends OverridableAccessible {

	public OverridenAccessibleDashboardSplitPane(Object source)
	{
		super(source);
	}

	@Override
	public int getAccessibleChildrenCount() {
		Vector vector = getAccessibleChildren();
		return vector != null? vector.size(): 0;
	}

	@Override
	public Accessible getAccessibleChild(int i) {
		Vector vector = getAccessibleChildren();
		// The index goes straight to Vector.get, so it must be within the list size.
		if (vector != null && vector.get(i)instanceof Accessible)
			return (Accessible) vector.get(i);
		else
			return null;
	}

	private Vector getAccessibleChildren() {
		Vector ret = new Vector();

		try {
			// A source that is not a Container yields an empty list and a count of zero.
			if (source instanceof Container) {
				Component[] components = ((Container) source).getComponents();
				for (int i = 0; i < components.length; i++) {
					Accessible accessible = CustomTranslator.getAccessible(components[i]);
					if (accessible != null) {
						ret.add(accessible);
					}
				}
			}
		} catch (Exception e)
		{
			logger.exception("Exception: ", e);
		}

		return ret;
	}
}
