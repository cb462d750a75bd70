/*
 * Extracts text from Java Accessibility trees for the bridge. parseObject walks a context and its
 * descendants depth first and asks getTextInfo for each node's role, screen rectangle, text and,
 * optionally, per-character rectangles. The resulting JavaTextInfo objects go into a list the
 * caller supplies, filtered by substring when a search text is given. Tables are flattened into
 * one tab- and line-separated string, and combo boxes contribute their selected items. Container
 * roles add no entry of their own but are still descended into. All helpers come from the static
 * UiPathBridgeImpl.theAccessBridge, which must be set first.
 */
package ZenvaRo.AccessibleUtils;

import ZenvaRo.CustomAccessible.CustomAccessible;
import ZenvaRo.CustomAccessible.CustomTranslator;
import ZenvaRo.JavaTextInfo;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.UiPathBridgeImpl;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleTable;
import javax.accessibility.AccessibleText;

public class AccessibleTextUtils {
    private UiPathLogger logger = UiPathLoggerManager.getLogger();

    /**
     * Roles for which getTextInfo returns null; parseObject still visits their children, so only
     * the container's own entry is dropped.
     */
    private static final Set rolesToSkipInTextInfo = new HashSet(
            Arrays.asList(new AccessibleRole[] {
                    AccessibleRole.FRAME,
                    AccessibleRole.PANEL,
                    AccessibleRole.LAYERED_PANE,
                    AccessibleRole.SCROLL_PANE,
                    AccessibleRole.ROOT_PANE,
                    AccessibleRole.VIEWPORT,
                    AccessibleRole.FILLER,
                    AccessibleRole.PAGE_TAB_LIST,
                    AccessibleRole.MENU_BAR,
            }));

    /*
    * Retrieve the text of a specified AccessibleText range.  The upper bound is inclusive.
    * Returns: the text range string on success, null on failure
    */
    public String getAccessibleTextRangeFromContext(AccessibleContext ac, int start, int end) {
        AccessibleText at;

        if (ac != null) {
            at = ac.getAccessibleText();
            if (at != null) {
                // Both bounds are inclusive and end must be below the character count; start 0 and
                // end 4 on "Hello world" give "Hello", while end 11 on the same text returns null.
                if (start > end)
                    return null;

                if (end >= at.getCharCount())
                    return null;

                StringBuffer buffer = new StringBuffer(end - start + 1);
                String letter;

                // Characters are read one index at a time, and a null from getAtIndex is skipped,
                // so the result can be shorter than end - start + 1.
                for (int i = start; i <= end; i++) {
                    letter = at.getAtIndex(javax.accessibility.AccessibleText.CHARACTER, i);

                    if (letter != null)
                        buffer.append(letter);
                }

                String tempString = buffer.toString();

                // Return Accessible Text Range
                if (tempString != null) {
                    return tempString;
                }
            }
        } else {
            logger.debug("ac = null");
        }

        // failed
        return null;
    }


    /*
    * getAccessibleTextRectAtIndexFromContext
    *
    */
    public java.awt.Rectangle getAccessibleTextRectAtIndexFromContext(AccessibleContext ac, int index) {
        AccessibleText at;

        if (ac != null) {
            // Get the AccessibleText
            at = ac.getAccessibleText();
            if (at != null) {
                // getCharacterBounds gives a rectangle relative to the component; further down it
                // is shifted by the component's on-screen origin.
                Rectangle r = at.getCharacterBounds(index);

                // Return the Accessible Character Bounds Rect
                if (r != null) {
                    // Make sure character if at the end of line is not
                    // included into the total text size
                    String letter = at.getAtIndex(javax.accessibility.AccessibleText.CHARACTER, index);
                    if (letter != null && letter.equals("\n")) {
                        r.width = 0;
                    }

                    // Convert into screen coordinates
                    Rectangle jp = getAccessibleComponentUtils().getAccessibleBoundsOnScreenFromContext(ac);
                    if (jp != null) {
                        // A character at (10, 5) inside a component whose screen bounds start at
                        // (300, 400) ends up at (310, 405); if the screen bounds are unavailable
                        // the method returns null.
                        r.translate(jp.x, jp.y);
                        return r;
                    }
                }
            }
        } else {
            logger.debug("ac = null");
        }

        return null;
    }

