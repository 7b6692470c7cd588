/*
 * Callback given the final display name, suffix included, after a rename updates at least one
 * media store row.
 */
package app.listeners;

public interface RenameCallback {
    void onNameChanged(String newName);
}
