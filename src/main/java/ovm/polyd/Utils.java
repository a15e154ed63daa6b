package ovm.polyd;

import java.lang.reflect.Method;

import ovm.polyd.tags.Name;

/** This class contains utility methods to compare classes and describe methods.
 */
public abstract class Utils {
    /**
     * The class is abstract and the constructor private, so it has no instances and only static
     * members are used.
     */
    private Utils(){};

    /**
     * This enum describes the results of comparisons between 2 classes.
     */
    public static enum Diff {
        /**
         * Defines that a class is the subclass of another class
         */
        Sub,
        /**
         * Defines that a class is equal to another class
         */
        Equal,
        /**
         * Defines that a class is the superclass of another class
         */
        Super,
        /**
         * Defines that 2 class arrays aren't ordered in a hierarchy: some elements are sub
         * and others are super
         */
        Crossed,
        /**
         * Defines that 2 classes are completely different
         */
        NotCompatible
    };

    /**
     * Compare two classes A,B
     * @param a Class 1
     * @param b Class 2
     * @return it returns whether Class1 is subclass Class2  or
     * Class1 is superclass Class2  or 
     * Class1 is equal Class2 or
     * they are not compatible
     */
    public static Diff classDiff(Class a,Class b){
        // zero diff - same class
        if( a==b )
            return Diff.Equal;
        // is A.class assignable from B.class
        if( a.isAssignableFrom(b) )
            return Diff.Super;
        // is B.class assignable from A.class
        if( b.isAssignableFrom(a) )
            return Diff.Sub;

        // A.class is not compatible with B.class
        return Diff.NotCompatible;
    }

    /**
     * Compare two array classes and returns the most comon relationship.
     * No checkings are made betweem the arrays lenght: if this array is shorter or longer than
     * another an exception will be thrown.
     * @param a array of classes 1
     * @param b array of classes 2
     * @return returns to what extent array a is sub array B or array A is superarray of waay B or array elements are equal.
     */
    public static Diff classArrayDiff(Class a[],Class b[]){
        // The length comes from a alone. A shorter b throws ArrayIndexOutOfBoundsException, while
        // extra elements of a longer b are ignored. Empty arrays give Equal.
        int n = a.length;
        // result, assumed to be equal
        Diff result=Diff.Equal;
        // loop over all elements
        for(int i=0;i<n;i++){
            // evaluate the diff in each couple
            Diff diff = classDiff(a[i],b[i]);
            // check: if something is not compatible
            // there's no hope - return failure
            if( diff==Diff.NotCompatible )
                return Diff.NotCompatible;
            // translate the result
            if( result==Diff.Equal ) {
                // Equal couples leave the result unchanged, and the first Sub or Super sets the
                // direction. For example, {String,Object} against {Object,Object} is Sub.
                if( diff==Diff.Super )
                    result = Diff.Super;
                else if( diff==Diff.Sub )
                    result = Diff.Sub;
            } else if( result==Diff.Super  ) {
                // The opposite direction turns the result into Crossed, which then stays. For
                // example, {String,Object} against {Object,String} gives Sub, then Super, so
                // Crossed.
                if( diff==Diff.Sub )
                    result = Diff.Crossed;
            } else if( result==Diff.Sub  ) {
                if( diff==Diff.Super )
                    result = Diff.Crossed;
            }
	    }// for
        // Crossed is returned only if no couple was NotCompatible. Any NotCompatible returns at
        // once.
        return result;
    }// classArrayDiff()

