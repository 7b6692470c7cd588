// Stands in for the event transport's mapping of a priority to the number stored in the database.
package priorities;

import transport.Priority;

public final class PriorityMapper {
    public static int toValue(Priority priority) {
        return priority.ordinal();
    }
}
