package ovm.polyd;

import java.lang.reflect.Method;
import java.util.Arrays;

import ovm.polyd.tags.OnMissing;
import ovm.polyd.tags.Preload;

/**
 * ProtoInfo holds what the tags of a prototype method set for its generic function.
 */
final class ProtoInfo {
    /** What happens when no body fits; never null. */
    public Missing theMissing = Missing.STANDARD;
    /** Key tuples to look up when the table is built, or null when there are none. */
    public Object[][] preload;

    ProtoInfo(Method proto) {
        OnMissing onMissing = proto.getAnnotation(OnMissing.class);
        // Without the tag the policy stays STANDARD.
        if (onMissing != null)
            theMissing = onMissing.value();
        Preload tag = proto.getAnnotation(Preload.class);
        if (tag != null) {
            // The classes are read in runs of the parameter count, one run per key tuple.
            int n = proto.getParameterCount();
            Class[] classes = tag.value();
            // Integer division drops a trailing partial run: with 2 parameters, 5 classes give 2
            // tuples.
            preload = new Object[classes.length / n][];
            for (int i = 0; i < preload.length; i++)
                preload[i] = Arrays.copyOfRange(classes, i * n, i * n + n);
        }
    }
}
