// Stands in for the event transport's scheduler interface, which EventDispatcher implements.
package app.events;

public interface EventScheduler {
}
