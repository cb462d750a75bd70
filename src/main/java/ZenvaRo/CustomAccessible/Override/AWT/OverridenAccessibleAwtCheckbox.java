/*
 * Makes a java.awt.Checkbox available as one accessible "click" action and as a numeric value of 0
 * or 1. Both doAccessibleAction(0) and setCurrentAccessibleValue lead to setSelected. setSelected
 * first requests focus through the base component, then sets the checkbox state, and finally
 * dispatches an ITEM_STATE_CHANGED event through the checkbox's processEvent. Item listeners
 * therefore see a change made through accessibility as they would a user click.
 */
package ZenvaRo.CustomAccessible.Override.AWT;

import ZenvaRo.CustomAccessible.Override.OverridableAccessible;
import ZenvaRo.CustomAccessible.ReflectionHelpers;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;

import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleValue;

public class OverridenAccessibleAwtCheckbox extends OverridableAccessible implements AccessibleAction, AccessibleValue {
    /**
     * Stays null when the wrapped object is not a Checkbox. The name then becomes null and the
     * value reads as 0.
     */
    Checkbox checkbox = null;

    public OverridenAccessibleAwtCheckbox(Object obj) {
        super(obj);
        if (obj instanceof Checkbox) {
            checkbox = (Checkbox) obj;
        } else {
            logger.error("Obj is not java.awt.Checkbox");
        }
    }

    @Override
    public AccessibleAction getAccessibleAction() {
        return this;
    }

    @Override
    public AccessibleValue getAccessibleValue() {
        return this;
    }

    @Override
    public String getAccessibleName() {
        if (checkbox != null) {
            // The name is the checkbox label rather than anything from the base accessible
            // context.
            return checkbox.getLabel();
        }
        return null;
    }

    // AccessibleAction
    @Override
    public int getAccessibleActionCount() {
        return 1;
    }

    @Override
    public String getAccessibleActionDescription(int i) {
        // Only action index 0 exists; every other index has no description.
        if (i == 0) {
            return "click";
        }
        return null;
    }

    @Override
    public boolean doAccessibleAction(int i) {
        if (i == 0) {
            // Toggles the state: a checked box is cleared, and an unchecked box is checked.
            setSelected(!isSelected());
            return true;
        }
        return false;
    }

    // AccessibleValue
    @Override
    public Number getCurrentAccessibleValue() {
        if (isSelected()) {
            return Integer.valueOf(1);
        } else {
            return Integer.valueOf(0);
        }
    }

    @Override
    public boolean setCurrentAccessibleValue(Number n) {
        if (n == null) {
            return false;
        }
        // Any nonzero number counts as checked, so 2 or -1 select the box just as 1 does; 0.4 also
        // clears it because intValue() truncates to 0.
        if (n.intValue() == 0) {
            setSelected(false);
        } else {
            setSelected(true);
        }
        return true;
    }

    @Override
    public Number getMinimumAccessibleValue() {
        return Integer.valueOf(0);
    }

    @Override
    public Number getMaximumAccessibleValue() {
        return Integer.valueOf(1);
    }

    boolean isSelected() {
        if (checkbox != null) {
            return checkbox.getState();
        }
        return false;
    }

    void setSelected(boolean b) {
        AccessibleComponent accessibleComponent = baseAccessibleContext.getAccessibleComponent();
        if (accessibleComponent != null) {
            // Focus is requested before the state change so the component holds focus when the
            // event arrives.
            accessibleComponent.requestFocus();
        }
        if (checkbox != null) {
            checkbox.setState(b);
        }

        // An AWT setState call on its own does not produce item events, so one is built here with
        // an empty item string and a SELECTED or DESELECTED state matching b.
        int stateChange = b ? ItemEvent.SELECTED : ItemEvent.DESELECTED;
        ItemEvent item = new ItemEvent(checkbox, ItemEvent.ITEM_STATE_CHANGED, "", stateChange);
        // processEvent is protected on Component, so it is invoked by name through
        // ReflectionHelpers.
        ReflectionHelpers.callDeclaredMethod(checkbox, "processEvent", new Object[]{item});
    }


}
