/*
 * Resolves Java Accessibility contexts into focus changes, on-screen rectangles and the AWT
 * components behind them. getAccessibleBoundsOnScreenFromContext is the single source of geometry:
 * the coordinate getters, getChildInternalFrame and getElemRect all build on it.
 * getComponentFromAccessibleContext tries several lookup strategies in turn and feeds
 * getControlName and getRepresentativeComponentClass. Helpers and searches are reached through the
 * static UiPathBridgeImpl.theAccessBridge, so instance methods that use it need that field set
 * first. Each instance holds a logger taken at construction, while the static methods fetch their
 * own.
 */
package ZenvaRo.AccessibleUtils;

import ZenvaRo.CustomAccessible.AccessibleCustomComponent;
import ZenvaRo.CustomAccessible.CustomAccessible;
import ZenvaRo.CustomAccessible.CustomRenderedObject;
import ZenvaRo.CustomAccessible.CustomTranslator;
import ZenvaRo.CustomAccessible.Override.Swing.OverridenAccessibleJTable;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.NativeWindow.NativeWindowHelper;
import ZenvaRo.Search.AttributeValue.AttributesContainer;
import ZenvaRo.Search.AttributeValue.StringAttributeValue;
import ZenvaRo.Search.SearchResult;
import ZenvaRo.Search.Unified.Constants.FindScope;
import ZenvaRo.UiPathBridgeImpl;

import com.sun.java.accessibility.util.AWTEventMonitor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleState;

public class AccessibleComponentUtils {

    private UiPathLogger logger;

    public AccessibleComponentUtils() {
        logger = UiPathLoggerManager.getLogger();
    }

    public AccessibleContextUtils getAccessibleContextUtils() {
        return getAccessBridge().getAccContextUtils();
    }

    /**
     * Requests focus and reports success only if the context then has the FOCUSED or ACTIVE state.
     * The state is read right after the request, with no waiting. Returns false for a null context
     * or one without an AccessibleComponent.
     */
    public boolean requestFocus(AccessibleContext ac) {
        logger.debug("Start");
        if (ac == null) {
            return false;
        }
        AccessibleComponent accessibleComponent = ac.getAccessibleComponent();
        if (accessibleComponent != null) {
            accessibleComponent.requestFocus();
            // ACTIVE is accepted as well as FOCUSED, so a context that reports itself active but
            // not focused still counts as success.
            boolean focus = getAccessibleContextUtils().hasAccessibleState(ac, AccessibleState.FOCUSED) ||
                getAccessibleContextUtils().hasAccessibleState(ac, AccessibleState.ACTIVE);
            logger.debug("Result = " + focus);
            return focus;
        }
        return false;
    }

    /**
     * Maps the AWT focus owner to its accessible context through CustomTranslator. When any step
     * gives null, it logs an error and returns null.
     */
    public AccessibleContext getAccessibleContextWithFocus() {
        Component comp = AWTEventMonitor.getComponentWithFocus();
        if (comp != null) {
            Accessible accessible = CustomTranslator.getAccessible(comp);
            if (accessible != null) {
                AccessibleContext ac = accessible.getAccessibleContext();
                if (ac != null) {
                    return ac;
                }
            }
        }
        logger.error("No focused element");
        return null;
    }

    /**
     * Takes the size from getBounds, which is relative to the parent, and the origin from
     * getLocationOnScreen. Returns null when the context, its component, its bounds or its screen
     * location is missing, or when the location call throws.
     */
    public Rectangle getAccessibleBoundsOnScreenFromContext(AccessibleContext ac) {

        if (ac != null) {
            AccessibleComponent accessibleComponent = ac.getAccessibleComponent();

            if (accessibleComponent != null) {
                Rectangle bounds = accessibleComponent.getBounds();
                if (bounds != null) {
                    try {
                        Point point = accessibleComponent.getLocationOnScreen();
                        if (point != null) {
                            // The parent-relative origin is overwritten in place. For example,
                            // bounds (10,20,100,30) with a screen location of (510,420) give
                            // (510,420,100,30).
                            bounds.x = point.x;
                            bounds.y = point.y;
                            return bounds;
                        } else {
                            logger.trace("Context is missing getLocationOnScreen");
                        }
                    } catch (Exception e) {
                        logger.warning("GetLocationOnScreen exception ac=" + ac.getClass().getName() + " ex: " + e.toString());
                    }

                } else {
                    logger.trace("Context is missing bounds");
                }

            } else {
                logger.trace("Context is missing AccessibleComponent ac = " + ac.getClass().toString());
            }
        } else {
            logger.trace("ac = null");
        }
        return null;
    }

