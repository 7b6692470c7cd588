// Stand-in for the media player's MediaPeriodId: the period's uid and, for an ad, its ad group.
package source;

import java.util.Objects;

public final class PeriodId {
    public Object uid;
    // -1 unless the period is an ad inside a period.
    public int adGroupIndex = -1;

    public boolean isSubPeriod() {
        return adGroupIndex != -1;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PeriodId && Objects.equals(uid, ((PeriodId) other).uid) && adGroupIndex == ((PeriodId) other).adGroupIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, adGroupIndex);
    }
}
