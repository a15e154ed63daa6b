package ovm.polyd;

/**
 * This exception is the base class for exceptions thrown by this framework.
 *
 */
public abstract class PolyDException extends RuntimeException{

    /**
     * The class is abstract with protected constructors, so only subclasses are ever thrown.
     */
    protected PolyDException() {
	super();
    }

    protected PolyDException(String msg) {
	super(msg);
    }

    protected PolyDException(String msg,Throwable cause) {
	super(msg,cause);
    }

    protected PolyDException(Throwable cause) {
	super(cause);
    }

}
