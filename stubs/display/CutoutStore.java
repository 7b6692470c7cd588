// Stand-in for the mobile ads SDK's store of the display cutout ("l,t,r,b|..."; null until recorded).
package display;

public final class CutoutStore {
    public String cutout;

    public String getCutout() {
        return cutout;
    }

    public void setCutout(String cutout) {
        this.cutout = cutout;
    }
}
