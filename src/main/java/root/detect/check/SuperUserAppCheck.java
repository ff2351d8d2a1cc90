/*
 * Fails when /system/app/Superuser.apk exists; its absence lets the check pass.
 */
package root.detect.check;

import java.io.File;

import root.detect.error.RootCheckException;

public class SuperUserAppCheck implements RootCheck {
    @Override
    public void check() throws RootCheckException {

        File file = new File("/system/app/Superuser.apk");
        if (file.exists()){
            throw new RootCheckException("FindSuperUserApp failed!");
        }

    }
}
