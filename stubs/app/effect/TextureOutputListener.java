// Stand-in for the GL effects library's texture output listener; the app sets none.
package app.effect;

public interface TextureOutputListener {
}
