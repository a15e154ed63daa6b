package ovm.polyd;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * PolyD builds dispatchers: a call made through a prototype interface goes to the method body of
 * a target object whose parameter types best fit the classes of all the arguments.
 */
public final class PolyD {
    private PolyD() {}

    /**
     * Builds a dispatcher; the group of each prototype method is looked up, and its preload
     * tuples are, now.
     * @param prototype an interface, each method of which is one generic function
     * @param target the object whose methods are the bodies
     * @return a proxy implementing the prototype
     */
    public static <T> T build(Class<T> prototype, Object target) {
        Map<Method, Function> functions = new HashMap<>();
        // Every prototype method gets its group and table once, here; calls only read this map.
        for (Method m : prototype.getMethods())
            functions.put(m, new Function(m, target));
        return prototype.cast(Proxy.newProxyInstance(prototype.getClassLoader(), new Class[] {prototype},
            (proxy, method, args) -> {
                Function f = functions.get(method);
                // Object's own methods (toString, equals, hashCode) go to the target.
                if (f == null)
                    return invoke(method, target, args);
                // The proxy passes null for a call without arguments.
                return f.call(args == null ? new Object[0] : args);
            }));
    }

    /**
     * The size of a table: a power of two, at least 32 and three times the number of bodies.
     */
    static int guessTableSize(MethodGroup group) {
	// compute a better value for "int space": hash modifier used is
	// always 3 as an arbitrary value
	int s=   group.bodies.length * 3;
	// The table is masked with size - 1, so size must be a power of two. Example: 5 bodies give
	// 15, raised to 32; 11 bodies give 33, then 64.
	if( s < 32  ) s=32;
	// get the smallest 2^n
	int hs = 8;
	while ( hs < s )   hs <<= 1;
        return hs;
    }

    /** Invokes a method, letting the exception it throws reach the caller as it is. */
    static Object invoke(Method m, Object target, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwrapped so a body's own exception, such as IllegalStateException, reaches the
            // caller as it is.
            throw e.getCause();
        }
    }

    /**
     * One generic function: its group, its table, and for 2 to 4 parameters the arrays handed to
     * the table, whose primary slot is read here without a lock.
     */
    private static final class Function {
        final MethodGroup group;
        final Object target;
        final Class[] types;
        final int[] values;
        final Object[][] keys;
        MultiHash2 hash2;
        MultiHash3 hash3;
        MultiHash4 hash4;
        MultiHashN hashN;

        Function(Method proto, Object target) {
            this.target = target;
            group = new MethodGroup(proto, target);
            types = proto.getParameterTypes();
            int size = guessTableSize(group);
            int n = types.length;
            values = new int[size];
            // One key column per parameter, each the length of values.
            keys = new Object[n][size];
            // Counts 0, 1 and 5 or more use MultiHashN; values and keys then stay unused.
            switch (n) {
                case 2: hash2 = new MultiHash2(values, keys[0], keys[1], group); break;
                case 3: hash3 = new MultiHash3(values, keys[0], keys[1], keys[2], group); break;
                case 4: hash4 = new MultiHash4(values, keys[0], keys[1], keys[2], keys[3], group); break;
                default: hashN = new MultiHashN(group);
            }
        }

        /** Returns 1 + the index of the body for the key classes, or 0 when there is none. */
        int find(Object[] k) {
            if (hashN != null) {
                int r = hashN.findCode(k);
                return r != 0 ? r : hashN.lookupAndUpdate(k);
            }
            // The slot formula of preload: h*37 + hash of the next key, masked.
            int h = 0;
            // Keys are never null, since call puts declared types in place of null arguments.
            for (Object o : k) h = h * 37 + o.hashCode();
            // Example: h = 70 with 32 slots gives slot 6.
            int i = h & (values.length - 1);
            boolean hit = true;
            // Classes are compared by identity; all columns must match for a hit.
            for (int j = 0; j < k.length; j++) hit &= keys[j][i] == k[j];
            // An empty slot holds 0, so it reads as a miss and the chain is searched.
            int r = hit ? values[i] : 0;
            if (r != 0) return r;
            switch (k.length) {
                case 2:
                    r = hash2.findCode(i, k[0], k[1]);
                    return r != 0 ? r : hash2.lookupAndUpdate(i, k[0], k[1]);
                case 3:
                    r = hash3.findCode(i, k[0], k[1], k[2]);
                    return r != 0 ? r : hash3.lookupAndUpdate(i, k[0], k[1], k[2]);
                // Only four keys reach here; other counts went to MultiHashN above.
                default:
                    r = hash4.findCode(i, k[0], k[1], k[2], k[3]);
                    return r != 0 ? r : hash4.lookupAndUpdate(i, k[0], k[1], k[2], k[3]);
            }
        }

        Object call(Object[] args) throws Throwable {
            Object[] k = new Object[args.length];
            for (int j = 0; j < k.length; j++)
                k[j] = args[j] == null || types[j].isPrimitive() ? types[j] : args[j].getClass();
            int r = find(k);
            if (r != 0)
                return invoke(group.bodies[r - 1], target, args);
            // No body: the group's Missing policy decides, as in the tables' preload.
            switch (group.protoInfo.theMissing) {
                case ABORT:
                    System.err.println("Fatal Error - Selector didn't find a suitable method.\nAborting." );
                    System.exit(10);
                    break;
                case WARN:
                    System.err.println("Warning - Selector didn't find a suitable method." );
                    break;
                case FAIL:
                    throw new MissingMethodException();
                case STANDARD:
                    // onMissing throws, so this break is not reached.
                    group.onMissing(k);
                    break;
                default:
                    break;
            }
            // Nothing: null, or the zero of a primitive result type.
            Class<?> result = group.proto.getReturnType();
            // The proxy cannot return null for a primitive result; reading element 0 of a new
            // array gives its zero, e.g. 0 for int.
            return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
        }
    }
}
