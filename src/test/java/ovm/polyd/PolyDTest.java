/*
 * Tests build dispatchers with PolyD from small prototype interfaces and target classes, and check
 * that each call reaches the most specific body for its argument classes at several parameter
 * counts. They also cover renamed bodies, ambiguity, the Missing policies, preloading at build
 * time and the MultiHash2 collision chain; stderrOf captures the warnings.
 */
package ovm.polyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;

import ovm.polyd.tags.Name;
import ovm.polyd.tags.OnMissing;
import ovm.polyd.tags.Preload;

public class PolyDTest {

    public interface Two {
        String f(Object a, Object b);
    }

    /**
     * CC is unrelated to the Number bodies, so a String pair selects CC, while a String and a
     * Number fall back to ON or NO.
     */
    public static class TwoBodies {
        public String f(Object a, Object b) { return "OO"; }
        public String f(Number a, Object b) { return "NO"; }
        public String f(Object a, Number b) { return "ON"; }
        public String f(Number a, Number b) { return "NN"; }
        public String f(CharSequence a, CharSequence b) { return "CC"; }
    }

    /**
     * Neither body is more specific than the other, so two Integers fit both and are ambiguous,
     * while Integer with String fits only NO.
     */
    public static class Crossed {
        public String f(Number a, Object b) { return "NO"; }
        public String f(Object a, Number b) { return "ON"; }
    }

    /**
     * Each method is its own generic function; the two f methods differ in parameter count, so
     * MethodGroup's length check keeps their bodies apart, and zero and both g methods go through
     * MultiHashN.
     */
    public interface Many {
        int zero();
        String g(Object a);
        String f(Object a, Object b, Object c);
        String f(Object a, Object b, Object c, Object d);
        String g(Object a, Object b, Object c, int d, Object e);
    }

    public static class ManyBodies {
        public int zero() { return 7; }
        public String g(Object a) { return "1"; }
        public String g(String a) { return "1s"; }
        public String f(Object a, Object b, Object c) { return "3"; }
        public String f(Object a, String b, Object c) { return "3s"; }
        public String f(Object a, Object b, Object c, Object d) { return "4"; }
        public String f(Object a, Object b, Object c, Integer d) { return "4i"; }
        public String g(Integer a) { throw new IllegalStateException("body"); }
        public String g(Object a, Object b, Object c, int d, Object e) { return "5"; }
        public String g(Object a, Object b, Object c, int d, String e) { return "5s"; }
    }

    /** 49 tuples in a table of 32 slots: some share a slot, so collision chains are read too. */
    @Test
    public void twoArgumentCallsReachTheMostSpecificBody() {
        Two two = PolyD.build(Two.class, new TwoBodies());
        // A null is keyed by the prototype's parameter class, Object, so it selects like a plain
        // Object; this matches the instanceof test below, which is false for null.
        Object[] values = {1, 2L, 3.0, "s", new StringBuilder("b"), 'c', null};
        // The second pass gets its answers from the entries the first pass stored.
        for (int pass = 0; pass < 2; pass++)
            for (Object a : values)
                for (Object b : values) {
                    String expected = a instanceof CharSequence && b instanceof CharSequence ? "CC"
                        : (a instanceof Number ? "N" : "O") + (b instanceof Number ? "N" : "O");
                    assertEquals(a + "," + b, expected, two.f(a, b));
                }
    }

    @Test
    public void threeAndFourArgumentCallsReachTheMostSpecificBody() {
        Many many = PolyD.build(Many.class, new ManyBodies());
        assertEquals("3s", many.f(1, "x", 2));
        assertEquals("3", many.f(1, 2, "x"));
        // Only the last argument separates the four-parameter bodies: an Integer selects 4i, and a
        // String leaves 4.
        assertEquals("4i", many.f("x", "y", "z", 4));
        assertEquals("4", many.f(1, 2, 3, "x"));
    }

    @Test
    public void otherArgumentCountsReachTheMostSpecificBody() {
        Many many = PolyD.build(Many.class, new ManyBodies());
        assertEquals(7, many.zero());
        assertEquals("1s", many.g("x"));
        assertEquals("1", many.g(1.0));
        // The body's own exception reaches the caller because PolyD.invoke rethrows the cause of
        // the InvocationTargetException.
        assertEquals("body", assertThrows(IllegalStateException.class, () -> many.g(1)).getMessage());
        // The int parameter is keyed by int.class from the prototype, not by the class of the
        // boxed argument, so it matches the bodies' int parameter.
        assertEquals("5s", many.g(1, 2, 3, 4, "x"));
        assertEquals("5", many.g(1, 2, 3, 4, 5));
    }

    /**
     * onStrings joins the group of f through its Name tag, whatever its Java name.
     */
    public static class NamedBodies {
        public String f(Object a, Object b) { return "f"; }
        @Name("f") public String onStrings(String a, String b) { return "renamed"; }
    }

