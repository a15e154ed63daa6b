import ovm.polyd.PolyD;

/**
 * Example: each call through the Shapes prototype goes to the body of Bodies that best fits the
 * classes of all its arguments.
 */
public class Shapes {
    static class Shape {}
    static class Circle extends Shape {}
    static class Square extends Shape {}

    /** The prototype: each method is one generic function. */
    public interface Geometry {
        String meet(Shape a, Shape b);
        String stack(Shape a, Shape b, Shape c);
    }

    /** The target: its methods are the bodies; the class need not be public. */
    static class Bodies {
        public String meet(Shape a, Shape b) { return "two shapes meet"; }
        public String meet(Circle a, Circle b) { return "two circles roll together"; }
        public String meet(Circle a, Square b) { return "a circle touches a square"; }
        public String stack(Shape a, Shape b, Shape c) { return "a pile of shapes"; }
        public String stack(Square a, Square b, Square c) { return "a tower of squares"; }
    }

    public static void main(String[] args) {
        Geometry g = PolyD.build(Geometry.class, new Bodies());
        Shape circle = new Circle(), square = new Square(), shape = new Shape();
        System.out.println("meet(circle, circle)          -> " + g.meet(circle, circle));
        System.out.println("meet(circle, square)          -> " + g.meet(circle, square));
        // No body takes (Square, Circle), so only meet(Shape, Shape) fits: argument order matters.
        System.out.println("meet(square, circle)          -> " + g.meet(square, circle));
        // A plain Shape fits no Circle parameter, so the general body answers.
        System.out.println("meet(shape, circle)           -> " + g.meet(shape, circle));
        System.out.println("stack(square, square, square) -> " + g.stack(square, square, square));
        // The circle in the middle rules out the Square body, leaving only the Shape one.
        System.out.println("stack(square, circle, square) -> " + g.stack(square, circle, square));
    }
}
