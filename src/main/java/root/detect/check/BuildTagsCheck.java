/*
 * Fails with RootCheckException when Build.TAGS contains "test-keys"; a null or any other tag
 * string passes.
 */
package root.detect.check;

import android.os.Build;

import root.detect.error.RootCheckException;

public class BuildTagsCheck implements RootCheck {

    @Override
    public void check() throws RootCheckException {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            //Scan build tags.. Failed
            throw new RootCheckException("ScanBuildTags failed!");
        }
    }
}
