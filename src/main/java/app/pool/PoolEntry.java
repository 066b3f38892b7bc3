package app.pool;

/**
 * One entry of a pool.
 */
public final class PoolEntry {
    public final int id;

    public PoolEntry(int id) {
        this.id = id;
    }
}
