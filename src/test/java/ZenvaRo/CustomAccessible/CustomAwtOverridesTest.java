package ZenvaRo.CustomAccessible;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.List;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicInteger;

import javax.accessibility.AccessibleContext;

import org.junit.jupiter.api.Test;

/** The AWT overrides, reached through CustomTranslator and the bridge's jobs on a real window. */
class CustomAwtOverridesTest extends CustomTestBase {

	@Test
	void awtOverridesGiveTheirAccessibleTrees() throws Exception {
		List[] list = new List[1];
		Choice[] choice = new Choice[1];
		Checkbox[] check = new Checkbox[1];
		AtomicInteger itemEvents = new AtomicInteger();
		show(edt(() -> {
			Frame fr = new Frame("awt");
			fr.setLayout(new FlowLayout());
			list[0] = new List(4);
			list[0].add("one"); list[0].add("two"); list[0].add("three");
			list[0].select(1);
			choice[0] = new Choice();
			choice[0].add("a"); choice[0].add("b"); choice[0].add("c");
			check[0] = new Checkbox("agree");
			check[0].addItemListener(e -> itemEvents.incrementAndGet());
			fr.add(list[0]); fr.add(choice[0]); fr.add(check[0]);
			return fr;
		}));

		// List: LABEL items named from the list, selection read and set, item rows stacked by font height
		AccessibleContext l = translate(list[0]);
		assertArrayEquals(new String[]{"one", "two", "three"}, bridge.getAllItems(l));
		assertEquals("two", bridge.getSelectedItem(l));
		assertEquals(1, bridge.setSelectedItem(l, "three"));
		assertEquals(2, (int)edt(() -> list[0].getSelectedIndex()));
		AccessibleContext item1 = edt(() -> l.getAccessibleChild(1).getAccessibleContext());
		assertEquals("two", bridge.getElemName(0, item1));
		assertEquals("label", bridge.getElemRole(0, item1));
		Rectangle r = edt(() -> {
			Point o = list[0].getLocationOnScreen();
			int fh = list[0].getFontMetrics(list[0].getFont()).getHeight();
			return new Rectangle(o.x + 4, o.y + fh, list[0].getWidth() - 8, fh);
		});
		assertEquals(r, bridge.getElemRectangle(0, item1, SCREEN));

		// Choice: items, selection set through the custom combo path; clearing keeps the items
		AccessibleContext c = translate(choice[0]);
		assertArrayEquals(new String[]{"a", "b", "c"}, bridge.getAllItems(c));
		assertEquals("a", bridge.getSelectedItem(c));
		assertEquals(1, bridge.setSelectedItem(c, "c"));
		assertEquals(2, (int)edt(() -> choice[0].getSelectedIndex()));
		bridge.clearSelectedItems(c);
		assertEquals(3, (int)edt(() -> choice[0].getItemCount()));

		// Checkbox: named by its label; "click" toggles it and fires one item event
		AccessibleContext cb = translate(check[0]);
		assertEquals("agree", bridge.getElemName(0, cb));
		assertEquals(1, bridge.clickElement(cb, 0, 0, false));
		assertTrue(edt(() -> check[0].getState()));
		assertEquals(1, itemEvents.get());
		assertEquals("checked", bridge.getElementValue(cb));
	}
}
