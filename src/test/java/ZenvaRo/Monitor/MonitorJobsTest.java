/*
 * Exercises the events the monitor raises on a live Swing window. A filter subscribes to an event
 * name, the test moves the mouse or keyboard with the robot or changes components on the event
 * thread, and the records after a mark are checked for the element's name, role, window handle and
 * data. After unsubscribing, the same action must raise nothing. Most tests hand one action to
 * roundTrip for several event names in a loop, so the action must produce every one of those
 * events on each run.
 */
package ZenvaRo.Monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.*;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** One test per event job: subscribe, act on a real window, see the event; unsubscribe, act, see none. */
class MonitorJobsTest extends MonitorTestSupport
{
    /** A menu that can be canceled, which stock Swing never does. */
    static class CancelableMenu extends JMenu
    {
        /**
         * Only wraps JMenu's constructor; the point of the class is cancel below.
         */
        CancelableMenu(String s)
        {
            super(s);
        }

        /**
         * fireMenuCanceled is protected in JMenu, so this opens it to the test; the test calls it
         * on the event thread.
         */
        void cancel()
        {
            fireMenuCanceled();
        }
    }

    @Test
    void subscribeThenUnsubscribe()
    {
        JButton go = new JButton("Go");
        show(panel(go), null);
        NativeEventData d = filter("java_mouseClicked");
        // Null entries and unknown names are skipped without stopping the rest of the array.
        monitor(new NativeEventData[] {null, filter("java_noSuchEvent"), d}, NONE);
        // The mark is taken before acting, so only records raised after it are read.
        long m = mark();
        click(go);
        String[] f = on(await(m, from -> raised(from, "java_mouseClicked"), 1), "Go");
        // Field 2 holds the window handle as text and field 3 the role name.
        assertEquals("" + hwnd, f[2]);
        assertEquals("push button", f[3]);
        unsubscribe(d);
        m = mark();
        click(go);
        // After unsubscribing, the same click must leave no click record at all.
        assertEquals(0, raised(m, "java_mouseClicked").size());
    }

    @Test
    void mouseEvents()
    {
        JButton go = new JButton("Go");
        JLabel away = new JLabel("away");
        show(panel(go, away), null);
        Point in = center(go), out = center(away);
        // The pointer first rests on the label, so moving to Go produces an enter and a move;
        // clicking Go and then the label adds press, release, click and finally the exit from Go.
        Runnable act = () -> {
            robot.mouseMove(out.x, out.y);
            idle();
            click(in);
            click(out);
        };
        // Each event name is paired with the click count its data must carry: 0 for enter and
        // move, 1 for press, release and click.
        String[][] expected = {
            {"java_mouseEntered", "0"}, {"java_mouseMoved", "0"}, {"java_mousePressed", "1"},
            {"java_mouseReleased", "1"}, {"java_mouseClicked", "1"}};
        for (String[] e : expected) {
            List<String[]> got = roundTrip(e[0], act);
            String[] f = on(got, "Go");
            assertEquals("push button", f[3]);
            assertEquals(mouseData(in, Integer.parseInt(e[1])), f[5], e[0]);
            // a label has no mouse listener: AWT hands its clicks to the frame, yet they are raised on the label
            if (e[1].equals("1"))
                assertEquals(mouseData(out, 1), on(got, "away")[5], e[0]);
        }
        // The exit is raised on Go but carries the label's point, where the pointer went when it
        // left.
        assertEquals(mouseData(out, 0), on(roundTrip("java_mouseExited", act), "Go")[5]);
    }

