// Stand-in for the media player session's command type.
package session;

public class SessionCommand {
}
