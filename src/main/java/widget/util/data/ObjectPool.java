/*
 * Reuses objects: release pushes one onto a list, and acquire pops the most recently released one.
 * The factory is called with arg only when the list is empty. Objects come back in whatever state
 * they were released.
 */
package widget.util.data;

import java.util.ArrayList;

public class ObjectPool<T, A> {

    private final ArrayList<T> pool;
    private ObjectFactory<T, A> factory;

    public ObjectPool(ObjectFactory<T, A> factory) {
        this.pool = new ArrayList<T>();
        this.factory = factory;
    }

    public void release(T object) {
        synchronized (pool) {
            pool.add(object);
        }
    }

    public T acquire(A arg) {
        if (pool.size() > 0) {
            synchronized (pool) {
                if (pool.size() > 0) {
                    return pool.remove(pool.size() - 1);
                }
            }
        }
        return factory.create(arg);
    }

    public interface ObjectFactory<T, A> {
        T create(A arg);
    }
}
