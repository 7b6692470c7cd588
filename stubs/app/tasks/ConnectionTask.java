// Stand-in for a bundled library's task bound to a service connection (origin unidentified); it runs on the
// connection client's handler.
package app.tasks;

import app.connect.ConnectionHolder;

public abstract class ConnectionTask implements Runnable {
    public ConnectionHolder connection;
}
