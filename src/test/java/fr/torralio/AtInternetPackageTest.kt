/*
 * Checks under Robolectric that the package gives exactly one native module, named AtInternet, and
 * no view managers for a React context built on the test application.
 */
package fr.torralio

import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AtInternetPackageTest {

    @Test
    fun givesItsModuleAndNoViewManagers() {
        val reactContext = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val atInternetPackage = AtInternetPackage()
        // Mapping modules to their names checks the count and the name in one assertion.
        assertEquals(listOf("AtInternet"), atInternetPackage.createNativeModules(reactContext).map { it.name })
        assertEquals(0, atInternetPackage.createViewManagers(reactContext).size)
    }
}
