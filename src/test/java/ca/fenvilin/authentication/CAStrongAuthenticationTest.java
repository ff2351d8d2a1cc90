/*
 * Drives the CAStrongAuthentication plug-in through PluginHost on a fresh device per test,
 * checking initSALib and isPINSetup by status ordinal and message text.
 */
package ca.fenvilin.authentication;

import com.auth.example.PluginHost;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static ca.fenvilin.authentication.TestDevice.SERVICE;
import static com.auth.example.PluginHost.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CAStrongAuthenticationTest {
    private PluginHost host;

    @Before
    public void startHost() throws Exception {
        // TestDevice.start drops the SDK's static state first, so each test sees a device that has
        // never been initialised.
        host = TestDevice.start();
    }

    @Test
    public void initSALibWithADeviceTokenSucceeds() {
        PluginResult result = host.call(SERVICE, "initSALib", "[{\"deviceToken\":\"token-1\"}]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("SUCCESS", text(result));
    }

    @Test
    public void initSALibWithoutADeviceTokenIsNotInitialized() {
        // An argument object with no deviceToken key leaves the library uninitialised, and the
        // failure comes back as an ERROR result rather than an exception.
        PluginResult result = host.call(SERVICE, "initSALib", "[{}]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("ERROR_SDK_LIB_NOT_INITIALIZED", text(result));
    }

    @Test
    public void isPINSetupIsFalseOnANewDevice() {
        assertEquals("false", host.call(SERVICE, "isPINSetup", "[]").getMessage());
    }
}
