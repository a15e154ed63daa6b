package ovm.polyd.tags;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lists, on a prototype method, the argument classes to look up when the dispatcher is built,
 * read in runs of the method's parameter count: each run is one key tuple.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Preload {
    /**
     * With two parameters, {A, B, C, D} gives the tuples (A, B) and (C, D).
     */
    Class[] value();
}
