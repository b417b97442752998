package com.solvotra.qwapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.hongshou.xqt.R
import com.solvotra.qwapp.entity.User
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.ui.main.MainActivity
import org.robolectric.shadows.ShadowAlertDialog
import com.solvotra.qwapp.network.Retrofits
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer

/** Runs the app under Robolectric against the shop server stand-in, as a phone would. */
object AppTestSupport {

    /** One stand-in server for the JVM, on the port of the setting shop.port (any free port by default). */
    val server: ShopServer by lazy { ShopServer.start(Integer.getInteger("shop.port", 0)) }

    /** A first install: nothing agreed, nobody logged in, the app pointed at [host]. */
    fun freshInstall(host: String = server.baseUrl()) {
        // Resets every piece of state a previous test or start may have left, since these objects
        // live for the whole JVM.
        Constant.isAgree = false
        UserInfoManager.token = null
        UserInfoManager.user = null
        UserInfoManager.startAd = null
        Constant.BASE_HOST = host
        // Runs after BASE_HOST is assigned, so the reset happens with [host] already in place.
        Retrofits.resetUrl()
    }

    /** Lets the main looper run until [done] holds, or fails after [timeoutMs]. */
    fun waitUntil(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The main looper runs only when idled here; without it, posted callbacks and results
            // handed to the main thread never run and done() never holds.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Checked after done(), so a condition that holds at the deadline still passes.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // Lets work on other threads progress between idle passes.
            Thread.sleep(20)
        }
    }

    /** Starts the manifest's launcher activity. */
    fun launch(intent: Intent? = null): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Fails if the manifest declares no launcher activity.
        val launch = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<out Activity>
        // setup() takes the activity through create, start and resume, as a phone shows it.
        return Robolectric.buildActivity(cls, launch).setup().get()
    }

    /** A first start with the stand-in back at its seed: consent accepted, the token fetched, MainActivity shown. */
    fun startApp(): MainActivity {
        // Puts the server back at its seed first, so each test sees the same goods, cart and
        // comments.
        server.reset()
        freshInstall()
        launch()
        // Taps agree on the consent dialog the launch just showed.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.tv_agree).performClick()
        var main: Activity? = null
        waitUntil("MainActivity") { main = startNext(); main != null }
        return main as MainActivity
    }

    /** Logs the app in as a seed user, as a login's success does: the server binds the app's token, the app keeps the user. */
    fun loginAs(userId: String = "1") {
        // Needs the token fetched by startApp; the !! fails if called before it.
        server.login(UserInfoManager.token!!.token, userId)
        UserInfoManager.user = Gson().fromJson(server.userJson(userId), User::class.java)
    }

    /** Starts the activity that the app asked for last, if any. */
    fun startNext(): Activity? {
        // Taking the intent removes it, so each call returns the next unhandled start, or null
        // when none is queued.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        return launch(intent)
    }

    /** The texts of the shown TextViews under [view], in order. */
    fun texts(view: View): List<String> {
        // A hidden view hides its whole subtree, so invisible or gone branches add nothing.
        if (view.visibility != View.VISIBLE) return emptyList()
        // Blank texts are dropped; EditTexts and buttons are TextViews and count too.
        if (view is TextView) return listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }
}
