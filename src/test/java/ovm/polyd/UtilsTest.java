/*
 * Checks the class and class-array comparisons in Utils that MethodGroup uses to filter and rank
 * bodies, along with isThere and methodString.
 */
package ovm.polyd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import ovm.polyd.Utils.Diff;

public class UtilsTest {

    @Test
    public void classesCompare() {
        // classDiff names how the first class relates to the second: String against the interface
        // CharSequence is Sub, and unrelated classes are NotCompatible.
        assertEquals(Diff.Equal, Utils.classDiff(String.class, String.class));
        assertEquals(Diff.Super, Utils.classDiff(Object.class, String.class));
        assertEquals(Diff.Sub, Utils.classDiff(String.class, CharSequence.class));
        assertEquals(Diff.NotCompatible, Utils.classDiff(String.class, Integer.class));
        assertTrue(Utils.isEqualOrSub(String.class, Object.class));
        assertFalse(Utils.isEqualOrSub(Object.class, String.class));
    }

    @Test
    public void classArraysCompare() {
        Class[] so = {String.class, Object.class}, oo = {Object.class, Object.class}, os = {Object.class, String.class};
        // Arrays are compared position by position: so is at least as specific as oo in every
        // position, which gives Sub, while so and os each win one position, which gives Crossed.
        assertEquals(Diff.Sub, Utils.classArrayDiff(so, oo));
        assertEquals(Diff.Super, Utils.classArrayDiff(oo, os));
        assertEquals(Diff.Equal, Utils.classArrayDiff(so, so));
        assertEquals(Diff.Crossed, Utils.classArrayDiff(so, os));
        assertEquals(Diff.NotCompatible, Utils.classArrayDiff(so, new Class[] {Integer.class, Object.class}));
        Class[] c = new Class[2];
        // The three-argument form also fills c with the more specific class of each position.
        assertEquals(Diff.Crossed, Utils.classArrayDiff(so, os, c));
        assertArrayEquals(new Class[] {String.class, String.class}, c);
        // A null entry in the first array fits any class in its position.
        assertTrue(Utils.isEqualOrSubArrayNull(new Class[] {null, String.class}, new Class[] {Integer.class, Object.class}));
        assertFalse(Utils.isEqualOrSubArrayNull(os, so));
    }

    @Test
    public void methodsAreFoundAndDescribed() throws Exception {
        Method[] methods = PolyDTest.Crossed.class.getDeclaredMethods();
        assertEquals(2, Utils.isThere(new Class[] {Object.class, Number.class}, methods));
        // -1 marks a parameter list that none of the methods has.
        assertEquals(-1, Utils.isThere(new Class[] {Object.class, Object.class}, methods));
        Method m = String.class.getMethod("substring", int.class, int.class);
        assertEquals("substring(int,int), defined in java.lang.String", Utils.methodString(m));
    }
}
