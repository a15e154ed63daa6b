package ovm.polyd;

/**
 * This enum lists what happens when no method body fits the arguments of a call.
 */
public enum Missing {
    /** Prints a fatal message and exits. */
    ABORT,
    /** Prints a warning; the call returns nothing. */
    WARN,
    /** Throws MissingMethodException. */
    FAIL,
    /** Calls the method group's missing handler, which throws a described MissingMethodException. */
    STANDARD,
    /** The call silently returns nothing. */
    IGNORE
}
