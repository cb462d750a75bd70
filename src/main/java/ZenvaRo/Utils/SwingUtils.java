/*
 * Resolves an accessibility context to its underlying AWT component and, when that component is a
 * Swing JTabbedPane, either selects a tab by its title or lists all tab titles. Both public
 * methods reach the component helper through the static bridge instance held by UiPathBridgeImpl,
 * so that instance must be set before either is called.
 */
package ZenvaRo.Utils;

import ZenvaRo.AccessibleUtils.AccessibleComponentUtils;
import ZenvaRo.AccessibleUtils.AccessibleSelectionUtils;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.UiPathBridgeImpl;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.accessibility.AccessibleContext;

public class SwingUtils {

	private static UiPathLogger logger = UiPathLoggerManager.getLogger();

	/**
	 * Returns 1 after selecting the first tab whose title matches, and 0 otherwise; e.g. with
	 * titles ["A","B"] and "B", index 1 is selected.
	 */
	public static int setSelectedTabPageSwingJTabbedPane(
			AccessibleContext context, String tabPageName) {
		logger.trace("Start");
		Component p = getAccessibleComponentUtils()
				.getComponentFromAccessibleContext(context);
		if (p != null && p instanceof javax.swing.JTabbedPane) {
			try {
				javax.swing.JTabbedPane tab = (javax.swing.JTabbedPane) p;
				for (int i = 0; i < tab.getTabCount(); i++) {
					// The match is case-sensitive. A null tabPageName throws here, which the catch
					// turns into 0.
					if (tabPageName.equals(tab.getTitleAt(i))) {
						tab.setSelectedIndex(i);
						getAccessibleSelectionUtils();
						return 1;
					}
				}
			} catch (Exception e) {
				logger.exception("Exception", e);
				getAccessibleSelectionUtils();
				return 0;
			}
		}
		logger.trace("End");
		getAccessibleSelectionUtils();
		return 0;
	}

	/**
	 * Returns titles in tab order, or an empty list for a pane with no tabs. Returns null when the
	 * context maps to no JTabbedPane or reading a title throws.
	 */
	public static List getAllTabItemsFromSwingJTabbedPane(
			AccessibleContext context) {
		Component p = getAccessibleComponentUtils()
				.getComponentFromAccessibleContext(context);
		if (p != null && p instanceof javax.swing.JTabbedPane) {
			List tabs = new ArrayList();
			try {
				javax.swing.JTabbedPane tab = (javax.swing.JTabbedPane) p;
				for (int i = 0; i < tab.getTabCount(); i++) {
					tabs.add(tab.getTitleAt(i));
				}
				return tabs;
			} catch (Exception e) {
				logger.exception("Exception", e);
				return null;
			}
		}
		return null;
	}

	private static AccessibleSelectionUtils getAccessibleSelectionUtils() {
		return getAccessBridge().getAccSelectionUtils();
	}

	private static AccessibleComponentUtils getAccessibleComponentUtils() {
		return getAccessBridge().getAccComponentUtils();
	}

	private static UiPathBridgeImpl getAccessBridge() {
		return UiPathBridgeImpl.theAccessBridge;
	}
}
