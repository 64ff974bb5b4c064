// Stand-in for the ORM co.touchlab.squeaky (not served by any registry): only what TaskNotification$$Configuration uses; value helpers.
package co.touchlab.squeaky.field;

public class OrmLiteHelper {

    /** Converts a number to the given int or long type; other values are returned as they are. */
    public static Object safeConvert(Class<?> type, Object value) {
        if (value instanceof Number && (type == int.class || type == Integer.class)) {
            return ((Number) value).intValue();
        }
        if (value instanceof Number && (type == long.class || type == Long.class)) {
            return ((Number) value).longValue();
        }
        return value;
    }
}
