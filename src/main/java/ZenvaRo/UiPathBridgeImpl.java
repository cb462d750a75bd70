/*
 * Bridges a native caller to Java accessibility trees: it finds elements by point, focus,
 * attribute matching or ancestry, reads and sets their names, states, values, selections and table
 * data, scrapes text and runs the depth-first selector search. Nearly every public method first
 * checks whether it is on the event dispatch thread; if not, it calls itself again there through
 * InvocationUtils.invokeAndWait and hands the value back in an EDTResult, so the accessibility
 * work always runs on that thread. The work itself goes to the helper utility objects built in the
 * constructor, while ScalingService converts coordinates between screen space and application
 * space on the way in and out. The native library is loaded once, in a static initializer, before
 * any constructor stores its instance in theAccessBridge and starts the native wrapper.
 */
package ZenvaRo;

import ZenvaRo.AccessibleUtils.AccessibleActionUtils;
import ZenvaRo.AccessibleUtils.AccessibleChildrenUtils;
import ZenvaRo.AccessibleUtils.AccessibleComponentUtils;
import ZenvaRo.AccessibleUtils.AccessibleContextUtils;
import ZenvaRo.AccessibleUtils.AccessibleSelectionUtils;
import ZenvaRo.AccessibleUtils.AccessibleTableUtils;
import ZenvaRo.AccessibleUtils.AccessibleTextUtils;
import ZenvaRo.CustomAccessible.CustomAccessible;
import ZenvaRo.CustomAccessible.CustomAccessibleState;
import ZenvaRo.CustomAccessible.CustomSelectableCell;
import ZenvaRo.CustomAccessible.CustomSelectableNode;
import ZenvaRo.CustomAccessible.CustomTranslator;
import ZenvaRo.CustomAccessible.ReflectionHelpers;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.Monitor.EventTargetDetails;
import ZenvaRo.Monitor.NativeEventData;
import ZenvaRo.Monitor.NativeEventsService;
import ZenvaRo.NativeWindow.DefaultNativeWindowHandler;
import ZenvaRo.NativeWindow.NativeWindowHelper;
import ZenvaRo.Search.AttributeValue.AttributesContainer;
import ZenvaRo.Search.AttributeValue.StringAttributeValue;
import ZenvaRo.Search.MatchingResult;
import ZenvaRo.Search.ResultsCollection;
import ZenvaRo.Search.SearchResult;
import ZenvaRo.Search.Unified.Constants.FindScope;
import ZenvaRo.Search.Unified.Constants.ResultIdGenerator;
import ZenvaRo.Search.Unified.DepthFirstSearchAlgorithm;
import ZenvaRo.Search.Unified.FindSelectorsResult;
import ZenvaRo.Search.Unified.Helpers.AttributeAccessPolicy;
import ZenvaRo.Search.Unified.Helpers.TagMatchingPolicy;
import ZenvaRo.Search.Unified.PartialSearchRequest;
import ZenvaRo.Search.Unified.UnifiedSearchResult;
import ZenvaRo.Utils.InvocationUtils;
import ZenvaRo.Utils.JreVersionService;
import ZenvaRo.Utils.ScalingService;
import ZenvaRo.Utils.ScreenData;
import ZenvaRo.Utils.StringUtils;

import com.sun.java.accessibility.util.EventQueueMonitor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleBundle;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleTable;
import javax.accessibility.AccessibleText;
import javax.accessibility.AccessibleValue;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each constructed instance stores itself in the static theAccessBridge field, so the instance
 * created last is the one exposed there.
 */
