package app.pool;

import java.util.HashMap;

/**
 * The entries of a pool by id; the parent store holds the pool's owner.
 */
public final class EntryStore {
    public final EntryStore parent;
    public final Object owner;
    public final HashMap<Integer, PoolEntry> entries = new HashMap<>();

    public EntryStore(EntryStore parent, Object owner) {
        this.parent = parent;
        this.owner = owner;
    }
}
