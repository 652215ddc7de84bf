/*
 * Pairs two nullable strings with hand-written value semantics: equality, hash and text output all
 * cover both fields.
 */
package unnamed

/**
 * Contains the firebase Installations Auth Token and fid.
 */
class FirebaseInstallationId(
    val fid: String?,
    val authToken: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FirebaseInstallationId) return false

        if (fid != other.fid) return false
        if (authToken != other.authToken) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields hash as 0, so fid hash 5 with a null authToken gives 31*5+0 = 155.
        var result = fid?.hashCode() ?: 0
        result = 31 * result + (authToken?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FirebaseInstallationId(fid=$fid, authToken=$authToken)"
    }
}
