/*
 * Checks the event monitor against a real Swing window, driven by a Robot, by reading back the
 * lines that reached the native side. Each test subscribes filters, takes a log offset with mark,
 * acts, and then awaits the lines raised after that offset. Field 1 of a split line is the element
 * name, field 3 is the role and field 5 is the event data. mark has to come after subscribing and
 * before acting, so that only lines caused by the action are read. Filters still subscribed at the
 * end are removed in the shared tear-down.
 */
package ZenvaRo.Monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.*;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** The rules the events rest on: reference counting, per-cell table events, transient targets, filters. */
class MonitorRulesTest extends MonitorTestSupport
{
    /**
     * Keeps field 5, the event data, of each line in log order, so whole sequences of cell strings
     * can be compared.
     */
    static List<String> data(List<String[]> lines)
    {
        return lines.stream().map(f -> f[5]).collect(Collectors.toList());
    }

    @Test
    void subscriptionsAreCounted()
    {
        JTextField field = new JTextField(8);
        field.getAccessibleContext().setAccessibleName("field");
        show(panel(field), null);
        click(field);
        // Two distinct filters for one event name count as two subscriptions.
        NativeEventData a = filter("java_keyPressed"), b = filter("java_keyPressed");
        subscribe(a, b);
        // After one of the two is removed, the count is still one, so the key press must still
        // arrive, and on requires exactly one line for "field".
        unsubscribe(a);
        long m = mark();
        type(KeyEvent.VK_A);
        on(await(m, from -> raised(from, "java_keyPressed"), 1), "field");
        unsubscribe(b);
        m = mark();
        type(KeyEvent.VK_A);
        assertEquals(0, raised(m, "java_keyPressed").size(), "the last unsubscribe must remove the listeners");
        // A stop with no start before it, in the same call as the start, leaves the event monitored.
        NativeEventData c = filter("java_keyPressed");
        // The support's bookkeeping removes before it adds, so c stays in its list and is
        // unsubscribed at tear-down.
        monitor(new NativeEventData[] {c}, new NativeEventData[] {c});
        m = mark();
        type(KeyEvent.VK_A);
        on(await(m, from -> raised(from, "java_keyPressed"), 1), "field");
    }

    @Test
    void selectionRangesGiveOneEventPerSelectedCell()
    {
        JTable table = new JTable(new DefaultTableModel(4, 3));
        show(panel(new JScrollPane(table)), null);
        subscribe(filter("java_cellSelected"));
        long m = mark();
        // On a 4x3 model, rows 1 and 2 give 2 x 3 = 6 cells, listed row by row.
        edt(() -> table.setRowSelectionInterval(1, 2));
        assertEquals(List.of(cell(1, 0), cell(1, 1), cell(1, 2), cell(2, 0), cell(2, 1), cell(2, 2)),
            data(await(m, from -> raised(from, "java_cellSelected"), 6)));
        // The changed range is rows 1..3; only the cells still selected in it are raised.
        m = mark();
        // 1 row x 3 columns gives the 3 expected events.
        edt(() -> table.setRowSelectionInterval(3, 3));
        assertEquals(List.of(cell(3, 0), cell(3, 1), cell(3, 2)), data(await(m, from -> raised(from, "java_cellSelected"), 3)));
        // Column selection: every row of the selected column.
        edt(() -> {
            // Switches the table to column selection, so a selected column covers every row.
            table.setRowSelectionAllowed(false);
            table.setColumnSelectionAllowed(true);
        });
        m = mark();
        edt(() -> table.setColumnSelectionInterval(2, 2));
        // Column 2 across 4 rows gives 4 events, ordered by row.
        assertEquals(List.of(cell(0, 2), cell(1, 2), cell(2, 2), cell(3, 2)), data(await(m, from -> raised(from, "java_cellSelected"), 4)));
    }

