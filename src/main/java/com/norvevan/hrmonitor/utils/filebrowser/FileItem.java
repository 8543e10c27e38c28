/*
 * Immutable list row that pairs a name with a type code 0, 1 or 2, and rejects any other code. Its
 * natural ordering compares type first and then name, which is how FileDialog puts the up entry,
 * then folders, then files.
 */
package com.norvevan.hrmonitor.utils.filebrowser;

public class FileItem implements java.lang.Comparable {
    private final String name;
    private final int type;

    public FileItem(String filename, int filetype) {
        if (filetype != 0 && filetype != 1 && filetype != 2) {
            throw new IllegalArgumentException("Illegel type of file");
        } else {
            this.name = filename;
            this.type = filetype;
        }
    }

    /**
     * Example: folder ("b", 1) against file ("a", 2) gives 1 - 2 = -1, so the folder sorts first.
     * With equal types, String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
     */
    public int compareItems(FileItem another) {
        return this.type != another.type ? this.type - another.type : this.name.compareTo(another.name);
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public int compareTo(Object another) {
        // Passing anything other than a FileItem throws ClassCastException.
        return compareItems((FileItem)another);
    }
}