public class UiPathBridgeImpl {
    /**
     * Written only by the static initializer; true when one of the candidate library paths tried
     * by loadUiPathBridgeDll could be loaded.
     */
    private static boolean nativeBridgeDllLoaded = false;
    static {
        // Load the DLL in a privileged block
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                nativeBridgeDllLoaded = loadUiPathBridgeDll();
                return null;
            }
        });
    }

    /**
     * Sentinel passed to pushChildrenForElementSearch when the search attributes carry no table
     * row or column, and returned by getElemTableRow and getElemTableCol when the element has no
     * table parent.
     */
    public static final int DEFAULT_TABLE_ROW_VALUE = -1;
    public static final int DEFAULT_TABLE_COL_VALUE = -1;
    /**
     * Occurrence used by getElementInContainer when the attributes carry no index, or an index of
     * 0, so the first match is returned.
     */
    public static final int DEFAULT_INDEX_VALUE = 1;

    /**
     * Timeout in milliseconds (one minute) for the internal item enumerations in setSelectedItem
     * and getAllItems; also exposed through getDefaultResponseTimeout.
     */
    private final int DEFAULT_RESPONSE_TIMEOUT = 60000;

    /**
     * Assigned in the constructor before anything else runs.
     */
    public static UiPathBridgeImpl theAccessBridge;

    /**
     * True when the running JRE version string compares at or above "1.4.1"; read through
     * useJAWT_DLL().
     */
    private boolean useJAWT_DLL = false;

    /**
     * Filled by initAccessibleRoleMap, with each AccessibleRole constant keyed by its US display
     * string.
     */
    private Hashtable accessibleRoleMap = new Hashtable();
    /**
     * These role lists are filled in initAccessibleRoleMap and handed out through the getters at
     * the end of the class; roles that the running JRE lacks are left out rather than failing
     * construction.
     */
    private ArrayList extendedVirtualNameSearchRoles = new ArrayList();
    private ArrayList noExtendedVirtualNameSearchParentRoles = new ArrayList();
    private ArrayList useComponentChildrenSearchRoles = new ArrayList();
    /**
     * Consulted by getElementValue only when the element offers no AccessibleText.
     */
    private ArrayList accessibleValueSearchRoles = new ArrayList(); // roles whose value is read from the accessible value

    /**
     * Helper utilities created in the constructor before the native start; the public methods delegate almost
     * all accessibility work to them, so they must exist before any call arrives.
     */
    AccessibleActionUtils accActionUtils;
    AccessibleChildrenUtils accChildrenUtils;
    AccessibleComponentUtils accComponentUtils;
    AccessibleContextUtils accContextUtils;
    AccessibleSelectionUtils accSelectionUtils;
    AccessibleTableUtils accTableUtils;
    AccessibleTextUtils accTextUtils;

    /**
     * Left null until getNativeEventsService is first called.
     */
    NativeEventsService nativeEventsService;

    private JreVersionService jreVersionService;
    private UiPathLogger logger;

    public static boolean isNativeBridgeDllLoaded() {
        return nativeBridgeDllLoaded;
    }

    public UiPathBridgeImpl() {
        theAccessBridge = this;
        jreVersionService = new JreVersionService();
        // The logger has to be assigned before debugString is used two lines below, because
        // debugString writes through it.
        logger = UiPathLoggerManager.getLogger();

        String javaVersion = getJavaVersionProperty();
        debugString("JDK version = " + javaVersion);

        // Lexicographic string comparison, not numeric: "1.3.1" sorts before "1.4.1" and gives
        // false, while "1.8.0_202" gives true because its second character '8' follows '4'.
        useJAWT_DLL = javaVersion.compareTo("1.4.1") >= 0;

        // The bundle map is prepared first, so the bundle table already holds its US and default
        // locale entries when initAccessibleRoleMap asks every role for its US display string.
        initAccessibleBundleMap();
        initAccessibleRoleMap();

        // The helper utilities are created first, so they exist before the native wrapper
        // starts and lets calls in.
        accActionUtils = new AccessibleActionUtils();
        accChildrenUtils = new AccessibleChildrenUtils();
        accComponentUtils = new AccessibleComponentUtils();
        accContextUtils = new AccessibleContextUtils();
        accSelectionUtils = new AccessibleSelectionUtils();
        accTableUtils = new AccessibleTableUtils();
        accTextUtils = new AccessibleTextUtils();

        // The native wrapper starts only when the native window calls could be initialized;
        // otherwise only a debug message is logged.
        if (NativeWindowHelper.initHWNDcalls()) {
            // Called only for its side effects; the boolean it returns is discarded.
            EventQueueMonitor.isGUIInitialized();
            NativeWindowHelper.addNativeWindowHandler(new DefaultNativeWindowHandler());

            // start the wrapper immediately
            System.out.println("UiPathBridgeImpl call start native");
            // startWrapper calls the native start method, which needs the library loaded by the
            // static initializer.
            startWrapper();
        } else {
            debugString("Cannot load the AccessBridge - couldn't init HWND calls");
        }
    }

    /**
     * Get the bounding rectangle of the specified element in screen coordinates.
     *
     * @return The bounding rectangle, translated outside the application space.
     */
    public Rectangle getElemRectangle(final int hWnd, final AccessibleContext obj, final ScreenData screenData) {
        // Off the event dispatch thread, the method calls itself again through invokeAndWait and
        // blocks until that call ends. The EDTResult holder carries the value out of the anonymous
        // Runnable, because a local variable cannot be assigned from inside it. The context given
        // as the second argument goes to invokeAndWait together with the task. The same pattern
        // opens most public methods below.
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemRectangle(hWnd, obj, screenData);
                }
            }, obj);

            return (Rectangle) result.resultValue;
        }

        // The bounds come back in application coordinates; ScalingService then moves the same
        // Rectangle into screen space in place, and that object is returned.
        Rectangle rect = accComponentUtils.getAccessibleBoundsOnScreenFromContext(obj);

        // translate the rectangle outside the application space
        ScalingService scalingService = new ScalingService(screenData);
        scalingService.translateRectangleOutsideAppSpace(rect);

        return rect;
    }

    /**
     * Returns the Accessible context object, if any, under the point specified by the
     * input arguments.
     *
     * @param hWnd        The native window whose context is the root of the search.
     * @param x           The x coordinate.
     * @param y           The y coordinate.
     * @param elemPurpose The purpose the returned element should fulfill; a related element is searched otherwise.
     * @param timeout     in milliseconds; specifies the maximum time to spend on the descendant search.
     * @param screenData  screen data used to translate the point to the application space.
     * @return the found AccessibleContext; the window context if the search failed; null if the window has no context.
     */
    public AccessibleContext getElemFromPoint(final int hWnd,
                                              final int x,
                                              final int y,
                                              final ElementPurpose elemPurpose,
                                              final int timeout,
                                              final ScreenData screenData) {
        // The window context is looked up here only to be passed to invokeAndWait; the real lookup
        // is repeated on the dispatch thread.
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemFromPoint(hWnd, x, y, elemPurpose, timeout, screenData);
                }
            }, NativeWindowHelper.getContextFromNativeWindowHandle(hWnd));

            return (AccessibleContext) result.resultValue;
        }

        logger.trace("Start");
        AccessibleContext accResult = null;

        // With no context for the handle, nothing can be searched and null is returned.
        AccessibleContext parentCtx = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
        if (parentCtx == null) {
            logger.error("Cannot getContextFromNativeWindowHandle");
            return null;
        }

        Point point = new Point(x, y);

        // translate the point to the application space
        ScalingService scalingService = new ScalingService(screenData);
        // The copy in point is translated in place, so x and y keep their original screen values
        // for the related-element search below.
        scalingService.translatePointToAppSpace(point);

        // Preset to the window context, so an exception thrown during the search still returns the
        // window rather than null.
        accResult = parentCtx;
        try {
            // getDescendantFromPointWithTimeout gets the start time together with timeout to bound
            // the descendant walk. A null from that walk is returned as is; only
            // an exception keeps the window context.
            long startTimeMillis = System.currentTimeMillis();
            accResult = getAccChildrenUtils().getDescendantFromPointWithTimeout(point, parentCtx, startTimeMillis, timeout);

            if (accResult != null) {
                // When the found element does not fulfill the requested purpose,
                // RelatedElement.Find looks for a related one using the original, untranslated
                // screen coordinates; the first element is kept when nothing related is found.
                if (!RelatedElement.IsPurposeFulfilled(elemPurpose, accResult)) {
                    AccessibleContext relatedElement = RelatedElement.Find(elemPurpose, accResult, new Point(x, y));

                    if (relatedElement != null) {
                        accResult = relatedElement;
                    }
                }

                // The class hierarchy of the backing component is only written to the trace log;
                // it has no effect on the returned context.
                Component comp = accComponentUtils.getComponentFromAccessibleContext(accResult);
                if (comp != null) {
                    Class clazz = comp.getClass();
                    logger.trace("Found child class=" + clazz);
                    clazz = clazz.getSuperclass();
                    while (clazz != null) {
                        logger.trace("Super class=" + clazz);
                        clazz = clazz.getSuperclass();
                    }
                }
            }
        } catch (Exception e) {
            logger.exception("Exception ", e);
        }

        logger.trace("End");
        return accResult;
    }

    /**
     * @return the role string of the accessible context
     */
    public String getElemRole(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemRole(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }

        // A null accObj means the window itself is asked: its context comes from the native
        // handle, and null is returned when that lookup fails. The getElem methods below repeat
        // this fallback.
        AccessibleContext accessibleContext = accObj;

        if (accessibleContext == null) {
            accessibleContext = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
            if (accessibleContext == null) {
                logger.error("getContextFromNativeWindowHandle failed");
                return null;
            }
        }

        // The role string is produced by AccessibleContextUtils, not by AccessibleRole.toString
        // directly.
        return accContextUtils.getAccessibleRoleStringFromContext(accessibleContext);
    }

    /**
     * @return the name of the accessible context
     */
    public String getElemName(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemName(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }

        AccessibleContext accessibleContext = accObj;

        if (accessibleContext == null) {
            accessibleContext = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
            if (accessibleContext == null) {
                logger.error("getContextFromNativeWindowHandle failed");
                return null;
            }
        }

        // The name comes from AccessibleContextUtils and may be null when the element has none.
        return accContextUtils.getAccessibleNameFromContext(accessibleContext);
    }

    /**
     * @return the accessible state set for this element
     */
    public String getElemState(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemState(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }

        AccessibleContext accessibleContext = accObj;

        if (accessibleContext == null) {
            accessibleContext = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
            if (accessibleContext == null) {
                logger.error("getContextFromNativeWindowHandle failed");
                return null;
            }
        }

        // The state set comes from AccessibleContextUtils and is serialized to a string at the
        // end, after any extra state is added.
        AccessibleStateSet accessibleStateSet = accContextUtils.getAccessibleStateSetFromContext(accessibleContext);
        AccessibleRole role = accessibleContext.getAccessibleRole();

        // fix for Managing Descendents state
        if (role == AccessibleRole.LIST ||
            role == AccessibleRole.TABLE ||
            role == AccessibleRole.TREE) {
            // MANAGES_DESCENDANTS is added to the set the helper returned, so the string reports
            // it for every list, table and tree, whatever the component itself declares.
            accessibleStateSet.add(CustomAccessibleState.MANAGES_DESCENDANTS);
        }

        return accContextUtils.getStateSetString(accessibleStateSet);
    }

    /**
     * @return the virtual name of the element; empty for check boxes and combo boxes inside a JTable
     */
    public String getElemVirtName(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemVirtName(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }

        logger.trace("Start");

        AccessibleContext accessibleContext = accObj;

        if (accessibleContext == null) {
            accessibleContext = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
            if (accessibleContext == null) {
                logger.error("getContextFromNativeWindowHandle failed");
                return null;
            }
        }

        String result = null;

        // Check box and combo box cells inside a JTable, recognized through the Swing component
        // behind the accessible parent, get an empty virtual name; every other element, including
        // one with no parent, falls through to getVirtualName.
        Accessible accessibleParent = accessibleContext.getAccessibleParent();
        if (accessibleParent != null) {
            Component parentNativeComponent = accComponentUtils.getComponentFromAccessible(accessibleParent);
            if (parentNativeComponent instanceof JTable) {
                AccessibleRole role = accessibleContext.getAccessibleRole();
                if (role == AccessibleRole.CHECK_BOX || role == AccessibleRole.COMBO_BOX) {
                    result = "";
                }
            }
        }

        if (result == null) {
            result = accContextUtils.getVirtualName(accessibleContext);
        }

        logger.trace("End");

        return result;
    }

    /**
     * @return the component name of the given AccessibleContext
     */
    public String getElemComponentName(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemComponentName(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }
        
        logger.trace("Start");

        AccessibleContext accessibleContext = accObj;

        if (accessibleContext == null) {
            accessibleContext = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
            if (accessibleContext == null) {
                logger.error("getContextFromNativeWindowHandle failed");
                return null;
            }
        }

        String result = null;

        // Component.getName of the backing component; null when no Component backs the context or
        // the component was never named.
        Component component = accComponentUtils.getComponentFromAccessibleContext(accessibleContext);
        if (component != null) {
            result = component.getName();
        }

        logger.trace("End");

        return result;
    }

    /**
     * Get the class name of the element (jre5 only)
     *
     * @return the class name of the element (jre5 only)
     */
    public String getElemClassName(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemClassName(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }
        
        logger.trace("Start");

        // For any JRE where isRunningOnJre5 is false, null is returned before the element is
        // examined.
        if (!jreVersionService.isRunningOnJre5()) {
            return null;
        }

        AccessibleContext accessibleContext = accObj;

        if (accessibleContext == null) {
            accessibleContext = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
            if (accessibleContext == null) {
                logger.error("getContextFromNativeWindowHandle failed");
                return null;
            }
        }

        String result = null;

        // The representative component class of the element (or of the window); its simple name,
        // such as "JButton", is returned.
        Class theClass = accComponentUtils.getRepresentativeComponentClass(accessibleContext);
        if (theClass != null) {
            result = theClass.getSimpleName();
        }

        logger.trace("End");
        return result;
    }

    /**
     * Get the first javax.swing or java.awt class in the hierarchy of the element's class
     *
     * @return the base class name of the element
     */
    public String getElemBaseClassName(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemBaseClassName(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }
        
        logger.trace("Start");
        
        AccessibleContext accessibleContext = accObj;

        if (accessibleContext == null) {
            accessibleContext = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
            if (accessibleContext == null) {
                logger.error("getContextFromNativeWindowHandle failed");
                return null;
            }
        }

        String result = null;

        // Walks up from the representative component class and stops at the first class whose name
        // starts with javax.swing or java.awt; for a class extending javax.swing.JButton the
        // result is "javax.swing.JButton". The loop ends before java.lang.Object, so a hierarchy
        // with no Swing or AWT class gives null.
        Class theClass = accComponentUtils.getRepresentativeComponentClass(accessibleContext);
        if (theClass != null) {
            while (theClass.getSuperclass() != null) {

                if (theClass.getName().startsWith("javax.swing") ||
                    theClass.getName().startsWith("java.awt")) {
                    result = theClass.getName();
                    break;
                } else {
                    theClass = theClass.getSuperclass();
                }
            }
        }
        
        logger.trace("End");
        
        return result;
    }

    /**
     * Get the fully qualified name of the element
     *
     * @return the fully qualified name of the element
     */
    public String getElemFullClassName(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemFullClassName(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }
        
        logger.trace("Start");
                
        AccessibleContext accessibleContext = accObj;

        if (accessibleContext == null) {
            accessibleContext = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
            if (accessibleContext == null) {
                logger.error("getContextFromNativeWindowHandle failed");
                return null;
            }
        }

        String result = null;

        // Fully qualified, such as "javax.swing.JButton" where getElemClassName would give
        // "JButton".
        Class theClass = accComponentUtils.getRepresentativeComponentClass(accessibleContext);
        if (theClass != null) {
            result = theClass.getName();
        }
        
        logger.trace("End");
        
        return result;
    }

    /**
     * Get the simple class name of the element's AccessibleContext (jre5 only)
     *
     * @return the simple class name of the element's AccessibleContext (jre5 only)
     */
    public String getElemAccessibleContextClassName(final int hWnd, final AccessibleContext accObj) {

        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemAccessibleContextClassName(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }
        
        logger.trace("Start");

        // Same JRE restriction as getElemClassName: outside Java 5 the method returns null at
        // once.
        if (!jreVersionService.isRunningOnJre5()) {
            return null;
        }

        AccessibleContext accessibleContext = accObj;

        if (accessibleContext == null) {
            accessibleContext = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
            if (accessibleContext == null) {
                logger.error("getContextFromNativeWindowHandle failed");
                return null;
            }
        }

        String result = null;

        // Names the class of the AccessibleContext object itself, not of the component behind it.
        result = accessibleContext.getClass().getSimpleName();

        logger.trace("End");
        
        return result;
    }

    /**
     * Indicates if the AccessibleContext has a TABLE ancestor
     *
     * @return int indicating if the AccessibleContext ancestor is a TABLE
     */
    public int hasTableAncestor(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    // The int is boxed into an Integer so it can cross the Runnable boundary and
                    // is unboxed after invokeAndWait returns.
                    result.resultValue = new Integer(hasTableAncestor(hWnd, accObj));
                }
            }, accObj);

            return ((Integer) result.resultValue).intValue();
        }
        
        try {
            logger.trace("Start");

            AccessibleContext accessibleContext = accObj;

            if (accessibleContext == null) {
                accessibleContext = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
                if (accessibleContext == null) {
                    logger.error("hasTableAncestor failed");
                    return 0;
                }
            }

            // Only ancestors are tested, starting with the direct parent; the element's own role
            // does not count. The result is 1 when any ancestor has the TABLE role and 0
            // otherwise, also 0 when the window lookup fails or an exception is thrown.
            boolean hasTableAncestor = false;
            AccessibleContext parentContext;
            AccessibleContext context = accessibleContext;

            while (context != null) {
                parentContext = getAccContextUtils().getAccessibleParentFromContext(context);
                if (parentContext == null) {
                    break;
                }

                AccessibleRole role = parentContext.getAccessibleRole();
                if (role != null && role.equals(AccessibleRole.TABLE)) {
                    hasTableAncestor = true;
                    break;
                }

                context = parentContext;
            }
            
            logger.trace("End");
            
            return hasTableAncestor ? 1 : 0;

        } catch (Exception e) {
            logger.exception("Exception", e);
        }

        return 0;
    }

    /**
     * Get the fully qualified name of the element's AccessibleContext
     *
     * @return the fully qualified name of the element's AccessibleContext
     */
    public String getElemAccessibleContextFullClassName(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemAccessibleContextFullClassName(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }
        
        logger.trace("Start");
        
        AccessibleContext accessibleContext = accObj;

        if (accessibleContext == null) {
            accessibleContext = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
            if (accessibleContext == null) {
                logger.error("getContextFromNativeWindowHandle failed");
                return null;
            }
        }

        String result = null;

        // Fully qualified class name of the AccessibleContext object.
        result = accessibleContext.getClass().getName();

        logger.trace("End");
        
        return result;
    }
    
    /**
     * Computes the 1-based position of obj among elements matching attributesContainer in a
     * depth-first walk below the top parent; 0 means no index is needed and -1 means bad input or
     * timeout. Example: two labels both match "FirstName" and obj is the second: the first match
     * sets index 1 and marks it non-unique, obj raises it to 2 and the loop stops, so 2 is
     * returned.
     */
    public int getIndexInParent(final int hTopWnd,
                                final AccessibleContext obj,
                                final AccessibleContext parentObj,
                                final AttributesContainer attributesContainer,
                                final boolean ensureUniqueMatchingIndex,
                                final int timeout) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Integer(getIndexInParent(hTopWnd, obj, parentObj, attributesContainer, ensureUniqueMatchingIndex, timeout));
                }
            }, obj);

            return ((Integer) result.resultValue).intValue();
        }

        logger.trace("Start");

        // Either a parent context or a non-zero window handle is needed to know where the walk
        // starts.
        if (obj == null || (parentObj == null && hTopWnd == 0) || attributesContainer == null) {
            logger.error("Invalid parameters");
            return -1;
        }
        AccessibleRole objRole;

        // Check for FRAME or DIALOG roles; if we have those, don't bother computing index in parent, as it is zero
        objRole = obj.getAccessibleRole();
        // Frames and dialogs always get index 0 without any walk.
        if (objRole == AccessibleRole.FRAME || objRole == AccessibleRole.DIALOG) {
            logger.trace("Frame/dialog: don't compute the index because it is zero");
            return 0;
        }

        // Get top parent element
        AccessibleContext topParentObj = parentObj;

        if (topParentObj == null) {
            logger.trace("No parent object; get it from hTopWnd");
            // No parent object was given as input; get it from the hWnd
            topParentObj = accContextUtils.getTopParentFromWnd(hTopWnd);
            if (topParentObj == null) {
                logger.error("Cannot get top parent from nWnd");
                return -1;
            }
        }

        logger.warning("getIndexInParent ctx = " + obj.getClass().toString());

        // computing index may be time consuming; exclude some node types that may be easy labels in large structures
        // by using simple tests on role of the label itself
        objRole = obj.getAccessibleRole();
        // When the target is a label, text or unknown element, the children of tables, trees,
        // lists and labels are walked as well; for any other target those subtrees are skipped
        // further down to save time.
        boolean specificMatchInacceptable =
                objRole == AccessibleRole.LABEL ||
                objRole == AccessibleRole.TEXT ||
                objRole == AccessibleRole.UNKNOWN;

        // also via parent's role exclude some more containers from index in parent calculation - node's label within table, tree etc
        if (accContextUtils.isParentRoleIgnoredForIndex(obj, topParentObj)) {
            logger.warning("Don't compute the index because it takes too long for label in big structure");
            return 0;
        }

        // An explicit stack replaces recursion and gives a pre-order walk; the table row and
        // column from the attributes let pushChildrenForElementSearch narrow the children of
        // tables.
        Stack stack = new Stack();
        AccessibleContext currentCtx;
        AccessibleRole currentCtxRole;

        // Push children of parent into the stack for further processing
        accChildrenUtils.pushChildrenForElementSearch(topParentObj,
                                                      stack,
                                                      attributesContainer.tableRow != null ? attributesContainer.tableRow.value : DEFAULT_TABLE_ROW_VALUE,
                                                      attributesContainer.tableCol != null ? attributesContainer.tableCol.value : DEFAULT_TABLE_COL_VALUE);

        int index = 0;
        boolean targetFound = false;
        boolean indexIsUnique = true;
        boolean processChildren;

        // for logging/debugging
        int iterations = 0;

        logger.trace("Processing UI tree");

        TagMatchingPolicy tagMatchingPolicy = new TagMatchingPolicy(attributesContainer);
        MatchingResult matchingResult;
        long startTimeStamp = System.currentTimeMillis();

        // Start processing the UI tree
        while (!stack.isEmpty()) {
            iterations++;
            processChildren = true;

            // Get a child context from the stack
            currentCtx = (AccessibleContext) stack.pop();
            AttributeAccessPolicy attributeAccessPolicy = new AttributeAccessPolicy(currentCtx);

            // Check if the current attribute set matches the target attribute set
            if (!targetFound &&  isSameObject(currentCtx, obj)) {
                // target object found
                logger.trace("Object found in getIndexInParent, index=" + index);
                targetFound = true;
                index++;
                // With ensureUniqueMatchingIndex and the target as the first match (index 1), the
                // walk continues, without the target's children, to find any later element with
                // the same attributes. Such a match breaks the loop with index 1 and indexIsUnique
                // false; with none, index 1 and indexIsUnique true turn into 0 at the end.
                if (!ensureUniqueMatchingIndex || index > 1) {
                    // we don't do additional matching if either of the conditions is satisfied
                    break;
                }

                // we must do additional matching of label's attributes to idetify cases like: FirstName, LastName, FirstName, LastName
                processChildren = false;
            } else {
                // A match before the target raises the index; a match after the target only proves
                // the index is not unique and ends the walk.
                matchingResult = tagMatchingPolicy.match(attributeAccessPolicy);
                if (matchingResult.success) {
                    logger.trace("Attributes matching in getIndexInParent");
                    indexIsUnique = false;
                    if (targetFound) {
                        // found a label with the same attributes
                        break;
                    }
                    index++;
                }
            }

            currentCtxRole = currentCtx.getAccessibleRole();
            // The role test runs after matching, so a table, tree, list or label can itself be
            // counted even when its children are then skipped.
            if ((currentCtxRole == AccessibleRole.TABLE ||
                 currentCtxRole == AccessibleRole.TREE ||
                 currentCtxRole == AccessibleRole.LIST ||
                 currentCtxRole == AccessibleRole.LABEL) &&
                 !specificMatchInacceptable) {
                // don't process children as they can't be in the collection, and for performance reasons
                processChildren = false;
            }

            if (processChildren) {
                accChildrenUtils.pushChildrenForElementSearch(currentCtx,
                        stack,
                        attributesContainer.tableRow != null ? attributesContainer.tableRow.value : DEFAULT_TABLE_ROW_VALUE,
                        attributesContainer.tableCol != null ? attributesContainer.tableCol.value : DEFAULT_TABLE_COL_VALUE);
            } else {
                logger.trace("continue in getIndexInParent without pushing children, object can't be in collection, currentRole = " + currentCtxRole.toString());
            }

            // Timeout
            if (System.currentTimeMillis() - startTimeStamp > timeout) {
                logger.error("Timeout");
                index = -1;
                return index;
            }
        }

        logger.trace("UI tree processed in " + iterations + " iterations" + "; found: " + targetFound + ", index: " + index + ", unique: " + indexIsUnique);

        // A target that is never reached also gives 0, the same value as a unique match; only the
        // error log tells them apart.
        if (!targetFound) {
            logger.error("Target element not found obj = " + obj.getClass().toString());
            index = 0;
        } else {
            // Index 1 with no other matching element anywhere in the walk means the attributes
            // alone identify the target, reported as 0.
            if (indexIsUnique && index == 1) {
                index = 0;
            }
        }

        logger.trace("End, index=" + index);
        return index;
    }

    /**
     * Returns true only when obj has no table ancestor and some TABLE element comes before obj in
     * a depth-first walk below the top parent; false on bad input, on timeout, or when obj is
     * found first.
     */
    public boolean shouldUseTableAncestorEscapeCase(final int hTopWnd,
            final AccessibleContext obj,
            final AccessibleContext parentObj,
            final int timeout) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Boolean(shouldUseTableAncestorEscapeCase(hTopWnd, obj, parentObj, timeout));
                }
            }, obj);

            return ((Boolean) result.resultValue).booleanValue();
        }
        
        // checks whether a table is encountered before the element in the UI tree, for elements without a
        // table ancestor
        logger.trace("Start");
        
        if (obj == null || hTopWnd == 0) {
            logger.error("Invalid parameters");
            return false;
        }

        // Already on the dispatch thread here, so hasTableAncestor runs directly without another
        // thread switch.
        if (hasTableAncestor(hTopWnd, obj) != 0) {
            logger.info("Element has a table ancestor.");
            return false;
        }

        // Get top parent element
        AccessibleContext topParentObj = parentObj;

        if (topParentObj == null) {
            logger.trace("No parent object; get it from hTopWnd");
            // No parent object was given as input; get it from the hWnd
            topParentObj = accContextUtils.getTopParentFromWnd(hTopWnd);
            if (topParentObj == null) {
                logger.error("Cannot get top parent from nWnd");
                return false;
            }
        }

        logger.warning("ctx = " + obj.getClass().toString());

        Stack stack = new Stack();
        AccessibleContext currentCtx;

        // Push children of parent into the stack for further processing
        accChildrenUtils.pushChildrenForElementSearch(topParentObj,
                                                      stack,
                                                      DEFAULT_TABLE_ROW_VALUE,
                                                      DEFAULT_TABLE_COL_VALUE);

        logger.trace("Processing UI tree");
        long startTimeStamp = System.currentTimeMillis();

        // Start processing the UI tree
        while (!stack.isEmpty()) {
            // Get a child context from the stack
            currentCtx = (AccessibleContext) stack.pop();

            // Check if the current context is the target element
            if (isSameObject(currentCtx, obj)) {
                logger.trace("Object found. Stopping the search.");
                break;
            } else {
                // check for a table
                if (currentCtx.getAccessibleRole() == AccessibleRole.TABLE) {
                    logger.trace("Table encountered.");
                    return true;
                }
            }

            accChildrenUtils.pushChildrenForElementSearch(currentCtx,
                    stack,
                    DEFAULT_TABLE_ROW_VALUE,
                    DEFAULT_TABLE_COL_VALUE);

            // Timeout
            if (System.currentTimeMillis() - startTimeStamp > timeout) {
                logger.error("Timeout");
                return false;
            }
        }

        logger.trace("End. No table encountered");
        return false;
    }

    /*
     * Gets an array of AccessibleContext objects containing parents of the given element
     */
    public AccessibleContext[] getParentHierarchy(final AccessibleContext accCtx, final AccessibleContext relToCtx) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getParentHierarchy(accCtx, relToCtx);
                }
            }, accCtx);

            return (AccessibleContext[]) result.resultValue;
        }
        
        logger.trace("Start");

        // iterate the parent hierarchy and return those AccessibleContexts that are interesting for a selector
        AccessibleContext child = accCtx;
        List ancestryList = new ArrayList();

        while (true) {
            AccessibleContext parentContext = accContextUtils.getAccessibleParentFromContext(child);
            if (parentContext == null) {
                logger.trace("Top parent reached");
                break;
            }

            AccessibleRole parentRole = parentContext.getAccessibleRole();
            // check for FRAME or DIALOG roles in order to stop the loop
            if (parentRole == AccessibleRole.FRAME || parentRole == AccessibleRole.DIALOG) {
                break;
            }

            String parentName = accContextUtils.getAccessibleNameFromContext(parentContext);

            // keep only interesting nodes in ancestry
            if (accContextUtils.isInterestingForSelector(parentName, parentRole)) {
                ancestryList.add(parentContext);
            }

            // stop at the given relative context
            if (relToCtx != null && (parentContext == relToCtx || parentContext.equals(relToCtx))) {
                break;
            }

            child = parentContext;
        }

        AccessibleContext[] parentTable =
                (AccessibleContext[]) ancestryList.toArray(new AccessibleContext[ancestryList.size()]);

        logger.trace("End");
        return parentTable;
    }

    /**
     * Gets an array of AccessibleContext objects containing parents of the given element up until the
     * root/topmost element and also fills in the indices of the elements that are interesting for a selector.
     * All the elements in the hierarchy are returned
     *
     * @param accCtx                 The Accessible Context to start the root search method from.
     * @param outInterestingIndices  Out Parameter.
     *                               Contains indices for those elements from the parent array that are interesting for a selector.
     *                               -1 constant marks the end of the array.
     * @return                       The AccessibleContexts in the hierarchy of the given accCtx
     */
    public AccessibleContext[] getAncestryInfo(final AccessibleContext accCtx, final int[] outInterestingIndices) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getAncestryInfo(accCtx, outInterestingIndices);
                }
            }, accCtx);

            return (AccessibleContext[]) result.resultValue;
        }
        
        logger.trace("Start");

        // iterate the parent hierarchy, collecting all parents and the indices of the interesting ones
        AccessibleContext child = accCtx;
        // Unlike getParentHierarchy, every ancestor up to the root is kept, frames and dialogs
        // included, and outInterestingIndices records where the interesting ones sit. Example:
        // parents A (not interesting), then B and C (interesting) give [A, B, C] and indices {1,
        // 2, -1}.
        List ancestryList = new ArrayList();
        int ancestryIndex = 0;

        while (true) {
            AccessibleContext parentContext = accContextUtils.getAccessibleParentFromContext(child);
            if (parentContext == null) {
                logger.trace("Top parent reached");
                break;
            }

            String parentName = accContextUtils.getAccessibleNameFromContext(parentContext);
            AccessibleRole parentRole = parentContext.getAccessibleRole();

            if (accContextUtils.isInterestingForSelector(parentName, parentRole)) {
                ancestryList.add(parentContext);

                // remember the position of the interesting element
                if (ancestryIndex < outInterestingIndices.length) {
                    outInterestingIndices[ancestryIndex++] = ancestryList.size() - 1;
                }
            } else {
                ancestryList.add(parentContext);
            }

            child = parentContext;
        }

        // mark the end of the interesting indices
        if (ancestryIndex < outInterestingIndices.length) {
            outInterestingIndices[ancestryIndex] = -1;
        }

        AccessibleContext[] parentTable = (AccessibleContext[]) ancestryList.toArray(new AccessibleContext[ancestryList.size()]);

        logger.trace("End");
        return parentTable;
    }

    /**
     * Finds the N-th element with the given attributes in the given container, N being the index attribute.
     *
     * @param hTopWnd native window
     * @param parentObj parent element or null if we don't have direct access to it
     * @param attributesContainer container with the attributes expected for the searched element
     * @return the found element; null if not found, on timeout or on error
     */
    public AccessibleContext getElementInContainer(final int hTopWnd,
            final AccessibleContext parentObj,
            final AttributesContainer attributesContainer,
            final int timeout) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElementInContainer(hTopWnd, parentObj, attributesContainer, timeout);
                }
            }, parentObj != null ? parentObj : accContextUtils.getTopParentFromWnd(hTopWnd));

            return (AccessibleContext) result.resultValue;
        }
        
        try {
            logger.trace("Start");

            if ((parentObj == null && hTopWnd == 0) || attributesContainer == null) {
                logger.error("Invalid parameters");
                return null;
            }

            // Type of search: Look for the N-th occurrence of element
            int occurrence = attributesContainer.index != null ? attributesContainer.index.value : DEFAULT_INDEX_VALUE;

            if (occurrence == 0) {
                occurrence = DEFAULT_INDEX_VALUE;
            }

            boolean searchInChildren = true;
            AccessibleContext ctx = parentObj;

            // With only a window handle, the top parent itself goes on the stack and may match; a
            // given parent is never tested, only its descendants.
            if (ctx == null) {
                ctx = accContextUtils.getTopParentFromWnd(hTopWnd);
                searchInChildren = false;
            }

            // Root context null
            if (ctx == null) {
                logger.error("getContextFromNativeWindowHandle failed");
                return null;
            }

            Stack stack = new Stack();

            if (searchInChildren) {
                // Push children of target element into the stack for further processing
                accChildrenUtils.pushChildrenForElementSearch(ctx,
                        stack,
                        attributesContainer.tableRow != null ? attributesContainer.tableRow.value : DEFAULT_TABLE_ROW_VALUE,
                        attributesContainer.tableCol != null ? attributesContainer.tableCol.value : DEFAULT_TABLE_COL_VALUE);
            } else {
                stack.push(ctx);
            }

            AccessibleContext currentCtx, result = null;
            int foundCount = 0;
            TagMatchingPolicy tagMatchingPolicy = new TagMatchingPolicy(attributesContainer);
            long startTimeStamp = System.currentTimeMillis();

            // Start searching
            while (!stack.isEmpty()) {
                // Get a child context from the stack
                currentCtx = (AccessibleContext) stack.pop();

                AttributeAccessPolicy attributeAccessPolicy = new AttributeAccessPolicy(currentCtx);

                // Check for skippable elements
                if (attributesContainer.role != null && isSkippableForSearch(currentCtx, attributesContainer.role.value)) {
                    logger.trace("Skip searching inside current context");
                    continue;
                }

                // Compare the current attributes with the search attributes
                if (tagMatchingPolicy.match(attributeAccessPolicy).success) {
                    foundCount++;
                }

                // Matches short of the N-th still have their children searched, so nested matches
                // count too: with occurrence 2 and a matching panel holding a matching child, the
                // panel counts 1, its children are pushed, and the child counts 2 and is returned.
                if (foundCount == occurrence) {
                    // We found a result; store it and exit the loop
                    logger.trace("Breaking the loop");
                    result = currentCtx;
                    break;
                } else {
                    // Otherwise just process children of the current context
                    accChildrenUtils.pushChildrenForElementSearch(currentCtx,
                            stack,
                            attributesContainer.tableRow != null ? attributesContainer.tableRow.value : DEFAULT_TABLE_ROW_VALUE,
                            attributesContainer.tableCol != null ? attributesContainer.tableCol.value : DEFAULT_TABLE_COL_VALUE);
                }

                // Timeout
                if (System.currentTimeMillis() - startTimeStamp > timeout) {
                    // On timeout null is returned even when some matches were already counted.
                    logger.error("Timeout");
                    return null;
                }
            }

            logger.trace("End, accResult=" + result);

            if (result == null) {
                logger.error("End, NOT FOUND hTopWnd=" + hTopWnd);
            }

            return result;
        } catch (Exception e) {
            // Any exception during the search is logged and reported as not found.
            logger.exception("Exception ", e);
            return null;
        }
    }

    /**
     * Finds the elements matching a specified selector and returns them (in contrast, getElementInContainer returns a single one).
     *
     * @param parentObj         The parent element. If specified, we won't try to compute it but use it directly.
     * @param nMaxCount         Specifies the largest number of matches that would be returned.
     * @param timeout           Sets a timeout on this method, in milliseconds.
     * @param attributesContainer
     *                          Contains the attributes to be matched.
     * @param scope
     *                          Specifies the scope of relations to be considered during the search.
     * @param hTopWnd           The native window handle.
     *                          If the parentObj is not specified, we take the top parent from this hwnd.
     * @return An array of SearchResults, containing the results of this method; null on invalid parameters.
     */
    public SearchResult[] getElemCollectionInContainer(final int scope,
                                                       final int hTopWnd,
                                                       final AccessibleContext parentObj,
                                                       final AttributesContainer attributesContainer,
                                                       final int nMaxCount,
                                                       final int timeout) {

        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemCollectionInContainer(scope, hTopWnd, parentObj, attributesContainer, nMaxCount, timeout);
                }
            }, parentObj != null ? parentObj : accContextUtils.getTopParentFromWnd(hTopWnd));

            return (SearchResult[]) result.resultValue;
        }
        
        logger.trace("Start");

        if ((parentObj == null && hTopWnd == 0) || attributesContainer == null) {
            logger.error("Invalid parameters");
            return null;
        }

        boolean searchInChildren = true;
        AccessibleContext ctx = parentObj;

        if (ctx == null) {
            ctx = accContextUtils.getTopParentFromWnd(hTopWnd);
            searchInChildren = false;
        }

        // Root context null
        if (ctx == null) {
            logger.error("getContextFromNativeWindowHandle failed");
            return null;
        }

        Stack stack = new Stack();

        // The start rule matches getElementInContainer, but pushChildren is used, so no table row
        // or column narrowing applies.
        if (searchInChildren) {
            // Push children of target element into the stack for further processing
            accChildrenUtils.pushChildren(ctx, stack);
        } else {
            stack.push(ctx);
        }

        AccessibleContext currentCtx;
        // The collection holds at most nMaxCount results; once full, the walk ends early. Each
        // match is stored with its matching score and 0 as its third value.
        ResultsCollection resultsCollection = new ResultsCollection(nMaxCount);

        TagMatchingPolicy tagMatchingPolicy = new TagMatchingPolicy(attributesContainer);
        MatchingResult matchingResult;
        long startTimeStamp = System.currentTimeMillis();

        // Start searching
        while (!stack.isEmpty()) {
            // Get a child context from the stack
            currentCtx = (AccessibleContext) stack.pop();

            AttributeAccessPolicy attributeAccessPolicy = new AttributeAccessPolicy(currentCtx);

            // Check for skippable elements
            if (attributesContainer.role != null && isSkippableForSearch(currentCtx, attributesContainer.role.value)) {
                logger.trace("Skip searching inside current context");
                continue;
            }

            // Compare the current attributes with the search attributes
            matchingResult = tagMatchingPolicy.match(attributeAccessPolicy);
            if (matchingResult.success) {
                resultsCollection.accept(new SearchResult(currentCtx, matchingResult.matchingScore, 0));
            }

            if (resultsCollection.isFull()) {
                // The collection is full; exit the loop
                logger.trace("Breaking the loop");
                break;
            } else {
                // only a descendants search goes deeper than the initial children
                if (FindScope.FIND_DESCENDANTS == scope) {
                    accChildrenUtils.pushChildren(currentCtx, stack);
                }
            }

            // Timeout
            if (System.currentTimeMillis() - startTimeStamp > timeout) {
                // Unlike getElementInContainer, a timeout keeps and returns the results collected
                // so far.
                logger.error("Timeout");
                break;
            }
        }

        logger.trace("End. Found " + resultsCollection.getResults().size() + " elements");
        return resultsCollection.toArray();
    }

    /**
     * Same as getElemCollectionInContainer, but also fills in the on-screen position of every result.
     *
     * @param parentObj         The parent element. If specified, we won't try to compute it but use it directly.
     * @param nMaxCount         Specifies the largest number of matches that would be returned.
     * @param timeout           Sets a timeout on this method, in milliseconds.
     * @param attributesContainer
     *                          Contains the attributes to be matched.
     * @param scope
     *                          Specifies the scope of relations to be considered during the search.
     * @param hTopWnd           The native window handle.
     *                          If the parentObj is not specified, we take the top parent from this hwnd.
     * @param screenData        screen data used to translate the positions outside the application space.
     * @return An array of SearchResults; every result includes an AccessibleContext and a Rectangle that contains the on-screen
     *         coordinates of the UI element.
     */
    public SearchResult[] getElemCollectionInContainerEx(final int scope,
                                                         final int hTopWnd,
                                                         final AccessibleContext parentObj,
                                                         final AttributesContainer attributesContainer,
                                                         final int nMaxCount,
                                                         final int timeout,
                                                         final ScreenData screenData) {

        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemCollectionInContainerEx(scope, hTopWnd, parentObj, attributesContainer, nMaxCount, timeout, screenData);
                }
            }, parentObj != null ? parentObj : accContextUtils.getTopParentFromWnd(hTopWnd));

            return (SearchResult[]) result.resultValue;
        }
        
        logger.trace("Start");

        // Already on the dispatch thread, so the nested call runs directly and only the positions
        // are added here.
        SearchResult[] results = getElemCollectionInContainer(scope, hTopWnd, parentObj, attributesContainer, nMaxCount, timeout);
        if (results == null) {
            return null;
        }

        ScalingService scalingService = new ScalingService(screenData);

        for (int i = 0; i < results.length; i++) {
            // Each result gets its on-screen bounds, which are then translated into screen space
            // in place.
            results[i].position = accComponentUtils.getAccessibleBoundsOnScreenFromContext(results[i].element);

            // translate the rectangle outside the application space
            scalingService.translateRectangleOutsideAppSpace(results[i].position);
        }

        logger.trace("End");
        return results;
    }

    // get the ctxSet from Java State; check if for every entry in subSet, there is the same entry in ctxSet
    public boolean checkJState(String outerJState, Set subSet) {

        if (outerJState == null) {
            logger.error("Invalid argument");
            return false;
        }

        // A missing or empty subset is contained in anything, so true is returned without parsing;
        // a null state string is rejected before that.
        if (subSet == null || subSet.isEmpty()) {
            return true;
        }

        Set ctxSet = StringUtils.parseJState(outerJState);

        if (ctxSet == null || ctxSet.isEmpty()) {
            logger.info("ctxSet is null or empty; return false");
            return false;
        }

        // Every subset element must be in the parsed set; the first one missing gives false.
        Iterator it = subSet.iterator();
        while (it.hasNext()) {
            Object subStr = it.next();
            if (!ctxSet.contains(subStr)) {
                return false;
            }
        }

        return true;
    }

    public AccessibleContext getParentElement(final AccessibleContext obj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getParentElement(obj);
                }
            }, obj);

            return (AccessibleContext) result.resultValue;
        }
        
        logger.trace("Start getParentElement");

        if (obj == null) {
            return null;
        }

        // The parent comes from AccessibleContextUtils; null when obj is the top of its tree.
        AccessibleContext ctx = accContextUtils.getAccessibleParentFromContext(obj);

        logger.trace("End getParentElement");
        return ctx;
    }

    /**
     * @param skipRoot Use this flag to avoid scraping the root text.
     * @param nWnd     window handle
     * @return the text from the given rectangle
     */
    public JavaTextInfo[] getTextFromRectInfo(final boolean skipRoot,
                                              final int nWnd,
                                              final int left,
                                              final int top,
                                              final int right,
                                              final int bottom,
                                              final ScreenData screenData) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getTextFromRectInfo(skipRoot, nWnd, left, top, right, bottom, screenData);
                }
            }, NativeWindowHelper.getContextFromNativeWindowHandle(nWnd));

            return (JavaTextInfo[]) result.resultValue;
        }
        
        logger.trace("Start");

        // Convert given parameters into a rectangle
        Rectangle rect = new Rectangle(left, top, right - left, bottom - top);

        // translate the rectangle coordinates to the application space
        ScalingService scalingService = new ScalingService(screenData);
        // The rectangle is moved into application space so it can be compared with the text
        // rectangles that parseObject produces there; the results are moved back to screen space
        // at the end.
        scalingService.translateRectangleToAppSpace(rect);

        AccessibleContext parentObj = accContextUtils.getTopParentFromWnd(nWnd);
        if (parentObj == null) {
            logger.error("Cannot get top parent from nWnd");
            return null;
        }

        List texts = new ArrayList();

        // Parse the top level object, append the text to texts
        accTextUtils.parseObject(parentObj, skipRoot, false, null, texts);

        // Filter out irrelevant results if a rectangle was specified
        if (!rect.isEmpty()) {
            List filteredTexts = new ArrayList();

            for (int i = 0; i < texts.size(); i++) {
                JavaTextInfo current = (JavaTextInfo) texts.get(i);
                // if a rectangle was specified, we keep only those text results that are (even if partially) within the rectangle
                if (rect.intersects(current.rect)) {
                    filteredTexts.add(current);
                }
            }

            texts = filteredTexts;
        }

        // Convert the texts to array
        JavaTextInfo[] result = (JavaTextInfo[]) texts.toArray(new JavaTextInfo[texts.size()]);

        // translate the results outside the application space
        for (int i = 0; i < result.length; i++) {
            // Each JavaTextInfo is adjusted into screen space in place before the array is
            // returned.
            scalingService.translateOutsideAppSpace(result[i]);
        }

        logger.trace("End");
        return result;
    }

    public boolean setElementValue(final AccessibleContext obj, final String value) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Boolean(setElementValue(obj, value));
                }
            }, obj);

            return ((Boolean) result.resultValue).booleanValue();
        }
        
        logger.trace("Start");

        if (obj == null || value == null) {
            logger.error("Invalid arguments");
            throw new IllegalArgumentException();
        }

        // Try setting the element's value by setting text contents
        boolean result = accTextUtils.setTextContents(obj, value);

        int retCode;

        // If not successful, try the same thing with setSelectedItem
        if (!result) {
            // setSelectedItem throws IllegalArgumentException for an empty string, so an empty
            // value that the text path could not set ends in that exception.
            retCode = setSelectedItem(obj, value);
            result = retCode == AccessibleSelectionUtils.SELECT_SUCCESS;
        }

        // If not successful, try setLabelInJTable()
        if (!result) {
            logger.trace("Try setLabelInJTable");
            result = accTableUtils.setLabelInJTable(obj, value);
            // The JTable attempt is the last one, and its result is returned as is.
            return result;
        }

        logger.trace("End");
        return result;
    }

    public String getElementValue(final AccessibleContext obj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElementValue(obj);
                }
            }, obj);

            return (String) result.resultValue;
        }
        
        logger.trace("Start");
        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        String result;

        // Try the selection logic using JComboBox first
        logger.trace("Try to get the selected item using JCombo first");

        // A JComboBox-based read is tried first; any non-null answer from it is returned without
        // looking at roles.
        result = accSelectionUtils.getSelectedItemCombo(obj);
        if (result != null) {
            logger.trace("End, JCombo res='" + result + "'");
            return result;
        }

        AccessibleContext accCtx = null;
        AccessibleText accText = null;
        AccessibleValue accValue = null;
        int selectionCount = -1;

        AccessibleRole role = obj.getAccessibleRole();

        if (role == AccessibleRole.COMBO_BOX) {
            logger.trace("COMBO_BOX case");

            selectionCount = accSelectionUtils.getAccessibleSelectionCountFromContext(obj);
            if (selectionCount <= 0) {
                logger.trace("selCount is zero");
                result = "";
                return result;
            }

            logger.trace("selCount=" + selectionCount);

            // The last selection index is read. When a single selection reports no context, the
            // selection is added explicitly and read again, which changes the component's
            // selection.
            int selectedIndex = selectionCount - 1;
            accCtx = accSelectionUtils.getAccessibleSelectionFromContext(obj, selectedIndex);
            if (accCtx == null && selectionCount == 1) {
                logger.trace("selectedCtx is null");
                accSelectionUtils.addAccessibleSelectionFromContext(obj, selectedIndex);
                accCtx = accSelectionUtils.getAccessibleSelectionFromContext(obj, selectedIndex);
            }

            if (accCtx == null) {
                logger.error("selectedCtx is null");
                return null;
            }
        } else {
            // Check boxes and radio buttons report "checked" or "unchecked" from the CHECKED state
            // instead of any text.
            if (role == AccessibleRole.RADIO_BUTTON || role == AccessibleRole.CHECK_BOX) {
                logger.trace("RADIO_BUTTON or CHECK_BOX case");

                boolean checked = accContextUtils.getAccessibleStateSetFromContext(obj).contains(AccessibleState.CHECKED);
                
                result = checked ? "checked" : "unchecked";

                logger.trace("End, radio/checkbox case; res='" + result + "'");
                
                return result;
            }

            accCtx = obj;
        }

        logger.trace("Get text from context");
        accText = accCtx.getAccessibleText();

        // AccessibleValue is used only when there is no AccessibleText and the role is a progress
        // bar, slider or scroll bar; the number becomes its string, so a slider at 42 gives "42".
        if (accText == null && accessibleValueSearchRoles.contains(role)) {
            // if accessibleText is not implemented, try to get the value from accessibleValue
            accValue = accCtx.getAccessibleValue();
        }

        if (accText != null) {
            int count =  accText.getCharCount();
            logger.trace("charCount=" + count);

            // The range is read up to count - 1: for "abc" the count is 3 and characters 0 through
            // 2 are asked for; a count of 0 gives "".
            if (count > 0) {
                result = accTextUtils.getAccessibleTextRangeFromContext(accCtx, 0, count - 1);
            } else {
                result = "";
            }
        } else {

            if (accValue != null) {
                // if the accessibleText is not implemented, get the value from accessibleValue
                result = accValue.getCurrentAccessibleValue() + "";
            } else {
                logger.trace("null accText case");
                // Without text or value, the accessible name stands in for the value.
                result = accContextUtils.getAccessibleNameFromContext(accCtx);
            }
        }

        // Apart from the combo box case that returns null earlier, callers always get a string,
        // empty when nothing was found.
        if (result == null) {
            result = "";
        }

        logger.trace("End, res='" + result + "'");
        return result;
    }

    public JavaTextInfo[] scrapeText(final AccessibleContext obj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = scrapeText(obj);
                }
            }, obj);

            return (JavaTextInfo[]) result.resultValue;
        }
        
        logger.trace("Start");

        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        List texts = new ArrayList();
        // The element's own text is included and no search text is given, so every text piece
        // below obj is returned as an array.
        accTextUtils.parseObject(obj, false, false, null, texts);
        JavaTextInfo[] result = (JavaTextInfo[]) texts.toArray(new JavaTextInfo[texts.size()]);

        int length = result != null ? result.length : 0;
        logger.trace("End, result.length=" + length);

        return result;
    }

    public int clickElement(final AccessibleContext obj, final int offsetX, final int offsetY, final boolean async) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Integer(clickElement(obj, offsetX, offsetY, async));
                }
            }, obj);

            return ((Integer) result.resultValue).intValue();
        }
        
        logger.trace("Start");
        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        // The synchronous path returns whatever doAccessibleActions reports; the asynchronous path
        // returns 1, or 3 when "click" is not listed as supported, before any click happens.
        int result = 1;

        if (!async) {
            result = accActionUtils.doAccessibleActions(obj, "click");
        } else {
            logger.trace("Async click");

            if (!accActionUtils.checkActionIsSupported(obj, "click")) {
                result = 3;
            }

            // The asynchronous click runs from a new thread that waits for the dispatch thread, so
            // this method returns without waiting for it; the thread is started even when click
            // was reported as unsupported.
            new Thread(new Runnable() {
                public void run() {
                    InvocationUtils.invokeAndWait(new Runnable() {
                        public void run() {
                            accActionUtils.doAccessibleActions(obj, "click");
                        }
                    }, obj);
                }
            }).start();
        }

        logger.trace("End. Result: " + result);
        return result;
    }

    /**
     * @param obj the CHECK_BOX
     * @param checked checked state CHECKED=true /UNCHECKED=false
     * @return false if the element is not a check box or the value could not be set
     */
    public boolean setCheckedState(final AccessibleContext obj, final boolean checked, final boolean async) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Boolean(setCheckedState(obj, checked, async));
                }
            }, obj);

            return ((Boolean) result.resultValue).booleanValue();
        }
        
        logger.trace("Start");
        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        if (obj.getAccessibleRole() != AccessibleRole.CHECK_BOX)  {
            logger.error("Not a CHECK_BOX");
            return false;
        }

        // Checking is done through AccessibleValue, with 1 for checked and 0 for unchecked; the
        // value is read back and compared to confirm it took. An element without AccessibleValue
        // returns true with nothing changed.
        AccessibleValue val = obj.getAccessibleValue();

        if (val != null) {
            Integer checkValue = checked ? new Integer(1) : new Integer(0);
            
            val.setCurrentAccessibleValue(checkValue);
            
            Integer newCheckValue = (Integer) val.getCurrentAccessibleValue();
            if (newCheckValue == null || !newCheckValue.equals(checkValue)) {
                logger.error("setCurrentAccessibleValue failed");
                return false;
            }
        }

        logger.trace("End");
        return true;
    }

    public boolean setFocus(final AccessibleContext obj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Boolean(setFocus(obj));
                }
            }, obj);

            return ((Boolean) result.resultValue).booleanValue();
        }

        logger.trace("Start");
        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        // Focus is requested through the accessible component; the method then reports true.
        accComponentUtils.requestFocus(obj);

        logger.trace("End");
        return true;
    }

    /**
     * Gets the currently focused element; this works by getting the focused component and converting it to an AccessibleContext
     *
     * @param hWnd Handle of the window whose focused element is requested
     * @return the currently focused element; null if it does not belong to the given window
     */
    public AccessibleContext getFocus(final int hWnd) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getFocus(hWnd);
                }
            }, NativeWindowHelper.getContextFromNativeWindowHandle(hWnd));

            return (AccessibleContext) result.resultValue;
        }

        logger.trace("Start");
        
        Component comp = null;
        // The window's focus owner is preferred, turned into an Accessible through
        // CustomTranslator, with the top component's own context as fallback; with no focus owner,
        // the globally focused context from AccessibleComponentUtils is used.
        Component topComponent = NativeWindowHelper.getComponentFromNativeWindowHandle(hWnd);
        if (topComponent instanceof Window) {
            Window topWnd = (Window)topComponent;
            comp = topWnd.getFocusOwner();
        }

        AccessibleContext tempCtx = null;

        if (comp != null) {
            logger.trace("found focused context from window component");
            Accessible accessible = CustomTranslator.getAccessible(comp);

            if (accessible != null) {
                tempCtx = accessible.getAccessibleContext();
            } else {
                tempCtx = topComponent.getAccessibleContext();
            }
        } else {
            tempCtx = accComponentUtils.getAccessibleContextWithFocus();
        }

        if (tempCtx != null) {
            // The focus is accepted only when its top-level object is the window's top parent, by
            // reference or equals; focus in any other window yields null.
            AccessibleContext topObject = accContextUtils.getTopLevelObject(tempCtx);
            AccessibleContext topParentObj = accContextUtils.getTopParentFromWnd(hWnd);

            if (topObject == null || topParentObj == null) {
                logger.error("Cannot get top objects");
                return null;
            }

            if (topObject != topParentObj && !topObject.equals(topParentObj)) {
                logger.trace("Top objects are different");
                tempCtx = null;
            }
        } else {
            logger.trace("No focus");
        }

        logger.trace("End");
        return tempCtx;
    }

    /**
     * @return the value of the selected element
     */
    public String getSelectedItem(final AccessibleContext obj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getSelectedItem(obj);
                }
            }, obj);

            return (String) result.resultValue;
        }
        
        logger.trace("Start");
        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        String result;

        // Try the selection logic using JComboBox first
        logger.trace("Try to get the selected item using JCombo first");

        // As in getElementValue, a JComboBox-based read comes first and wins when it gives
        // non-null.
        result = accSelectionUtils.getSelectedItemCombo(obj);
        if (result != null) {
            logger.trace("End, JCombo res='" + result + "'");
            return result;
        }

        int selCount;
        boolean isTree;
        AccessibleSelection sel;

        sel = obj.getAccessibleSelection();

        //
        // if selection is supported:
        //   - tree case
        //   - empty string for no selection
        //   - get the selected element
        //

        if (sel != null) {
            AccessibleRole role = obj.getAccessibleRole();
            isTree = role == AccessibleRole.TREE;

            // Trees use getSelectedTreeItem; every other selectable element reports its last
            // selected child, index selCount - 1, so with three selected rows the third is
            // reported.
            if (isTree) {
                logger.trace("tree case");
                result = accSelectionUtils.getSelectedTreeItem(obj);
            } else { // combo, jtable, list
                selCount = accSelectionUtils.getAccessibleSelectionCountFromContext(obj);
                logger.trace("selCount=" + selCount);

                // grab the latest selected element
                if (selCount > 0) {
                    boolean isCombo = role == AccessibleRole.COMBO_BOX || obj instanceof CustomSelectableCell;
                    int selectedIndex = selCount - 1;
                    AccessibleContext selectedCtx = accSelectionUtils.getAccessibleSelectionFromContext(obj, selectedIndex);
                    AccessibleText accText;
                    int charCount;

                    logger.trace("isCombo=" + isCombo);

                    // Combo boxes and custom selectable cells with one selection but no selection
                    // context get the selection added and read again.
                    if (isCombo && selCount == 1 && selectedCtx == null) {
                        logger.trace("selectedCtx is null");
                        accSelectionUtils.addAccessibleSelectionFromContext(obj, selectedIndex);
                        selectedCtx = accSelectionUtils.getAccessibleSelectionFromContext(obj, selectedIndex);
                    }

                    // The selected child's full text is preferred, its name otherwise; if no child
                    // could be obtained, result stays null and becomes "" at the end.
                    if (selectedCtx != null) {
                        accText = selectedCtx.getAccessibleText();
                        if (accText != null) {
                            logger.trace("accText not null");

                            charCount = accText.getCharCount();
                            logger.trace("charCount=" + charCount);

                            if (charCount > 0) {
                                result = accTextUtils.getAccessibleTextRangeFromContext(selectedCtx, 0, charCount - 1);
                            } else {
                                result = "";
                            }

                        } else {
                            result = accContextUtils.getAccessibleNameFromContext(selectedCtx);
                        }
                    }
                } else {
                    // no selection
                    logger.trace("No selection");
                    result = "";
                }
            }
        } else {
            // getAccessibleSelection() is null
            logger.trace("obj.getAccessibleSelection is null for " + obj.getClass());
        }

        if (result == null) {
            result = "";
        }

        logger.trace("End, res='" + result + "'");
        return result;
    }

    public String[] getSelectedItems(final AccessibleContext obj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getSelectedItems(obj);
                }
            }, obj);

            return (String[]) result.resultValue;
        }
        
        logger.trace("Start");
        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        String[] result;

        AccessibleSelection sel = obj.getAccessibleSelection();
        if (sel == null) {
            logger.error("Object not selectable");
            throw new IllegalStateException();
        }

        // One entry per selected child, in selection order, taken from the accessible name, with
        // "" for a missing name; unlike getSelectedItem, no text is read.
        int selCount = sel.getAccessibleSelectionCount();
        if (selCount == 0) {
            return new String[0];
        }

        result = new String[selCount];
        AccessibleContext ctx;
        String elementText;

        for (int index = 0; index < selCount; index++) {
            ctx = sel.getAccessibleSelection(index).getAccessibleContext();
            elementText = ctx.getAccessibleName();

            if (elementText == null) {
                elementText = "";
            }

            result[index] = elementText;
        }

        return result;
    }

    /**
     * Return codes: 1 selected, 0 exception or JComboBox failure, 2 no selection support, 3 no
     * items or no match; tab lists return whatever setSelectedTabPage reports. Empty or null input
     * throws IllegalArgumentException.
     */
    public int setSelectedItem(final AccessibleContext obj, final String item) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Integer(setSelectedItem(obj, item));
                }
            }, obj);

            return ((Integer) result.resultValue).intValue();
        }
        
        logger.trace("Start");
        if (obj == null || item == null || item.length() == 0) {
            logger.error("Invalid arguments");
            throw new IllegalArgumentException();
        }

        int result;
        // Supporting combo, jtree, jtable, list

        AccessibleRole role = obj.getAccessibleRole();
        AccessibleContext itemFound;

        // special case
        if (role == AccessibleRole.PAGE_TAB_LIST) {
            logger.trace("page tab list case");
            // Tab lists are selected by delegating to setSelectedTabPage, bypassing
            // AccessibleSelection.
            return accSelectionUtils.setSelectedTabPage(obj, item);
        }

        // all other elements need to support selection
        AccessibleSelection sel = obj.getAccessibleSelection();

        if (sel == null) {
            logger.error("Object does not support selection");
            return AccessibleSelectionUtils.SELECT_NOT_SUPPORTED;
        }

        //
        // get all items and search for the requested one
        //
        try {
            SearchResult[] items;
            AccessibleContext ctx;
            
            // get all items; get them as accessibleName
            StringAttributeValue attrValue = new StringAttributeValue(false, 1, "label", 1.0);
            // Items are every descendant of obj that matches a "label" role attribute, with no
            // count limit and the default response timeout; obj itself is not tested because it is
            // passed as the parent.
            items = getElemCollectionInContainer(FindScope.FIND_DESCENDANTS, 0, obj, AttributesContainer.buildFromRole(attrValue), Integer.MAX_VALUE, DEFAULT_RESPONSE_TIMEOUT);
            if (items == null || items.length == 0) {
                logger.trace("getElemCollectionInContainer returns null or emtpy array");
                return AccessibleSelectionUtils.SELECT_ITEMS_NOT_FOUND;
            }

            int selectedIndex = -1;
            boolean isTree = role == AccessibleRole.TREE;
            boolean isCombo = role == AccessibleRole.COMBO_BOX || obj instanceof CustomSelectableCell;

            logger.trace("isTree=" + isTree + " isCombo=" + isCombo);

            logger.trace("items.length=" + items.length);

            boolean removeSelections = false;

            itemFound = null;

            for (int itemIndex = 0; itemIndex < items.length; itemIndex++) {
                if (items[itemIndex] == null) {
                    logger.warning("Null search result at index: " + itemIndex);
                    continue;
                }

                ctx = items[itemIndex].element;
                if (ctx == null) {
                    logger.warning("Null item at index: " + itemIndex);
                    continue;
                }

                // selectedIndex counts only non-null items up to the match, so it is the match's
                // position in the collected list, used as the selection index for combos, lists
                // and tables. Example: labels "A", "B", "C" and item "B" give index 1.
                selectedIndex++;
                removeSelections = true;

                String elementText = ctx.getAccessibleName();

                // Wildcard.equalsOrMatch lets item be an exact label or a pattern.
                if (elementText != null && Wildcard.equalsOrMatch(elementText, item)) {
                    // item found
                    logger.trace("Item found");
                    removeSelections = false;

                    itemFound = ctx;

                    // For trees the loop continues after a match: each non-matching item clears
                    // its parent's selection, and the last matching item is the one kept.
                    if (!isTree) {
                        logger.trace("Not isTree; break");
                        break;
                    }
                }

                // For a tree, removeSelections stays true only for items that did not match, so
                // only their parents are cleared here.
                if (isTree && removeSelections) {
                    // clear the selection of the current element's parent
                    logger.trace("isTree and removeSelection");
                    AccessibleContext parent = accContextUtils.getAccessibleParentFromContext(ctx);
                    if (parent != null) {
                        logger.trace("iaccParent is not null");
                        accSelectionUtils.clearAccessibleSelectionFromContext(parent);
                    }
                }
            }

            if (itemFound == null) {
                logger.trace("Item not found");
                return AccessibleSelectionUtils.SELECT_ITEMS_NOT_FOUND;
            }

            logger.trace("Item found at index=" + selectedIndex);
            boolean selected = true;
            boolean isAlreadySelected = accContextUtils.getAccessibleStateSetFromContext(itemFound).contains(AccessibleState.SELECTED);
            logger.trace("isAlreadySelected=" + isAlreadySelected);

            // set item selected
            if (isTree) {
                // A tree item is selected through its parent, at the item's own index in that
                // parent; a missing parent raises an exception that the catch below turns into 0.
                if (!isAlreadySelected) {
                    AccessibleContext parent = accContextUtils.getAccessibleParentFromContext(itemFound);
                    if (parent != null) {
                        accSelectionUtils.addAccessibleSelectionFromContext(parent, itemFound.getAccessibleIndexInParent());
                    } else {
                        throw new RuntimeException("Canot get parent of itemFound");
                    }
                }

            } else if (isCombo && obj instanceof CustomAccessible) {
                logger.trace("combo selection with accessibility for custom component");
                accSelectionUtils.addAccessibleSelectionFromContext(obj, selectedIndex);
            } else if (isCombo && !(obj instanceof CustomAccessible)) {
                logger.trace("combo selection");
                Component jComponent = accComponentUtils.getComponentFromAccessibleContext(obj);
                // A Swing JComboBox gets its index set directly and is repainted; an exception
                // there is the only way selected becomes false.
                if (jComponent instanceof JComboBox) {
                    JComboBox jCombo = (JComboBox) jComponent;
                    try {
                        logger.trace("jcombo select index=" + selectedIndex);
                        jCombo.setSelectedIndex(selectedIndex);
                        jCombo.repaint();

                        selected = true;
                    } catch (Exception e) {
                        logger.error("Exception" + e);
                        selected = false;
                    }
                } else {
                    // just set the selection as for usual AccessibleSelection
                    accSelectionUtils.addAccessibleSelectionFromContext(obj, selectedIndex);
                }
            } else {
                // list or jtable
                if (!isAlreadySelected) {
                    logger.trace("accessibility selection");
                    accSelectionUtils.clearAccessibleSelectionFromContext(obj);
                    accSelectionUtils.addAccessibleSelectionFromContext(obj, selectedIndex);
                }
            }

            logger.trace("End, res=" + selected);

            if (selected) {
                return AccessibleSelectionUtils.SELECT_SUCCESS;
            }

            return AccessibleSelectionUtils.SELECT_FAILURE;

        } catch (Throwable e) {
            logger.exception("Exception", e);
            result = AccessibleSelectionUtils.SELECT_FAILURE;
        }

        return result;
    }

    /**
     * @param obj       the LIST element
     * @param items     item labels (wildcards allowed) of the items to select
     * @param clearExistingSelection whether the current selection is cleared first
     * @return 1 on success; 3 if an item was not found
     */
    public int setSelectedItems(final AccessibleContext obj,
                                final String[] items,
                                final boolean clearExistingSelection) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Integer(setSelectedItems(obj, items, clearExistingSelection));
                }
            }, obj);

            return ((Integer) result.resultValue).intValue();
        }
        
        logger.trace("Start");
        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        // Only elements with the LIST role are accepted; anything else throws
        // IllegalArgumentException.
        if (obj.getAccessibleRole() != AccessibleRole.LIST) {
            logger.error("Selection not supported for control.");
            throw new IllegalArgumentException();
        }

        AccessibleSelection sel = obj.getAccessibleSelection();

        if (sel == null) {
            logger.error("Control not in a selectable state");
            throw new IllegalStateException();
        }

        // indexMap maps item labels to item indices for the items not yet matched;
        // tempMap keeps the items that were matched, by exact label or by wildcard

        Map indexMap = new HashMap();

        // indexMap maps each child's name to its index; children sharing a name keep only the last
        // child's index.
        for (int i = 0; i < obj.getAccessibleChildrenCount(); ++i) {
            indexMap.put(obj.getAccessibleChild(i).getAccessibleContext().getAccessibleName(), new Integer(i));
        }

        boolean itemNotFound = false;
        Map tempMap = new HashMap();

        // Each requested label is first matched exactly and moved from indexMap to tempMap; a
        // label with ? or * moves every remaining matching entry. One request matching nothing
        // stops the loop, and nothing is selected. Example: children "Apple", "Apricot", "Banana"
        // and items {"Ap*", "Banana"} select indices 0, 1 and 2.
        for (int i = 0; i < items.length; ++i) {
            Integer listIndex = (Integer) indexMap.get(items[i]);
            if (listIndex == null) {
                //item label was not found
                boolean foundMatchingItem = false;
                if (items[i].indexOf('?') != -1 || items[i].indexOf('*') != -1) {
                    //search using wildcards
                    Iterator iterator = indexMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        String currentItem = (String) entry.getKey();
                        if (Wildcard.equalsOrMatch(currentItem, items[i])) {
                            //item found
                            tempMap.put(currentItem, entry.getValue());
                            iterator.remove();
                            foundMatchingItem = true;
                        }
                    }
                }

                //search tempMap as well
                Iterator iterator = tempMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String currentItem = (String) entry.getKey();
                    if (Wildcard.equalsOrMatch(currentItem, items[i])) {
                        foundMatchingItem = true;
                        break;
                    }
                }

                if (!foundMatchingItem) {
                    itemNotFound = true;
                    break;
                }
            } else {
                //item label was found
                //make sure we do not search for this item as part of a wildcard expression
                tempMap.put(items[i], listIndex);
                indexMap.remove(items[i]);
            }
        }

        // Selection changes only when every request matched; the existing selection is cleared
        // first only on request, and entries are added in HashMap iteration order.
        if (!itemNotFound) {
            if (clearExistingSelection) {
                accSelectionUtils.clearAccessibleSelectionFromContext(obj);
            }
            for (Iterator iterator = tempMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry)iterator.next();
                sel.addAccessibleSelection((Integer)entry.getValue());
            }
        }
            
        logger.trace("End");
        
        // 3 when any request stayed unmatched, 1 otherwise.
        int result = itemNotFound ? AccessibleSelectionUtils.SELECT_ITEMS_NOT_FOUND : AccessibleSelectionUtils.SELECT_SUCCESS;
        return result;
    }

    /**
     * @param skipRoot Use this flag to avoid scraping the root text.
     * @param nWnd     window handle
     * @param myText   text to be searched
     * @return the text infos matching the given text
     */
    public JavaTextInfo[] getRectFromTextInfo(final boolean skipRoot,
                                              final int nWnd,
                                              final String myText,
                                              final ScreenData screenData) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getRectFromTextInfo(skipRoot, nWnd, myText, screenData);
                }
            }, NativeWindowHelper.getContextFromNativeWindowHandle(nWnd));

            return (JavaTextInfo[]) result.resultValue;
        }

        logger.trace("Start");

        // A null text or a zero window handle throws instead of returning null.
        if (myText == null || nWnd == 0) {
            logger.error("Invalid arguments");
            throw new IllegalArgumentException();
        }

        AccessibleContext parentObj = accContextUtils.getTopParentFromWnd(nWnd);
        if (parentObj == null) {
            logger.error("Cannot get top parent from nWnd");
            return null;
        }

        List javaTextInfoList = new ArrayList();

        // The search flag and myText make parseObject collect only the text pieces it matches
        // against myText.
        accTextUtils.parseObject(parentObj, skipRoot, true, myText, javaTextInfoList);

        ScalingService scalingService = new ScalingService(screenData);

        // Convert the texts to array
        JavaTextInfo[] result = (JavaTextInfo[]) javaTextInfoList.toArray(new JavaTextInfo[javaTextInfoList.size()]);

        // translate the results outside the application space
        for (int i = 0; i < result.length; i++) {
            // Each match is moved into screen space in place before return.
            scalingService.translateOutsideAppSpace(result[i]);
        }

        logger.trace("End");
        return result;
    }

    public String[] getAllItems(final AccessibleContext obj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getAllItems(obj);
                }
            }, obj);

            return (String[]) result.resultValue;
        }
        
        logger.trace("Start");
        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        List itemList = null;
        AccessibleRole role = obj.getAccessibleRole();

        // Tab lists report their tab titles from getAllTabItems; null from it gives null here.
        if (role == AccessibleRole.PAGE_TAB_LIST) {
            // tab pages are special elements
            logger.trace("PAGE_TAB_LIST case");
            itemList = accContextUtils.getAllTabItems(obj);
            if (itemList == null) {
                logger.error("Cannot get tab items");
                return null;
            }
        } else if (role != AccessibleRole.COMBO_BOX &&
                   role != AccessibleRole.TREE &&
                   role != AccessibleRole.LIST &&
                   !(obj instanceof CustomSelectableCell) &&
                   !(obj instanceof CustomSelectableNode)) {
            // fast check that the element is a combo box, tree, list or custom selectable element
            logger.trace("Object not selectable");
            return null;
        } else {
            itemList = new ArrayList();

            SearchResult[] items;
            AccessibleContext ctx;
            StringAttributeValue attrValue = new StringAttributeValue(false, 1, "label", 1.0);
            // Same "label" enumeration as setSelectedItem; null from that call or no items give
            // null rather than an empty array.
            items = getElemCollectionInContainer(FindScope.FIND_DESCENDANTS, 0, obj, AttributesContainer.buildFromRole(attrValue), Integer.MAX_VALUE, DEFAULT_RESPONSE_TIMEOUT);
            if (items == null || items.length == 0) {
                logger.trace("getElemCollectionInContainer returns null or emtpy array");
                return null;
            }

            logger.trace("items.length=" + items.length);

            for (int i = 0; i < items.length; i++) {
                ctx = items[i].element;
                String elementText = accContextUtils.getAccessibleNameFromContext(ctx);
                // Items with a null name are left out, so the array can be shorter than the
                // enumeration.
                if (elementText != null) {
                    logger.trace("item[" + i + "]=" + elementText);
                    itemList.add(elementText);
                }
            }
        }

        String[] result = (String[]) itemList.toArray(new String[itemList.size()]);
        logger.trace("End, result.length=" + result.length);
        return result;
    }

    public boolean isSameObject(AccessibleContext accOne, final AccessibleContext accTwo) {
        // Reference equality is checked before any thread switch, so identical contexts, two nulls
        // included, return true without touching the dispatch thread.
        if (accOne == accTwo) {
            logger.trace("Equal references");
            return true;
        }

        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();
            final AccessibleContext accOneFinal = accOne;

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Boolean(isSameObject(accOneFinal, accTwo));
                }
            }, accOne);

            return ((Boolean) result.resultValue).booleanValue();
        }
        
        try {
            if (accOne == null || accTwo == null) {
                logger.trace("accOne is null");
                return false;
            }

            if (accOne.equals(accTwo)) {
                logger.trace("Equal");
                return true;
            }

            Accessible accOneParent = accOne.getAccessibleParent();

            // The parent's role decides which weaker comparisons apply; an element without a
            // parent is treated as having an UNKNOWN parent.
            AccessibleRole parentRole = AccessibleRole.UNKNOWN;

            if (accOneParent != null) {
                parentRole = accOneParent.getAccessibleContext().getAccessibleRole();
            }

            // for children of containers, compare the parent and the index in parent
            if (parentRole == AccessibleRole.TABLE ||
                parentRole == AccessibleRole.LIST ||
                parentRole == AccessibleRole.TREE ||
                parentRole == AccessibleRole.COMBO_BOX ||
                parentRole == AccessibleRole.LABEL ||
                parentRole == AccessibleRole.PAGE_TAB_LIST) {
                // For children of tables, lists, trees, combos, labels and tab lists, two contexts
                // are the same when they share a parent and an index in parent: two distinct
                // context objects for child 5 of the same table compare equal.
                AccessibleContext accOneParentCtx = accContextUtils.getAccessibleParentFromContext(accOne);
                AccessibleContext accTwoParentCtx = accContextUtils.getAccessibleParentFromContext(accTwo);
                if (accOneParentCtx != null &&
                    (accOneParentCtx == accTwoParentCtx || accOneParentCtx.equals(accTwoParentCtx)) &&
                    accOne.getAccessibleIndexInParent() == accTwo.getAccessibleIndexInParent()) {
                    logger.trace("Same index in parent");
                    return true;
                }
            }

            // case with two labels with same tree path
            if (parentRole == AccessibleRole.LABEL ||
                parentRole == AccessibleRole.UNKNOWN) {

                // For a LABEL or unknown parent, a declared field named "path" is read by
                // reflection from each context and compared as a TreePath; a context without that
                // field gives null and no match.
                TreePath oneTreePath = (TreePath) ReflectionHelpers.getDeclaredField(accOne, "path", true);
                TreePath twoTreePath = (TreePath) ReflectionHelpers.getDeclaredField(accTwo, "path", true);

                if (oneTreePath != null &&
                    (oneTreePath == twoTreePath || oneTreePath.equals(twoTreePath))) {
                    return true;
                }
            }

            return false;

        } catch (Exception e) {
            // Exceptions from the examined components are logged and reported as not the same
            // object.
            logger.exception("Possibly client code null exception", e);
            return false;
        }
    }

    /**
     * returns the number of rows in the table
     * @return int
     */
    public int getTableRowCount(final AccessibleContext obj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Integer(getTableRowCount(obj));
                }
            }, obj);

            return ((Integer) result.resultValue).intValue();
        }
        
        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        // Delegates to AccessibleTableUtils; a null obj throws IllegalArgumentException before
        // that.
        return accTableUtils.getAccessibleTableRowCount(obj);
    }

    /**
     * returns the number of columns in the table
     * @return int column count
     */
    public int getTableColCount(final AccessibleContext obj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Integer(getTableColCount(obj));
                }
            }, obj);

            return ((Integer) result.resultValue).intValue();
        }
        
        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        // Delegates to AccessibleTableUtils; a null obj throws IllegalArgumentException before
        // that.
        return accTableUtils.getAccessibleTableColumnCount(obj);
    }

    /**
     * get the accessible table row from the AccessibleContext's parent
     * @return int row; -1 for no row info
     */
    public int getElemTableRow(final AccessibleContext obj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Integer(getElemTableRow(obj));
                }
            }, obj);

            return ((Integer) result.resultValue).intValue();
        }
        
        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        Accessible accParent = obj.getAccessibleParent();

        if (accParent != null) {
            // The parent's AccessibleTable maps the element's child index to a row; an element
            // whose parent offers no table gets -1.
            AccessibleTable table = accParent.getAccessibleContext().getAccessibleTable();
            if (table != null) {
                int index = obj.getAccessibleIndexInParent();
                return accTableUtils.getAccessibleTableRow(table, index);
            }
        }

        return DEFAULT_TABLE_ROW_VALUE;
    }

    /**
     * get the accessible table column from the AccessibleContext's parent
     * @return int column; -1 for no column info
     */
    public int getElemTableCol(final AccessibleContext obj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Integer(getElemTableCol(obj));
                }
            }, obj);

            return ((Integer) result.resultValue).intValue();
        }
        
        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        Accessible accParent = obj.getAccessibleParent();

        if (accParent != null) {
            // Same lookup as getElemTableRow, mapping the child index to a column instead.
            AccessibleTable table = accParent.getAccessibleContext().getAccessibleTable();
            if (table != null) {
                int index = obj.getAccessibleIndexInParent();
                return accTableUtils.getAccessibleTableColumn(table, index);
            }
        }

        return DEFAULT_TABLE_COL_VALUE;
    }

    /**
     * get the accessible table row header from the AccessibleContext's parent
     * @param hWnd native window
     * @param accObj
     * @return String header row value; null if none is present
     */
    public String getElemHeaderRow(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemHeaderRow(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }
        
        logger.trace("Start");
        
        String hrv = null;
        AccessibleContext ac;
        Accessible accParent;

        try {
            ac = accObj;

            if (ac == null) {
                ac = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
                if (ac == null) {
                    logger.error("getContextFromNativeWindowHandle failed");
                    return null;
                }
            }

            accParent = ac.getAccessibleParent();
            AccessibleContext actx = null;

            if (accParent != null) {
                actx = accParent.getAccessibleContext();
            }

            // Only a direct parent with the TABLE role counts; otherwise null is returned.
            if (actx != null && actx.getAccessibleRole() == AccessibleRole.TABLE) {
                int acIndex = ac.getAccessibleIndexInParent();
                AccessibleTable acTable = actx.getAccessibleTable();
                int colIndex = accTableUtils.getAccessibleTableColumn(acTable, acIndex);

                // Example: in a table with 4 columns, the cell with child index 9 lies in column
                // 1, so 9 - 1 = 8 is the child index of column 0 in the same row, whose value is
                // returned as the row header.
                int acRowIdx = acIndex - colIndex; // child index of the first cell in the row

                AccessibleContext absAccChild = accContextUtils.getChildFromContextSafe(actx, acRowIdx);

                // getElementValue runs directly on this thread; a null child makes it throw
                // IllegalArgumentException, which the catch below logs, leaving null.
                hrv = getElementValue(absAccChild);
            } else {
                logger.trace("Element not inside a table");
            }
        } catch (Exception e) {
            logger.exception("Exception", e);
        }

        logger.trace("End");
        return hrv;
    }

    /**
     * get the accessible table column header from the AccessibleContext's parent
     * @param hWnd native window
     * @param accObj
     * @return String header column value; null if none is present
     */
    public String getElemHeaderCol(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemHeaderCol(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }
        
        logger.trace("Start");
        
        AccessibleContext ac;
        String hcv = null;
        Accessible accParent;
        ac = accObj;

        if (ac == null) {
            ac = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
            if (ac == null) {
                logger.error("getContextFromNativeWindowHandle failed");
                return null;
            }
        }

        accParent = ac.getAccessibleParent();
        AccessibleContext actx = null;

        if (accParent != null) {
            actx = accParent.getAccessibleContext();
        }

        if (actx != null && actx.getAccessibleRole() == AccessibleRole.TABLE) {
            int acIndex = ac.getAccessibleIndexInParent();
            AccessibleTable acTable = actx.getAccessibleTable();
            int colIndex = accTableUtils.getAccessibleTableColumn(acTable, acIndex);

            // jcomponent for swing look up
            Component jComponent = accComponentUtils.getComponentFromAccessibleContext(actx);

            if (jComponent instanceof JTable) {
                JTableHeader jTableHeader = ((JTable) jComponent).getTableHeader();
                if (jTableHeader != null) {
                    TableColumnModel colModel = jTableHeader.getColumnModel();
                    if (colModel != null) {
                        TableColumn tableColumn = colModel.getColumn(colIndex);
                        if (tableColumn != null) {
                            hcv = tableColumn.getHeaderValue().toString();
                        } else {
                            logger.error("TableColumn is null");
                        }
                    } else {
                        logger.warning("TableColumnModel is null");
                    }
                } else {
                    logger.trace("JTableHeader is null");
                }
            } else {
                // look into accessible implementation
                AccessibleTable headerAT = acTable.getAccessibleColumnHeader();
                if (headerAT != null) {
                    int headerRowIndex = headerAT.getAccessibleRowCount() - 1;
                    headerRowIndex = Math.max(0, headerRowIndex);

                    Accessible header = headerAT.getAccessibleAt(headerRowIndex, colIndex);
                    if (header != null) {
                        hcv = header.getAccessibleContext().getAccessibleName();
                    } else {
                        logger.error("headerAT.getAccessibleAt is null");
                    }
                } else {
                    logger.warning("getAccessibleColumnHeader is null");
                }
            }

        }

        logger.trace("End");
        return hcv;
    }

    /**
     * get the data for an entire table matrix
     * @param maxResults constraint on the number of rows to be returned from the bridge level
     * @return     xml with the content
     */
    public String extractData(final AccessibleContext ac,
                              final boolean getColNames,
                              final int maxResults) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = extractData(ac, getColNames, maxResults);
                }
            }, ac);

            return (String) result.resultValue;
        }
        
        if (ac == null) {
            logger.error("null argument");
            return null;
        }

        logger.trace("Start, ac = " + ac.getClass().toString());

        AccessibleTable aTable = ac.getAccessibleTable();

        if (aTable == null) {
            logger.error("Not a table");
            return null;
        }

        // Rows are capped by maxResults: 100 with a 250-row table gives 100, and 0 or a negative
        // value gives no rows; every column is always included.
        int aRowCount = Math.min(maxResults, aTable.getAccessibleRowCount());
        int aColCount = aTable.getAccessibleColumnCount();
        AccessibleContext aCell;
        String cellValue;
        // The cache is built before the cell loop and reset once the rows are built;
        // GetColumnNames supplies one name per column, used as each cell's name attribute.
        accContextUtils.calculateCacheIfNecessary(ac);
        String[] colNames = accTableUtils.GetColumnNames(ac, aColCount, getColNames);

        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.newDocument();
            Element results = doc.createElement("extract");

            for (int r = 0; r < aRowCount; r++) {
                Element xmlRow = doc.createElement("row");

                for (int c = 0; c < aColCount; c++) {
                    aCell = accTableUtils.getAccessibleTableCellAccessibleContext(aTable, r, c);
                    cellValue = "";

                    if (aCell != null) {
                        try {
                            cellValue = getElementValue(aCell);

                            // A cell with an empty value but with children takes its value from
                            // its descendants; an exception for one cell leaves only that cell
                            // empty and the extraction goes on.
                            if ((cellValue == null || cellValue.length() == 0) && aCell.getAccessibleChildrenCount() > 0)
                            {
                                cellValue = accChildrenUtils.getValueOfElementDescendents(aCell);
                            }
                        } catch (Exception e) {
                            logger.exception("Exception", e);
                            cellValue = "";
                        }
                    }

                    // Output shape: an extract root holding one row element per table row, each
                    // with one column element per column carrying the name attribute and the cell
                    // text.
                    Element xmlCell = doc.createElement("column");
                    xmlCell.appendChild(doc.createTextNode(cellValue));
                    xmlCell.setAttribute("name", colNames[c]);
                    xmlRow.appendChild(xmlCell);
                }

                results.appendChild(xmlRow);
            }

            accContextUtils.resetCacheIfNecessary(ac);

            doc.appendChild(results);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            try {
                // Secure processing and blocked external access are requested; a factory lacking
                // these features logs the problem and the transform still runs.
                transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
                transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            } catch (Exception ex) {
                logger.error("Can't set property: " + ex);
            } catch (Error err) {
                logger.error("Can't set property: " + err);
            }
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            StringWriter writer = new StringWriter();
            Result resultStreamWriter = new StreamResult(writer);
            // The root element, not the whole Document, is transformed.
            DOMSource source = new DOMSource(doc.getDocumentElement());

            transformer.transform(source, resultStreamWriter);
            String res = writer.toString();

            if (jreVersionService.isRunningOnJre4()) {
                // On JRE 1.4 only, every character outside the listed character class is removed
                // from the serialized text.
                res = res.replaceAll("[^(\\x09\\x0A\\x0D\\x20-\\x7E\\x85\\xA0-\\uD7FF\\uE000-\\uFDCF\\uFDF0-\\uFFFD)]", "");
            }

            logger.trace("End");
            return res;

        } catch (Exception ex) {
            logger.exception("Exception", ex);
        } catch (Error err) {
            // Errors are caught as well as exceptions, and both paths return null.
            logger.error("Missing functionality to extract data. Installing Apache Xalan-J will allow extract data to work. " + err);
        }

        return null;
    }

    public int clearSelectedItems(final AccessibleContext ac) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Integer(clearSelectedItems(ac));
                }
            }, ac);

            return ((Integer) result.resultValue).intValue();
        }
        
        // A null element gives 0; otherwise the selection is cleared and 1 is returned without
        // checking the outcome.
        if (ac == null) {
            return 0;
        }

        accSelectionUtils.clearAccessibleSelectionFromContext(ac);

        return 1;
    }

    public JavaTextInfo[][] scrapeMultipleText(final AccessibleContext[] objects) {
        // Validation comes before the thread switch because objects[0] is needed as the context
        // for invokeAndWait.
        if (objects == null || objects.length == 0) {
            logger.error("Invalid objects");
            throw new IllegalArgumentException();
        }

        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = scrapeMultipleText(objects);
                }
            }, objects[0]);

            return (JavaTextInfo[][]) result.resultValue;
        }
        
        logger.trace("Start");
        List finalResult = new ArrayList();
        int maxLength = 1;

        for (int i = 0; i < objects.length; i++) {
            List texts = new ArrayList();
            // Each element is scraped like scrapeText: its own text included and no search text.
            accTextUtils.parseObject(objects[i], false, false, null, texts);
            JavaTextInfo[] result = (JavaTextInfo[]) texts.toArray(new JavaTextInfo[texts.size()]);

            int length = result != null ? result.length : 0;
            logger.trace("End, object " + i + ": result.length=" + length);

            if (length > maxLength) {
                maxLength = length;
            }

            finalResult.add(result);
        }

        // The list holds exactly objects.length entries, so toArray fills the supplied array: each
        // slot gets that element's own result array, replacing the preallocated inner arrays, and
        // every row keeps its own length.
        return (JavaTextInfo[][]) finalResult.toArray(new JavaTextInfo[objects.length][maxLength]);
    }

    /**
     * Runs a depth first search for the given partial search requests, starting from the given context
     * or from the top parent of the given window.
     */
    public UnifiedSearchResult findSelectors(final int hWnd,
                                             final AccessibleContext ctx,
                                             final PartialSearchRequest[] partialSearchRequests,
                                             final long selectorRequestCacheId,
                                             final int executionTimeout,
                                             final boolean optimizeForRetrievingAllPartialResults,
                                             final ScreenData screenData) {

        // Operator precedence makes the test (ctx == null && hWnd == 0) || partialSearchRequests
        // == null. There is no dispatch-thread redirection at the top: only the steps that touch
        // components are sent there, so the search can be run in slices.
        if (ctx == null && hWnd == 0 || partialSearchRequests == null) {
            logger.error("Invalid parameters");
            return null;
        }

        logger.trace("Start  Requests count = " + partialSearchRequests.length);

        boolean searchInChildren = true;
        AccessibleContext parent = ctx;

        if (parent == null) {
            logger.trace("Parent is null, start from native window");

            // The top parent is looked up on the dispatch thread when possible; if that throws or
            // returns null, it is tried again on the current thread.
            if (!InvocationUtils.isDispatchThread()) {
                try {
                    final EDTResult result = new EDTResult();

                    InvocationUtils.invokeAndWait(new Runnable() {
                        public void run() {
                            result.resultValue = accContextUtils.getTopParentFromWnd(hWnd);
                        }
                    }, null);

                    parent = (AccessibleContext) result.resultValue;
                } catch (Exception e) {
                    logger.exception("Exception thrown when trying to find the top parent from window handle", e);
                }
            }

            if (parent == null) {
                parent = accContextUtils.getTopParentFromWnd(hWnd);
            }

            // Starting from a window means the top parent itself is searched, not only its
            // children.
            searchInChildren = false;

            if (parent == null) {
                logger.error("getTopParentFromWnd failed");
                return null;
            }
        }

        // The generator is reset with the caller's cache id before the search; getNext after the
        // search gives the id returned with the results.
        ResultIdGenerator.reset(selectorRequestCacheId);

        DepthFirstSearchAlgorithm searchAlgorithm;

        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();
            final AccessibleContext ctxFinal = parent;
            final boolean searchInChildrenFinal = searchInChildren;

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    // The algorithm is also constructed on the dispatch thread, since construction
                    // may already walk the tree.
                    result.resultValue = new DepthFirstSearchAlgorithm(ctxFinal, searchInChildrenFinal, optimizeForRetrievingAllPartialResults, partialSearchRequests, executionTimeout, screenData);
                }
            }, parent);

            searchAlgorithm = (DepthFirstSearchAlgorithm) result.resultValue;
        } else {
            searchAlgorithm = new DepthFirstSearchAlgorithm(parent,
                                                            searchInChildren,
                                                            optimizeForRetrievingAllPartialResults,
                                                            partialSearchRequests,
                                                            executionTimeout,
                                                            screenData);
        }

        if (searchAlgorithm != null) {
            logger.trace("DepthFirstSearchAlgorithm initialized");

            int frameTimeoutInMilliseconds;

            // With optimization, each dispatch-thread visit is limited to 20 ms, leaving the
            // thread free for other events between visits; without it, one visit gets the whole
            // executionTimeout.
            if (optimizeForRetrievingAllPartialResults) {
                frameTimeoutInMilliseconds = 20;
                logger.trace("Partitioning search in frames of " + frameTimeoutInMilliseconds + "ms");
            } else {
                logger.trace("Searching without partitioning");
                frameTimeoutInMilliseconds = executionTimeout;
            }

            FindSelectorsResult[] results = null;

            // Only run a time slice of the algorithm at a time
            if (!InvocationUtils.isDispatchThread()) {
                final EDTResult result = new EDTResult();

                // When construction already finished the search, the results are taken directly
                // and the loop below never runs.
                if (searchAlgorithm.isCompleted()) {
                    // The search for the top parent context does not have any children
                    logger.trace("No children were found");
                    results = searchAlgorithm.getResults();
                }

                // keep the EDT free as much as possible between the search steps
                while (!searchAlgorithm.isCompleted()) {
                    logger.trace("Search step");

                    InvocationUtils.invokeAndWait(new Runnable() {
                        public void run() {
                            searchAlgorithm.continueSearching(frameTimeoutInMilliseconds);

                            if (searchAlgorithm.isCompleted()) {
                                result.resultValue = searchAlgorithm.getResults();
                            }
                        }
                    }, parent);

                    // result.resultValue is set only by the slice that completes the search, so
                    // results stays null until that last slice.
                    results = (FindSelectorsResult[]) result.resultValue;
                }

                // The overall deadline can pass between that slice's check and the loop's, so the
                // results found so far are taken here when no slice took them.
                if (results == null) {
                    InvocationUtils.invokeAndWait(new Runnable() {
                        public void run() {
                            result.resultValue = searchAlgorithm.getResults();
                        }
                    }, parent);
                    results = (FindSelectorsResult[]) result.resultValue;
                }

                logger.trace("Completed");
            } else {
                logger.trace("Searching in one step because the calling thread is already the UI thread");
                // On the dispatch thread the whole search runs in one call with the full timeout
                // and no slicing.
                searchAlgorithm.continueSearching(executionTimeout);
                results = searchAlgorithm.getResults();
            }

            long resultCacheId = ResultIdGenerator.getNext();

            if (results != null) {
                logger.trace("End. Results length: " + results.length);
            } else {
                logger.error("End. Null results");
            }

            // Null results are still wrapped together with the new cache id.
            return new UnifiedSearchResult(results, resultCacheId);
        }

        logger.error("DepthFirstSearchAlgorithm initialization failed");
        return null;
    }

    public boolean scrollIntoView(final AccessibleContext obj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = new Boolean(scrollIntoView(obj));
                }
            }, obj);

            return ((Boolean) result.resultValue).booleanValue();
        }
        
        logger.trace("Start");
        if (obj == null) {
            logger.error("Invalid obj");
            throw new IllegalArgumentException();
        }

        // Scrolling is delegated to AccessibleContextUtils, whose boolean is returned after
        // logging.
        boolean success = getAccContextUtils().scrollIntoView(obj);

        if (success) {
            logger.trace("Successfully scrolled element into view.");
        } else {
            logger.trace("Could not scroll element into view.");
        }

        return success;
    }

    /*
     * Refreshes the set of monitored native events.
     */
    public void monitorNativeEvents(final int nativeWindow,
                                    final NativeEventData[] eventsToMonitor,
                                    final NativeEventData[] eventsToStopMonitoring) {
        if (!InvocationUtils.isDispatchThread()) {
            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    monitorNativeEvents(nativeWindow, eventsToMonitor, eventsToStopMonitoring);
                }
            }, NativeWindowHelper.getContextFromNativeWindowHandle(nativeWindow));

            // Returns once the call on the dispatch thread has finished.
            return;
        }
        
        logger.trace("Start");

        // Both arrays are required; a null one only logs an error and monitoring stays as it was,
        // without an exception.
        if (eventsToMonitor == null || eventsToStopMonitoring == null) {
            logger.error("Invalid arguments");
        } else {
            // Creates the events service on first use, then applies both lists in one refresh.
            getNativeEventsService().refreshMonitoredEvents(eventsToMonitor, eventsToStopMonitoring);
        }

        logger.trace("End");
    }

    /**
     * Skip searching inside tables when looking for an 'internal frame'
     *
     * @param accCtx  child element
     * @param tagName searched role
     */
    private boolean isSkippableForSearch(AccessibleContext accCtx, String tagName) {
        try {
            AccessibleRole role = accCtx.getAccessibleRole();
            if (role != null) {
                // Only tables are skipped, and only when the searched role is exactly "internal
                // frame"; any Throwable is logged and treated as not skippable.
                if (role.equals(AccessibleRole.TABLE)) {
                    if (tagName != null && tagName.equals("internal frame")) {
                        logger.trace("Detected skippable for search of role 'internal frame' inside role 'table'");
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            logger.exception("Exception", t);
        }
        return false;
    }

    public String getElemBackgroundColor(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemBackgroundColor(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }
        
        try {
            logger.trace("Start");

            AccessibleContext accessibleContext = accObj;

            if (accessibleContext == null) {
                accessibleContext = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
                if (accessibleContext == null) {
                    logger.error("getContextFromNativeWindowHandle failed");
                    return null;
                }
            }

            // Null when the element offers no AccessibleComponent or no color; otherwise the
            // color's string form comes from StringUtils.serializeColor.
            AccessibleComponent accComponent = accessibleContext.getAccessibleComponent();
            if (accComponent == null) {
                logger.warning("AccessibleComponent is null.");
                return null;
            }

            Color backgroundColor = accComponent.getBackground();
            if (backgroundColor == null) {
                logger.warning("Background color is null");
                return null;
            }

            String serializedColor = StringUtils.serializeColor(backgroundColor);

            logger.trace("End");
            return serializedColor;
        } catch (Exception e) {
            logger.exception("Exception: ", e);
            return null;
        }
    }

    public String getElemForegroundColor(final int hWnd, final AccessibleContext accObj) {
        if (!InvocationUtils.isDispatchThread()) {
            final EDTResult result = new EDTResult();

            InvocationUtils.invokeAndWait(new Runnable() {
                public void run() {
                    result.resultValue = getElemForegroundColor(hWnd, accObj);
                }
            }, accObj);

            return (String) result.resultValue;
        }
        
        try {
            logger.trace("Start");

            AccessibleContext accessibleContext = accObj;

            if (accessibleContext == null) {
                accessibleContext = NativeWindowHelper.getContextFromNativeWindowHandle(hWnd);
                if (accessibleContext == null) {
                    logger.error("getContextFromNativeWindowHandle failed");
                    return null;
                }
            }

            // Same lookup as the background color, reading the foreground color instead.
            AccessibleComponent accComponent = accessibleContext.getAccessibleComponent();
            if (accComponent == null) {
                logger.warning("AccessibleComponent is null.");
                return null;
            }

            Color foregroundColor = accComponent.getForeground();
            if (foregroundColor == null) {
                logger.warning("Foreground color is null");
                return null;
            }

            String serializedColor = StringUtils.serializeColor(foregroundColor);

            logger.trace("End");
            return serializedColor;
        } catch (Exception e) {
            logger.exception("Exception: ", e);
            return null;
        }
    }

    private static boolean loadUiPathBridgeDll() {
        boolean succeeded = false;

        // The base library name gets "_x64" when sun.arch.data.model is "64"; any other or missing
        // value keeps the plain name.
        String libName = "UiPathJavaBridgeImplV8";

        String platform = System.getProperty("sun.arch.data.model");

        if (platform != null && platform.equals("64")) {
            libName += "_x64";
        }

        // look for the library next to the location of this class
        // Path of the jar or folder this class was loaded from, cut after the last '/':
        // "/opt/app/lib/bridge.jar" becomes "/opt/app/lib/".
        String assemblyPath = UiPathBridgeImpl.class.getProtectionDomain().getCodeSource().getLocation().getPath();

        int pos = assemblyPath.lastIndexOf("/");
        if (pos != -1) {
            assemblyPath = assemblyPath.substring(0, pos + 1);
        }

        // The parent folder is tried first, then the class's own folder; the first load that
        // succeeds wins and the second is not attempted.
        if (loadUiPathBridgeDll(libName, assemblyPath, "../")) {
            succeeded = true;
        } else if (loadUiPathBridgeDll(libName, assemblyPath, "")) {
            succeeded = true;
        }

        return succeeded;
    }

    private static boolean loadUiPathBridgeDll(String libName, String assemblyPath, String folderName) {
        try {
            String libPath = assemblyPath + folderName + libName + ".dll";
            File file = new File(libPath);
            // The canonical path resolves the "../" step: "/opt/app/lib/../Name.dll" becomes
            // "/opt/app/Name.dll". "%20" is turned back into spaces because the code source path
            // keeps spaces encoded, and System.load needs a real absolute path.
            String canonicalPath = file.getCanonicalPath();
            canonicalPath = StringUtils.ReplaceAll(canonicalPath, "%20", " ");

            System.load(canonicalPath);

            System.out.println("UiPathJavaBridge DLL loaded from: " + canonicalPath);
            return true;
        } catch (IOException e) {
            System.out.println("loadUiPathBridgeDll - " + e);
        } catch (UnsatisfiedLinkError e) {
            System.out.println("loadUiPathBridgeDll - " + e);
        }

        return false;
    }

    /*
     * Forces the AccessibleBundle table to be loaded and adds lookup entries for the default and US locales.
     */
    private void initAccessibleBundleMap() {
        try {
            final AccessibleRole role = AccessibleRole.UNKNOWN;

            // force bundle's table map to fix itself
            role.toDisplayString();

            if (!Locale.getDefault().equals(Locale.US)) {
                role.toDisplayString(Locale.US);
            }

            Hashtable aBundleTable = null;

            // On JRE 1.3 the table is not read; elsewhere the static "table" field of
            // AccessibleBundle is fetched by reflection.
            if (!jreVersionService.isRunningOnJre13()) {
                aBundleTable = (Hashtable) ReflectionHelpers.getDeclaredField(AccessibleBundle.class,
                   "table");
            }

            if (aBundleTable != null) {
                Locale loc = Locale.getDefault();
                String key;

                // Hashtable.contains tests values and containsKey tests keys: when a locale is
                // present only as a key, an extra entry "fix_tablelookup_<locale>" mapping to the
                // locale is added so contains(loc) holds too. After that the condition is false,
                // so the entry is added only once.
                if (!aBundleTable.contains(loc) && aBundleTable.containsKey(loc)) {
                    key = "fix_tablelookup_" + loc.toString();
                    aBundleTable.put(key, loc);
                }

                loc = Locale.US;
                if (!aBundleTable.contains(loc) && aBundleTable.containsKey(loc)) {
                    key = "fix_tablelookup_" + loc.toString();
                    aBundleTable.put(key, loc);
                }
            }

        } catch (Exception e) {
            logger.exception("Exception", e);
        }
    }

    /**
     * Build a map which maps the US display string to the concrete AccessibleRole,
     * and fill in the role lists used by the search.
     */
    private void initAccessibleRoleMap() {
        try {
            Class c = Class.forName("javax.accessibility.AccessibleRole");
            if (null != c) {
                AccessibleRole role = AccessibleRole.UNKNOWN;
                Field[] fs = c.getFields();

                for (int i = 0; i < fs.length; i++) {
                    Field f = fs[i];
                    // Only public fields whose type is AccessibleRole are taken; f.get ignores its
                    // argument for static fields, and each role is stored under its US display
                    // string.
                    if (AccessibleRole.class == f.getType()) {
                        AccessibleRole ar = (AccessibleRole) f.get(role);
                        String key = ar.toDisplayString(Locale.US);
                        accessibleRoleMap.put(key, ar);
                    }
                }
            }
        } catch (Exception e) {
            logger.exception("Exception", e);
        }

        extendedVirtualNameSearchRoles.add(AccessibleRole.COMBO_BOX);
        // Each optional role is added inside its own try, so a JRE that lacks the constant throws
        // NoSuchFieldError only for that role, which is then left out.
        try {
            extendedVirtualNameSearchRoles.add(AccessibleRole.DATE_EDITOR);
        } catch (NoSuchFieldError nsfe) {
        } // role missing on older JREs
        extendedVirtualNameSearchRoles.add(AccessibleRole.LIST);
        extendedVirtualNameSearchRoles.add(AccessibleRole.PASSWORD_TEXT);
        extendedVirtualNameSearchRoles.add(AccessibleRole.SLIDER);
        try {
            extendedVirtualNameSearchRoles.add(AccessibleRole.SPIN_BOX);
        } catch (NoSuchFieldError nsfe) {
        } // role missing on older JREs
        extendedVirtualNameSearchRoles.add(AccessibleRole.TABLE);
        extendedVirtualNameSearchRoles.add(AccessibleRole.TEXT);
        extendedVirtualNameSearchRoles.add(AccessibleRole.UNKNOWN);

        // Roles added here are read through getNoExtendedVirtualNameSearchParentRoles.
        noExtendedVirtualNameSearchParentRoles.add(AccessibleRole.TABLE);
        noExtendedVirtualNameSearchParentRoles.add(AccessibleRole.TOOL_BAR);

        // Roles added here are read through getUseComponentChildrenSearchRoles.
        useComponentChildrenSearchRoles.add(AccessibleRole.PANEL);
        useComponentChildrenSearchRoles.add(AccessibleRole.GLASS_PANE);
        useComponentChildrenSearchRoles.add(AccessibleRole.ROOT_PANE);
        useComponentChildrenSearchRoles.add(AccessibleRole.SCROLL_PANE);
        useComponentChildrenSearchRoles.add(AccessibleRole.VIEWPORT);
        useComponentChildrenSearchRoles.add(AccessibleRole.FRAME);
        useComponentChildrenSearchRoles.add(AccessibleRole.WINDOW);
        useComponentChildrenSearchRoles.add(AccessibleRole.DIALOG);
        try {
            useComponentChildrenSearchRoles.add(AccessibleRole.GROUP_BOX);
        } catch (NoSuchFieldError nsfe) {
        } // role missing on older JREs
        useComponentChildrenSearchRoles.add(AccessibleRole.UNKNOWN);

        // roles that use the accessible value as a text-like value
        accessibleValueSearchRoles.add(AccessibleRole.PROGRESS_BAR);
        accessibleValueSearchRoles.add(AccessibleRole.SLIDER);
        accessibleValueSearchRoles.add(AccessibleRole.SCROLL_BAR);
    }

    public void debugString(String message) {
        logger.debug(message);
    }

    public static String getJavaVersionProperty() {
        return System.getProperty("java.version");
    }

    /*
     * Starts the native wrapper.
     */
    public void startWrapper() {
        // start is native, so this call throws UnsatisfiedLinkError when the static initializer
        // could not load the library. Once started, the native side hears of the JVM's end.
        start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                javaShutdown();
            }
        });
    }

    /**
     * The native methods are linked against the library loaded in the static initializer; calling
     * any of them when that load failed throws UnsatisfiedLinkError.
     */
    private native void start();
    public native void javaShutdown();
    public native int jawtGetNativeWindowHandleFromComponent(Component comp);
    public native Component jawtGetComponentFromNativeWindowHandle(int hwnd);
    public native void raiseNativeEvent(AccessibleContext ctx, int eventType, String appId, String eventTimeStamp, String relatedData);
    public native void raiseMutationEvent(int processId);
    public native void raiseNativeEventMatchedSync(EventTargetDetails[] relatedTargets, int processId, String eventType, String eventTimeStamp);
    public boolean useJAWT_DLL() { return useJAWT_DLL; }

    public AccessibleActionUtils getAccActionUtils() { return accActionUtils; }
    public AccessibleChildrenUtils getAccChildrenUtils() { return accChildrenUtils; }
    public AccessibleComponentUtils getAccComponentUtils() { return accComponentUtils; }
    public AccessibleContextUtils getAccContextUtils() { return accContextUtils; }
    public AccessibleSelectionUtils getAccSelectionUtils() { return accSelectionUtils; }
    public AccessibleTableUtils getAccTableUtils() { return accTableUtils; }
    public AccessibleTextUtils getAccTextUtils() { return accTextUtils; }
    public JreVersionService getJreVersionService() { return jreVersionService; }

    public ArrayList getUseComponentChildrenSearchRoles() { return useComponentChildrenSearchRoles; }
    public ArrayList getExtendedVirtualNameSearchRoles() { return extendedVirtualNameSearchRoles; }
    public ArrayList getNoExtendedVirtualNameSearchParentRoles() { return noExtendedVirtualNameSearchParentRoles; }
    public int getDefaultResponseTimeout() { return DEFAULT_RESPONSE_TIMEOUT; }
    /**
     * Created on the first call and the same instance returned afterwards.
     */
    public NativeEventsService getNativeEventsService() {
        if (nativeEventsService == null) {
            nativeEventsService = new NativeEventsService();
        }

        return nativeEventsService;
    }
}
