/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.style.expressions;

/** A style expression: an operator and its arguments, or a literal value. */
public class Expression {
    private final String operator;
    private final Object[] arguments;

    public Expression(String operator, Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    private Expression(Object literal) {
        operator = null;
        arguments = new Object[]{literal};
    }

    public static Expression literal(Number number) {
        return new Expression(number);
    }

    public static Expression literal(String string) {
        return new Expression(string);
    }

    /** The value of the feature's property. */
    public static Expression get(String key) {
        return new Expression("get", literal(key));
    }

    public static Expression eq(Expression compareOne, Expression compareTwo) {
        return new Expression("==", compareOne, compareTwo);
    }

    /** True when every one is. */
    public static Expression all(Expression... input) {
        return new Expression("all", input);
    }

    /** The expression as nested arrays: the operator first, then each argument; a literal as its value. */
    public Object[] toArray() {
        if (operator == null) return arguments.clone();
        Object[] array = new Object[arguments.length + 1];
        array[0] = operator;
        for (int i = 0; i < arguments.length; i++) {
            Expression argument = (Expression) arguments[i];
            array[i + 1] = argument.operator == null ? argument.arguments[0] : argument.toArray();
        }
        return array;
    }
}
