/*
 * Reads and changes selections through the Java Accessibility AccessibleSelection interface and a
 * few Swing-specific routes. The thin wrappers fetch ac.getAccessibleSelection() on every call.
 * When the context or its selection is missing, they do nothing or return null or -1. The combo,
 * tab and tree methods combine component lookup from AccessibleComponentUtils, Swing helpers and
 * descendant searches through the static bridge. The SELECT_ constants are result codes for
 * setSelectedTabPage.
 */
package ZenvaRo.AccessibleUtils;

import ZenvaRo.CustomAccessible.ReflectionHelpers;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.Search.AttributeValue.AttributesContainer;
import ZenvaRo.Search.AttributeValue.StringAttributeValue;
import ZenvaRo.Search.SearchResult;
import ZenvaRo.Search.Unified.Constants.FindScope;
import ZenvaRo.UiPathBridgeImpl;
import ZenvaRo.Utils.SwingUtils;

import java.awt.Component;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.swing.JComboBox;

public class AccessibleSelectionUtils {

    private UiPathLogger logger;


    /**
     * setSelectedTabPage returns the Swing helper's code unchanged unless that code is
     * SELECT_FAILURE, which triggers the accessible fallback.
     */
    public static final int SELECT_FAILURE = 0;
    public static final int SELECT_SUCCESS = 1;
    public static final int SELECT_NOT_SUPPORTED = 2;
    public static final int SELECT_ITEMS_NOT_FOUND = 3;

    public AccessibleSelectionUtils() {
        logger = UiPathLoggerManager.getLogger();
    }

    //public - utility functions
    public AccessibleSelection getAccessibleSelectionFromContext(AccessibleContext ac) {
        if (ac != null) {
            AccessibleSelection as = ac.getAccessibleSelection();
            if (as != null) {
                logger.debug("returning AccessibleSelection Context=" + as.getClass());
                return as;
            }
        } else {
            logger.debug("ac = null");
        }
        return null;
    }

    /**
     * Index i is passed unchanged to AccessibleSelection, which counts it among the selectable
     * children. A null context is only logged, and a missing AccessibleSelection is ignored
     * silently.
     */
    public void addAccessibleSelectionFromContext(AccessibleContext ac, int i) {
        if (ac != null) {
            AccessibleSelection as = ac.getAccessibleSelection();
            if (as != null) {
                as.addAccessibleSelection(i);
            }
        } else {
            logger.debug("ac = null");
        }
    }

    public void clearAccessibleSelectionFromContext(AccessibleContext ac) {
        if (ac != null) {
            AccessibleSelection as = ac.getAccessibleSelection();
            if (as != null) {
                as.clearAccessibleSelection();
            }
        } else {
            logger.debug("ac = null");
        }
    }

    /**
     * Here i indexes the currently selected items, from 0 to count-1, not all children.
     */
    public AccessibleContext getAccessibleSelectionFromContext(AccessibleContext ac, int i) {
        if (ac != null) {
            AccessibleSelection as = ac.getAccessibleSelection();
            if (as != null) {
                Accessible a = as.getAccessibleSelection(i);
                if (a != null) {
                    return a.getAccessibleContext();
                }
            }
        } else {
            logger.debug("ac = null");
        }
        return null;
    }

    /**
     * -1 separates "no selection support or null context" from 0, which means nothing is selected.
     */
    public int getAccessibleSelectionCountFromContext(AccessibleContext ac) {
        if (ac != null) {
            AccessibleSelection as = ac.getAccessibleSelection();
            if (as != null) {
                return as.getAccessibleSelectionCount();
            }
        } else {
            logger.debug("ac = null");
        }

        return -1;
    }

