/*
 * Exposes the AccessibleComponent interface for a wrapped object by forwarding every call to a
 * component resolved once in the constructor. The constructor first asks the inherited accessible
 * context for its component, then falls back to the context itself when it implements
 * AccessibleComponent. Because getAccessibleComponent returns this wrapper (null when none is
 * found), callers that reach the component through the context land here, and subclasses can
 * override single methods while inheriting the rest.
 */
package ZenvaRo.CustomAccessible.Override;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;

public class OverridableAccessibleWithComponent extends OverridableAccessible implements AccessibleComponent {
    /**
     * Resolved only in the constructor and never reassigned; every method below reads it with no
     * null check.
     */
    private AccessibleComponent baseAccessibleComponent;

    public OverridableAccessibleWithComponent(Object obj) {
        super(obj);
        // The base context is set by the superclass constructor, so super(obj) has to run before
        // this lookup.
        if (baseAccessibleContext != null) {
            this.baseAccessibleComponent = baseAccessibleContext.getAccessibleComponent();
        }

        // Fallback for contexts that return no separate component object but implement
        // AccessibleComponent themselves.
        if (baseAccessibleComponent == null && baseAccessibleContext instanceof AccessibleComponent) {
            baseAccessibleComponent = (AccessibleComponent) baseAccessibleContext;
        }

        // Only an error is logged here, and construction still completes with the field left null.
        if (baseAccessibleComponent == null) {
            logger.error("Could not be initialized");
        }
    }

    @Override
    public AccessibleComponent getAccessibleComponent() {
        // Returning the wrapper rather than the base component means any method a subclass
        // overrides is the one callers reach; null when no component was found.
        return baseAccessibleComponent != null ? this : null;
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
        return baseAccessibleComponent.isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        baseAccessibleComponent.setVisible(visible);
    }

    @Override
    public boolean isShowing() {
        return baseAccessibleComponent.isShowing();
    }

    @Override
    public boolean contains(Point point) {
        // The point is passed through unchanged, so it must be in the base component's own
        // coordinate space.
        return baseAccessibleComponent.contains(point);
    }

    @Override
    public Point getLocationOnScreen() {
        return baseAccessibleComponent.getLocationOnScreen();
    }

    @Override
    public Point getLocation() {
        return baseAccessibleComponent.getLocation();
    }

    @Override
    public void setLocation(Point point) {
        baseAccessibleComponent.setLocation(point);
    }

    @Override
    public Rectangle getBounds() {
        return baseAccessibleComponent.getBounds();
    }

    @Override
    public void setBounds(Rectangle rectangle) {
        baseAccessibleComponent.setBounds(rectangle);
    }

    @Override
    public Dimension getSize() {
        return baseAccessibleComponent.getSize();
    }

    @Override
    public void setSize(Dimension dimension) {
        baseAccessibleComponent.setSize(dimension);
    }

    @Override
    public Accessible getAccessibleAt(Point point) {
        // This is the Point overload; the table subclass adds a separate getAccessibleAt(int, int)
        // that is resolved against the table instead.
        return baseAccessibleComponent.getAccessibleAt(point);
    }

    @Override
    public boolean isFocusTraversable() {
        return baseAccessibleComponent.isFocusTraversable();
    }

    @Override
    public void requestFocus() {
        baseAccessibleComponent.requestFocus();
    }

    @Override
    public void addFocusListener(FocusListener focusListener) {
        baseAccessibleComponent.addFocusListener(focusListener);
    }

    @Override
    public void removeFocusListener(FocusListener focusListener) {
        baseAccessibleComponent.removeFocusListener(focusListener);
    }
}
