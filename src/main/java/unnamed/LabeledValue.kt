/*
 * Holds a value's string form with a quoted flag and an optional inline type; equality, hashing
 * and toString all work from the text and the flag, with quoting applied only when printing.
 */
package unnamed

class LabeledValue(
    value: Any,
    @JvmField val quoted: Boolean,
    @JvmField val inlineType: TypeDescriptor?
) : PrimitiveValue() {
    /**
     * The string is captured once here, so later changes to the original value are never
     * reflected.
     */
    @JvmField val text: String = value.toString()

    init {
        // A null inlineType is accepted; a non-null one must report isInline() or construction
        // fails.
        if (inlineType != null) {
            if (!inlineType.isInline()) {
                Checks.fail("Failed requirement.")
                throw NullPointerException()
            }
        }
    }

    override fun content(): String {
        return this.text
    }

    /**
     * inlineType takes no part in equality or hashCode, so values that differ only in type
     * descriptor are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else {
            if (other != null) {
                val otherClass = other.javaClass
                if (LabeledValue::class.java == otherClass) {
                    val labeledValue = other as LabeledValue
                    if (this.quoted == labeledValue.quoted && this.text == labeledValue.text) {
                        return true
                    }
                }
            }

            return false
        }
    }

    override fun hashCode(): Int {
        val result = this.quoted.hashCode() * 31
        return this.text.hashCode() + result
    }

    override fun toString(): String {
        var text = this.text
        if (this.quoted) {
            val builder = StringBuilder()
            StringQuoting.appendQuoted(builder, text)
            text = builder.toString()
        }
        return text
    }
}
