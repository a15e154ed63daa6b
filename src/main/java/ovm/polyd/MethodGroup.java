package ovm.polyd;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ovm.polyd.tags.Name;

/**
 * MethodGroup holds the bodies of one generic function, the method of a prototype interface,
 * and selects the one that best fits the classes of the arguments.
 */
final class MethodGroup {
    public final ProtoInfo protoInfo;
    /** The bodies; findBestMatch returns 1 + the index of the selected one. */
    public final Method[] bodies;
    final Method proto;

    /**
     * Collects the target's public methods named as the prototype method (or tagged with that
     * Name) whose parameters are equal to or subclasses of the prototype's.
     */
    MethodGroup(Method proto, Object target) {
        this.proto = proto;
        protoInfo = new ProtoInfo(proto);
        Class[] types = proto.getParameterTypes();
        List<Method> found = new ArrayList<>();
        for (Method m : target.getClass().getMethods()) {
            Name name = m.getAnnotation(Name.class);
            Class[] params = m.getParameterTypes();
            // A Name tag replaces the Java name entirely. Parameter counts must match, and each
            // parameter must equal or subclass the prototype's at that place.
            if ((name != null ? name.value() : m.getName()).equals(proto.getName())
                && params.length == types.length && Utils.isEqualOrSubArrayNull(params, types)) {
                // Needed to invoke a public method of a non-public class, such as the example's
                // Bodies.
                m.setAccessible(true);
                found.add(m);
            }
        }
        bodies = found.toArray(new Method[0]);
    }

    /**
     * Finds the most specific body for the given argument classes.
     * @param keys the classes of the arguments
     * @return 1 + the index of the body in bodies, or 0 when none applies
     * @throws PolicyException when bodies apply but none is more specific than all the others
     */
    int findBestMatch(Object[] keys) {
        // Keys are always classes here: the caller puts the declared type in place of null
        // arguments.
        Class[] classes = Arrays.copyOf(keys, keys.length, Class[].class);
        // First pass: a body replaces the current best only when strictly more specific in every
        // column.
        int best = -1;
        for (int i = 0; i < bodies.length; i++)
            if (Utils.isEqualOrSubArrayNull(classes, bodies[i].getParameterTypes())
                && (best < 0 || Utils.classArrayDiff(bodies[i].getParameterTypes(), bodies[best].getParameterTypes()) == Utils.Diff.Sub))
                best = i;
        // Second pass: every other fitting body must be less specific than best, or the call is
        // ambiguous. Equal parameter lists count as ambiguous too. When nothing fits, no i passes,
        // so best = -1 is never indexed.
        for (int i = 0; i < bodies.length; i++)
            if (i != best && Utils.isEqualOrSubArrayNull(classes, bodies[i].getParameterTypes())
                && Utils.classArrayDiff(bodies[best].getParameterTypes(), bodies[i].getParameterTypes()) != Utils.Diff.Sub)
                throw new PolicyException("Ambiguous call: " + Utils.methodString(bodies[best])
                                          + " and " + Utils.methodString(bodies[i]));
        // Shifted by one so that 0, the value of an empty table slot, means no body.
        return best + 1;
    }

    /**
     * The STANDARD handling of a call that no body fits.
     * @throws MissingMethodException naming the prototype method and the argument classes
     */
    void onMissing(Object[] keys) {
        throw new MissingMethodException("No method found for " + Utils.methodString(proto)
                                         + " with arguments " + Arrays.toString(keys));
    }
}