    @Test
    public void renamedBodyServesItsFunction() throws Exception {
        Two two = PolyD.build(Two.class, new NamedBodies());
        assertEquals("renamed", two.f("a", "b"));
        assertEquals("f", two.f(1, "b"));
        Method m = NamedBodies.class.getMethod("onStrings", String.class, String.class);
        assertTrue(Utils.methodString(m).endsWith("(renamed as f)"));
    }

    @Test
    public void crossedBodiesAreAmbiguous() {
        Two two = PolyD.build(Two.class, new Crossed());
        // Two Integers fit both Crossed bodies and neither array is a subclass of the other, so
        // findBestMatch throws and names both.
        PolicyException e = assertThrows(PolicyException.class, () -> two.f(1, 2));
        assertTrue(e.getMessage().contains("f(java.lang.Number,java.lang.Object)"));
        assertTrue(e.getMessage().contains("f(java.lang.Object,java.lang.Number)"));
    }

    public interface Policies {
        String standard(String a, String b);
        @OnMissing(Missing.FAIL) String fail(String a, String b);
        @OnMissing(Missing.WARN) String warn(String a, String b);
        @OnMissing(Missing.IGNORE) int ignore(String a, String b);
    }

    @Test
    public void missingBodyFollowsThePolicy() {
        // A plain Object has no public methods with these names, so every group is empty and each
        // call falls to its Missing policy.
        Policies p = PolyD.build(Policies.class, new Object());
        // The null argument is keyed by the prototype's String class, so the message lists two
        // Strings.
        String message = assertThrows(MissingMethodException.class, () -> p.standard("a", null)).getMessage();
        assertTrue(message.contains("standard(java.lang.String,java.lang.String)"));
        assertTrue(message.contains("[class java.lang.String, class java.lang.String]"));
        // FAIL throws without a message, IGNORE returns the zero of the int result, and WARN
        // prints one line and returns null.
        assertNull(assertThrows(MissingMethodException.class, () -> p.fail("a", "b")).getMessage());
        assertEquals(0, p.ignore("a", "b"));
        assertEquals("Warning - Selector didn't find a suitable method.\n", stderrOf(() -> assertNull(p.warn("a", "b"))));
    }

    public interface Preloaded {
        /**
         * The classes are read in pairs: (Integer, String) fits NO, and (String, String) fits no
         * body, so the build prints one warning.
         */
        @Preload({Integer.class, String.class, String.class, String.class})
        @OnMissing(Missing.WARN)
        String f(Object a, Object b);
    }

    public interface PreloadedFail {
        @Preload({String.class})
        @OnMissing(Missing.FAIL)
        String g(Object a);
    }

    @Test
    public void preloadLooksUpItsTuplesWhenBuilt() {
        Preloaded[] p = new Preloaded[1];
        assertEquals("Warning - Selector didn't find a suitable method.\n",
                     stderrOf(() -> p[0] = PolyD.build(Preloaded.class, new Crossed())));
        assertEquals("NO", p[0].f(1, "x"));
        // The single String tuple fits no body, and with FAIL the build itself throws.
        assertThrows(MissingMethodException.class, () -> PolyD.build(PreloadedFail.class, new Crossed()));
    }

    /** A failed lookup is kept in the chain as 0, so a body given later does not change it. */
    @Test
    public void collisionChainKeepsEachResult() throws Exception {
        MethodGroup group = new MethodGroup(Two.class.getMethod("f", Object.class, Object.class), new Crossed());
        // Every lookup uses slot 5, so each tuple after the first goes into the collision chain.
        MultiHash2 hash = new MultiHash2(new int[32], new Object[32], new Object[32], group);
        int number = hash.lookupAndUpdate(5, Integer.class, String.class);
        int object = hash.lookupAndUpdate(5, String.class, Long.class);
        assertEquals("NO", group.bodies[number - 1].invoke(new Crossed(), 1, "x"));
        assertEquals("ON", group.bodies[object - 1].invoke(new Crossed(), "x", 1L));
        assertEquals(0, hash.lookupAndUpdate(5, String.class, String.class));
        // Replacing a body in the group's array does not change the results stored before.
        group.bodies[0] = TwoBodies.class.getMethod("f", Object.class, Object.class);
        assertEquals(object, hash.findCode(5, String.class, Long.class));
        assertEquals(0, hash.lookupAndUpdate(5, String.class, String.class));
        // A new Character pair is checked against the altered array, where the Object, Object body
        // now fits it.
        assertTrue(hash.lookupAndUpdate(5, Character.class, Character.class) != 0);
    }

    /**
     * Sends System.err to a buffer while run runs. The finally block restores the old stream even
     * if run throws.
     */
    private static String stderrOf(Runnable run) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            run.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }
}
