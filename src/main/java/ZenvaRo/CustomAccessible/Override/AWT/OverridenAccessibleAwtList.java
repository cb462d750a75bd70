/*
 * Wraps a java.awt.List. Selection calls are forwarded to the list's own AccessibleSelection,
 * taken from the base context, and each method logs an error when that selection is absent.
 * Children from the base context are re-wrapped as OverridenAccessibleAWTListChild. Each child
 * takes its name from the list item text, reports this wrapper as its parent with the LABEL role,
 * and gets all of its geometry from getCellBounds. getCellBounds stacks rows of font height down
 * from the top of the list, so a child's bounds, location, size and screen location all follow
 * from its row index.
 */
package ZenvaRo.CustomAccessible.Override.AWT;

import ZenvaRo.CustomAccessible.Override.OverridableAccessible;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.List;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;

public class OverridenAccessibleAwtList extends OverridableAccessible implements AccessibleSelection {
    List list = null;
    /**
     * May stay null if the base context has none; each selection method checks for that and logs
     * instead of forwarding.
     */
    AccessibleSelection baseAccessibleSelection;

    public OverridenAccessibleAwtList(Object obj) {
        super(obj);
        if (obj instanceof List) {
            list = (List) obj;
        } else {
            logger.error("Obj is not java.awt.List");
        }

        if (baseAccessibleContext != null) {
            this.baseAccessibleSelection = baseAccessibleContext.getAccessibleSelection();
        }
    }

    @Override
    public AccessibleSelection getAccessibleSelection() {
        return this;
    }

    @Override
    public Accessible getAccessibleChild(int index) {
        // The base child is fetched first so its context can back the wrapper's colours and fonts,
        // and the same index becomes the wrapper's row.
        Accessible child = super.getAccessibleChild(index);
        if (child != null) {
            return new OverridenAccessibleAWTListChild(this, child, index);
        }
        return null;
    }

    /**
     * Builds a row rectangle in list coordinates from the list's bounds and font height. For
     * example, with a font height of 15, list bounds 200 wide, and row 3: x = 4, width = 192, y =
     * 45, height = 15. The rectangle returned by getBounds has its fields overwritten and is then
     * returned.
     */
    private Rectangle getCellBounds(int row) {
        FontMetrics fm = getAccessibleComponent().getFontMetrics(list.getFont());
        int rowHeight = fm.getHeight();
        Rectangle rect = getAccessibleComponent().getBounds();
        if (rect != null) {
            // The 4-pixel margin is applied on both sides, so the width shrinks by 8.
            int margin = 4;
            rect.x = margin;
            rect.width -= (2 * margin);
            rect.y = row * rowHeight;
            rect.height = rowHeight;
            return rect;
        }
        return null;
    }

    @Override
    public int getAccessibleSelectionCount() {
        if (baseAccessibleSelection != null) {
            return baseAccessibleSelection.getAccessibleSelectionCount();
        } else {
            logger.error("Null baseAccessibleSelection");
        }

        return 0;
    }

    @Override
    public Accessible getAccessibleSelection(int i) {
        // The count bounds i, which is a position among the selected rows rather than a row index.
        int count = getAccessibleSelectionCount();

        if (list != null && i >= 0 & i < count) {
            // Maps the position to a row: with selected indexes {2, 5} and i = 1, the child for
            // row 5 is returned.
            return getAccessibleChild(list.getSelectedIndexes()[i]);
        }
        return null;
    }

    @Override
    public boolean isAccessibleChildSelected(int index) {
        if (baseAccessibleSelection != null) {
            return baseAccessibleSelection.isAccessibleChildSelected(index);
        } else {
            logger.error("Null baseAccessibleSelection");
        }

        return false;
    }

    @Override
    public void addAccessibleSelection(int index) {
        if (baseAccessibleSelection != null) {
            baseAccessibleSelection.addAccessibleSelection(index);
        } else {
            logger.error("Null baseAccessibleSelection");
        }
    }

    @Override
    public void removeAccessibleSelection(int index) {
        if (baseAccessibleSelection != null) {
            baseAccessibleSelection.removeAccessibleSelection(index);
        } else {
            logger.error("Null baseAccessibleSelection");
        }
    }

    @Override
    public void clearAccessibleSelection() {
        if (baseAccessibleSelection != null) {
            try {
                baseAccessibleSelection.clearAccessibleSelection();
            } catch (ArrayIndexOutOfBoundsException ex) {
                // Fallback path: deselects each index reported selected by the List itself,
                // working from the last to the first.
                logger.warning("Expected exception for java 1.3 and java 1.4");

                // BUG in clearAccessibleSelection as of java 1.3 and java 1.4
                int[] selected = list.getSelectedIndexes();
                // A null array leaves nothing to deselect, so the method returns.
                if (selected == null) {
                    return;
                }

                for (int i = selected.length - 1; i >= 0; i--) {
                    list.deselect(selected[i]);
                }
            }
        } else {
            logger.error("Null baseAccessibleSelection");
        }
    }

    @Override
    public void selectAllAccessibleSelection() {
        if (baseAccessibleSelection != null) {
            baseAccessibleSelection.selectAllAccessibleSelection();
        } else {
            logger.error("Null baseAccessibleSelection");
        }
    }

