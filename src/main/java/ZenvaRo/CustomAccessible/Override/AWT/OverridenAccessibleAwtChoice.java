/*
 * Presents the entries of a java.awt.Choice as accessible children, with its single selected entry
 * as the accessible selection. Each child is made afresh on every call. It wraps a new Label that
 * holds the item text, inside an AccessibleAwtChoiceItem that reports this wrapper as its parent
 * together with the item's index. The selection count comes from getSelectedIndex, so it is always
 * 0 or 1.
 */
package ZenvaRo.CustomAccessible.Override.AWT;

import ZenvaRo.CustomAccessible.Override.OverridableAccessible;

import java.awt.Choice;
import java.awt.Label;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleSelection;

public class OverridenAccessibleAwtChoice extends OverridableAccessible implements AccessibleSelection {
    /**
     * Null when the wrapped object is not a Choice; the methods below dereference it without a
     * check.
     */
    Choice combobox = null;

    public OverridenAccessibleAwtChoice(Object obj) {
        super(obj);
        if (obj instanceof Choice) {
            combobox = (Choice) obj;
        } else {
            logger.error("Obj is not java.awt.Choice");
        }
    }

    @Override
    public AccessibleSelection getAccessibleSelection() {
        return this;
    }

    @Override
    public int getAccessibleChildrenCount() {
        return combobox.getItemCount();
    }

    @Override
    public Accessible getAccessibleChild(int index) {
        if (index >= 0 && index < getAccessibleChildrenCount()) {
            // A new child object is built on every call, so two calls for the same index return
            // distinct objects.
            return new AccessibleAwtChoiceItem(this, createChildComponent(combobox.getItem(index)), index);
        }
        return null;
    }

    @Override
    public int getAccessibleSelectionCount() {
        // getSelectedIndex is -1 when nothing is selected, for example on an empty Choice, which
        // gives a count of 0.
        if (combobox.getSelectedIndex() >= 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public Accessible getAccessibleSelection(int index) {
        // With at most one selection, only index 0 passes this check, and it maps to the Choice's
        // selected item and index.
        if (index >= 0 && index < getAccessibleSelectionCount()) {
            return new AccessibleAwtChoiceItem(this, createChildComponent(combobox.getSelectedItem()), combobox.getSelectedIndex());
        }
        return null;
    }

    @Override
    public boolean isAccessibleChildSelected(int index) {
        // The index >= 0 test keeps -1 from matching getSelectedIndex's -1 when nothing is
        // selected.
        return combobox.getSelectedIndex() == index && index >= 0;
    }

    @Override
    public void addAccessibleSelection(int index) {
        if (index >= 0 && index < getAccessibleChildrenCount()) {
            combobox.select(index);
        }
    }

    @Override
    public void removeAccessibleSelection(int index) {
        // A Choice always keeps one item selected and has no deselect; Choice.remove would delete
        // the item itself, so nothing is done.
    }

    @Override
    public void clearAccessibleSelection() {
        // As above: removeAll would delete every item, so nothing is done.
    }

    @Override
    public void selectAllAccessibleSelection() {
        // Not implemented
    }

    private Label createChildComponent(String obj) {
        // The Label is never added to a container; it only carries the item text as the child's
        // underlying object.
        return new Label(obj);
    }

    /**
     * A lightweight child whose parent and index come from the creating wrapper rather than from
     * the Label's own context.
     */
    protected static class AccessibleAwtChoiceItem extends OverridableAccessible {
        private final OverridenAccessibleAwtChoice owner;
        /**
         * The position of the item in the Choice at the time the child was built.
         */
        private int indexInParent;

        public AccessibleAwtChoiceItem(OverridenAccessibleAwtChoice owner, Object obj, int indexInParent) {
            super(obj);
            this.owner = owner;
            this.indexInParent = indexInParent;
        }

        @Override
        public Accessible getAccessibleParent() {
            return this.owner;
        }

        @Override
        public int getAccessibleIndexInParent() {
            return this.indexInParent;
        }
    }
}
