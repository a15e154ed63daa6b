package ovm.polyd;

/**
 * This exception signals that no method body fits the arguments of a call.
 */
public class MissingMethodException extends PolyDException{

    /**
     * Without a message; this is what the FAIL policy throws.
     */
    public  MissingMethodException() {
	super();
    }

    public  MissingMethodException(String msg) {
	super(msg);
    }
}
