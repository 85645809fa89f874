package com.telnobex.app

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun layoutInflatesWithAppTheme() {
        val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_TelnoBex)
        val root = LayoutInflater.from(ctx).inflate(R.layout.dialog_login_help, null)
        assertNotNull(root.findViewById<MaterialButton>(R.id.whatsappFirst))
    }
}
