package app.model;

/**
 * An item a DialogBuilder may hold.
 */
public final class Item {
}
