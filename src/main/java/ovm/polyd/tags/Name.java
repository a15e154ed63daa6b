package ovm.polyd.tags;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as a body of the generic function of the given name, whatever its Java name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Name {
    /**
     * Must equal the prototype method's name; the Java name is then ignored.
     */
    String value();
}
