/*
 * A small host app for the bridge. Start it with the bridge jar on the class path and the provider
 * named in javax.accessibility.assistive_technologies; the JDK then activates the provider at the
 * first Toolkit use. Once its window shows, the main thread (not the event dispatch thread) acts
 * as the native caller would: it takes the window's native handle and asks the bridge for the
 * element under a point, its role and name, and the focused element.
 */
import ZenvaRo.ElementPurpose;
import ZenvaRo.NativeWindow.NativeWindowHelper;
import ZenvaRo.UiPathBridgeImpl;
import ZenvaRo.Utils.ScreenData;

import java.awt.FlowLayout;
import java.awt.Point;

import javax.accessibility.AccessibleContext;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ExampleHost {
	public static void main(String[] args) throws Exception {
		final JFrame frame = new JFrame("Example host");
		final JButton ok = new JButton("OK");
		final JTextField field = new JTextField("abc", 10);
		SwingUtilities.invokeAndWait(() -> {
			frame.setLayout(new FlowLayout());
			frame.add(new JLabel("Name:"));
			frame.add(field);
			frame.add(ok);
			frame.setSize(320, 100);
			frame.setVisible(true);
			field.requestFocusInWindow();
		});
		Thread.sleep(1000);

		UiPathBridgeImpl bridge = UiPathBridgeImpl.theAccessBridge;
		System.out.println("bridge: " + (bridge != null ? "active" : "not active")
				+ ", native library loaded: " + UiPathBridgeImpl.isNativeBridgeDllLoaded());
		if (bridge == null) {
			frame.dispose();
			System.exit(1);
		}
		int hWnd = NativeWindowHelper.getNativeWindowHandleFromComponent(frame);
		System.out.println("window handle: 0x" + Integer.toHexString(hWnd));

		Point p = ok.getLocationOnScreen();
		int x = p.x + ok.getWidth() / 2, y = p.y + ok.getHeight() / 2;
		ScreenData screen = new ScreenData(1.0f, 0, 0);
		AccessibleContext hit = bridge.getElemFromPoint(hWnd, x, y, new ElementPurpose(ElementPurpose.ANY), 5000, screen);
		System.out.println("element at (" + x + "," + y + "): role=" + bridge.getElemRole(hWnd, hit)
				+ " name=" + bridge.getElemName(hWnd, hit) + " rect=" + bridge.getElemRectangle(hWnd, hit, screen));
		System.out.println("window: role=" + bridge.getElemRole(hWnd, null) + " name=" + bridge.getElemName(hWnd, null));

		AccessibleContext focus = bridge.getFocus(hWnd);
		System.out.println("focus: role=" + bridge.getElemRole(hWnd, focus) + " value=" + bridge.getElementValue(focus)
				+ " virtual name=" + bridge.getElemVirtName(hWnd, focus));

		SwingUtilities.invokeAndWait(frame::dispose);
		System.exit(0);
	}
}
