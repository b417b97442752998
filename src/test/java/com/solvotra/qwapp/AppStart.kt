/*
 * Walks the app's start-up twice and prints each step. On the first launch the consent dialog is
 * accepted, a token is fetched and the main activity opens. freshInstall runs only once, so
 * consent and token carry into the second launch, which takes the countdown path. home prints the
 * visible home fragment's texts and tries to save a picture of the window.
 */
package com.solvotra.qwapp

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.hongshou.xqt.R
import com.solvotra.qwapp.AppTestSupport.freshInstall
import com.solvotra.qwapp.AppTestSupport.server
import com.solvotra.qwapp.AppTestSupport.startNext
import com.solvotra.qwapp.AppTestSupport.texts
import com.solvotra.qwapp.AppTestSupport.waitUntil
import com.solvotra.qwapp.manager.UserInfoManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=AppStart`): starts the shop server stand-in and the app from its
 * launcher activity, as a phone would, and reports the screens it passes and what the home screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    private fun say(line: String) = println("[start] $line")

    private fun name(activity: Activity?) = activity?.javaClass?.simpleName

    @Test
    fun start() {
        say("shop server stand-in at ${server.baseUrl()}")
        // Clears consent, token and user, so the first launch takes the first-run path.
        freshInstall()

        val splash = AppTestSupport.launch()
        say("1. ${name(splash)} (first run): consent dialog shown")
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        // isAgree is printed to show that accepting the dialog stored the consent.
        say("2. consent accepted: Constant.isAgree=${Constant.isAgree}; fetching the token")

        var main: Activity? = null
        // startNext returns null until the splash screen asks for the next activity, so this polls
        // until it does.
        waitUntil("MainActivity") { main = startNext(); main != null }
        val token = UserInfoManager.token!!
        say("3. token ${token.token} from ${token.url} (templates: home ${token.sites_template_id}, category ${token.category_template_id}, user ${token.users_template_id})")
        home(main!!, "4.")

        say("second start (agreed before): the countdown")
        val again = AppTestSupport.launch()
        val time = again.findViewById<TextView>(R.id.tv_time)
        val seen = mutableListOf<String>()
        // Records each distinct value of the countdown text as the looper runs, until the next
        // activity starts or 15 s pass.
        waitUntil("the countdown", 15000) {
            time.text.toString().let { if (seen.lastOrNull() != it) seen.add(it) }
            main = startNext(); main != null
        }
        say("5. ${name(again)}: ${seen.joinToString(" → ")}")
        home(main!!, "6.")
    }

    private fun home(main: Activity, step: String) {
        // single fails unless exactly one fragment is visible.
        val fragment = (main as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.single { it.isVisible }
        say("$step ${name(main)}, home tab ${fragment.javaClass.simpleName}")
        waitUntil("the home page") { texts(fragment.requireView()).size > 10 }
        // A short real-time pause, then a waitUntil whose condition holds at once, which idles the
        // main looper one more time.
        Thread.sleep(300)
        AppTestSupport.waitUntil("images") { true }
        say("   home texts: " + texts(fragment.requireView()).joinToString(" | "))
        // Drawing the window can fail; for example, a zero width or height makes createBitmap
        // throw, and the step then only prints why.
        try {
            val root = main.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative, so the picture lands under target in the working directory.
            val file = File("target/start-home.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            say("   window picture: ${file.absolutePath}")
        } catch (e: Throwable) {
            say("   no window picture: $e")
        }
    }
}