    /**
     * Works only for contexts with the COMBO_BOX role whose backing component is a JComboBox.
     * Anything else gives null.
     */
    public String getSelectedItemCombo(AccessibleContext ac) {
        if (ac == null || ac.getAccessibleRole() != AccessibleRole.COMBO_BOX) {
            logger.trace("Invalid obj or not a combo");
            return null;
        }
        String returnString = null;
        Component c = AccessibleComponentUtils.getComponentFromAccessibleContext(ac);
        if (c instanceof JComboBox) {
            JComboBox comboBox = (JComboBox) c;
            try {
                logger.trace("Getting selected item");
                Object obj = comboBox.getSelectedItem();
                if (obj != null) {
                    returnString = obj.toString();
                    // Catches text that contains the item's class name, as a default
                    // Object.toString does, for example "a.b.Item@1f2e". In that case it tries a
                    // reflective getLabel.
                    if (returnString != null && returnString.indexOf(obj.getClass().getName()) >= 0) {
                        logger.warning("toString not implemented, trying to call getLabel on selected item");
                        // A getLabel result that is not a String makes this cast throw. The
                        // exception is caught below and keeps the toString text.
                        String label = (String) ReflectionHelpers.callMethod(obj, "getLabel");
                        if (label != null) {
                            returnString = label;
                        }
                    }
                } else {
                    logger.trace("Null selection");
                }
            } catch (Exception ex) {
                logger.exception("Exception", ex);
            }
        }
        return returnString;
    }

    /**
     * Tries the Swing route first. On failure, it walks the accessible children and counts only
     * PAGE_TAB ones, because the selection index counts tabs, not every child. For example,
     * children [separator, tab "A", tab "B"] with value "B" select index 1.
     */
    public int setSelectedTabPage(AccessibleContext acc, String value) {
        logger.trace("Start");
        int rez = SwingUtils.setSelectedTabPageSwingJTabbedPane(acc, value);

        if (rez == SELECT_FAILURE) {
            AccessibleSelection as = acc.getAccessibleSelection();
            int selection = 0;
            int nrTabbedPanes = getAccessibleContextUtils().getAccessibleChildrenCountFromContext(acc);
            for (int i = 0; i < nrTabbedPanes; i++) {
                AccessibleContext tbChild = getAccessibleContextUtils().getChildFromContextSafe(acc, i);
                if (tbChild == null) {
                    //child not available, skip it
                } else if (tbChild.getAccessibleRole() == AccessibleRole.PAGE_TAB) {
                    String tabText = tbChild.getAccessibleName();
                    if (as != null && tabText != null && tabText.equals(value)) {
                        as.addAccessibleSelection(selection);
                        rez = SELECT_SUCCESS;
                        break;
                    }
                    // The counter advances only for tabs that did not match, so it equals the
                    // matched tab's position among tabs.
                    selection++;
                }
            }
        }
        logger.trace("End");
        return rez;
    }

    /**
     * Searches descendants with the "label" role and returns the name of the first one marked
     * SELECTED. Returns null when the search finds nothing, but "" when labels exist and none is
     * selected.
     */
    public String getSelectedTreeItem(AccessibleContext acc) {
        String rez = null;

        logger.trace("Start");
        //Find all leaf via label
        StringAttributeValue labelAttr = new StringAttributeValue(false, 1, "label", 1.0);
        AttributesContainer container = AttributesContainer.buildFromRole(labelAttr);
        SearchResult[] findElemCollection = getAccessBridge().getElemCollectionInContainer(FindScope.FIND_DESCENDANTS, 0, acc, container, Integer.MAX_VALUE, getAccessBridge().getDefaultResponseTimeout());
        if (findElemCollection == null || findElemCollection.length == 0) {
            logger.trace("getElemCollectionInContainer returns null or emtpy array");
            return rez;
        }
        //find selected item
        for (int i = 0; i < findElemCollection.length; i++) {
            AccessibleContext item = findElemCollection[i].element;
            AccessibleStateSet as = getAccessibleContextUtils().getAccessibleStateSetFromContext(item);
            if (as.contains(AccessibleState.SELECTED)) {
                rez = getAccessibleContextUtils().getAccessibleNameFromContext(item);
                break;
            }
        }
        if (rez == null) {
            rez = "";
        }
        logger.trace("End");
        return rez;
    }

    public UiPathBridgeImpl getAccessBridge() {
        return UiPathBridgeImpl.theAccessBridge;
    }

    /**
     * Reaches the context helpers through the same static bridge as getAccessBridge.
     */
    public AccessibleContextUtils getAccessibleContextUtils() {
        return getAccessBridge().getAccContextUtils();
    }
}
