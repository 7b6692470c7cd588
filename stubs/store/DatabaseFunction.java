// Stands in for the event transport's function over the store's database or a cursor of it.
package store;

public interface DatabaseFunction {
    Object apply(Object input);
}
