/*
 * An append-only list of primitive floats. The backing array grows by 100 slots whenever it is
 * full, so an initial size of 0 also works. get indexes the array directly.
 */
package widget.util.data;

public class FloatArrayList {

    private int size = 0;
    private float[] data;

    public FloatArrayList(int initialSize) {
        data = new float[initialSize];
    }

    private void grow(int newSize) {
        if (size > newSize) {
            size = newSize;
        }
        float[] newData = new float[newSize];
        System.arraycopy(data, 0, newData, 0, size);
        data = newData;
    }

    public float get(int i) {
        return data[i];
    }

    public int size() {
        return size;
    }

    public void add(float e) {
        if (size >= data.length) {
            grow(size + 100);
        }
        data[size] = e;
        size++;
    }
}
