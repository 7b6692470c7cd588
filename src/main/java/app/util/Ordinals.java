package app.util;

/**
 * Maps a storage option's position (1 default, 2 USB volume, 3 custom folder) to the ordinal its
 * switch uses (0, 1, 2); any other position gives -1.
 */
public final class Ordinals {

    private Ordinals() {
    }

    public static int of(int position) {
        switch (position) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return -1;
        }
    }
}
