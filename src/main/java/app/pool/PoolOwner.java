package app.pool;

import java.util.ArrayList;

/**
 * Owns a pool: released entries go back to its free list.
 */
public final class PoolOwner {
    public final ArrayList<PoolEntry> free = new ArrayList<>();

    public void release(PoolEntry entry) {
        free.add(entry);
    }
}
