/*
 * Defines the string names under which Java accessibility events are registered and raised. It
 * also maps the element appear and disappear names onto one shared mutation name.
 * NativeEventsFactory compares incoming names against these fields to pick a handler, and matching
 * is exact, so a change to one string here changes which incoming names are recognised.
 */
package ZenvaRo.Monitor;

public class NativeEventNames {
    public static String TEXT_CHANGED_EVENT_NAME = "java_textChanged";
    public static String MOUSE_CLICKED_EVENT_NAME = "java_mouseClicked";
    public static String MOUSE_PRESSED_EVENT_NAME = "java_mousePressed";
    public static String MOUSE_RELEASED_EVENT_NAME = "java_mouseReleased";
    public static String FOCUS_GAINED_EVENT_NAME = "java_focusGained";
    public static String FOCUS_LOST_EVENT_NAME = "java_focusLost";
    public static String KEY_PRESSED_EVENT_NAME = "java_keyPressed";
    public static String MOUSE_MOVED_EVENT_NAME = "java_mouseMoved";
    public static String SELECTION_CHANGED_EVENT_NAME = "java_selectionChanged";
    public static String ENABLED_EVENT_NAME = "java_enabled";
    public static String DISABLED_EVENT_NAME = "java_disabled";
    public static String CELL_VALUE_CHANGED_EVENT_NAME = "java_cellValueChanged";
    public static String CELL_SELECTED_EVENT_NAME = "java_cellSelected";
    public static String MOUSE_ENTERED_EVENT_NAME = "java_mouseEntered";
    public static String MOUSE_EXITED_EVENT_NAME = "java_mouseExited";

    public static String MENU_SELECTED_EVENT_NAME = "java_menuSelected";
    public static String MENU_DESELECTED_EVENT_NAME = "java_menuDeselected";
    public static String MENU_CANCELED_EVENT_NAME = "java_menuCanceled";
    public static String POPUP_MENU_VISIBLE_EVENT_NAME = "java_popupMenuVisible";
    public static String POPUP_MENU_INVISIBLE_EVENT_NAME = "java_popupMenuInvisible";
    public static String POPUP_MENU_CANCELED_EVENT_NAME = "java_popupMenuCanceled";


    /**
     * Appearance and disappearance have no handler of their own. getVirtualNativeEventName folds
     * them into elementMutated, which the factory does handle.
     */
    public static String ELEMENT_APPEARED_EVENT_NAME = "elementAppeared";
    public static String ELEMENT_DISAPPEARED_EVENT_NAME = "elementDisappeared";
    public static String ELEMENT_MUTATED_EVENT_NAME = "elementMutated";

    /**
     * Returns null for null, elementMutated for elementAppeared or elementDisappeared, and any
     * other name unchanged. For example, "java_focusLost" comes back as it is, while
     * "elementDisappeared" becomes "elementMutated".
     */
    public static String getVirtualNativeEventName(String eventName) {
        if (eventName == null) return null;

        if (eventName.equals(NativeEventNames.ELEMENT_APPEARED_EVENT_NAME) ||
                eventName.equals(NativeEventNames.ELEMENT_DISAPPEARED_EVENT_NAME)) {

            return NativeEventNames.ELEMENT_MUTATED_EVENT_NAME;
        }
        return eventName;
    }
}
