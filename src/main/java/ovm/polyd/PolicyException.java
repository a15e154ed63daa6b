package ovm.polyd;

/**
 * This exception signals a violation of a selection policy.
 */
public class PolicyException extends PolyDException{

    /**
     * PolyDException extends RuntimeException, so this is unchecked and needs no throws clause.
     */
    public  PolicyException(String msg) {
	super(msg);
    }

    public  PolicyException() {
	super();
    }

    public PolicyException(Throwable a) {
        super(a);
    }

    public PolicyException(String b,Throwable a) {
        super(b,a);
    }
}
