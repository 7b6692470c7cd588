/*
 * Mutable holder for four int values, named only by their order.
 */
package app.listeners;

public final class IntQuad {
    public int first;
    public int second;
    public int third;
    public int fourth;
}
