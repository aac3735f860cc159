/*
 * Null checks that throw NullPointerException naming the parameter or expression, plus a null-safe
 * equality test.
 */
package app.runtime;

public final class RuntimeChecks {
    private RuntimeChecks() {
    }

    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            // Example: checkParameterNotNull(null, "id") throws with "Parameter id must not be
            // null".
            throw new NullPointerException("Parameter " + name + " must not be null");
        }
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls are equal; otherwise first's equals decides, so a null first with a non-null
        // second is false.
        return first == null ? second == null : first.equals(second);
    }
}
