/*
 * Raises the selection-changed event for lists, trees, combo boxes, check boxes and the AWT List
 * and Choice, with the component as target. Events from selection models (a JTable's rows, which
 * the cell-selected handler reports) and adjusting list events are skipped, and so is the
 * DESELECTED half of a combo box change, so one change gives one event.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler;

import ZenvaRo.Monitor.UiPathEventMonitor;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class SelectionChangedEventHandler extends TargetedEventHandler
    implements ListSelectionListener, TreeSelectionListener, ItemListener {

    public SelectionChangedEventHandler(String eventName) {
        super(eventName);
    }

    protected void startListeningImpl() {
        UiPathEventMonitor.addListSelectionListener(this);
        UiPathEventMonitor.addTreeSelectionListener(this);
        UiPathEventMonitor.addItemListener(this);
    }

    protected void stopListeningImpl() {
        UiPathEventMonitor.removeListSelectionListener(this);
        UiPathEventMonitor.removeTreeSelectionListener(this);
        UiPathEventMonitor.removeItemListener(this);
    }

    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            raiseSelectionEvent(e.getSource());
        }
    }

    public void valueChanged(TreeSelectionEvent e) {
        raiseSelectionEvent(e.getSource());
    }

    public void itemStateChanged(ItemEvent e) {
        if (!(e.getStateChange() == ItemEvent.DESELECTED && e.getSource() instanceof JComboBox)) {
            raiseSelectionEvent(e.getSource());
        }
    }

    private void raiseSelectionEvent(Object source) {
        if (source instanceof Component) {
            raiseTargetedEvent(source, getEventName(), EMPTY_EVENT_DATA);
        }
    }
}
