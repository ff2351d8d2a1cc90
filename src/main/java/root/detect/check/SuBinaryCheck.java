/*
 * Fails when which su prints anything, meaning an su binary was found on the path.
 */
package root.detect.check;

import java.util.ArrayList;

import root.detect.error.RootCheckException;
import root.detect.shell.ShellCommandRunner;

public class SuBinaryCheck implements RootCheck {
    @Override
    public void check() throws RootCheckException {
        ShellCommandRunner shellCommandRunner = new ShellCommandRunner();
        ArrayList<String> result = shellCommandRunner.execute(ShellCommandRunner.Command.check_su_binary);

        // Null output, when which could not start, and empty output both pass.
        if(result !=null && !result.isEmpty()) {
            throw new RootCheckException("FindSUCommand failed!");
        }
    }
}
