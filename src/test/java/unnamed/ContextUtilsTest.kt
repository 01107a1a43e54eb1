/*
 * Checks under Robolectric that createConfigContext, given the application wrapped in a
 * ContextHolder and a configuration with font scale 1.5, yields a context whose resources report
 * that same scale.
 */
package unnamed

import android.content.res.Configuration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContextUtilsTest {
    @Test
    fun createConfigContext() {
        val config = Configuration().apply { fontScale = 1.5f }
        val context = ContextUtils.createConfigContext(ContextHolder(RuntimeEnvironment.getApplication()), config)
        assertEquals(1.5f, context.resources.configuration.fontScale, 0f)
    }
}