    /**
     * Compare two array classes and returns the most comon relationship.
     * No checkings are made betweem the arrays lenght: if this array is shorter or longer than
     * another an exception will be thrown.
     * @param a array of classes 1
     * @param b array of classes 2
     * @param c receives, for each position, the more specific class of the couple
     * @return returns to what extent array a is sub array B or array A is superarray of array B or array elements are equal.
     */
    public static Diff classArrayDiff(Class a[],Class b[],Class c[]){
        int n = a.length;
        // result, assumed to be equal
        Diff result=Diff.Equal;
        // loop over all elements
        for(int i=0;i<n;i++){
            // evaluate the diff in each couple
            Diff diff= classDiff(a[i],b[i]);
            // check: if something is not compatible
            // there's no hope - return failure
            if( diff==Diff.NotCompatible ) {
                // When this returns early, c holds results only for the earlier positions.
                return Diff.NotCompatible;
            }
            // c gets the more specific class of the pair: b when a is its superclass, otherwise a.
            // For example, Object and String give String.
            if( diff==Diff.Super )
                c[i]=b[i];
            else c[i]=a[i];
            // translate the result
            if( result==Diff.Equal  ) {
                if( diff==Diff.Super )
                    result = Diff.Super;
                else if( diff==Diff.Sub )
                    result = Diff.Sub;
            } else if( result==Diff.Super  ) {
                if( diff==Diff.Sub )
                    result = Diff.Crossed;
            } else if( result==Diff.Sub  ) {
                if( diff==Diff.Super )
                    result = Diff.Crossed;
            }
	    }// for
        return result;
    }// classArrayDiff()

    /** This method compares 2 classes in a more accurate way. It tells if class a is sub
     * to class b or if a is equal to b .
     * @return true if class a is sub to class b or equal to A<br>
     *         in other words:<br>
     *         it doesn't return true for superclasses of b.
     */
    public static boolean isEqualOrSub(Class a,Class b){
        // it works because b is either superclass to a of equal to a
        return( b.isAssignableFrom(a));
    }//isEqualOrSub()

    /** This method compares n couples of classes in  a more accurate way
     * It tells if all classes in the first array are subclasses or equal to the one in the second array
     * null-friendly: won't blow up if some classes are null
     * @return true if all comparisons succeeded.
     */
    public static boolean isEqualOrSubArrayNull(Class a[],Class b[]){
        // Null entries in a are skipped. A null in b opposite a non-null entry in a throws
        // NullPointerException.
        int n=a.length;
        // for all classes
        for(int i=0;i<n;i++){
            // if they are filled
            if( a[i]!=null)
                if( !isEqualOrSub(a[i],b[i]))
                    return false;
        }// for
        // if all succeeded return ok
        return true;
    }// isEqualOrSubArrayNull()


    /** Tests if there is a method in the array whose parameter types are
     * exactly the classes of the pattern.
     * @param a a pattern to search in the array b as expected.
     * @param b An array of methods to search the pattern a on.
     * @return m.length (an illegal index of m[]) if such a method exists.<br>
     *         -1 otherwise.
     */
    public static int isThere(Class []a,Method []b) {

        // On a match this returns b.length, which is not a valid index, so callers can only test
        // it against -1.
        int na=a.length;
        int m=b.length;
        // loop over all methods

        for(int i=0;i<m;i++) {
            // get the arguments of this method
            Class cc[]=b[i].getParameterTypes();
            // Only the first a.length parameters are checked. A method with more parameters can
            // still match, and one with fewer throws ArrayIndexOutOfBoundsException.
            int j=0;
            // loop over the arguments
            for(;j<na;j++)
                // if the argument is not equal
                // break, this method does not match
                if (Utils.classDiff(cc[j],a[j])!=Diff.Equal )
                    break;
            // all arguments are equal
            if( j==na )
                return m;// a matching method was found

        }// next method in array b looking for an OK result

        // no method matches
        return -1;
    }// isThere()

    /** Used to get a human-readable string describing a method.
     */
    public static String methodString( Method m ) {
        // An example result is "draw(java.lang.Object,int), defined in shapes.Canvas", followed by
        // the Name value when that annotation is present.
        Class[] cc = m.getParameterTypes();
        String result="";
        String sep="";
        result+=m.getName()+"(";
        for( Class cl:cc) {
            result+=sep+cl.getName();
            sep=",";
        }

        result+="), defined in "+m.getDeclaringClass().getName();
        if (m.isAnnotationPresent(Name.class)) {
            result+=" (renamed as "+m.getAnnotation(Name.class).value()+")";
        }
        return result;
    } // methodString
}
