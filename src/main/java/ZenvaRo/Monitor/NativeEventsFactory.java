/*
 * Turns an event name into a new handler instance. createNativeEventForEventName compares the name
 * against the NativeEventNames constants in a fixed chain and builds the matching
 * AbstractNativeEventHandler subclass. Each call creates a new object, so the caller owns the
 * handler and two calls never share one. A name with no branch is logged as an error and yields
 * null, which callers must check before use.
 */
package ZenvaRo.Monitor;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.Monitor.NativeEventHandler.AbstractNativeEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.MutationEventHandler.HierarchyChangedEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.CellSelectedEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.CellValueChangedEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.ElementState.DisabledEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.ElementState.EnabledEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.Focus.FocusGainedEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.Focus.FocusLostEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.KeyPressNativeEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.Menu.MenuCanceledEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.Menu.MenuDeselectedEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.Menu.MenuSelectedEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseAction.MouseClickedEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseAction.MousePressedEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseAction.MouseReleasedEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseMotion.MouseEnteredEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseMotion.MouseExitedEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseMotion.MouseMovedEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.PopupMenu.PopupMenuCanceledEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.PopupMenu.PopupMenuInvisibleEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.PopupMenu.PopupMenuVisibleEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.SelectionChangedEventHandler;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.TextChangedEventHandler;

/**
 * Holds no state apart from the shared logger, and its only entry point is static, so no instance
 * is ever needed.
 */
public class NativeEventsFactory {
    /**
     * The logger is obtained once, when the class loads. The error for unknown names goes through
     * it, so it is printed only when that logger has tracing enabled.
     */
    private static final UiPathLogger logger = UiPathLoggerManager.getLogger();

    /**
     * Matching is exact and case-sensitive through String.equals, and the name must already be in
     * virtual form. elementAppeared and elementDisappeared have no branch here, so passing them
     * unconverted returns null, while getVirtualNativeEventName first turns them into
     * elementMutated, which does have one. Most handlers take no arguments; only the hierarchy and
     * selection handlers receive their event name.
     */
    public static AbstractNativeEventHandler createNativeEventForEventName(String eventName) {

        // Stays null unless a branch below assigns it, which is how the unknown-name path returns
        // null.
        AbstractNativeEventHandler nativeEventHandler = null;

        // The order of the branches does not change the result, because every constant is a
        // different string. A new event therefore needs only a constant in NativeEventNames and
        // its own branch here. For example, "java_mouseEntered" fails the earlier tests and
        // creates a MouseEnteredEventHandler.
        if (eventName.equals(NativeEventNames.TEXT_CHANGED_EVENT_NAME)) nativeEventHandler = new TextChangedEventHandler();

        else if (eventName.equals(NativeEventNames.MOUSE_CLICKED_EVENT_NAME))
            nativeEventHandler = new MouseClickedEventHandler();

        else if (eventName.equals(NativeEventNames.FOCUS_GAINED_EVENT_NAME))
            nativeEventHandler = new FocusGainedEventHandler();

        else if (eventName.equals(NativeEventNames.FOCUS_LOST_EVENT_NAME))
            nativeEventHandler = new FocusLostEventHandler();

        else if (eventName.equals(NativeEventNames.KEY_PRESSED_EVENT_NAME))
            nativeEventHandler = new KeyPressNativeEventHandler();

        else if (eventName.equals(NativeEventNames.MOUSE_MOVED_EVENT_NAME))
            nativeEventHandler = new MouseMovedEventHandler();

        else if (eventName.equals(NativeEventNames.ELEMENT_MUTATED_EVENT_NAME))
            nativeEventHandler = new HierarchyChangedEventHandler(NativeEventNames.ELEMENT_MUTATED_EVENT_NAME);

        else if (eventName.equals(NativeEventNames.SELECTION_CHANGED_EVENT_NAME))
            nativeEventHandler = new SelectionChangedEventHandler(NativeEventNames.SELECTION_CHANGED_EVENT_NAME);

        else if (eventName.equals(NativeEventNames.ENABLED_EVENT_NAME))
            nativeEventHandler = new EnabledEventHandler();

        else if (eventName.equals(NativeEventNames.DISABLED_EVENT_NAME))
            nativeEventHandler = new DisabledEventHandler();

        else if (eventName.equals(NativeEventNames.CELL_VALUE_CHANGED_EVENT_NAME))
            nativeEventHandler = new CellValueChangedEventHandler();

        else if (eventName.equals(NativeEventNames.CELL_SELECTED_EVENT_NAME))
            nativeEventHandler = new CellSelectedEventHandler();

        else if (eventName.equals(NativeEventNames.MOUSE_ENTERED_EVENT_NAME))
            nativeEventHandler = new MouseEnteredEventHandler();

        else if (eventName.equals(NativeEventNames.MOUSE_EXITED_EVENT_NAME))
            nativeEventHandler = new MouseExitedEventHandler();

        else if (eventName.equals(NativeEventNames.MOUSE_PRESSED_EVENT_NAME))
            nativeEventHandler = new MousePressedEventHandler();

        else if (eventName.equals(NativeEventNames.MOUSE_RELEASED_EVENT_NAME))
            nativeEventHandler = new MouseReleasedEventHandler();
            
        else if (eventName.equals(NativeEventNames.MENU_SELECTED_EVENT_NAME))
            nativeEventHandler = new MenuSelectedEventHandler();
        
        else if (eventName.equals(NativeEventNames.MENU_DESELECTED_EVENT_NAME))
            nativeEventHandler = new MenuDeselectedEventHandler();
        
        else if (eventName.equals(NativeEventNames.MENU_CANCELED_EVENT_NAME))
            nativeEventHandler = new MenuCanceledEventHandler();
        
        else if (eventName.equals(NativeEventNames.POPUP_MENU_VISIBLE_EVENT_NAME))
            nativeEventHandler = new PopupMenuVisibleEventHandler();
        
        else if (eventName.equals(NativeEventNames.POPUP_MENU_INVISIBLE_EVENT_NAME))
            nativeEventHandler = new PopupMenuInvisibleEventHandler();
        
        else if (eventName.equals(NativeEventNames.POPUP_MENU_CANCELED_EVENT_NAME))
            nativeEventHandler = new PopupMenuCanceledEventHandler();
        
        else {
            // For an unknown name, the name is appended to the message so the log shows what was
            // asked for, for example "Event not registered. java_scroll". Nothing is thrown.
            logger.error("Event not registered. " + eventName);
        }

        // Returns either a new handler or null. Nothing is cached, so asking for the same name
        // again produces a different instance.
        return nativeEventHandler;
    }
}
