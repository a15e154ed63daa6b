package ovm.polyd;

/**
 * This exception signals a fault inside the framework; it keeps the number of the place that
 * found it.
 */
public class InternalError extends PolyDException{

    /**
     * Set once at construction; tells which check raised the fault.
     */
    public final int number;

    public  InternalError(int number, String msg) {
	super(msg);
	this.number = number;
    }
}
