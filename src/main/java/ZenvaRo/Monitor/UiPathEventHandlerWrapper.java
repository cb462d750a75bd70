/*
 * Marks which component owns a cell editor: UiPathEventMonitor adds one to each editor it finds
 * under a component, and CellValueChangedEventHandler reads the component back through getSource.
 * The editing callbacks do nothing; the shared UiPathEventListener forwards them. Two wrappers of
 * the same component are equal, so removing a new wrapper drops the one added on an earlier walk.
 */
package ZenvaRo.Monitor;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class UiPathEventHandlerWrapper implements CellEditorListener {

    private final Object source;

    public UiPathEventHandlerWrapper(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public void editingStopped(ChangeEvent e) {
    }

    public void editingCanceled(ChangeEvent e) {
    }

    public boolean equals(Object o) {
        return (o instanceof UiPathEventHandlerWrapper) && ((UiPathEventHandlerWrapper) o).source == source;
    }

    public int hashCode() {
        return System.identityHashCode(source);
    }
}
