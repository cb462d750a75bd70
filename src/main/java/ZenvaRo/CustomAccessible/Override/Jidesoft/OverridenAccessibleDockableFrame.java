/*
 * Wraps a dockable frame's accessible view and adds its title pane as one extra child after the
 * base children. Both the count and the child lookup call getAccessibleTitlePane, which reaches
 * the pane by reflection through getUI and then getTitlePane. Each lookup also re-parents the
 * pane's context to this wrapper.
 */
package ZenvaRo.CustomAccessible.Override.Jidesoft;

import ZenvaRo.CustomAccessible.CustomTranslator;
import ZenvaRo.CustomAccessible.Override.OverridableAccessible;
import ZenvaRo.CustomAccessible.ReflectionHelpers;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;

public class OverridenAccessibleDockableFrame extends OverridableAccessible {

	public OverridenAccessibleDockableFrame(Object source) {
		super(source);
	}

	@Override
	public Accessible getAccessibleChild(int i) {
		// Example: with 3 base children, indexes 0 to 2 go to the base view, index 3 returns the
		// title pane and index 4 returns null.
		int baseChildCount = super.getAccessibleChildrenCount();
		if (i >= 0 && i < baseChildCount) {
			return super.getAccessibleChild(i);
		}
		else if (i == baseChildCount) {
			return getAccessibleTitlePane();
		}
		else
			return null;
	}

	@Override
	public int getAccessibleChildrenCount() {
		// The reflective lookup runs again on every call, so the extra slot appears only while the
		// title pane can currently be resolved.
		if (getAccessibleTitlePane() != null)
			return super.getAccessibleChildrenCount() + 1;
		else
			return super.getAccessibleChildrenCount();
	}
	private Accessible getAccessibleTitlePane() {
		if (source != null) {
			// source.getUI().getTitlePane().getAccessibleContext()
			Object dockableUI = ReflectionHelpers.callDeclaredMethod(source, "getUI");
			if (dockableUI == null) {
				logger.warning("dockableUI is null");
				return null;
			}

			Object titlePaneObj = ReflectionHelpers.callDeclaredMethod(dockableUI, "getTitlePane");
			if (titlePaneObj == null) {
				logger.warning("titlePaneObj is null");
				return null;
			}

			Accessible accessible = CustomTranslator.getAccessible(titlePaneObj);
			if (accessible == null) {
				logger.warning("accessible child is null.");
				return null;
			}
			// Setting the parent means that walking up from the title pane leads back to this
			// wrapper, which lists the pane as a child.
			AccessibleContext ac = accessible.getAccessibleContext();
			if (ac != null) {
				ac.setAccessibleParent(this);
			}
			return accessible;
		}
		return null;
	}
}
