/*
 * Mutable holder for a position inside the file at the given path; the path is fixed at
 * construction, and the four ints start at 0 until they are set.
 */
package app.file.position;

public class FilePosition {
    private String path;
    private int offset;
    private int length;
    private int position;
    private int capacity;

    public FilePosition(String path) {
        this.path = path;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public int getPosition() {
        return position;
    }

    public int getCapacity() {
        return capacity;
    }

    @Override
    public String toString() {
        // Shows only path, position and offset, for example "Path : /a", a newline, then "Position
        // : 3, offset : 0"; length and capacity are left out.
        return "Path : " + path + "\n" +
                "Position : " + position + ", " +
                "offset : " + offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }
}
