package unnamed;

public final class StringUtils {
    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Appends value to what the builder already holds, with the separator between the two when
     * the builder is not empty, and returns the whole text.
     */
    public static String append(String value, String separator, StringBuilder builder) {
        // With builder "a", value "b" and separator ",", the result is "a,b". An empty builder
        // gets just "b".
        if (builder.length() > 0) {
            builder.append(separator);
        }
        builder.append(value);
        return builder.toString();
    }

    /**
     * The same as concat of the two.
     */
    public static String join(String first, String second) {
        return concat(first, second);
    }

    /** Appends the separator and then the value to the builder, and returns the whole text. */
    public static String join(String separator, String value, StringBuilder builder) {
        // The separator goes in even when the builder is empty, so ",b" can result.
        return builder.append(separator).append(value).toString();
    }

    /** Appends the value and then the quote to the builder, and returns the whole text. */
    public static String appendQuoted(String value, String quote, StringBuilder builder) {
        return builder.append(value).append(quote).toString();
    }
}
