/*
 * One root test: check() throws RootCheckException on a sign of root.
 */
package root.detect.check;

import root.detect.error.RootCheckException;

public interface RootCheck {
    void check() throws RootCheckException;
}
