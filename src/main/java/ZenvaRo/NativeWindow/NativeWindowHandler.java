/*
 * Turns a native window handle into the Accessible of that window; NativeWindowHelper asks its
 * handlers in the order they were added.
 */
package ZenvaRo.NativeWindow;

import javax.accessibility.Accessible;

public interface NativeWindowHandler
{
	Accessible getAccessibleFromNativeWindowHandle(int hWnd);
}
