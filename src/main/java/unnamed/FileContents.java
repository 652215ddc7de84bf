/*
 * Pairs a filename with its raw bytes; equality, hashing and text output all go by the array's
 * content rather than its identity.
 */
package unnamed;

import java.util.Arrays;

public final class FileContents extends FileBase {
    public final byte[] contents;
    public final String filename;

    public FileContents(String filename, byte[] contents) {
        this.filename = filename;
        this.contents = contents;
    }

    /**
     * Equal to another FileContents when the filenames match and the byte arrays match by content,
     * not by identity.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof FileContents) {
                FileBase fileBase = (FileBase) obj;
                FileContents other = (FileContents) fileBase;
                if (this.filename.equals(other.filename) && Arrays.equals(this.contents, fileBase instanceof FileContents ? ((FileContents) fileBase).contents : other.contents)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the filename hash with Arrays.hashCode of the bytes using the constant 1000003, so
        // equal names and equal byte content always give equal hashes, as equals requires.
        return ((this.filename.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.contents);
    }

    @Override
    public final String toString() {
        // Bytes print as signed numbers, so contents {1, -1} shows as [1, -1].
        return "File{filename=" + this.filename + ", contents=" + Arrays.toString(this.contents) + "}";
    }
}
