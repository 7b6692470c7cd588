// Stand-in for a bundled library's service connection (origin unidentified).
package app.connect;

public class ConnectionHolder {
}
