package ZenvaRo.Monitor;

import static org.junit.jupiter.api.Assertions.*;

import ZenvaRo.AccessibleUtils.AccessibleContextUtils;
import ZenvaRo.Search.AttributeValue.AttributesContainer;
import ZenvaRo.Search.AttributeValue.StringAttributeValue;
import ZenvaRo.UiPathBridgeImpl;

import java.awt.*;
import java.awt.event.InputEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.function.LongFunction;
import java.util.stream.Collectors;

import javax.swing.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * A real window per test, monitorNativeEvents called off the EDT as the native caller does, and the
 * native stand-in's log (UIPATH_BRIDGE_STUB_LOG) read back: raiseNativeEvent lines are split into
 * [kind, name, hwnd, role, eventName, data].
 */
abstract class MonitorTestSupport
{
    static final NativeEventData[] NONE = new NativeEventData[0];
    static UiPathBridgeImpl bridge;
    static Robot robot;
    static Path log;
    static int nextId = 100;
    JFrame frame;
    int hwnd;
    final List<NativeEventData> subscribed = new ArrayList<>();

    @BeforeAll
    static void boot() throws Exception
    {
        Toolkit.getDefaultToolkit();
        bridge = UiPathBridgeImpl.theAccessBridge;
        assertNotNull(bridge, "the provider built no bridge");
        robot = new Robot();
        robot.setAutoDelay(15);
        log = Paths.get(System.getenv("UIPATH_BRIDGE_STUB_LOG"));
    }

    @AfterEach
    void tearDown()
    {
        if (!subscribed.isEmpty())
            unsubscribe(subscribed.toArray(NONE));
        if (frame != null)
            edt(frame::dispose);
    }

    static void edt(Runnable r)
    {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets input reach the window and the EDT finish with it (Robot.waitForIdle is slow under Xvfb). */
    static void idle()
    {
        for (int i = 0; i < 2; i++) {
            robot.delay(150);
            edt(() -> {});
        }
    }

    /** Shows content in a new frame (with bar as menu bar when given) and reads the frame's handle. */
    void show(JComponent content, JMenuBar bar)
    {
        edt(() -> {
            frame = new JFrame("Monitor");
            frame.setJMenuBar(bar);
            frame.setContentPane(content);
            frame.setBounds(40, 40, 420, 320);
            frame.setVisible(true);
        });
        for (int i = 0; i < 100 && !frame.isShowing(); i++)
            robot.delay(50);
        idle();
        hwnd = AccessibleContextUtils.getTopLevelWindowHandleFromAccessibleContext(frame.getAccessibleContext());
        assertNotEquals(0, hwnd);
    }

    static JPanel panel(Component... children)
    {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 20));
        for (Component c : children)
            p.add(c);
        return p;
    }

    static NativeEventData filter(String name)
    {
        return new NativeEventData(nextId++, name, false, null, false);
    }

    /** A sync filter whose selector is the single tag role=role. */
    static NativeEventData roleFilter(String name, String role, boolean children)
    {
        AttributesContainer tag = AttributesContainer.buildFromRole(new StringAttributeValue(false, 0, role, 1.0));
        return new NativeEventData(nextId++, name, true, new AttributesContainer[] {tag}, children);
    }

    void monitor(NativeEventData[] add, NativeEventData[] remove)
    {
        bridge.monitorNativeEvents(hwnd, add, remove);
        subscribed.removeAll(Arrays.asList(remove));
        subscribed.addAll(Arrays.asList(add));
    }

    void subscribe(NativeEventData... d)
    {
        monitor(d, NONE);
    }

    void unsubscribe(NativeEventData... d)
    {
        monitor(NONE, d);
    }

    static long mark()
    {
        idle();
        try {
            return Files.exists(log) ? Files.size(log) : 0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lines of one kind (any kind for null) written after from for this test's window, split at
     * tabs; other runs may write to the same log.
     */
    List<String[]> read(long from, String kind)
    {
        try {
            byte[] all = Files.exists(log) ? Files.readAllBytes(log) : new byte[0];
            String text = new String(all, (int) from, all.length - (int) from, StandardCharsets.UTF_8);
            return text.lines().map(l -> l.split("\t", -1)).filter(f -> (kind == null || f[0].equals(kind)) && Arrays.asList(f).contains("" + hwnd)).collect(Collectors.toList());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    List<String[]> raised(long from, String eventName)
    {
        return read(from, "raiseNativeEvent").stream().filter(f -> f[4].equals(eventName)).collect(Collectors.toList());
    }

    /** Polls q until it gives at least n lines (at most 5 s), lets the rest arrive and returns them all. */
    List<String[]> await(long from, LongFunction<List<String[]>> q, int n)
    {
        for (int i = 0; i < 50 && q.apply(from).size() < n; i++)
            robot.delay(100);
        idle();
        return q.apply(from);
    }

    /**
     * Subscribes to eventName, acts and returns what reached the native side; then unsubscribes,
     * acts again and checks that nothing more arrives.
     */
    List<String[]> roundTrip(String eventName, Runnable act, LongFunction<List<String[]>> q)
    {
        NativeEventData d = filter(eventName);
        subscribe(d);
        long m = mark();
        act.run();
        List<String[]> got = await(m, q, 1);
        assertFalse(got.isEmpty(), eventName + " did not reach the native side");
        unsubscribe(d);
        m = mark();
        act.run();
        idle();
        assertEquals(0, q.apply(m).size(), eventName + " still raised after unsubscribing");
        return got;
    }

    List<String[]> roundTrip(String eventName, Runnable act)
    {
        List<String[]> got = roundTrip(eventName, act, from -> raised(from, eventName));
        for (String[] f : got)
            assertEquals("" + hwnd, f[2]);
        return got;
    }

    /** The one line raised for the element called name. */
    static String[] on(List<String[]> lines, String name)
    {
        List<String[]> l = lines.stream().filter(f -> f[1].equals(name)).collect(Collectors.toList());
        assertEquals(1, l.size(), "events on " + name + ": " + l.stream().map(Arrays::toString).collect(Collectors.toList()));
        return l.get(0);
    }

    static Point center(Component c)
    {
        Point[] p = new Point[1];
        edt(() -> {
            Point o = c.getLocationOnScreen();
            p[0] = new Point(o.x + c.getWidth() / 2, o.y + c.getHeight() / 2);
        });
        return p[0];
    }

    static Point at(Component c, Rectangle r)
    {
        Point[] p = new Point[1];
        edt(() -> {
            Point o = c.getLocationOnScreen();
            p[0] = new Point(o.x + r.x + r.width / 2, o.y + r.y + r.height / 2);
        });
        return p[0];
    }

    static void click(Point p)
    {
        robot.mouseMove(p.x, p.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        idle();
    }

    static void click(Component c)
    {
        click(center(c));
    }

    static void type(int key)
    {
        robot.keyPress(key);
        robot.keyRelease(key);
        idle();
    }

    static String mouseData(Point p, int button)
    {
        return "{mouseLocationX: \"" + p.x + "\", mouseLocationY: \"" + p.y + "\", mouseButton: \"" + button + "\"}";
    }

    static String cell(int r, int c)
    {
        return "{row: \"" + r + "\", column: \"" + c + "\"}";
    }
}
