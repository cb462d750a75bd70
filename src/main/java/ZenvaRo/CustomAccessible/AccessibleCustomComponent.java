/*
 * Base of the custom accessibles built for objects that have no (usable) context of their own.
 * When the source is a Component, geometry, state and focus come from it, the parent is its
 * parent translated by CustomTranslator, and for a Container the children are its components
 * translated the same way. With a null source (virtual items such as cells, slices or nodes) the
 * methods return neutral values and subclasses supply the rest. The state set is new on every
 * call, so callers may change it. The getters for action, text and selection return this when
 * the subclass implements that interface. Two components of the same class are equal
 * when they have the same source; with a null source only the same instance is equal.
 */
package ZenvaRo.CustomAccessible;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;

public class AccessibleCustomComponent extends AccessibleContext implements Accessible, AccessibleComponent, CustomAccessible
{
	protected static UiPathLogger logger = UiPathLoggerManager.getLogger();

	/** The object this accessible stands for; null for virtual items. */
	protected Object source;

	public AccessibleCustomComponent(Object source)
	{
		this.source = source;
	}

	public Object getSource()
	{
		return source;
	}

	private Component component()
	{
		return source instanceof Component ? (Component)source : null;
	}

	public AccessibleContext getAccessibleContext()
	{
		return this;
	}

	@Override
	public String getAccessibleName()
	{
		if (accessibleName != null)
			return accessibleName;
		Component c = component();
		return c != null ? c.getName() : null;
	}

	@Override
	public AccessibleRole getAccessibleRole()
	{
		return AccessibleRole.UNKNOWN;
	}

	@Override
	public AccessibleStateSet getAccessibleStateSet()
	{
		AccessibleStateSet states = new AccessibleStateSet();
		Component c = component();
		if (c != null)
		{
			if (c.isEnabled())
				states.add(AccessibleState.ENABLED);
			if (c.isFocusable())
				states.add(AccessibleState.FOCUSABLE);
			if (c.isFocusOwner())
				states.add(AccessibleState.FOCUSED);
			if (c.isVisible())
				states.add(AccessibleState.VISIBLE);
			if (c.isShowing())
				states.add(AccessibleState.SHOWING);
		}
		return states;
	}

	@Override
	public Accessible getAccessibleParent()
	{
		if (accessibleParent != null)
			return accessibleParent;
		Component c = component();
		if (c != null && c.getParent() != null)
			return CustomTranslator.getAccessible(c.getParent());
		return null;
	}

	@Override
	public int getAccessibleIndexInParent()
	{
		Component c = component();
		if (c != null && c.getParent() != null)
		{
			Component[] siblings = c.getParent().getComponents();
			for (int i = 0; i < siblings.length; i++)
				if (siblings[i] == c)
					return i;
		}
		return -1;
	}

	@Override
	public int getAccessibleChildrenCount()
	{
		return source instanceof Container ? ((Container)source).getComponentCount() : 0;
	}

	@Override
	public Accessible getAccessibleChild(int i)
	{
		if (source instanceof Container && i >= 0 && i < ((Container)source).getComponentCount())
			return CustomTranslator.getAccessible(((Container)source).getComponent(i));
		return null;
	}

	@Override
	public Locale getLocale()
	{
		Component c = component();
		if (c != null)
		{
			try
			{
				return c.getLocale();
			}
			catch (Exception e)
			{
				// no locale of its own and no parent yet
			}
		}
		return Locale.getDefault();
	}

	@Override
	public AccessibleComponent getAccessibleComponent()
	{
		return this;
	}

	@Override
	public AccessibleAction getAccessibleAction()
	{
		return this instanceof AccessibleAction ? (AccessibleAction)this : null;
	}

	@Override
	public AccessibleText getAccessibleText()
	{
		return this instanceof AccessibleText ? (AccessibleText)this : null;
	}

	@Override
	public AccessibleSelection getAccessibleSelection()
	{
		return this instanceof AccessibleSelection ? (AccessibleSelection)this : null;
	}

	// AccessibleComponent
	public Color getBackground()
	{
		Component c = component();
		return c != null ? c.getBackground() : null;
	}