    @Test
    void cellEditorStopRaisesTheEditedCell()
    {
        // setValueAt writes into this array, so the edit survives after the editor stops.
        String[][] values = {{"a", "b"}, {"c", "d"}};
        // A model that does not fire on change: only the editor path can report the edit.
        AbstractTableModel model = new AbstractTableModel() {
            public int getRowCount() { return 2; }
            public int getColumnCount() { return 2; }
            public Object getValueAt(int r, int c) { return values[r][c]; }
            public boolean isCellEditable(int r, int c) { return true; }
            public void setValueAt(Object v, int r, int c) { values[r][c] = (String) v; }
        };
        JTable table = new JTable(model);
        show(panel(new JScrollPane(table)), null);
        // roundTrip runs this twice, once subscribed and once after unsubscribing, so the edit
        // must be repeatable; stopCellEditing commits the editor text to cell (1,1).
        Runnable edit = () -> edt(() -> {
            table.editCellAt(1, 1);
            ((JTextField) table.getEditorComponent()).setText("edited");
            table.getCellEditor().stopCellEditing();
        });
        // The raised element is named after the cell's new value, and its data carries both the
        // row and column and that value.
        String[] f = on(roundTrip("java_cellValueChanged", edit), "edited");
        assertEquals("{row: \"1\", column: \"1\", value: \"edited\"}", f[5]);
    }

    @Test
    void transientTargetsResolveToTheElementUnderThePointer()
    {
        JList<String> list = new JList<>(new String[] {"x", "y", "z"});
        list.getAccessibleContext().setAccessibleName("letters");
        JTable table = new JTable(new DefaultTableModel(new Object[][] {{"a0", "b0"}, {"a1", "b1"}}, new Object[] {"A", "B"}));
        table.getAccessibleContext().setAccessibleName("grid");
        show(panel(list, new JScrollPane(table)), null);
        // Screen points at the middle of list item 1 ("y") and of table cell (1,1) ("b1"), read on
        // the EDT because they use Swing geometry.
        Point y = at(list, list.getCellBounds(1, 1)), b1 = at(table, table.getCellRect(1, 1, true));
        // Each run starts on the table cell and ends on the list item, so the pointer moves from
        // outside onto the list every time roundTrip runs it.
        Runnable overList = () -> {
            robot.mouseMove(b1.x, b1.y);
            idle();
            robot.mouseMove(y.x, y.y);
            idle();
        };
        // Moves always resolve the deepest element at the point; entering is raised on the component.
        assertEquals(mouseData(y, 0), on(roundTrip("java_mouseMoved", overList), "y")[5]);
        // java_mouseEntered reports the list itself, named "letters" with role "list", not the
        // item under the pointer.
        assertEquals("list", on(roundTrip("java_mouseEntered", overList), "letters")[3]);
        // A table is transient: a click is raised on the cell under the pointer.
        assertEquals(mouseData(b1, 1), on(roundTrip("java_mouseClicked", () -> click(b1)), "b1")[5]);
        // Without cell data the table itself is the target.
        assertEquals("table", on(roundTrip("java_focusGained", () -> {
            // Clicking the list first takes focus away, so clicking the table gains focus again on
            // both of roundTrip's runs.
            click(list);
            click(b1);
        }), "grid")[3]);
    }

    @Test
    void syncFiltersMatchElementsAndAncestors()
    {
        // The button sits inside box, which sits inside the frame's content panel, so the click
        // target has two panel ancestors.
        JButton go = new JButton("Go");
        JPanel box = panel(go);
        show(panel(box), null);
        NativeEventData parent = new ElementNativeEventData(nextId++, "java_mouseClicked", true, true, box.getAccessibleContext());
        // parentOnly differs from parent only in its fourth argument, and its id must be absent
        // from the match line.
        NativeEventData parentOnly = new ElementNativeEventData(nextId++, "java_mouseClicked", true, false, box.getAccessibleContext());
        NativeEventData inPanel = roleFilter("java_mouseClicked", "panel", true);
        // A sync filter with no tags, whose id must also be absent from the match line.
        NativeEventData noTags = new NativeEventData(nextId++, "java_mouseClicked", true, null, false);
        subscribe(parent, parentOnly, inPanel, noTags);
        long m = mark();
        click(go);
        // A single click must give exactly one sync-match line for this window.
        List<String[]> sync = await(m, from -> read(from, "raiseNativeEventMatchedSync"), 1);
        assertEquals(1, sync.size());
        // Field 1 joins the matched filter ids with commas: inPanel first, then parent.
        assertEquals(inPanel.getId() + "," + parent.getId(), sync.get(0)[1]);
        // The click is also raised as an ordinary event, once, on "Go".
        on(raised(m, "java_mouseClicked"), "Go");
    }
}
