/*
 * Holds a rollout assignment made of a variant, a parameter key, a parameter value and a template
 * version, and compares, hashes and prints it field by field.
 */
package unnamed;

public final class RolloutAssignmentImpl extends Assignment {
    public final RolloutVariant rolloutVariant;
    public final String parameterKey;
    public final String parameterValue;
    public final long templateVersion;

    public RolloutAssignmentImpl(RolloutVariantBuilder rolloutVariantBuilder, String parameterKey, String parameterValue, long templateVersion) {
        this.rolloutVariant = rolloutVariantBuilder;
        this.parameterKey = parameterKey;
        this.parameterValue = parameterValue;
        this.templateVersion = templateVersion;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Assignment) {
            Assignment assignment = (Assignment) obj;
            // All four fields must match: the objects by equals and the version by ==.
            if (this.rolloutVariant.equals(((RolloutAssignmentImpl) assignment).rolloutVariant) && this.parameterKey.equals(((RolloutAssignmentImpl) assignment).parameterKey) && this.parameterValue.equals(((RolloutAssignmentImpl) assignment).parameterValue) && this.templateVersion == ((RolloutAssignmentImpl) assignment).templateVersion) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field hash is XORed in and multiplied by 1000003 in turn, and the long version is
        // folded to an int by XORing its upper and lower 32 bits.
        int hashCode = (((((this.rolloutVariant.hashCode() ^ 1000003) * 1000003) ^ this.parameterKey.hashCode()) * 1000003) ^ this.parameterValue.hashCode()) * 1000003;
        long version = this.templateVersion;
        // For example, templateVersion 0x100000002 folds to 1 ^ 2 = 3 before it is XORed with the
        // running hash.
        return ((int) (version ^ (version >>> 32))) ^ hashCode;
    }

    @Override
    public final String toString() {
        // The output starts with "RolloutAssignment{rolloutVariant=" and lists the fields in
        // declaration order.
        StringBuilder sb = new StringBuilder("RolloutAssignment{rolloutVariant=");
        sb.append(this.rolloutVariant);
        sb.append(", parameterKey=");
        sb.append(this.parameterKey);
        sb.append(", parameterValue=");
        sb.append(this.parameterValue);
        sb.append(", templateVersion=");
        return FormatUtils.appendLong(sb, this.templateVersion, "}");
    }
}