    @Test
    void focusKeysAndText()
    {
        JTextField first = new JTextField(8), second = new JTextField(8);
        // Accessible names let on() find each field's record among the raised ones.
        first.getAccessibleContext().setAccessibleName("first");
        second.getAccessibleContext().setAccessibleName("second");
        show(panel(first, second), null);
        // The first field has the focus when the window opens.
        Runnable focus = () -> {
            // Clicking the second field and then the first gives each field one gain and one loss
            // per run.
            click(second);
            click(first);
        };
        List<String[]> gained = roundTrip("java_focusGained", focus);
        assertEquals("text", on(gained, "first")[3]);
        on(gained, "second");
        List<String[]> lost = roundTrip("java_focusLost", focus);
        // Focus records carry empty data, "{}".
        assertEquals("{}", on(lost, "first")[5]);
        on(lost, "second");
        // The keys go to the first field, which holds the focus after the focus runs.
        assertEquals("{}", on(roundTrip("java_keyPressed", () -> type(KeyEvent.VK_A)), "first")[5]);
        assertEquals("text", on(roundTrip("java_textChanged", () -> type(KeyEvent.VK_B)), "first")[3]);
    }

    @Test
    void selectionAndState()
    {
        JList<String> list = new JList<>(new String[] {"x", "y", "z"});
        list.getAccessibleContext().setAccessibleName("letters");
        JButton go = new JButton("Go");
        show(panel(list, go), null);
        // Flips the selection between rows 1 and 2, so every run changes it; with nothing
        // selected, the first run picks row 1.
        Runnable select = () -> edt(() -> list.setSelectedIndex(list.getSelectedIndex() == 1 ? 2 : 1));
        assertEquals("list", on(roundTrip("java_selectionChanged", select), "letters")[3]);
        // Disable then enable, so each run raises one of each.
        Runnable toggle = () -> {
            edt(() -> go.setEnabled(false));
            edt(() -> go.setEnabled(true));
        };
        assertEquals("push button", on(roundTrip("java_disabled", toggle), "Go")[3]);
        on(roundTrip("java_enabled", toggle), "Go");
    }

    @Test
    void menusAndPopups()
    {
        CancelableMenu file = new CancelableMenu("File");
        file.add(new JMenuItem("Open"));
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        JComboBox<String> combo = new JComboBox<>(new String[] {"one", "two"});
        combo.getAccessibleContext().setAccessibleName("numbers");
        file.getPopupMenu().getAccessibleContext().setAccessibleName("file menu");
        JPopupMenu context = new JPopupMenu();
        context.add(new JMenuItem("Copy"));
        context.getAccessibleContext().setAccessibleName("context menu");
        JLabel label = new JLabel("right-click me");
        label.setComponentPopupMenu(context);
        show(panel(combo, label), bar);
        // The first click opens the menu and the second closes it; cancel then fires the canceled
        // event, giving all three menu events per run.
        Runnable menu = () -> {
            click(file);
            click(file);
            edt(file::cancel);
        };
        for (String name : new String[] {"java_menuSelected", "java_menuDeselected", "java_menuCanceled"})
            assertEquals("menu", on(roundTrip(name, menu), "File")[3], name);
        Point right = center(label);
        // Opens and closes three popups in turn: the combo box list, the label's context menu on a
        // right click, and the File menu, each dismissed with Escape.
        Runnable popup = () -> {
            click(combo);
            type(KeyEvent.VK_ESCAPE);
            robot.mouseMove(right.x, right.y);
            robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
            idle();
            type(KeyEvent.VK_ESCAPE);
            click(file);
            type(KeyEvent.VK_ESCAPE);
            type(KeyEvent.VK_ESCAPE);
        };
        for (String name : new String[] {"java_popupMenuVisible", "java_popupMenuInvisible", "java_popupMenuCanceled"}) {
            // All three popups must be named in the records for each event name; for the visible
            // event the count must be exactly 3, so the combo box's own popup is not reported a
            // second time.
            List<String[]> got = roundTrip(name, popup);
            assertEquals("combo box", on(got, "numbers")[3], name);
            assertEquals("popup menu", on(got, "context menu")[3], name);
            assertEquals("popup menu", on(got, "file menu")[3], name);
            // one visible event for each popup, none more for the combo box's own
            if (name.equals("java_popupMenuVisible"))
                assertEquals(3, got.size());
        }
    }