    /*
     * Set the contents in an object that contains editable text
     */
    public boolean setTextContents(AccessibleContext ac, String text) {

        AccessibleEditableText at;

        try {
            // A null context or null text fails at once with false.
            if (ac == null || text == null) {
                logger.trace("Null input");
                return false;
            }


            logger.trace("ac = " + ac + "; text = " + text);

            // Get the AccessibleEditableText
            at = ac.getAccessibleEditableText();

            if (at == null) {
                // A context may implement AccessibleEditableText itself without returning it from
                // getAccessibleEditableText, so the context is cast as a fallback.
                if (ac instanceof AccessibleEditableText) {
                    at = (AccessibleEditableText) ac;
                }
            }

            if (at != null) {
                AccessibleStateSet stateSet = getAccessibleContextUtils().getAccessibleStateSetFromContext(ac);
                // Only contexts whose state set contains ENABLED are written; a disabled field is
                // logged and falls through to the false return.
                if (stateSet.contains(AccessibleState.ENABLED)) {

                    // Set the text contents
                    at.setTextContents(text);
                    logger.trace("setTextContents succeeded");
                    return true;
                }
                logger.error("Text is not editable");
            } else {
                logger.error("Could not retrieve AccessibleEditableText interface");
            }
        } catch (NoClassDefFoundError ce1) {
            // A missing class while using the editable-text API is treated as a failure and
            // returns false.
            return false;
        }
        return false;
    }


