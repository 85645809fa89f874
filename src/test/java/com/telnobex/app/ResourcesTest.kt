/*
 * Robolectric checks on the app's resources. Every file in src/main/res/layout must inflate under
 * Theme_TelnoBex in an AppCompatActivity, and the manifest must declare exactly one launcher
 * activity, LoginActivity.
 */
package com.telnobex.app

import android.content.Intent
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.telnobex.app.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun everyLayoutInflatesWithAppTheme() {
        // A fragment activity's inflater, so the nav host's FragmentContainerView inflates too.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup so inflation resolves the app's theme attributes.
        host.get().setTheme(R.style.Theme_TelnoBex)
        val ctx = host.setup().get()
        val inflater = ctx.layoutInflater
        // The names come from the source tree relative to the working directory; !! fails when
        // that folder is absent.
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }
        names.forEach { name ->
            val id = R.layout::class.java.getField(name).getInt(null)
            // A failure is rethrown with the layout's name so the broken file is named.
            val root = runCatching { inflater.inflate(id, FrameLayout(ctx), false) }
                .getOrElse { throw AssertionError("layout $name does not inflate", it) }
            assertNotNull(name, root)
        }
        // Pins the layout count; adding or removing a layout file needs this number changed.
        assertEquals(26, names.size)
    }

    @Test
    fun launcherResolvesToLoginActivity() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails when no activity or more than one answers the launcher intent.
        val found = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name
        assertEquals(LoginActivity::class.java.name, found)
    }
}