    /**
     * A row of the list, exposed as a component. Colours, fonts, cursor and the enabled state go
     * to the base child's component. Name, visibility and geometry are computed from the owning
     * list and the row index.
     */
    private static class OverridenAccessibleAWTListChild extends OverridableAccessible implements AccessibleComponent {
        private final OverridenAccessibleAwtList owner;
        private AccessibleComponent baseAccessibleComponent;
        private int indexInParent;

        public OverridenAccessibleAWTListChild(OverridenAccessibleAwtList owner, Object obj, int indexInParent) {
            super(obj);
            this.owner = owner;
            this.indexInParent = indexInParent;

            // The base child's context is cast directly, so it must implement AccessibleComponent,
            // or construction throws ClassCastException.
            baseAccessibleComponent = (AccessibleComponent) baseAccessibleContext;
        }

        @Override
        public String getAccessibleName() {
            // The name is read live from the list on each call, so it follows later edits to that
            // row's text.
            return owner.list.getItem(indexInParent);
        }

        @Override
        public AccessibleComponent getAccessibleComponent() {
            return this;
        }

        @Override
        public Accessible getAccessibleParent() {
            return owner;
        }

        @Override
        public AccessibleRole getAccessibleRole() {
            // Every row reports LABEL whatever role the base child had.
            return AccessibleRole.LABEL;
        }

        @Override
        public Color getBackground() {
            return baseAccessibleComponent.getBackground();
        }

        @Override
        public void setBackground(Color color) {
            baseAccessibleComponent.setBackground(color);
        }

        @Override
        public Color getForeground() {
            return baseAccessibleComponent.getForeground();
        }

        @Override
        public void setForeground(Color color) {
            baseAccessibleComponent.setForeground(color);
        }

        @Override
        public Cursor getCursor() {
            return baseAccessibleComponent.getCursor();
        }

        @Override
        public void setCursor(Cursor cursor) {
            baseAccessibleComponent.setCursor(cursor);
        }

        @Override
        public Font getFont() {
            return baseAccessibleComponent.getFont();
        }

        @Override
        public void setFont(Font font) {
            baseAccessibleComponent.setFont(font);
        }

        @Override
        public FontMetrics getFontMetrics(Font font) {
            return baseAccessibleComponent.getFontMetrics(font);
        }

        @Override
        public boolean isEnabled() {
            return baseAccessibleComponent.isEnabled();
        }

        @Override
        public void setEnabled(boolean enabled) {
            baseAccessibleComponent.setEnabled(enabled);
        }

        @Override
        public boolean isVisible() {
            // Always true, so getBounds only returns null when the list's own bounds are null.
            return true;
        }

        @Override
        public void setVisible(boolean visible) {
            // The flag is ignored: any call scrolls the list so this row is shown.
            owner.list.makeVisible(indexInParent);
        }

        @Override
        public boolean isShowing() {
            return true;
        }

        @Override
        public boolean contains(Point point) {
            // Uses list-relative cell bounds, so the point must be in the list's coordinates.
            Rectangle bounds = getBounds();
            if (bounds != null) {
                return bounds.contains(point);
            }
            return false;
        }

        @Override
        public Rectangle getBounds() {
            if (isVisible()) {
                return owner.getCellBounds(indexInParent);
            }
            return null;
        }

        @Override
        public Point getLocation() {
            Rectangle rect = getBounds();
            if (rect != null) {
                return rect.getLocation();
            }
            return null;
        }

        @Override
        public Point getLocationOnScreen() {
            // Adds the row's list-relative location to the list's screen origin. For example, a
            // list at (100, 200) and row 3 with a font height of 15 give (104, 245).
            AccessibleComponent parentComp = owner.getAccessibleComponent();
            if (parentComp.isShowing()) {
                Point parentScreenLoc = parentComp.getLocationOnScreen();
                Point childRelLoc = getLocation();
                if (parentScreenLoc != null && childRelLoc != null) {
                    parentScreenLoc.translate(childRelLoc.x, childRelLoc.y);
                    return parentScreenLoc;
                }
            }
            return null;
        }

        @Override
        public Dimension getSize() {
            // Width and height come from the cell rectangle: the list width minus 8, and one font
            // height.
            Rectangle rect = getBounds();
            if (rect != null) {
                return rect.getSize();
            }
            return null;
        }

        @Override
        public void setLocation(Point point) {
            // Row geometry is derived from the list, so the setters throw instead of changing it.
            throw new UnsupportedOperationException("Not implemented yet");
        }

        @Override
        public void setBounds(Rectangle rectangle) {
            throw new UnsupportedOperationException("Not implemented yet");
        }

        @Override
        public void setSize(Dimension dimension) {
            throw new UnsupportedOperationException("Not implemented yet");
        }

        @Override
        public Accessible getAccessibleAt(Point point) {
            // Rows have no nested accessible children to hit-test.
            return null;
        }

        @Override
        public boolean isFocusTraversable() {
            // Rows are not focus targets on their own, which matches the focus methods below doing
            // nothing.
            return false;
        }

        @Override
        public void requestFocus() {
            // No-op for list items
        }

        @Override
        public void addFocusListener(FocusListener focusListener) {
            // No-op for list items
        }

        @Override
        public void removeFocusListener(FocusListener focusListener) {
            // No-op for list items
        }

    }
}