    /*
     * parseObject
     *
     * Collects text information of the object and its descendants
     * into the list, optionally filtered by searchText.
     */
    public void parseObject(AccessibleContext ac, boolean self,
                            boolean rawText,
                            String searchText,
                            List list) {
        logger.trace("Start");
        try {

            // With self = true the root's own entry is skipped but its children are still walked;
            // every recursive call passes false.
            if (!self) {
                // Add text and rectangle related information to list
                JavaTextInfo itemTextInfo = getTextInfo(ac, rawText, false);
                if (itemTextInfo != null) {
                    // With a null searchText every non-null entry is kept; otherwise only entries
                    // whose text contains searchText as a substring are kept, and entries without
                    // text are dropped.
                    if (searchText == null) {
                        list.add(itemTextInfo);
                    } else {
                        if (itemTextInfo.text != null) {
                            if (itemTextInfo.text.indexOf(searchText) != -1) {
                                list.add(itemTextInfo);
                            }
                        }
                    }
                }
            }

            AccessibleSelection as = ac.getAccessibleSelection();
            AccessibleRole role = ac.getAccessibleRole();
            // A table is not recursed into child by child; its cells are folded into a single
            // entry instead.
            if (role == AccessibleRole.TABLE) {
                AccessibleTable at = getAccessibleTableUtils().getAccessibleTableFromContext(ac);
                if (at != null) {
                    // get the text of the table itself, such as the header
                    AccessibleContext ct = getAccessibleTableUtils().getContextFromAccessibleTable(at);

                    // ct is the context registered for this table by
                    // getAccessibleTableFromContext, which is ac itself, so its role, rectangle
                    // and own text form the base of the entry; a null text becomes empty so the
                    // cell text can be appended.
                    JavaTextInfo textInfo = getTextInfo(ct, rawText, false);
                    if (textInfo != null) {
                        if (textInfo.text == null) {
                            textInfo.text = "";
                        }
                        // get text from table cells
                        int rowcount = at.getAccessibleRowCount();
                        int colcount = at.getAccessibleColumnCount();
                        // Cells are appended row by row, with a tab after each cell and "\r\n"
                        // after the last column; a 2x2 table holding a, b, c, d adds
                        // "a\tb\r\nc\td\r\n" after the base text. Cells are read with skipRect
                        // true so that cells without screen bounds still contribute, and a cell
                        // whose info is null adds neither text nor separator.
                        for (int i = 0; i < rowcount; i++)
                            for (int j = 0; j < colcount; j++) {
                                AccessibleContext c = getAccessibleTableUtils().getAccessibleTableCellAccessibleContext(at, i, j);
                                if (c != null) {
                                    JavaTextInfo innerTextInfo = getTextInfo(c, rawText, true);
                                    if (innerTextInfo != null) {
                                        // Store text
                                        textInfo.text += innerTextInfo.text;
                                        if (j == colcount - 1) {
                                            textInfo.text += "\r\n";
                                        } else {
                                            textInfo.text += "\t";
                                        }
                                    }
                                }

                            }

                        if (searchText == null) {
                            list.add(textInfo);
                        } else {
                            if (textInfo.text != null) {
                                if (textInfo.text.indexOf(searchText) != -1) {
                                    list.add(textInfo);
                                }
                            }
                        }
                    }
                }
            } else if ((as != null) && (role == AccessibleRole.COMBO_BOX)) {
                // Get all combo box selected children
                int combo_children_selected = as.getAccessibleSelectionCount();

                for (int i = 0; i < combo_children_selected; i++) {
                    AccessibleContext tmp_context = getAccessibleSelectionUtils().getAccessibleSelectionFromContext(ac, i);
                    if (tmp_context != null) {
                        parseObject(tmp_context, false, rawText, searchText, list);
                    }
                }
            } else {
                // Process all children
                int count = getAccessibleContextUtils().getAccessibleChildrenCountFromContext(ac);
                AccessibleContext child;

                // Parse Each Child
                for (int i = 0; i < count; i++) {
                    child = getAccessibleContextUtils().getChildFromContextSafe(ac, i);

                    // For parent roles that CustomTranslator marks as overridable, a child that is
                    // not already a CustomAccessible is replaced by the custom accessible built
                    // for its component, when there is one; otherwise the plain child is kept.
                    boolean checkIfOverride = CustomTranslator.isChildContextOverridable(role);

                    if (child != null && checkIfOverride) {
                        if (!(child instanceof CustomAccessible)) {
                            Component component = getAccessibleComponentUtils().getComponentFromAccessibleContext(child);
                            if (component != null) {
                                Accessible accessible = CustomTranslator.getAccessible(component);
                                if (accessible != null) {
                                    child = accessible.getAccessibleContext();
                                }
                            }
                        }
                    }

                    if (child != null) {
                        parseObject(child, false, rawText, searchText, list);
                    }
                }
            }
        } catch (Throwable e) {
            // Throwable also catches errors, so a failure in one subtree is logged and the entries
            // already added to list stay in it.
            logger.exception("Exception: ", e);
        }

        logger.trace("End");
    }