    /**
     * Returns -1 when the context is null or its screen bounds can't be obtained. The y, height
     * and width getters below use the same sentinel.
     */
    public int getAccessibleXcoordFromContext(AccessibleContext ac) {
        if (ac != null) {
            Rectangle rect = getAccessibleBoundsOnScreenFromContext(ac);
            if (rect != null) {
                logger.debug("Returning Accessible x coord from Context: " + rect.x);
                return rect.x;
            }
        } else {
            logger.debug("ac = null");
        }
        return -1;
    }

    public int getAccessibleYcoordFromContext(AccessibleContext ac) {
        logger.debug("Start");
        if (ac != null) {
            Rectangle rect = getAccessibleBoundsOnScreenFromContext(ac);
            if (rect != null) {
                return rect.y;
            }
        } else {
            logger.debug("ac = null");
        }
        return -1;
    }

    /**
     * A zero-size element returns 0 here, not -1; only missing bounds give -1.
     */
    public int getAccessibleHeightFromContext(AccessibleContext ac) {
        if (ac != null) {
            Rectangle rect = getAccessibleBoundsOnScreenFromContext(ac);
            if (rect != null) {
                return rect.height;
            }
        } else {
            logger.debug("ac = null");
        }
        return -1;
    }

    public int getAccessibleWidthFromContext(AccessibleContext ac) {
        if (ac != null) {
            Rectangle rect = getAccessibleBoundsOnScreenFromContext(ac);
            if (rect != null) {
                return rect.width;
            }
        } else {
            logger.debug("ac = null");
        }
        return -1;
    }

    /**
     * Prefers the source object of a CustomAccessible wrapper when that source is a Component, and
     * otherwise the accessible itself if it is a Component. Gives null for anything else,
     * including after an exception.
     */
    public static Component getComponentFromAccessible(Accessible ad) {
        Component rez = null;
        UiPathLogger logger = UiPathLoggerManager.getLogger();
        try {
            if (ad == null) {
                logger.error("Invalid argument");
                return null;
            }
            if (ad instanceof CustomAccessible) {
                Object obj = ((CustomAccessible) ad).getSource();
                if (obj instanceof Component) {
                    rez = (Component) obj;
                }
            }
            if (rez == null && ad instanceof Component) {
                rez = (Component) ad;
            }
        } catch (Exception ex) {
            logger.exception("Exception", ex);
            rez = null;
        }
        return rez;
    }

