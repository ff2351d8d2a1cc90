/*
 * Fails when any installed package, as listed by pm list packages, contains one of the blocked
 * names given to the constructor.
 */
package root.detect.check;

import java.util.ArrayList;

import root.detect.error.RootCheckException;
import root.detect.shell.ShellCommandRunner;

public class InstalledAppsCheck implements RootCheck {
    String[] blockedPackages;

    public InstalledAppsCheck(String[] blockedPackages) {
        this.blockedPackages = blockedPackages;
    }

    /**
     * Runs pm list packages and returns its output lines, or null if the command cannot be
     * started.
     */
    public static ArrayList<String> getInstalledPackages() {
        ShellCommandRunner shellCommandRunner = new ShellCommandRunner();
        ArrayList<String> response = shellCommandRunner.execute(ShellCommandRunner.Command.get_all_apps);
        return response;
    }

    @Override
    public void check() throws RootCheckException {

        // A null list means there are no names to look for, so the check passes.
        if (blockedPackages == null) return;

        ArrayList<String> allInstalledPackages = getInstalledPackages();
        // A command that cannot be started says nothing of root.
        if (allInstalledPackages == null) return;
        for (String candidatePackage : allInstalledPackages) {
            for (String blockedPackage : blockedPackages) {
                // Substring match: an output line such as package:eu.chainfire.supersu contains
                // eu.chainfire.supersu.
                if (candidatePackage.contains(blockedPackage)) {
                    throw new RootCheckException("FindInstalledApps failed!");
                }
            }
        }
    }
}