    /*
     * getTextInfo
     *
     */
    public JavaTextInfo getTextInfo(AccessibleContext ac, boolean rawText, boolean skipRect) {
        logger.trace("Start");

        // Returns null when ac is null, when its role is skipped, when it has no screen rectangle
        // and skipRect is false, when its text has zero characters, or when rawText is set and any
        // character rectangle is missing.
        if (ac == null) {
            logger.trace("ac is null");
            return null;
        }

        // Ignore some elements
        if (skipRoleInTextInfo(ac.getAccessibleRole())) {
            logger.trace("Skip role");
            return null;
        }

        // Get the Accessible Element Bounds Rect on screen
        final Rectangle jp = getAccessibleComponentUtils().getElemRect(ac);

        // Ignore invalid elements
        if ((!skipRect) && jp == null) {
            logger.trace("Invalid size");
            return null;
        }

        JavaTextInfo textinfo = new JavaTextInfo();
        textinfo.role = getAccessibleContextUtils().getAccessibleRoleStringFromContext(ac);
        textinfo.rect = jp;

        AccessibleRole role = ac.getAccessibleRole();
        boolean is_combo_box = (role == AccessibleRole.COMBO_BOX);

        AccessibleText at = ac.getAccessibleText();

        AccessibleSelection as = ac.getAccessibleSelection();

        if (at != null) {
            // Object has text
            int chars = at.getCharCount();

            // A context whose AccessibleText has no characters yields no entry at all, whatever
            // its name.
            if (chars <= 0) {
                logger.trace("charCount failed");
                return null;
            }

            // Store text
            textinfo.text = getAccessibleTextRangeFromContext(ac, 0, chars - 1);

            // Include the character rects?
            if (rawText) {
                List charRects = new ArrayList();

                // Store character position and size Properties
                for (int i = 0; i < chars; i++) {
                    // Get the Accessible Character Bounds Rect
                    Rectangle r = getAccessibleTextRectAtIndexFromContext(ac, i);

                    if (r == null) {
                        logger.trace("null character rectangle, returning null");
                        return null;
                    }

                    // Add the Character Bounds Rect
                    charRects.add(r);
                }

                // Update
                textinfo.charsRect = (Rectangle[]) charRects.toArray(new Rectangle[charRects.size()]);
            }
        } else if ((as != null) && (is_combo_box)) {
            // Get all selected children
            int combo_children_selected = as.getAccessibleSelectionCount();

            // Get Selected Item
            AccessibleContext tmp_context = null;
            // The last selected item is used. If it cannot be read and exactly one item is
            // selected, the selection is added again through the selection helper and read once
            // more.
            if (combo_children_selected > 0) {
                tmp_context = getAccessibleSelectionUtils().getAccessibleSelectionFromContext(ac, combo_children_selected - 1);
                if (tmp_context == null) {
                    if (1 == combo_children_selected) {
                        getAccessibleSelectionUtils().addAccessibleSelectionFromContext(ac, combo_children_selected - 1);
                        tmp_context = getAccessibleSelectionUtils().getAccessibleSelectionFromContext(ac, combo_children_selected - 1);
                    }
                }

                if (tmp_context != null) {
                    // Update the Accessible Name
                    textinfo.text = getAccessibleContextUtils().getAccessibleNameFromContext(tmp_context);
                }
            }
        } else {
            // Nodes without AccessibleText that are not combo boxes use their accessible name as
            // text.
            textinfo.text = getAccessibleContextUtils().getAccessibleNameFromContext(ac);
        }

        boolean is_check_box = (role == AccessibleRole.CHECK_BOX);

        // check for CheckBox
        if (is_check_box) {
            // A check box with no text gets "checked" or "unchecked", chosen from its virtual
            // accessible name, so every check box reports a state.
            if (textinfo.text == null || textinfo.text.equals("")) {
                String result = getAccessibleContextUtils().getVirtualAccessibleNameFromContext(ac);
                if (result == "true") {
                    // check box is checked
                    textinfo.text = "checked";
                } else {
                    textinfo.text = "unchecked";
                }
            }
        }

        logger.trace("End");
        return textinfo;
    }

    /*
     * skipRoleInTextInfo
     */
    public boolean skipRoleInTextInfo(AccessibleRole role) {
        // A null role is not in the set, so it is never skipped.
        return rolesToSkipInTextInfo.contains(role);
    }

    /*
     * getAccessBridge
     */
    private UiPathBridgeImpl getAccessBridge() {
        // Reads the bridge held in a static field; all helper accessors below depend on it being
        // set.
        return UiPathBridgeImpl.theAccessBridge;
    }

    public AccessibleComponentUtils getAccessibleComponentUtils() {
        return getAccessBridge().getAccComponentUtils();
    }

    /*
    * getAccessibleContextUtils
    */
    public AccessibleContextUtils getAccessibleContextUtils() {
        // Like the other accessors, returns the helper held by the bridge, so these utilities
        // share the bridge's instances instead of owning their own.
        return getAccessBridge().getAccContextUtils();
    }

    /*
     * getAccessibleSelectionUtils
     */
    public AccessibleSelectionUtils getAccessibleSelectionUtils() {
        return getAccessBridge().getAccSelectionUtils();
    }

    /*
     * getAccessibleTableUtils
     */
    public AccessibleTableUtils getAccessibleTableUtils() {
        return getAccessBridge().getAccTableUtils();
    }


}
