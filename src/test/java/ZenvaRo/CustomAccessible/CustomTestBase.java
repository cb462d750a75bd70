/*
 * Shared fixture for the CustomAccessible tests. It reads the bridge built when the toolkit starts
 * and runs work on the event thread, returning its value or rethrowing its exception. It shows
 * windows and waits for them to settle, and it shifts component-relative points and rectangles to
 * screen coordinates for the bridge's hit-test and bounds jobs. Windows a test shows are disposed
 * after that test.
 */
package ZenvaRo.CustomAccessible;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import ZenvaRo.ElementPurpose;
import ZenvaRo.NativeWindow.NativeWindowHelper;
import ZenvaRo.UiPathBridgeImpl;
import ZenvaRo.Utils.ScreenData;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.accessibility.AccessibleContext;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/** Shared set-up of the Custom* tests: the bridge the provider built, windows shown under Xvfb, EDT calls. */
abstract class CustomTestBase {
	static UiPathBridgeImpl bridge;
	/**
	 * Tests compare the bridge's rectangles with raw AWT screen coordinates, so this value is
	 * expected to leave them unscaled and unshifted.
	 */
	static final ScreenData SCREEN = new ScreenData(1.0f, 0, 0);
	/**
	 * JUnit makes a new instance for each test method by default, so this list holds only the
	 * current test's windows.
	 */
	final List<Window> windows = new ArrayList<>();

	@BeforeAll
	static void startBridge() {
		// Starting the default toolkit loads the configured assistive technologies;
		// theAccessBridge is read only after that.
		Toolkit.getDefaultToolkit();
		bridge = UiPathBridgeImpl.theAccessBridge;
		assertNotNull(bridge, "provider did not build the bridge");
	}

	@AfterEach
	void closeWindows() throws Exception {
		edt(() -> { for (Window w : windows) w.dispose(); return null; });
	}

	static <T> T edt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] e = new Exception[1];
		// The callable's exception is caught inside the runnable and rethrown below on the calling
		// thread, and the one-element arrays carry the result and the exception out of the lambda.
		// invokeAndWait throws when called on the event thread itself, so edt calls must not be
		// nested.
		SwingUtilities.invokeAndWait(() -> { try { r[0] = c.call(); } catch (Exception x) { e[0] = x; } });
		if (e[0] != null)
			throw e[0];
		@SuppressWarnings("unchecked") T t = (T)r[0];
		return t;
	}

	<W extends Window> W show(W w) throws Exception {
		windows.add(w);
		// Each newly shown window is placed 20 pixels right of the previous one; the first lands
		// at x 70, because size() already counts it.
		edt(() -> { w.pack(); w.setLocation(50 + 20 * windows.size(), 50); w.setVisible(true); return null; });
		// Waits up to 100 × 50 ms, that is 5 s, for the window to show, then lets the event queue
		// drain and pauses 300 ms more before tests read screen positions.
		for (int i = 0; i < 100 && !w.isShowing(); i++)
			Thread.sleep(50);
		new Robot().waitForIdle();
		Thread.sleep(300);
		return w;
	}

	/** The context CustomTranslator gives for an object, as the walks ask for it (on the EDT). */
	static AccessibleContext translate(Object o) throws Exception {
		// Meant only for objects the translator maps to an accessible; a null result makes
		// getAccessibleContext throw.
		return edt(() -> CustomTranslator.getAccessible(o).getAccessibleContext());
	}

	static int hwnd(Component c) throws Exception {
		return edt(() -> NativeWindowHelper.getNativeWindowHandleFromComponent(c));
	}

	/** The element the bridge finds at a point given relative to a component (screen point = origin + offset). */
	static AccessibleContext at(Window w, Component c, int dx, int dy) throws Exception {
		Point p = edt(() -> c.getLocationOnScreen());
		// Example: a component at screen (70, 50) with offset (95, 65) is hit-tested at (165,
		// 115).
		return bridge.getElemFromPoint(hwnd(w), p.x + dx, p.y + dy, new ElementPurpose(ElementPurpose.ANY), 10000, SCREEN);
	}

	static Rectangle screenRect(Component c, Rectangle r) throws Exception {
		Point p = edt(() -> c.getLocationOnScreen());
		return new Rectangle(p.x + r.x, p.y + r.y, r.width, r.height);
	}
}
