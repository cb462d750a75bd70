/*
 * Raises the text-changed event for the text component whose text changed. AWT text components
 * report through a TextListener with themselves as source. Swing text components report through a
 * DocumentListener on their document, so the component showing that document is looked up, the
 * focus owner first, then the components of every window.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler;

import ZenvaRo.Monitor.NativeEventNames;
import ZenvaRo.Monitor.UiPathEventMonitor;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class TextChangedEventHandler extends TargetedEventHandler implements TextListener, DocumentListener {

    public TextChangedEventHandler() {
        super(NativeEventNames.TEXT_CHANGED_EVENT_NAME);
    }

    protected void startListeningImpl() {
        UiPathEventMonitor.addTextListener(this);
        UiPathEventMonitor.addDocumentListener(this);
    }

    protected void stopListeningImpl() {
        UiPathEventMonitor.removeTextListener(this);
        UiPathEventMonitor.removeDocumentListener(this);
    }

    public void textValueChanged(TextEvent e) {
        raiseTargetedEvent(e.getSource(), getEventName(), EMPTY_EVENT_DATA);
    }

    public void insertUpdate(DocumentEvent e) {
        raiseDocumentEvent(e.getDocument());
    }

    public void removeUpdate(DocumentEvent e) {
        raiseDocumentEvent(e.getDocument());
    }

    // Attribute changes leave the text as it was.
    public void changedUpdate(DocumentEvent e) {
    }

    private void raiseDocumentEvent(Document document) {
        Component owner = findTextComponent(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), document);
        Window[] windows = Window.getWindows();
        for (int i = 0; owner == null && i < windows.length; i++) {
            owner = findTextComponent(windows[i], document);
        }
        if (owner != null) {
            raiseTargetedEvent(owner, getEventName(), EMPTY_EVENT_DATA);
        }
    }

    private Component findTextComponent(Component component, Document document) {
        if ((component instanceof JTextComponent) && ((JTextComponent) component).getDocument() == document) {
            return component;
        }
        if (component instanceof Container) {
            Component[] children = ((Container) component).getComponents();
            for (int i = 0; i < children.length; i++) {
                Component found = findTextComponent(children[i], document);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
