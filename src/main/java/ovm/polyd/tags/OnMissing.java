package ovm.polyd.tags;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ovm.polyd.Missing;

/**
 * Sets, on a prototype method, what happens when no body fits the arguments.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnMissing {
    /**
     * Without this tag, the function uses STANDARD.
     */
    Missing value();
}
