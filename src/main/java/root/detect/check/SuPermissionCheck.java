/*
 * Fails when an su process can be started at all; the process is destroyed straight away.
 */
package root.detect.check;

import root.detect.error.RootCheckException;

public class SuPermissionCheck implements RootCheck {
    @Override
    public void check() throws RootCheckException {
        try {
            //AskForRootPermission
            Runtime.getRuntime().exec("su").destroy();
            throw new RootCheckException("AskForRootPermission failed!");
        } catch (RootCheckException rootException) {
            // Rethrown here so the generic handler below, which covers exec failures, does not
            // swallow it.
            throw new RootCheckException("AskForRootPermission failed!");
        }
        catch (Exception exception) {
            // su could not be started: no root
        }
    }
}
