/*
 * Presents a tree widget, reached only through reflection on the wrapped object, as an accessible
 * tree of labelled nodes. The outer class answers for the tree itself, and the nested node class
 * wraps one widget node per instance, keeping its index in its parent and its parent wrapper. Each
 * node delegates every query (children, text, selection, expansion, geometry) back to the owning
 * tree's private reflective helpers. Those helpers turn a null node or a missing reflective result
 * into a neutral value such as 0, false or null. Node bounds are rebuilt on every call from the
 * tree's scroll, row and indent values.
 */
package ZenvaRo.CustomAccessible.JBK;

import ZenvaRo.CustomAccessible.ReflectionHelpers;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

/**
 * Accessible view of the tree. The widget's root is its only selectable child here, so every
 * selection method is keyed to index 0.
 */
public class AccessibleJFTree extends AccessibleJFContainer implements AccessibleSelection {

    public AccessibleJFTree(Object jfTree) {
        super(jfTree);
    }

    @Override
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.TREE;
    }

    /**
     * A visible root is the single top-level child. With a hidden root, the root's own children
     * are promoted to top level, so the count is the root's child count; if the root is null, that
     * count is 0.
     */
    @Override
    public int getAccessibleChildrenCount() {
        if (isVisibleRoot()) {
            logger.trace("Visible root");
            return 1;
        }
        final int childrenCount = getChildCount(getRoot());
        logger.trace("Not visible root, children count = " + childrenCount);
        return childrenCount;
    }

    @Override
    public Accessible getAccessibleChild(int i) {
        // The bound is computed afresh on each call, so an index that was valid becomes null if
        // the widget has changed since.
        if (i < 0 || i >= getAccessibleChildrenCount()) {
            return null;
        }

        // With a hidden root, the promoted children get a null parent wrapper, so their
        // getAccessibleParent reports this tree rather than the unseen root.
        if (!isVisibleRoot()) {
            return new AccessibleJFTreeNode(this, getChild(getRoot(), i), i, null);
        }

        // With a visible root, only index 0 is valid, and it yields null if the widget has no
        // root.
        if (i == 0) {
            final Object root = getRoot();
            if (root != null) {
                return new AccessibleJFTreeNode(this, root, i, null);
            }
        }

        return null;
    }

    /**
     * Only index 0 has any effect. The root is selected first, then an item event is fired for it,
     * then it is made the top node, so listeners see the new selection before the view scrolls.
     */
    public void addAccessibleSelection(int i) {
        if (i == 0) {
            final Object root = getRoot();
            select(root);
            sendItemEvent(root);
            setTopNode(root);
        }
    }

    public void clearAccessibleSelection() {
        deselect(getRoot());
    }

    /**
     * Only the root can be selected here, so any valid index (which can only be 0) returns a fresh
     * wrapper for the root.
     */
    public Accessible getAccessibleSelection(int i) {
        if (i < 0 || i >= getAccessibleSelectionCount()) {
            return null;
        }
        return new AccessibleJFTreeNode(this, getRoot(), 0, null);
    }

    /**
     * Returns 1 or 0 according to whether the widget reports the root as selected.
     */
    public int getAccessibleSelectionCount() {
        if (isSelected(getRoot())) {
            return 1;
        }
        return 0;
    }

    public boolean isAccessibleChildSelected(int i) {
        if (i == 0) {
            return isSelected(getRoot());
        }
        return false;
    }

    public void removeAccessibleSelection(int i) {
        if (i == 0) {
            deselect(getRoot());
        }
    }

    /**
     * Selecting all is the same as selecting the root.
     */
    public void selectAllAccessibleSelection() {
        addAccessibleSelection(0);
    }

    /**
     * A null reflective result, for example when the call cannot be made, is treated as a hidden
     * root.
     */
    private boolean isVisibleRoot() {
        final Boolean visibleRoot = (Boolean) ReflectionHelpers.callMethod(source, "isVisibleRoot");
        if (visibleRoot != null) {
            return visibleRoot.booleanValue();
        }
        return false;
    }

    private Object getRoot() {
        return ReflectionHelpers.callMethod(source, "getRoot");
    }

    /**
     * Asks the node itself, not the tree, for its child count; a null node or a null result gives
     * 0.
     */
    private int getChildCount(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return 0;
        }
        final Integer childCount = (Integer) ReflectionHelpers.callMethod(jfTreeNode, "getChildCount");
        if (childCount != null) {
            return childCount.intValue();
        }
        return 0;
    }

    private Object getChild(Object jfTreeNode, int i) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return null;
        }
        // Indices are checked against the node's current child count before the reflective call,
        // so an out-of-range index returns null instead of reaching the widget.
        if (i < 0 || i >= getChildCount(jfTreeNode)) {
            return null;
        }
        return ReflectionHelpers.callMethod(jfTreeNode, "getChild", new Object[]{Integer.valueOf(i)});
    }

    private boolean hasChildren(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return false;
        }
        final Boolean hasChildren = (Boolean) ReflectionHelpers.callMethod(jfTreeNode, "hasChildren");
        if (hasChildren != null) {
            return hasChildren.booleanValue();
        }
        return false;
    }

    /**
     * Returns the node's child array as is; a null node gives null, which the selection loops in
     * the node class treat as no children.
     */
    private Object[] getChildren(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return null;
        }
        return (Object[]) ReflectionHelpers.callMethod(jfTreeNode, "getChildren");
    }

    private Object[] getColumnObjects(Object jfTreeNode) {
        if (jfTreeNode != null) {
            return (Object[]) ReflectionHelpers.callMethod(jfTreeNode, "getColumnObjects");
        }
        return null;
    }

    private Rectangle getViewportRect() {
        return (Rectangle) ReflectionHelpers.callMethod(source, "getViewportRect");
    }

    private int getRowHeight() {
        final Number rowHeight = (Number) ReflectionHelpers.callMethod(source, "getRowHeight");
        if (rowHeight != null) {
            return rowHeight.intValue();
        }
        return 0;
    }

    /**
     * Reads the vertical scroll offset straight from the widget's declared field rather than
     * through a method; a missing value counts as unscrolled.
     */
    private int getScrollValue() {
        final Number scrollValue = (Number) ReflectionHelpers.getDeclaredField(source, "vertValue");
        if (scrollValue != null) {
            return scrollValue.intValue();
        }
        return 0;
    }

    private int getHeaderHeight() {
        final Number headerHeight = (Number) ReflectionHelpers.callMethod(source, "getHeaderHeight");
        if (headerHeight != null) {
            return headerHeight.intValue();
        }
        return 0;
    }

    private boolean isVisibleHeader() {
        final Boolean visibleHeader = (Boolean) ReflectionHelpers.callMethod(source, "isVisibleHeader");
        if (visibleHeader != null) {
            return visibleHeader.booleanValue();
        }
        return false;
    }

    /**
     * The widget's list of nodes currently laid out as rows; its order gives each row's position.
     */
    private Vector getVisibleNodes() {
        return (Vector) ReflectionHelpers.getDeclaredField(source, "visibleNode");
    }

    /**
     * Returns the node's row position, or -1 from indexOf when the node is not laid out, which
     * makes getBounds return null. A null node or a missing list gives 0.
     */
    private int getVisibleNodeIndex(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return 0;
        }
        final Vector visibleNodes = getVisibleNodes();
        if (visibleNodes != null) {
            return visibleNodes.indexOf(jfTreeNode);
        }
        return 0;
    }

    /**
     * Joins the string form of each non-null column object with single spaces; for example,
     * columns "Name", null and "42" give "Name 42". Exceptions and Errors thrown while reading
     * columns are logged, and the text built up to that point is returned.
     */
    private String getNodeText(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return "";
        }
        String nodeText = "";
        try {
            final Object[] columnObjects = getColumnObjects(jfTreeNode);
            if (columnObjects != null) {
                for (int i = 0; i < columnObjects.length; i++) {
                    if (columnObjects[i] != null) {
                        final String columnText = columnObjects[i].toString();
                        if (columnText != null) {
                            if (!nodeText.equals("")) {
                                nodeText += " ";
                            }
                            nodeText += columnText;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.exception("jfTreeNode exception ", e);
        } catch (Error e) {
            logger.error("Error " + e.toString());
        }
        return nodeText;
    }

    /**
     * Selection state is asked of the tree with the node as argument, not of the node itself.
     */
    private boolean isSelected(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return false;
        }
        final Boolean isSelected = (Boolean) ReflectionHelpers.callMethod(source, "isSelected", new Object[]{jfTreeNode});
        if (isSelected != null) {
            return isSelected.booleanValue();
        }
        return false;
    }

    private void select(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return;
        }
        ReflectionHelpers.callMethod(source, "select", new Object[]{jfTreeNode});
    }

    private void sendItemEvent(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return;
        }
        ReflectionHelpers.callDeclaredMethod(source, "sendItemEvent", new Object[]{jfTreeNode, Integer.valueOf(1)});
    }

    private void deselect(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return;
        }
        ReflectionHelpers.callMethod(source, "deselect", new Object[]{jfTreeNode});
    }

    private void setTopNode(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return;
        }
        ReflectionHelpers.callMethod(source, "setTopNode", new Object[]{jfTreeNode});
    }

    private boolean isMultipleMode() {
        final Boolean isMultipleMode = (Boolean) ReflectionHelpers.callMethod(source, "isMultipleMode");
        if (isMultipleMode != null) {
            return isMultipleMode.booleanValue();
        }
        return false;
    }

    private boolean isOpened(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return false;
        }
        final Boolean isOpened = (Boolean) ReflectionHelpers.callMethod(source, "isOpened", new Object[]{jfTreeNode});
        if (isOpened != null) {
            return isOpened.booleanValue();
        }
        return false;
    }

    /**
     * Nesting depth of the node as the widget reports it; getBounds multiplies it by the indent to
     * place the node horizontally.
     */
    private int getHierarchy(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return 0;
        }
        final Number hierarchy = (Number) ReflectionHelpers.callDeclaredMethod(source, "getHierarchy", new Object[]{jfTreeNode});
        if (hierarchy != null) {
            return hierarchy.intValue();
        }
        return 0;
    }

    private int getAncestorOffset(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return 0;
        }
        final Number ancestorOffset = (Number) ReflectionHelpers.callDeclaredMethod(source, "getAncestorOffset", new Object[]{jfTreeNode});
        if (ancestorOffset != null) {
            return ancestorOffset.intValue();
        }
        return 0;
    }

    private int getIndent() {
        final Number indent = (Number) ReflectionHelpers.callMethod(source, "getIndent");
        if (indent != null) {
            return indent.intValue();
        }
        return 0;
    }

    /**
     * The horizontal scroll position is read by fetching the scrollbar field and then calling its
     * getValue; a missing field or value counts as 0.
     */
    private int getHorizontalScrollbarValue() {
        final Object horizontalScrollbar = ReflectionHelpers.getDeclaredField(source, "horizontalScrollbar");
        if (horizontalScrollbar != null) {
            final Number value = (Number) ReflectionHelpers.callMethod(horizontalScrollbar, "getValue");
            if (value != null) {
                return value.intValue();
            }
        }
        return 0;
    }

    /**
     * Looks up the node's column objects in the widget's data table and returns the preferred
     * width of the first one. A result of 0 makes getBounds fall back to the width of column 0.
     */
    private int getCellWidth(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return 0;
        }
        final Hashtable dataTable = (Hashtable) ReflectionHelpers.getDeclaredField(source, "dataTable");
        if (dataTable != null) {
            final Object[] columnObjects = (Object[]) dataTable.get(jfTreeNode);
            if (columnObjects.length > 0) {
                final Dimension preferredSize = (Dimension) ReflectionHelpers.callMethod(columnObjects[0], "getPreferredSize");
                if (preferredSize != null) {
                    return preferredSize.width;
                }
            }
        }
        return 0;
    }

    private int getColumnWidth(int columnIndex) {
        final Number columnWidth = (Number) ReflectionHelpers.callMethod(source, "getColumnWidth", new Object[]{Integer.valueOf(columnIndex)});
        if (columnWidth != null) {
            return columnWidth.intValue();
        }
        return 0;
    }

    private boolean isVisibleButton(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return false;
        }
        // Reads a single field on the tree, so the answer is the same for every node passed in.
        final Boolean visibleButton = (Boolean) ReflectionHelpers.getDeclaredField(source, "visibleButton");
        if (visibleButton != null) {
            return visibleButton.booleanValue();
        }
        return false;
    }

    private int getBTN_SIZE_SPACE() {
        final Number btnSizeSpace = (Number) ReflectionHelpers.getDeclaredField(source, "BTN_SIZE_SPACE");
        if (btnSizeSpace != null) {
            return btnSizeSpace.intValue();
        }
        return 0;
    }

    /**
     * The node is treated as having an image when the widget returns any non-null view image for
     * it; getBounds then shifts the label right by one row height.
     */
    private boolean hasViewImage(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return false;
        }
        final Object viewImage = ReflectionHelpers.callDeclaredMethod(source, "getViewImage", new Object[]{jfTreeNode});
        if (viewImage != null) {
            return true;
        }
        return false;
    }

    private int getOffset(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return 0;
        }
        final Number offset = (Number) ReflectionHelpers.callDeclaredMethod(source, "getOffset", new Object[]{jfTreeNode});
        if (offset != null) {
            return offset.intValue();
        }
        return 0;
    }

    /**
     * Sets the widget's cursor to its stored normal cursor, and does nothing when that field is
     * missing.
     */
    private void setNormalMouseCursor() {
        final Object cursorNormal = ReflectionHelpers.getDeclaredField(source, "cursorNormal");
        if (cursorNormal != null) {
            ReflectionHelpers.callDeclaredMethod(source, "setCursor", new Object[]{cursorNormal});
        }
    }

    /**
     * Passes the event to the widget's own declared processMouseEvent through reflection.
     */
    private void processMouseEvent(MouseEvent event) {
        ReflectionHelpers.callDeclaredMethod(source, "processMouseEvent", new Object[]{event});
    }

    private void makeVisibleNode(Object jfTreeNode) {
        if (jfTreeNode == null) {
            logger.error("jfTreeNode is null");
            return;
        }
        ReflectionHelpers.callDeclaredMethod(source, "makeVisibleNode", new Object[]{jfTreeNode});
    }

    /**
     * Accessible wrapper for one widget node. Wrappers are created anew on every child or
     * selection lookup, so identity between them comes only from equals.
     */
    protected static class AccessibleJFTreeNode extends AccessibleJFComponent implements AccessibleSelection, AccessibleAction {

        private Object jfTreeNode = null;
        private int indexInParent;
        private AccessibleJFTreeNode parentNode = null;
        /**
         * The owning tree, through which all reflective access to the widget goes.
         */
        private final AccessibleJFTree tree;

        /**
         * Passes null to the superclass because all behaviour is delegated to the owning tree
         * rather than to a wrapped component.
         */
        public AccessibleJFTreeNode(AccessibleJFTree tree, Object jfTreeNode, int index, AccessibleJFTreeNode parentNode) {
            super(null);
            this.tree = tree;
            this.jfTreeNode = jfTreeNode;
            indexInParent = index;
            this.parentNode = parentNode;
        }

        /**
         * Two wrappers are equal when they wrap the same widget node, by identity or by the node's
         * equals. A wrapper whose node is null is equal only to itself.
         */
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof AccessibleJFTreeNode)) {
                return false;
            }
            AccessibleJFTreeNode node = (AccessibleJFTreeNode) o;
            return (node.jfTreeNode != null && (node.jfTreeNode == jfTreeNode || node.jfTreeNode.equals(jfTreeNode)));
        }

        @Override
        public String getAccessibleName() {
            return tree.getNodeText(jfTreeNode);
        }

        @Override
        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.LABEL;
        }

        @Override
        public Accessible getAccessibleParent() {
            if (parentNode != null) {
                return parentNode;
            }
            return tree;
        }

        /**
         * Starts from the tree's state set and then sets this node's SHOWING and VISIBLE states.
         * EXPANDABLE is added when the node has children, and exactly one of EXPANDED or COLLAPSED
         * is always added from the widget's opened state; SELECTED when the tree has it selected.
         */
        @Override
        public AccessibleStateSet getAccessibleStateSet() {
            final AccessibleStateSet stateSet = tree.getAccessibleStateSet();

            if (isShowing()) {
                stateSet.add(AccessibleState.SHOWING);
            } else if (stateSet.contains(AccessibleState.SHOWING)) {
                stateSet.remove(AccessibleState.SHOWING);
            }

            if (isVisible()) {
                stateSet.add(AccessibleState.VISIBLE);
            } else if (stateSet.contains(AccessibleState.VISIBLE)) {
                stateSet.remove(AccessibleState.VISIBLE);
            }

            if (tree.hasChildren(jfTreeNode)) {
                stateSet.add(AccessibleState.EXPANDABLE);
            }
            if (tree.isOpened(jfTreeNode)) {
                stateSet.add(AccessibleState.EXPANDED);
            } else {
                stateSet.add(AccessibleState.COLLAPSED);
            }
            if (tree.isSelected(jfTreeNode)) {
                stateSet.add(AccessibleState.SELECTED);
            }

            return stateSet;
        }

        @Override
        public int getAccessibleIndexInParent() {
            return indexInParent;
        }

        @Override
        public int getAccessibleChildrenCount() {
            // The count comes from the widget node on each call, so it tracks expansion and
            // insertion without caching.
            final int childrenCount = tree.getChildCount(jfTreeNode);
            logger.trace("indexInParent: " + indexInParent + "; getAccessibleChildrenCount: " + childrenCount);
            return childrenCount;
        }

        @Override
        public Accessible getAccessibleChild(int i) {
            if (i < 0 || i >= getAccessibleChildrenCount()) {
                return null;
            }
            // Child wrappers carry this wrapper as parent, so walking up the parents retraces the
            // path toward the tree.
            return new AccessibleJFTreeNode(tree, tree.getChild(jfTreeNode, i), i, this);
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isShowing() {
            return tree.isShowing() && isVisible();
        }

        /**
         * Rebuilds the row rectangle from the viewport. For example, take viewport x 0 and y 20,
         * row height 18, scroll 36, row 5, a visible header of 22, depth 2 under a hidden root,
         * ancestor offset 0, indent 16, horizontal scroll 0, node offset 1, button space 12, an
         * image, no cell width and column 0 width 200. Then y = 20 - 36 + 90 + 22 = 96 and x = 16
         * + 16 + 12 + 18 = 62. The width is 200 - 62 = 138 and the height is 18.
         */
        @Override
        public Rectangle getBounds() {
            Rectangle bounds = tree.getViewportRect();
            if (bounds != null) {

                int rowHeight = tree.getRowHeight();
                int visibleNodeIndex = tree.getVisibleNodeIndex(jfTreeNode);
                // A node that is not in the laid-out row list has no on-screen row, so no bounds
                // are given.
                if (visibleNodeIndex < 0) {
                    return null;
                }

                // The vertical scroll offset is subtracted only when rows have a height.
                if (rowHeight != 0) {
                    bounds.y -= tree.getScrollValue();
                }

                bounds.y += visibleNodeIndex * rowHeight;
                if (tree.isVisibleHeader()) {
                    bounds.y += tree.getHeaderHeight();
                }

                bounds.height = rowHeight;

                int hierarchy = tree.getHierarchy(jfTreeNode);
                // Under a hidden root every node sits one indent level further left, so the depth
                // is reduced by one.
                if (!tree.isVisibleRoot()) {
                    hierarchy--;
                }
                bounds.x = (hierarchy + tree.getAncestorOffset(jfTreeNode)) * tree.getIndent() - tree.getHorizontalScrollbarValue() + bounds.x;

                // An extra node-specific offset, also counted in indent units.
                bounds.x += tree.getOffset(jfTreeNode) * tree.getIndent();

                if (tree.isVisibleButton(jfTreeNode)) {
                    bounds.x += tree.getBTN_SIZE_SPACE();
                }

                // The image is taken to be square and one row tall, so the label starts one row
                // height further right.
                if (tree.hasViewImage(jfTreeNode)) {
                    bounds.x += bounds.height;
                }

                int cellWidth = tree.getCellWidth(jfTreeNode);
                // Without a preferred cell width, the node spans from its left edge to the end of
                // column 0, with the scroll added back because x was already shifted by it.
                if (cellWidth <= 0) {
                    cellWidth = tree.getColumnWidth(0) - bounds.x + tree.getHorizontalScrollbarValue();
                }
                bounds.width = cellWidth;

            }
            logger.trace("indexInParent: " + indexInParent + "; rect: " + bounds);
            return bounds;
        }

        @Override
        public Point getLocation() {
            final Rectangle bound = getBounds();
            if (bound != null) {
                return bound.getLocation();
            }
            return null;
        }

        /**
         * Converts the tree-relative location into screen coordinates by translating the tree's
         * screen origin; it is null when the tree is not showing or either point is missing.
         */
        @Override
        public Point getLocationOnScreen() {
            if (tree.isShowing()) {
                Point pointTree = tree.getLocationOnScreen();
                Point point = getLocation();
                if (pointTree != null && point != null) {
                    pointTree.translate(point.x, point.y);
                    logger.trace("indexInParent: " + indexInParent + "; locationOnScreen: " + pointTree);
                    return pointTree;
                }
            }
            return null;
        }

        @Override
        public Dimension getSize() {
            final Rectangle bound = getBounds();
            if (bound != null) {
                return bound.getSize();
            }
            return null;
        }

        /**
         * Same order as the tree-level version: select the child, fire its item event, then make
         * it the top node.
         */
        public void addAccessibleSelection(int i) {
            if (i < 0 || i >= getAccessibleChildrenCount()) {
                return;
            }
            Object child = tree.getChild(jfTreeNode, i);
            tree.select(child);
            tree.sendItemEvent(child);
            tree.setTopNode(child);
        }

        /**
         * Deselects every direct child; selection deeper in the subtree is not touched.
         */
        public void clearAccessibleSelection() {
            Object[] children = tree.getChildren(jfTreeNode);
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    tree.deselect(children[i]);
                }
            }
        }

        /**
         * Returns the i-th selected child in child order, keeping that child's real index. For
         * example, with children a, b and c where b and c are selected, i = 1 gives c with index
         * 2.
         */
        public Accessible getAccessibleSelection(int i) {
            int index = 0;
            Object[] children = tree.getChildren(jfTreeNode);
            if (children != null) {
                for (int j = 0; j < children.length; j++) {
                    if (tree.isSelected(children[j])) {
                        if (index++ == i) {
                            return new AccessibleJFTreeNode(tree, children[j], j, this);
                        }
                    }

                }
            }
            return null;
        }

        /**
         * Counts selected direct children on each call; a null child array gives 0.
         */
        public int getAccessibleSelectionCount() {
            int index = 0;
            Object[] children = tree.getChildren(jfTreeNode);
            if (children != null) {
                for (int j = 0; j < children.length; j++) {
                    if (tree.isSelected(children[j])) {
                        index++;
                    }

                }
            }
            return index;
        }

        public boolean isAccessibleChildSelected(int i) {
            if (i < 0 || i >= getAccessibleChildrenCount()) {
                return false;
            }
            return tree.isSelected(tree.getChild(jfTreeNode, i));
        }

        public void removeAccessibleSelection(int i) {
            if (i < 0 || i >= getAccessibleChildrenCount()) {
                return;
            }
            tree.deselect(tree.getChild(jfTreeNode, i));
        }

        /**
         * Does nothing unless the widget is in multiple-selection mode; otherwise each child is
         * selected and gets an item event, without setting the top node.
         */
        public void selectAllAccessibleSelection() {
            if (!tree.isMultipleMode()) {
                return;
            }

            Object[] children = tree.getChildren(jfTreeNode);
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    tree.select(children[i]);
                    tree.sendItemEvent(children[i]);
                }
            }
        }

        /**
         * Focus is represented by selecting the node, and no item event is fired.
         */
        @Override
        public void requestFocus() {
            tree.select(jfTreeNode);
        }

        /**
         * The single action for whatever index is given: select the node, then fire its item
         * event. It always reports success.
         */
        public boolean doAccessibleAction(int i) {
            tree.select(jfTreeNode);
            tree.sendItemEvent(jfTreeNode);
            return true;
        }

        public int getAccessibleActionCount() {
            return 1;
        }

        /**
         * Only index 0 has a description, matching the action count of 1.
         */
        public String getAccessibleActionDescription(int i) {
            switch (i) {
                case 0:
                    return "click";
                default:
                    return null;
            }
        }
    }
}
