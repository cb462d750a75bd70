/*
 * Handler for the windows of this JVM: the component JAWT finds for the handle, when it is
 * Accessible.
 */
package ZenvaRo.NativeWindow;

import java.awt.Component;

import javax.accessibility.Accessible;

public class DefaultNativeWindowHandler implements NativeWindowHandler
{
	public DefaultNativeWindowHandler()
	{
	}

	public Accessible getAccessibleFromNativeWindowHandle(int hWnd)
	{
		Component c = NativeWindowHelper.getComponentFromNativeWindowHandle(hWnd);
		return (c instanceof Accessible) ? (Accessible) c : null;
	}
}
