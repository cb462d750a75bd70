/*
 * Builds a single absolutely positioned Swing frame before a test class runs, records its native
 * window handle, and disposes of it after the class finishes. All tests in a class share the
 * static component fields, so a change one test makes to a component is still there for later
 * tests. Tests read and change Swing state through onEdt, or poll it with eventually, so those
 * reads happen on the event dispatch thread.
 */
package ZenvaRo;

import ZenvaRo.NativeWindow.NativeWindowHelper;
import ZenvaRo.Utils.ScreenData;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.accessibility.AccessibleContext;
import javax.swing.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** The window of gaps/core.md §4 (fixed bounds), shown once per test class; tests call the bridge off the EDT. */
abstract class CoreTestWindow
{
    static final ScreenData SD = new ScreenData(1.0f, 0, 0);
    static UiPathBridgeImpl bridge;
    static JFrame frame;
    static JPanel panel, red;
    static JLabel label;
    static JTextField field, findField;
    static JButton ok;
    static JCheckBox check;
    static JComboBox combo;
    static JList list, longList;
    static JTable table;
    static JTabbedPane tabs;
    static JSlider slider;
    /**
     * Counts the ActionEvents fired by ok, so a test can see whether a click through the bridge
     * reached the button.
     */
    static final AtomicInteger clicks = new AtomicInteger();
    static int hWnd;

    @BeforeAll
    static void showWindow() throws Exception
    {
        // The toolkit is started before theAccessBridge is read, so AWT is up by the time the
        // static field is taken.
        Toolkit.getDefaultToolkit();
        bridge = UiPathBridgeImpl.theAccessBridge;
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("Test");
            // A null layout keeps the bounds set in add; a layout manager would replace them on
            // the next layout pass.
            panel = new JPanel(null);
            add(label = new JLabel("Name:"), 10, 10, 60, 25);
            add(field = new JTextField("abc"), 75, 10, 100, 25);
            field.setName("nameField");
            add(ok = new JButton("OK") {}, 190, 10, 80, 25);
            ok.addActionListener(e -> clicks.incrementAndGet());
            add(check = new JCheckBox("Agree", true), 280, 10, 100, 25);
            add(combo = new JComboBox(new String[] {"Red", "Green", "Blue"}), 10, 45, 120, 25);
            // Index 1 selects "Green", so the combo starts on a value other than its first item.
            combo.setSelectedIndex(1);
            add(list = new JList(new String[] {"Apple", "Apricot", "Banana"}), 140, 45, 100, 60);
            table = new JTable(new String[][] {{"a", "b"}, {"c", "d"}, {"e", "f"}}, new String[] {"Col A", "Col B"});
            add(new JScrollPane(table), 250, 45, 200, 90);
            tabs = new JTabbedPane();
            tabs.addTab("One", new JPanel());
            tabs.addTab("Two", new JPanel());
            add(tabs, 10, 145, 200, 80);
            add(slider = new JSlider(0, 100, 42), 220, 145, 150, 40);
            add(red = new JPanel(), 380, 145, 60, 60);
            red.setBackground(Color.RED);
            String[] items = new String[100];
            // A hundred items in a 60 px tall list give longList far more rows than it can show,
            // so it scrolls.
            for (int i = 0; i < 100; i++)
                items[i] = "Item " + i;
            add(new JScrollPane(longList = new JList(items)), 460, 10, 100, 60);
            JToolBar bar = new JToolBar();
            bar.add(new JLabel("Find:"));
            bar.add(findField = new JTextField(8));
            add(bar, 10, 235, 250, 30);
            frame.setContentPane(panel);
            frame.setSize(600, 320);
            frame.setVisible(true);
        });
        // Polls for up to 100 × 50 ms = 5 s until the frame is showing, then waits a further 300
        // ms before its handle is read.
        for (int i = 0; i < 100 && !frame.isShowing(); i++)
            Thread.sleep(50);
        Thread.sleep(300);
        hWnd = NativeWindowHelper.getNativeWindowHandleFromContext(frame.getAccessibleContext());
    }

    private static void add(JComponent c, int x, int y, int w, int h)
    {
        c.setBounds(x, y, w, h);
        panel.add(c);
    }

    @AfterAll
    static void closeWindow() throws Exception
    {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    static AccessibleContext ctx(JComponent c)
    {
        return c.getAccessibleContext();
    }

    /**
     * Runs c on the EDT, blocks until it finishes and returns its value; a checked exception is
     * wrapped in a RuntimeException, which invokeAndWait then reports as an
     * InvocationTargetException.
     */
    static <T> T onEdt(Callable<T> c) throws Exception
    {
        AtomicReference<T> r = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // invokeAndWait has returned by this point, so r holds the value set on the EDT.
        return r.get();
    }

    /** Waits up to 2 s for a condition checked on the EDT. */
    static boolean eventually(Callable<Boolean> c) throws Exception
    {
        // Makes 40 tries 50 ms apart, about 2 s plus the time spent on the EDT, and gives false if
        // the condition never held.
        for (int i = 0; i < 40; i++) {
            if (onEdt(c))
                return true;
            Thread.sleep(50);
        }
        return false;
    }
}
