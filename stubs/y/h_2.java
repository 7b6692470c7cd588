// Stand-in for the media library's speed-changing audio processor (SonicAudioProcessor): c is the speed, g marks that
// the processor must be set up again.
package y;

public final class h_2 {
    public float c = 1.0f;
    public boolean g;
}
