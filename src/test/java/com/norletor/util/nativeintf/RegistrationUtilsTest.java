/*
 * RegistrationUtils with the native stand-in, which the build puts on java.library.path and which
 * answers from the environment that the build sets for the tests.
 */
package com.norletor.util.nativeintf;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class RegistrationUtilsTest
{
    @Test
    public void answersFromTheNativeLibrary() {
        assertTrue(RegistrationUtils.isAvailable());
        assertTrue(RegistrationUtils.isBoardAttached());
        int nPort = Integer.parseInt(System.getenv("SBSDK_BOARD_SERVICE_PORT"));
        assertEquals(nPort, RegistrationUtils.getSMARTBoardPort());
        assertEquals(nPort, RegistrationUtils.getSMARTBoardPort());
        assertTrue(RegistrationUtils.isBoardServiceRunning());
        // no camera service port is set: 0, not running
        assertEquals(0, RegistrationUtils.getCamfirePCPort());
        assertFalse(RegistrationUtils.isCamfirePCServiceRunning());
    }

    @Test
    public void reportsNoServiceWhenTheLibraryFailsToLoad() throws Exception {
        // load the library here first; a second class loader then fails to load it
        assertTrue(RegistrationUtils.isAvailable());
        URL classes = RegistrationUtils.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, null)) {
            Class<?> utilsClass = loader.loadClass(RegistrationUtils.class.getName());
            assertEquals(Boolean.FALSE, utilsClass.getMethod("isAvailable").invoke(null));
            assertEquals(Boolean.FALSE, utilsClass.getMethod("isBoardServiceRunning").invoke(null));
            assertEquals(Boolean.FALSE, utilsClass.getMethod("isCamfirePCServiceRunning").invoke(null));
        }
    }
}
