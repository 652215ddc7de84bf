package unnamed;

/**
 * Convenience class for escaping Strings for JSON.
 */
public abstract class JsonEscaper {

    /**
     * Indexed by char value, where null means no escaping is needed. Size 93 covers the highest
     * escaped char, the backslash (92).
     */
    public static final String[] escapeTable;
    static {
        // While most are 2/3 entries, first 32 are 6 entries (control chars)
        String[] table = new String[93];
        for (int i = 0; i < 32; ++i) {
            table[i] = "\\u"
                    + toHexDigit(i >> 12)
                    + toHexDigit(i >> 8)
                    + toHexDigit(i >> 4)
                    + toHexDigit(i);
        }
        table['"'] = "\\\"";
        table['\\'] = "\\\\";
        table['\t'] = "\\t";
        table['\b'] = "\\b";
        table['\n'] = "\\n";
        table['\r'] = "\\r";
        table['\f'] = "\\f";
        escapeTable = table;

        // Control chars are flagged with 1, the others with the char that follows the backslash
        byte[] table2 = new byte[93];
        for (int i = 0; i < 32; ++i) {
            table2[i] = 1;
        }
        table2['"'] = '"';
        table2['\\'] = '\\';
        table2['\t'] = 't';
        table2['\b'] = 'b';
        table2['\n'] = 'n';
        table2['\r'] = 'r';
        table2['\f'] = 'f';
        escapeFlags = table2;
    }

    /**
     * Escapes the given String for JSON and appends it, quoted, to the given StringBuilder.
     */
    public final static void appendQuoted(StringBuilder sb, String content) {
        sb.append('"');
        int len = content.length();
        int lastPos = 0;
        for (int i = 0; i < len; ++i) {
            char c = content.charAt(i);
            // Chars 93 and above, including all non-ASCII, are never escaped.
            if (c < escapeTable.length && escapeTable[c] != null) {
                sb.append(content, lastPos, i);
                sb.append(escapeTable[c]);
                lastPos = i + 1;
            }
        }
        // lastPos stays 0 only when nothing was escaped, and then the whole string is appended in
        // one call.
        if (lastPos != 0) {
            sb.append(content, lastPos, content.length());
        } else {
            sb.append(content);
        }
        sb.append('"');
    }

    public final static char toHexDigit(int digit) {
        // Only the low four bits count, so 0x1F gives 'f'.
        digit = (digit & 0xF);
        if (digit < 10) {
            return (char) ('0' + digit);
        }
        return (char) ('a' + (digit - 10));
    }

    public static final byte[] escapeFlags;
}