    public static Component getComponentFromAccessibleContext(AccessibleContext ac) {
        //try to get corresponding component
        //1. if Accessible is Custom
        //just get source
        //2. if Accessible is not Custom
        //get component from parent
        //2.1 if parent is Custom
        //get accessible children (they should be the same as those from Component)
        //check parent of children to see if it is initial context
        //3. get window handle
        //get component
        UiPathLogger logger = UiPathLoggerManager.getLogger();
        // Apart from the custom-source shortcut, a candidate is returned only when its
        // getAccessibleContext() equals ac. This way, a sibling or parent component is not
        // mistaken for the target.
        Component rez = null;
        try {
            if (ac == null) {
                logger.error("Invalid argument");
                return null;
            }
            if (ac instanceof CustomAccessible) {
                Object obj = ((CustomAccessible) ac).getSource();
                if (obj instanceof Component) {
                    rez = (Component) obj;
                    return rez;
                }
                // A custom table cell whose source is not a Component stops here with null instead
                // of trying the fallbacks below.
                if (ac instanceof OverridenAccessibleJTable.OverridenAccessibleJTableCell) {
                    //table cells have no component of their own
                    return null;
                }
            }
            //try to get custom from accessible parent for non-custom contexts
            Accessible accessibleParent = ac.getAccessibleParent();
            // Applies only to non-custom contexts whose parent wraps a Container, and scans that
            // container's direct children. A warning is logged for every non-matching child before
            // the match, so wide containers log many.
            if (!(ac instanceof CustomAccessible) && accessibleParent instanceof AccessibleCustomComponent) {
                Object obj = ((AccessibleCustomComponent) accessibleParent).getSource();
                if (obj instanceof Container) {
                    Container container = (Container) obj;
                    Component[] comps = container.getComponents();
                    if (comps != null) {
                        for (Component c : comps) {
                            if (ac.equals(c.getAccessibleContext())) {
                                rez = c;
                                break;
                            } else {
                                logger.warning("Component doesn't belong to this acc = " + ac.getClass().toString() + "; c = " + c.getClass().toString());
                            }
                        }
                    }
                }
                if (rez != null) {
                    return rez;
                }
            }
            
            try {
                //try to get component from child before falling back on accessible parent
                int childrenCount = ac.getAccessibleChildrenCount();
                if (childrenCount > 0) {
                    // Uses the first child's reported parent. If that parent is a Component whose
                    // context is ac, it owns ac. This step has its own try, so a failure here
                    // still lets the index and handle strategies run.
                    Accessible accessible = ac.getAccessibleChild(0);
                    if (accessible != null) {
                        AccessibleContext asc = accessible.getAccessibleContext();
                        if (asc != null) {
                            Accessible accessibleParentChild = asc.getAccessibleParent();
                            if (accessibleParentChild instanceof Component) {
                                Component fromAccessible = (Component) accessibleParentChild;
                                if (ac.equals(accessibleParentChild.getAccessibleContext())) {
                                    return fromAccessible;
                                } else {
                                    logger.warning("Component doesn't belong to this acc = " + ac.getClass().toString() + "; accessible = " + accessibleParentChild.getClass().toString());
                                }
                            }
                        }
                    }
                }
            }
            catch(Exception ex) {
                logger.exception("Can't get component using a child, continue with other methods. exception = ", ex);
            }
                
            // The instanceof test also rules out a null parent. The child at ac's index in the
            // parent must be a Component with a matching context.
            if (accessibleParent instanceof Accessible) {
                int index = ac.getAccessibleIndexInParent();
                if (index < 0) {
                    logger.warning("Accessible index parent not found for acc = " + ac);
                } else {
                    Accessible asAccessibleChild = accessibleParent.getAccessibleContext().getAccessibleChild(index);
                    if (asAccessibleChild instanceof Component) {
                        if (ac.equals(asAccessibleChild.getAccessibleContext())) {
                            //OK
                            return (Component) asAccessibleChild;
                        } else {
                            logger.warning("Component doesn't belong to this acc = " + ac.getClass().toString() + "; asChild = " + asAccessibleChild.getClass().toString());
                        }
                    } else if (asAccessibleChild != null) {
                        //Accessible is not null, but is not Component based
                    } else {
                        logger.trace("asChild is null");
                    }
                }
            }

            //If handle available continue
            int winHandle = NativeWindowHelper.getNativeWindowHandleFromContext(ac);
            if (winHandle != 0) {
                Component fromHandle = NativeWindowHelper.getComponentFromNativeWindowHandle(winHandle);
                if (fromHandle != null) {
                    if (ac.equals(fromHandle.getAccessibleContext())) {
                        return fromHandle;
                    } else {
                        logger.warning("Component doesn't belong to this acc = " + ac.getClass().toString() + "; comp = " + fromHandle.getClass().toString());
                    }
                }
            }
        } catch (Exception ex) {
            logger.exception("Exception: ", ex);
            rez = null;
        }
        // Reaching this line means every strategy failed. rez is still null, because the container
        // scan returns as soon as it sets it, and an exception resets it.
        return rez;
    }

    /**
     * Returns Component.getName of the resolved component, passed through
     * FilterCustomComponentName. Returns null when no component is found or the component has no
     * name.
     */
    public String getControlName(AccessibleContext ac) {
        String rez = null;
        logger.trace("Start");
        if (ac == null) {
            logger.error("Invalid argument");
            return null;
        }
        Component component = getComponentFromAccessibleContext(ac);
        if (component == null) {
            logger.info("Cannot get JComponent");
            return null;
        }

        rez = component.getName();
        if (rez != null) {
            rez = FilterCustomComponentName(ac, rez);
        }

        logger.trace("End");
        return rez;
    }

