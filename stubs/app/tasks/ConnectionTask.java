// Stand-in for a bundled library's task bound to a service connection (origin unidentified).
package app.tasks;

import app.connect.ConnectionHolder;

public class ConnectionTask {
    public ConnectionHolder connection;
}
