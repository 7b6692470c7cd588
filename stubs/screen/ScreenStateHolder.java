// Stand-in for the mobile ads SDK's record of whether the user is at the unlocked screen.
package screen;

public final class ScreenStateHolder {
    public boolean userPresent;
}
