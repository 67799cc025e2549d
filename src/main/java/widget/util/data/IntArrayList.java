/*
 * An append-only list of primitive ints. The backing array grows by 100 slots whenever it is full,
 * so an initial size of 0 also works. get indexes the array directly.
 */
package widget.util.data;

public class IntArrayList {

    private int size = 0;
    private int[] data;

    public IntArrayList(int initialSize) {
        data = new int[initialSize];
    }

    private void grow(int newSize) {
        if (size > newSize) {
            size = newSize;
        }
        int[] newData = new int[newSize];
        System.arraycopy(data, 0, newData, 0, size);
        data = newData;
    }

    public int size() {
        return size;
    }

    public void add(int e) {
        if (size >= data.length) {
            grow(size + 100);
        }
        data[size] = e;
        size++;
    }

    public int get(int i) {
        return data[i];
    }
}
