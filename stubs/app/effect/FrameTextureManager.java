// Stand-in for the GL effects library's external texture manager: it counts frames that are ready to be drawn.
package app.effect;

public final class FrameTextureManager {
    public int availableFrames;
}
