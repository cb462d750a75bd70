/*
 * Reads the basic facts of an accessible context (role, name, states, parent, children) the way
 * the bridge needs them: null-safe, with US role and state strings. It also finds the top-level
 * window of a context and its handle, tree nodes under a point, tab titles, the virtual name (own
 * name or one borrowed from a nearby label) and scrolls elements into view. The bridge creates one
 * instance and hands it out through getAccContextUtils().
 */
package ZenvaRo.AccessibleUtils;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.NativeWindow.NativeWindowHelper;
import ZenvaRo.UiPathBridgeImpl;
import ZenvaRo.Utils.SwingUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleRelation;
import javax.accessibility.AccessibleRelationSet;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleValue;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class AccessibleContextUtils {

	private UiPathLogger logger;

	public AccessibleContextUtils() {
		logger = UiPathLoggerManager.getLogger();
	}

	public String getAccessibleRoleStringFromContext(AccessibleContext ac) {
		AccessibleRole role = (ac != null) ? ac.getAccessibleRole() : null;
		return (role != null) ? role.toDisplayString(Locale.US) : "unknown";
	}

	public String getAccessibleNameFromContext(AccessibleContext ac) {
		return (ac != null) ? ac.getAccessibleName() : null;
	}

	/**
	 * A copy of the context's states, so callers may add to it; empty when there are none.
	 */
	public AccessibleStateSet getAccessibleStateSetFromContext(AccessibleContext ac) {
		try {
			AccessibleStateSet set = (ac != null) ? ac.getAccessibleStateSet() : null;
			if (set != null) {
				return new AccessibleStateSet(set.toArray());
			}
		} catch (Exception e) {
			logger.exception("Exception: ", e);
		}
		return new AccessibleStateSet();
	}

	/**
	 * The US names of the states joined by ',', e.g. "enabled,focusable,visible,showing".
	 */
	public String getStateSetString(AccessibleStateSet set) {
		StringBuffer sb = new StringBuffer();
		AccessibleState[] states = (set != null) ? set.toArray() : new AccessibleState[0];
		for (int i = 0; i < states.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(states[i].toDisplayString(Locale.US));
		}
		return sb.toString();
	}

	public boolean hasAccessibleState(AccessibleContext ac, AccessibleState state) {
		return ac != null && getAccessibleStateSetFromContext(ac).contains(state);
	}

	/**
	 * Null at the top, and when a context names itself as its parent.
	 */
	public AccessibleContext getAccessibleParentFromContext(AccessibleContext ac) {
		if (ac == null) {
			return null;
		}
		Accessible parent = ac.getAccessibleParent();
		AccessibleContext parentContext = (parent != null) ? parent.getAccessibleContext() : null;
		return (parentContext == ac) ? null : parentContext;
	}

	/**
	 * The window the context sits in. An owned dialog or window names its owner as accessible
	 * parent, so the walk stops at the first frame, dialog or window.
	 */
	public AccessibleContext getTopLevelObject(AccessibleContext ac) {
		return topLevelObject(ac);
	}

	private static AccessibleContext topLevelObject(AccessibleContext ac) {
		AccessibleContext current = ac;
		int guard = 0;
		while (current != null && guard++ < 1000) {
			AccessibleRole role = current.getAccessibleRole();
			if (role == AccessibleRole.FRAME || role == AccessibleRole.DIALOG || role == AccessibleRole.WINDOW) {
				return current;
			}
			Accessible parent = current.getAccessibleParent();
			AccessibleContext parentContext = (parent != null) ? parent.getAccessibleContext() : null;
			if (parentContext == null || parentContext == current) {
				return current;
			}
			current = parentContext;
		}
		return current;
	}

	public AccessibleContext getTopParentFromWnd(int hWnd) {
		return getTopLevelObject(NativeWindowHelper.getContextFromNativeWindowHandle(hWnd));
	}

	/**
	 * The native handle of the window the context sits in; 0 when it is unknown.
	 */
	public static int getTopLevelWindowHandleFromAccessibleContext(AccessibleContext ac) {
		return NativeWindowHelper.getNativeWindowHandleFromContext(topLevelObject(ac));
	}

	public int getAccessibleChildrenCountFromContext(AccessibleContext ac) {
		try {
			return (ac != null) ? ac.getAccessibleChildrenCount() : 0;
		} catch (Exception e) {
			logger.exception("Exception: ", e);
			return 0;
		}
	}

	public AccessibleContext getChildFromContextSafe(AccessibleContext ac, int i) {
		try {
			Accessible child = (ac != null) ? ac.getAccessibleChild(i) : null;
			return (child != null) ? child.getAccessibleContext() : null;
		} catch (Exception e) {
			logger.exception("Exception: ", e);
			return null;
		}
	}

	/**
	 * Brackets a loop over the children of one parent. Children are read from the context on every
	 * call, so there is nothing to prepare or drop.
	 */
	public void calculateCacheIfNecessary(AccessibleContext ac) {
	}

	public void resetCacheIfNecessary(AccessibleContext ac) {
	}

	/**
	 * The node of the tree under the screen point; null when there is none.
	 */
	public AccessibleContext getChildFromTree(Point screenPt, AccessibleContext tree) {
		try {
			AccessibleComponent tc = tree.getAccessibleComponent();
			Point origin = (tc != null) ? tc.getLocationOnScreen() : null;
			if (origin == null) {
				return null;
			}
			Accessible node = tc.getAccessibleAt(new Point(screenPt.x - origin.x, screenPt.y - origin.y));
			AccessibleContext nodeContext = (node != null) ? node.getAccessibleContext() : null;
			Rectangle bounds = getAccessibleComponentUtils().getAccessibleBoundsOnScreenFromContext(nodeContext);
			// the closest row is given even for a point beside it
			return (bounds != null && bounds.contains(screenPt)) ? nodeContext : null;
		} catch (Exception e) {
			logger.exception("Exception: ", e);
			return null;
		}
	}

	/**
	 * Named elements and every element that is more than layout belong in a selector.
	 */
	public boolean isInterestingForSelector(String name, AccessibleRole role) {
		if (name != null && name.length() > 0) {
			return true;
		}
		return !(role == null || role == AccessibleRole.PANEL || role == AccessibleRole.ROOT_PANE
				|| role == AccessibleRole.LAYERED_PANE || role == AccessibleRole.GLASS_PANE
				|| role == AccessibleRole.VIEWPORT || role == AccessibleRole.SCROLL_PANE
				|| role == AccessibleRole.FILLER || role == AccessibleRole.UNKNOWN);
	}

	/**
	 * True for an element inside a table, tree or list (below the top parent): its index is not
	 * computed.
	 */
	public boolean isParentRoleIgnoredForIndex(AccessibleContext obj, AccessibleContext topParent) {
		AccessibleContext parent = getAccessibleParentFromContext(obj);
		if (parent == null || parent == topParent || parent.equals(topParent)) {
			return false;
		}
		AccessibleRole role = parent.getAccessibleRole();
		return role == AccessibleRole.TABLE || role == AccessibleRole.TREE || role == AccessibleRole.LIST;
	}

	/**
	 * Tab titles of a JTabbedPane, else the names of the page tab children; null when neither.
	 */
	public List getAllTabItems(AccessibleContext ac) {
		List tabs = SwingUtils.getAllTabItemsFromSwingJTabbedPane(ac);
		if (tabs != null) {
			return tabs;
		}
		int count = getAccessibleChildrenCountFromContext(ac);
		for (int i = 0; i < count; i++) {
			AccessibleContext child = getChildFromContextSafe(ac, i);
			if (child != null && child.getAccessibleRole() == AccessibleRole.PAGE_TAB) {
				if (tabs == null) {
					tabs = new ArrayList();
				}
				tabs.add(child.getAccessibleName());
			}
		}
		return tabs;
	}

	/**
	 * The name a selector uses: the virtual accessible name, except that a check box is never
	 * named by its checked value.
	 */
	public String getVirtualName(AccessibleContext ac) {
		if (ac != null && ac.getAccessibleRole() == AccessibleRole.CHECK_BOX) {
			return getAccessibleNameFromContext(ac);
		}
		return getVirtualAccessibleNameFromContext(ac);
	}

	/**
	 * The own name; else for a check box "true"/"false" from its value, for a label or button its
	 * icon description; else, for the roles of getExtendedVirtualNameSearchRoles() outside the
	 * parents of getNoExtendedVirtualNameSearchParentRoles(), the name of the labelling element
	 * or of the nearest sibling label to the left or above; else the description.
	 */
	public String getVirtualAccessibleNameFromContext(AccessibleContext ac) {
		if (ac == null) {
			return null;
		}
		String name = ac.getAccessibleName();
		if (name != null && name.length() > 0) {
			return name;
		}
		AccessibleRole role = ac.getAccessibleRole();
		if (role == AccessibleRole.CHECK_BOX) {
			AccessibleValue value = ac.getAccessibleValue();
			Number n = (value != null) ? value.getCurrentAccessibleValue() : null;
			if (n != null) {
				return n.intValue() != 0 ? "true" : "false";
			}
		} else if (role == AccessibleRole.LABEL || role == AccessibleRole.PUSH_BUTTON || role == AccessibleRole.TOGGLE_BUTTON) {
			AccessibleIcon[] icons = ac.getAccessibleIcon();
			if (icons != null && icons.length > 0 && icons[0].getAccessibleIconDescription() != null) {
				return icons[0].getAccessibleIconDescription();
			}
		}
		AccessibleContext parent = getAccessibleParentFromContext(ac);
		AccessibleRole parentRole = (parent != null) ? parent.getAccessibleRole() : AccessibleRole.UNKNOWN;
		UiPathBridgeImpl bridge = UiPathBridgeImpl.theAccessBridge;
		if (bridge.getExtendedVirtualNameSearchRoles().contains(role) && parentRole != AccessibleRole.UNKNOWN
				&& !bridge.getNoExtendedVirtualNameSearchParentRoles().contains(parentRole)) {
			String borrowed = getNameFromNeighbours(ac, parent, role, parentRole);
			if (borrowed != null) {
				return borrowed;
			}
		}
		String description = ac.getAccessibleDescription();
		return (description != null && description.length() > 0) ? description : null;
	}

	private String getNameFromNeighbours(AccessibleContext ac, AccessibleContext parent, AccessibleRole role, AccessibleRole parentRole) {
		String parentName = parent.getAccessibleName();
		if (parentRole == AccessibleRole.COMBO_BOX) {
			// the text field of an editable combo box
			return getVirtualAccessibleNameFromContext(parent);
		}
		if (role == AccessibleRole.SLIDER && parentName != null && parentName.length() > 0) {
			return parentName;
		}
		AccessibleRelationSet relations = ac.getAccessibleRelationSet();
		AccessibleRelation labelledBy = (relations != null) ? relations.get(AccessibleRelation.LABELED_BY) : null;
		Object[] targets = (labelledBy != null) ? labelledBy.getTarget() : null;
		if (targets != null && targets.length > 0 && targets[0] instanceof Accessible) {
			String label = ((Accessible) targets[0]).getAccessibleContext().getAccessibleName();
			if (label != null && label.length() > 0) {
				return label;
			}
		}

		// the nearest sibling label ending left of the element on the same line, else above it
		AccessibleComponentUtils cu = getAccessibleComponentUtils();
		int x = cu.getAccessibleXcoordFromContext(ac);
		int y = cu.getAccessibleYcoordFromContext(ac);
		int w = cu.getAccessibleWidthFromContext(ac);
		int h = cu.getAccessibleHeightFromContext(ac);
		if (x == -1 && y == -1) {
			return null;
		}
		String best = null;
		long bestDistance = Long.MAX_VALUE;
		int count = getAccessibleChildrenCountFromContext(parent);
		for (int i = 0; i < count; i++) {
			AccessibleContext sibling = getChildFromContextSafe(parent, i);
			if (sibling == null || sibling == ac || sibling.getAccessibleRole() != AccessibleRole.LABEL) {
				continue;
			}
			String label = sibling.getAccessibleName();
			if (label == null || label.length() == 0) {
				continue;
			}
			int sx = cu.getAccessibleXcoordFromContext(sibling);
			int sy = cu.getAccessibleYcoordFromContext(sibling);
			int sw = cu.getAccessibleWidthFromContext(sibling);
			int sh = cu.getAccessibleHeightFromContext(sibling);
			long distance;
			if (sx + sw <= x && sy < y + h && y < sy + sh) {
				distance = x - (sx + sw);
			} else if (sy + sh <= y && sx < x + w && x < sx + sw) {
				// a label above counts after every label on the same line
				distance = (long) Integer.MAX_VALUE + (y - (sy + sh));
			} else {
				continue;
			}
			if (distance < bestDistance) {
				bestDistance = distance;
				best = label;
			}
		}
		return best;
	}

	/**
	 * Asks the scrollable ancestors to show the element: a component scrolls itself into view; an
	 * element without one (a cell, list item or tree node) is scrolled to by the nearest ancestor
	 * that is a JComponent. True when a viewport was asked.
	 */
	public boolean scrollIntoView(AccessibleContext ac) {
		try {
			Component c = AccessibleComponentUtils.getComponentFromAccessibleContext(ac);
			if (c instanceof JComponent) {
				JComponent jc = (JComponent) c;
				jc.scrollRectToVisible(new Rectangle(0, 0, jc.getWidth(), jc.getHeight()));
				return SwingUtilities.getAncestorOfClass(JViewport.class, jc) != null;
			}
			if (c != null) {
				return false;
			}
			AccessibleComponentUtils cu = getAccessibleComponentUtils();
			Rectangle bounds = cu.getAccessibleBoundsOnScreenFromContext(ac);
			AccessibleContext owner = getAccessibleParentFromContext(ac);
			while (owner != null && !(AccessibleComponentUtils.getComponentFromAccessibleContext(owner) instanceof JComponent)) {
				owner = getAccessibleParentFromContext(owner);
			}
			if (owner == null || bounds == null) {
				return false;
			}
			JComponent jc = (JComponent) AccessibleComponentUtils.getComponentFromAccessibleContext(owner);
			Point origin = jc.getLocationOnScreen();
			bounds.translate(-origin.x, -origin.y);
			jc.scrollRectToVisible(bounds);
			return SwingUtilities.getAncestorOfClass(JViewport.class, jc) != null;
		} catch (Exception e) {
			logger.exception("Exception: ", e);
			return false;
		}
	}

	private AccessibleComponentUtils getAccessibleComponentUtils() {
		return UiPathBridgeImpl.theAccessBridge.getAccComponentUtils();
	}
}
