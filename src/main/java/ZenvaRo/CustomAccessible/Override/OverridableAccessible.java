/*
 * Base of every override: wraps an Accessible and passes every AccessibleContext call to the
 * wrapped object's own context, so a subclass changes only what it overrides and can still reach
 * the original through super. The getters for selection and value return this wrapper when the
 * subclass implements that interface. By default each child
 * fetched by index gets the wrapper as its accessible parent. Two wrappers of the same class are
 * equal when they wrap the same source, a wrapped context counting as the same when the bridge's
 * isSameObject finds it so; those hash by class.
 */
package ZenvaRo.CustomAccessible.Override;

import ZenvaRo.CustomAccessible.CustomAccessible;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;

import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleRelationSet;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleTable;
import javax.accessibility.AccessibleText;
import javax.accessibility.AccessibleValue;

public class OverridableAccessible extends AccessibleContext implements Accessible, CustomAccessible {
    protected static UiPathLogger logger = UiPathLoggerManager.getLogger();

    /** The wrapped object, a Component or a child Accessible. */
    protected Object source;
    /** The wrapped object's own context; null when it is not Accessible. */
    protected AccessibleContext baseAccessibleContext;

    public OverridableAccessible(Object obj) {
        source = obj;
        if (obj instanceof Accessible)
            baseAccessibleContext = ((Accessible)obj).getAccessibleContext();
        else
            logger.error("Obj is not Accessible");
    }

    public Object getSource() {
        return source;
    }

    public AccessibleContext getAccessibleContext() {
        return this;
    }

    /** Whether getAccessibleChild makes this wrapper the parent of the children it returns. */
    protected boolean shouldInitializeChildrenParent() {
        return true;
    }

    @Override
    public String getAccessibleName() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleName() : null;
    }

    @Override
    public String getAccessibleDescription() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleDescription() : null;
    }

    @Override
    public AccessibleRole getAccessibleRole() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleRole() : AccessibleRole.UNKNOWN;
    }

    @Override
    public AccessibleStateSet getAccessibleStateSet() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleStateSet() : new AccessibleStateSet();
    }

    @Override
    public Accessible getAccessibleParent() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleParent() : null;
    }

    @Override
    public void setAccessibleParent(Accessible a) {
        if (baseAccessibleContext != null)
            baseAccessibleContext.setAccessibleParent(a);
    }

    @Override
    public int getAccessibleIndexInParent() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleIndexInParent() : -1;
    }

    @Override
    public int getAccessibleChildrenCount() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleChildrenCount() : 0;
    }

    @Override
    public Accessible getAccessibleChild(int i) {
        if (baseAccessibleContext == null)
            return null;
        Accessible a = baseAccessibleContext.getAccessibleChild(i);
        if (a != null && shouldInitializeChildrenParent()) {
            AccessibleContext ac = a.getAccessibleContext();
            if (ac != null)
                ac.setAccessibleParent(this);
        }
        return a;
    }

    @Override
    public Locale getLocale() {
        return baseAccessibleContext != null ? baseAccessibleContext.getLocale() : Locale.getDefault();
    }

    @Override
    public AccessibleComponent getAccessibleComponent() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleComponent() : null;
    }

    @Override
    public AccessibleAction getAccessibleAction() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleAction() : null;
    }

    @Override
    public AccessibleSelection getAccessibleSelection() {
        if (this instanceof AccessibleSelection)
            return (AccessibleSelection)this;
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleSelection() : null;
    }

    @Override
    public AccessibleText getAccessibleText() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleText() : null;
    }

    @Override
    public AccessibleEditableText getAccessibleEditableText() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleEditableText() : null;
    }

    @Override
    public AccessibleValue getAccessibleValue() {
        if (this instanceof AccessibleValue)
            return (AccessibleValue)this;
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleValue() : null;
    }

    @Override
    public AccessibleTable getAccessibleTable() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleTable() : null;
    }

    @Override
    public AccessibleIcon[] getAccessibleIcon() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleIcon() : null;
    }

    @Override
    public AccessibleRelationSet getAccessibleRelationSet() {
        return baseAccessibleContext != null ? baseAccessibleContext.getAccessibleRelationSet() : super.getAccessibleRelationSet();
    }

    @Override
    public boolean equals(Object obj) {
        return CustomAccessible.sameSource(this, obj);
    }

    @Override
    public int hashCode() {
        return source != null && !(source instanceof AccessibleContext) ? source.hashCode() : getClass().hashCode();
    }
}
