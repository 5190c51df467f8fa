/*
 * Version of three components, each 0 to 255, packed into one Int. That Int is used for ordering,
 * equality and hashing.
 */
package support.functional

internal class Version(
    private val major: Int,
    private val minor: Int,
    private val patch: Int
) : Comparable<Version> {

    private val packed = packVersion(major, minor, patch)

    override fun compareTo(other: Version): Int {
        // Packed values lie between 0 and 16777215, so the difference cannot overflow.
        return packed - other.packed
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is Version && packed == other.packed
    }

    override fun hashCode(): Int {
        return packed
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    private fun packVersion(major: Int, minor: Int, patch: Int): Int {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }

        // For 1.2.3 this gives 65536 + 512 + 3 = 66051.
        return major.shl(16) + minor.shl(8) + patch
    }

    companion object {
        @JvmField
        val CURRENT: Version = CurrentVersion.get()
    }
}
