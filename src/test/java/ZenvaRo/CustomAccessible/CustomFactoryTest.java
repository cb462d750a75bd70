/*
 * Checks how CustomTranslator.getAccessible chooses a wrapper for an object, and the wrapper rules
 * the bridge's jobs assume. Unmapped objects pass through, wrappers are not wrapped twice, and two
 * wrappers of one component count as one object and parent their children. A state is listed once,
 * and ReflectionHelpers matches boxed and non-primitive numbers to the nearest overload.
 * Components are created and translated on the event thread through edt.
 */
package ZenvaRo.CustomAccessible;

import static org.junit.jupiter.api.Assertions.*;

import ZenvaRo.CustomAccessible.Override.Swing.OverridenAccessibleJTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.plaf.DimensionUIResource;

import org.junit.jupiter.api.Test;

/** The factory's choice of class, as CustomTranslator uses it, and the wrapper rules the jobs rest on. */
class CustomFactoryTest extends CustomTestBase {

	@Test
	void unmappedObjectsAreNotWrapped() throws Exception {
		JButton b = edt(() -> new JButton("plain"));
		// A plain JButton has no override, so the translator must hand back the very same object.
		assertSame(b, edt(() -> CustomTranslator.getAccessible(b)));
		// An anonymous Component subclass does not implement Accessible, so the translator has
		// nothing to return.
		assertSame(null, edt(() -> CustomTranslator.getAccessible(new Component() {})), "bare Component has no accessible");
	}

	@Test
	void aWrapperIsNeverWrappedAgain() throws Exception {
		JTable t = edt(() -> new JTable(1, 1));
		Accessible w = edt(() -> CustomTranslator.getAccessible(t));
		assertTrue(w instanceof OverridenAccessibleJTable);
		// Feeding the wrapper back must give the same instance, so translating an already
		// translated object during a walk adds no second layer.
		assertSame(w, edt(() -> CustomTranslator.getAccessible(w)));
	}

	@Test
	void wrappersOfOneComponentAreTheSameObjectAndParentTheirChildren() throws Exception {
		// The null owner is cast to Frame to pick one of JDialog's owner-and-title constructors; a
		// bare null would be ambiguous among them.
		JDialog d = show(edt(() -> new JDialog((Frame)null, "same")));
		AccessibleContext one = translate(d), two = translate(d);
		// Each translate call builds a new context, so sameness must come from isSameObject rather
		// than identity, and a child fetched from one wrapper must report that very wrapper as its
		// parent.
		assertNotSame(one, two);
		assertTrue(bridge.isSameObject(one, two));
		AccessibleContext child = edt(() -> one.getAccessibleChild(0).getAccessibleContext());
		assertSame(one, bridge.getParentElement(child));
	}

	@Test
	void managesDescendantsIsReportedOnce() throws Exception {
		JTable t = edt(() -> new JTable(1, 1));
		String states = bridge.getElemState(0, translate(t));
		// Equal first and last positions allow at most one occurrence; the next assert rules out
		// none, so together they require exactly one.
		assertEquals(states.indexOf("manages descendants"), states.lastIndexOf("manages descendants"), states);
		assertTrue(states.contains("manages descendants"), states);
	}

	@Test
	void reflectionTakesWrappedNumbersAndTheClosestOverload() throws Exception {
		List<Object> list = new ArrayList<>();
		assertEquals(Boolean.TRUE, ReflectionHelpers.callMethod(list, "add", new Object[] {5}), "a number for an Object parameter");
		assertEquals(Boolean.TRUE, ReflectionHelpers.callMethod(list, "add", new Object[] {new BigDecimal("1.5")}), "a number that has no primitive");
		assertEquals(Arrays.asList(5, new BigDecimal("1.5")), list);
		// DimensionUIResource extends Dimension, which extends Dimension2D, so both
		// setSize(Dimension) and the inherited setSize(Dimension2D) accept it; the match must pick
		// the nearer class.
		Method m = ReflectionHelpers.getMatchingMethod(Dimension.class.getMethods(), "setSize", new Class[] {DimensionUIResource.class});
		assertEquals(Dimension.class, m.getParameterTypes()[0], "the nearest superclass wins over a farther one");
	}
}
