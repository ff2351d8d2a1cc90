/*
 * Decides whether the device looks rooted by running a fixed sequence of RootCheck tests, each of
 * which throws on a sign of root. isDeviceRooted runs them in order and the first throw ends the
 * sequence, so later checks are skipped and the result is true. Any other exception raised along
 * the way is also treated as rooted.
 */
package root.detect;

import root.detect.check.BinaryCheck;
import root.detect.check.BuildTagsCheck;
import root.detect.check.CertsCheck;
import root.detect.check.InstalledAppsCheck;
import root.detect.check.RootCheck;
import root.detect.check.SuBinaryCheck;
import root.detect.check.SuPermissionCheck;
import root.detect.check.SuperUserAppCheck;
import root.detect.error.RootCheckException;

public class RootDetector {

    /**
     * Runs one check and lets its RootCheckException propagate to isDeviceRooted.
     */
    private static void runCheck(RootCheck check) throws RootCheckException {
        check.check();
    }

    public static boolean isDeviceRooted() {
        boolean isRooted = false;
        try {
            //Scan build tags
            runCheck(new BuildTagsCheck());
            //Detect certs
            runCheck(new CertsCheck());
            //Find super user app
            runCheck(new SuperUserAppCheck());
            //Find su command
            runCheck(new SuBinaryCheck());
            //Find installed apps
            String[] blockedPackages = new String[]{
                    "com.noshufou.android.su",
                    "com.thirdparty.superuser",
                    "eu.chainfire.supersu",
                    "com.koushikdutta.superuser",
                    "com.zachspong.temprootremovejb",
                    "com.ramdroid.appquarantine",
                    "cyanogenmod"};

            // Package names are matched by substring, so "cyanogenmod" flags any installed package
            // whose name contains it.
            runCheck(new InstalledAppsCheck(blockedPackages));
            //Find any binary in su list
            runCheck(new BinaryCheck("su"));
            //Find any binary in busybox list
            runCheck(new BinaryCheck("busybox"));
            //Check SU permission
            runCheck(new SuPermissionCheck());
        }
        catch (Exception exception) {
            // The failing check's message is printed to standard output.
            isRooted = true;
            System.out.println(exception.getMessage());
        }

        return isRooted;
    }
}
