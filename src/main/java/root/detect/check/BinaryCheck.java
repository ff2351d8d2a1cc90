/*
 * A root check that looks for a named binary in a fixed list of binary folders and fails by
 * throwing when any of them holds it.
 */
package root.detect.check;

import java.io.File;

import root.detect.error.RootCheckException;

public class BinaryCheck implements RootCheck {
    /**
     * Each folder ends with a slash, so the binary name is appended directly to form the file
     * path.
     */
    private static final String[] binaryPaths = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/su/bin/"};

    private final String binaryName;

    public BinaryCheck(String binaryName) {
        this.binaryName = binaryName;
    }

    @Override
    public void check() throws RootCheckException {
        // The binary in any of the usual binary folders is a root sign.
        for (String path : binaryPaths) {
            if (new File(path + binaryName).exists()) {
                // The first hit stops the scan; when no file exists, check returns normally.
                throw new RootCheckException("FindBinary " + binaryName + " failed!");
            }
        }
    }
}
