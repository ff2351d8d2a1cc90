/*
 * Fails when /etc/security/otacerts.zip is absent; its presence lets the check pass.
 */
package root.detect.check;

import java.io.File;

import root.detect.error.RootCheckException;

public class CertsCheck implements RootCheck {
    @Override
    public void check() throws RootCheckException {

        File file = new File("/etc/security/otacerts.zip");

        if (!file.exists()){
            throw new RootCheckException("DetectCerts failed!");
        }
    }
}
