package ZenvaRo.CustomAccessible.Override.Jidesoft;

import ZenvaRo.CustomAccessible.CustomTranslator;
import ZenvaRo.CustomAccessible.Override.OverridableAccessible;
import ZenvaRo.CustomAccessible.ReflectionHelpers;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JButton;
import javax.swing.JTabbedPane;

public class OverridenFloorTabbedPane extends OverridableAccessible {

	JTabbedPane jTabbedPane;
	List pages;

	public OverridenFloorTabbedPane(Object source) {
		super(source);
		if (source instanceof JTabbedPane) {
			jTabbedPane = (JTabbedPane) source;
			pages = (List) ReflectionHelpers.getDeclaredField(jTabbedPane, "pages");
			if (pages == null) {
				logger.error("Can't get pages from jTabbedPane");
			}
		} else {
			logger.error("Obj is not javax.swing.JTabbedPane");
		}
	}

	@Override
	public AccessibleRole getAccessibleRole() {
		return AccessibleJideRole.FLOOR_TAB_LIST;
	}

	@Override
	public int getAccessibleChildrenCount() {
		// The count doubles the base count, one slot for each page and one for each base child.
		// Example: 3 base children give 6 slots, so i=4 selects the third non-button component and
		// i=5 selects base child 2.
		return baseAccessibleContext.getAccessibleChildrenCount() * 2;
	}

	@Override
	public Accessible getAccessibleChild(int i) {
		if (i >= 0 && i < getAccessibleChildrenCount()) {
			if (i % 2 == 0) {
				// even index: the matching non-button component of the tabbed pane
				int pageIndex = i / 2;
				// Only non-button components are counted, so buttons in the component list never
				// shift the page numbering.
				int tabCounter = 0;
				// jTabbedPane stays null when the source was not a JTabbedPane, and the instanceof
				// test then fails, which returns null.
				if (jTabbedPane instanceof Container) {
					Component[] components = jTabbedPane.getComponents();
					for (int j = 0; j < components.length; j++) {
						if (components[j] instanceof JButton)
							continue;
						if (tabCounter++ == pageIndex) {
							Accessible child = CustomTranslator.getAccessible(components[j]);
							if (child != null) {
								AccessibleContext ac = child.getAccessibleContext();
								if (ac != null) {
									ac.setAccessibleParent(this);
									return child;
								}
							}
						}
					}
				}
				// This is also reached when the matching component has no accessible form or its
				// context is null.
				return null;
			}
			else {
				// odd index: the matching child of the base accessible context
				int wrappedIndex = i / 2;
				Accessible accessibleChild = baseAccessibleContext.getAccessibleChild(wrappedIndex);
				// Re-parenting keeps upward navigation from the base child pointing at this
				// wrapper.
				accessibleChild.getAccessibleContext().setAccessibleParent(this);
				return accessibleChild;
			}
		}
		return null;
	}

}