    @Test
    void tableCells()
    {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a0", "b0"}, {"a1", "b1"}, {"a2", "b2"}}, new Object[] {"A", "B"});
        JTable table = new JTable(model);
        show(panel(new JScrollPane(table)), null);
        // Cell (0, 0) is selected first, so the clicks on rows 2 and 1 each change the selection.
        edt(() -> table.changeSelection(0, 0, false, false));
        Point r1 = at(table, table.getCellRect(1, 0, true)), r2 = at(table, table.getCellRect(2, 0, true));
        Runnable pick = () -> {
            click(r2);
            click(r1);
        };
        List<String[]> got = roundTrip("java_cellSelected", pick);
        // Each row click selects the whole row, so every click gives one record per column, in
        // column order.
        assertEquals(List.of(cell(2, 0), cell(2, 1), cell(1, 0), cell(1, 1)), got.stream().map(f -> f[5]).collect(Collectors.toList()));
        // Field 1 of the last record, cell (1, 1), is the cell's text "b1".
        assertEquals("b1", got.get(3)[1]);
        // The change is made through the model on the event thread; the record is found by the new
        // value, and its data names row, column and value.
        String[] f = on(roundTrip("java_cellValueChanged", () -> edt(() -> model.setValueAt("new", 2, 1))), "new");
        assertEquals("{row: \"2\", column: \"1\", value: \"new\"}", f[5]);
    }

    @Test
    void hierarchyMutations()
    {
        JLabel child = new JLabel("child");
        JPanel box = panel(child);
        show(panel(box), null);
        // Removing and re-adding the label, then revalidating, is one action expected to raise the
        // appear, disappear and mutate events.
        Runnable act = () -> edt(() -> {
            box.remove(child);
            box.add(child);
            box.revalidate();
        });
        for (String name : new String[] {"elementAppeared", "elementDisappeared", "elementMutated"}) {
            List<String[]> got = roundTrip(name, act, from -> read(from, "raiseMutationEvent"));
            // These records are read under the raiseMutationEvent kind, with the window handle in
            // field 1.
            assertEquals("" + hwnd, got.get(0)[1], name);
        }
    }

    @Test
    void syncMatching()
    {
        JButton go = new JButton("Go");
        show(panel(go), null);
        NativeEventData hit = roleFilter("java_mouseClicked", "push button", false);
        NativeEventData miss = roleFilter("java_mouseClicked", "list", false);
        // The element filter is bound to Go's own accessible context, and nextId++ gives each
        // filter a distinct id.
        NativeEventData element = new ElementNativeEventData(nextId++, "java_mouseClicked", true, false, go.getAccessibleContext());
        subscribe(hit, miss, element);
        long m = mark();
        click(go);
        List<String[]> sync = await(m, from -> read(from, "raiseNativeEventMatchedSync"), 1);
        assertEquals(1, sync.size());
        // The sync record lists the matching filter ids joined by a comma, hit then element, and
        // leaves out miss; then the window handle and the event name.
        assertArrayEquals(new String[] {hit.getId() + "," + element.getId(), "" + hwnd, "java_mouseClicked"}, java.util.Arrays.copyOfRange(sync.get(0), 1, 4));
        // The sync record carries the same data as the plain click record for Go.
        assertEquals(on(raised(m, "java_mouseClicked"), "Go")[5], sync.get(0)[4]);
        // kinds holds field 0 of each record after the mark, so indexOf compares where each kind
        // first appears.
        List<String> kinds = read(m, null).stream().map(f -> f[0]).collect(Collectors.toList());
        assertTrue(kinds.indexOf("raiseNativeEventMatchedSync") < kinds.indexOf("raiseNativeEvent"), "sync match after the plain event");
        unsubscribe(hit, miss, element);
        m = mark();
        click(go);
        assertEquals(0, read(m, "raiseNativeEventMatchedSync").size());
        // After unsubscribing, neither a sync match nor a plain click record may follow a new
        // click.
        assertEquals(0, raised(m, "java_mouseClicked").size());
    }
}