    public String FilterCustomComponentName(AccessibleContext acc, String name) {
        if (acc == null || name == null) {
            logger.trace("Invalid arguments");
            return name;
        }
        if (acc instanceof AccessibleCustomComponent) {
            // Only for AccessibleCustomComponent contexts, names starting with "jf" lose their
            // trailing digits, for example "jfPanel12" becomes "jfPanel". Names without trailing
            // digits are unchanged.
            if (name.startsWith("jf")) {
                //remove trailing number
                return name.replaceAll("\\d*$", "");
            }
        }
        return name;
    }

    /**
     * Searches all descendants with the "internal frame" role and keeps the frames whose screen
     * bounds contain curPoint. Both Exception and Error are caught, and the method then returns
     * whatever frame it had chosen so far, or null.
     */
    public AccessibleContext getChildInternalFrame(Point curPoint, AccessibleContext accParent) {
        if (accParent == null) {
            logger.error("accParent is null in getChildInternalFrame");
            return null;
        }
        AccessibleContext child = null;
        try {
            logger.trace("Start " + accParent.getAccessibleName());
            StringAttributeValue roleAttr = new StringAttributeValue(false, 1, "internal frame", 1.0);
            AttributesContainer container = AttributesContainer.buildFromRole(roleAttr);
            SearchResult[] findElemCollection = getAccessBridge().getElemCollectionInContainer(FindScope.FIND_DESCENDANTS, 0, accParent, container, Integer.MAX_VALUE, getAccessBridge().getDefaultResponseTimeout());

            // A null search result fails on .length; the failure is caught below, and the method
            // returns null.
            for (int i = 0; i < findElemCollection.length; i++) {
                Rectangle r = getAccessibleBoundsOnScreenFromContext(findElemCollection[i].element);
                if (r != null && r.contains(curPoint)) {
                    // The first containing frame is taken. A later match replaces it only when the
                    // current choice is its direct accessible parent. For example, frame B whose
                    // parent is frame A wins over A, but a frame nested in a pane inside A does
                    // not replace A.
                    if (child == null) {
                        child = findElemCollection[i].element;
                    } else {
                        Accessible parent = findElemCollection[i].element.getAccessibleParent();
                        if (parent != null && parent.getAccessibleContext().equals(child)) {
                            logger.info("Overriding result with child: " + findElemCollection[i].element);
                            child = findElemCollection[i].element;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.exception("Exception ", ex);
        } catch (Error ex) {
            logger.error("Error " + ex.toString());
        }
        logger.trace("End");
        return child;
    }

    /**
     * Walks up the accessible parents until one has screen bounds with positive width and height.
     * For example, a zero-width label inside a 200x100 panel yields the panel's rectangle. Returns
     * null once the chain ends without such bounds.
     */
    public Rectangle getElemRect(AccessibleContext ac) {
        while (true) {
            Rectangle r = getAccessibleBoundsOnScreenFromContext(ac);
            if (r != null) {
                if (r.height > 0 && r.width > 0) {
                    return r;
                }
            }
            ac = getAccessibleContextUtils().getAccessibleParentFromContext(ac);
            if (ac == null) {
                return null;
            }
        }
    }

    /**
     * Uses the class of the backing component when one resolves. Otherwise, a CustomRenderedObject
     * supplies its renderer class; anything else gives null.
     */
    public static Class getRepresentativeComponentClass(AccessibleContext ac) {
        if (ac == null) {
            return null;
        }
        Component c = getComponentFromAccessibleContext(ac);
        if (c != null) {
            return c.getClass();
        }
        if (ac instanceof CustomRenderedObject) {
            return ((CustomRenderedObject) ac).getRendererClass();
        }
        return null;
    }

    /**
     * Every bridge-dependent method here goes through this static field rather than an injected
     * reference.
     */
    public UiPathBridgeImpl getAccessBridge() {
        return UiPathBridgeImpl.theAccessBridge;
    }
}
