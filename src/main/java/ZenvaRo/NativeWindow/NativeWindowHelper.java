/*
 * Maps native window handles to the windows of this JVM and back, through the bridge's JAWT
 * natives. The calls work only once initHWNDcalls found the native library; until then every
 * handle is unknown (null / 0). Called from any thread.
 */
package ZenvaRo.NativeWindow;

import ZenvaRo.UiPathBridgeImpl;

import java.awt.Component;
import java.awt.Window;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;

public final class NativeWindowHelper
{
	private static volatile boolean initialized = false;
	private static final List handlers = new CopyOnWriteArrayList();
	/**
	 * Handles of the contexts already resolved from a handle; weak, so closed windows go away.
	 */
	private static final Map contextHandles = Collections.synchronizedMap(new WeakHashMap());

	private NativeWindowHelper()
	{
	}

	/**
	 * True when the native library is loaded and the JRE has JAWT.
	 */
	public static boolean initHWNDcalls()
	{
		initialized = UiPathBridgeImpl.isNativeBridgeDllLoaded()
				&& UiPathBridgeImpl.theAccessBridge != null && UiPathBridgeImpl.theAccessBridge.useJAWT_DLL();
		return initialized;
	}

	public static void addNativeWindowHandler(NativeWindowHandler handler)
	{
		handlers.add(handler);
	}

	public static AccessibleContext getContextFromNativeWindowHandle(int hWnd)
	{
		if (hWnd == 0)
			return null;
		for (int i = 0; i < handlers.size(); i++)
		{
			Accessible a = ((NativeWindowHandler) handlers.get(i)).getAccessibleFromNativeWindowHandle(hWnd);
			AccessibleContext ac = (a != null) ? a.getAccessibleContext() : null;
			if (ac != null)
			{
				contextHandles.put(ac, Integer.valueOf(hWnd));
				return ac;
			}
		}
		return null;
	}

	public static Component getComponentFromNativeWindowHandle(int hWnd)
	{
		if (hWnd == 0 || !initialized)
			return null;
		return UiPathBridgeImpl.theAccessBridge.jawtGetComponentFromNativeWindowHandle(hWnd);
	}

	/**
	 * The handle of a window's context: the live one of the window of this JVM whose context it
	 * is (a window shown again gets a new one), else one seen before; 0 for any other context.
	 */
	public static int getNativeWindowHandleFromContext(AccessibleContext ac)
	{
		if (ac == null)
			return 0;
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
		{
			if (windows[i].getAccessibleContext() == ac)
				return getNativeWindowHandleFromComponent(windows[i]);
		}
		Integer h = (Integer) contextHandles.get(ac);
		return (h != null) ? h.intValue() : 0;
	}

	/**
	 * The handle of the heavyweight component holding c (JAWT cannot take a lightweight one); 0
	 * when it is not displayable or the library is missing.
	 */
	public static int getNativeWindowHandleFromComponent(Component c)
	{
		while (c != null && c.isLightweight())
			c = c.getParent();
		if (c == null || !c.isDisplayable() || !initialized)
			return 0;
		return UiPathBridgeImpl.theAccessBridge.jawtGetNativeWindowHandleFromComponent(c);
	}
}
