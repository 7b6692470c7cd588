// Stand-in for AndroidX ProfileInstallerInitializer, the startup hook that schedules the profile write.
package androidx.profileinstaller;

public class ProfileInstallerInitializer {
}
