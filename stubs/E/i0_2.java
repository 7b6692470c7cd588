// Stand-in for the GL effects library's speed change effect (SpeedChangeEffect).
package E;

public final class i0_2 {
    public final float speed;

    public i0_2(float speed) {
        this.speed = speed;
    }
}
