/**
 * A growing array of objects. size is read directly by the loops that walk the list; remove
 * shifts the later entries down, so the order of the rest is kept.
 */
public class ObjectList {
    public int size;
    private Object[] items = new Object[16];

    public final boolean isEmpty() {
        return size == 0;
    }

    public final Object get(int i) {
        return items[i];
    }

    public final void add(Object o) {
        if (size == items.length) {
            Object[] bigger = new Object[size * 2];
            System.arraycopy(items, 0, bigger, 0, size);
            items = bigger;
        }
        items[size++] = o;
    }

    public final void remove(Object o) {
        for (int i = 0; i < size; i++) {
            if (items[i] == o) {
                System.arraycopy(items, i + 1, items, i, size - i - 1);
                items[--size] = null;
                return;
            }
        }
    }
}