	public void setBackground(Color color)
	{
		Component c = component();
		if (c != null)
			c.setBackground(color);
	}

	public Color getForeground()
	{
		Component c = component();
		return c != null ? c.getForeground() : null;
	}

	public void setForeground(Color color)
	{
		Component c = component();
		if (c != null)
			c.setForeground(color);
	}

	public Cursor getCursor()
	{
		Component c = component();
		return c != null ? c.getCursor() : null;
	}

	public void setCursor(Cursor cursor)
	{
		Component c = component();
		if (c != null)
			c.setCursor(cursor);
	}

	public Font getFont()
	{
		Component c = component();
		return c != null ? c.getFont() : null;
	}

	public void setFont(Font font)
	{
		Component c = component();
		if (c != null)
			c.setFont(font);
	}

	public FontMetrics getFontMetrics(Font font)
	{
		Component c = component();
		return c != null && font != null ? c.getFontMetrics(font) : null;
	}

	public boolean isEnabled()
	{
		Component c = component();
		return c != null && c.isEnabled();
	}

	public void setEnabled(boolean b)
	{
		Component c = component();
		if (c != null)
			c.setEnabled(b);
	}

	public boolean isVisible()
	{
		Component c = component();
		return c != null && c.isVisible();
	}

	public void setVisible(boolean b)
	{
		Component c = component();
		if (c != null)
			c.setVisible(b);
	}

	public boolean isShowing()
	{
		Component c = component();
		return c != null && c.isShowing();
	}

	public boolean contains(Point p)
	{
		Component c = component();
		return c != null && p != null && c.contains(p);
	}

	public Point getLocationOnScreen()
	{
		Component c = component();
		return c != null && c.isShowing() ? c.getLocationOnScreen() : null;
	}

	public Point getLocation()
	{
		Component c = component();
		return c != null ? c.getLocation() : null;
	}

	public void setLocation(Point p)
	{
		Component c = component();
		if (c != null)
			c.setLocation(p);
	}

	public Rectangle getBounds()
	{
		Component c = component();
		return c != null ? c.getBounds() : null;
	}

	public void setBounds(Rectangle r)
	{
		Component c = component();
		if (c != null)
			c.setBounds(r);
	}

	public Dimension getSize()
	{
		Component c = component();
		return c != null ? c.getSize() : null;
	}

	public void setSize(Dimension d)
	{
		Component c = component();
		if (c != null)
			c.setSize(d);
	}

	public Accessible getAccessibleAt(Point p)
	{
		if (source instanceof Container && p != null)
		{
			Component child = ((Container)source).getComponentAt(p);
			if (child != null && child != source)
				return CustomTranslator.getAccessible(child);
		}
		// no child component there: the virtual item (null source) whose bounds hold the point, else
		// one below a laid-out item, as items are placed in their owner's space at every depth
		for (int i = 0; p != null && i < getAccessibleChildrenCount(); i++)
		{
			Accessible a = getAccessibleChild(i);
			if (!(a instanceof AccessibleCustomComponent) || ((AccessibleCustomComponent)a).source != null)
				continue;
			Rectangle r = ((AccessibleCustomComponent)a).getBounds();
			if (r != null && r.contains(p))
				return a;
			Accessible below = r != null ? ((AccessibleCustomComponent)a).getAccessibleAt(p) : null;
			if (below != null)
				return below;
		}
		return null;
	}

	public boolean isFocusTraversable()
	{
		Component c = component();
		return c != null && c.isFocusable();
	}

	public void requestFocus()
	{
		Component c = component();
		if (c != null)
			c.requestFocus();
	}

	public void addFocusListener(FocusListener l)
	{
		Component c = component();
		if (c != null)
			c.addFocusListener(l);
	}

	public void removeFocusListener(FocusListener l)
	{
		Component c = component();
		if (c != null)
			c.removeFocusListener(l);
	}

	@Override
	public boolean equals(Object obj)
	{
		return CustomAccessible.sameSource(this, obj);
	}

	@Override
	public int hashCode()
	{
		return source != null ? source.hashCode() : System.identityHashCode(this);
	}
}
