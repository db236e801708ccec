/*
 * Robolectric tests that drive MainActivity through its bottom bar and check the fragments and web
 * views each tab shows. Each test instance builds and sets up its own activity. Helpers select a
 * menu item and idle the main looper so fragment transactions run, then look up tab fragments by
 * their index tag. Web views are checked through their shadows, which record the last loaded URL,
 * back and forward calls and the installed clients. Tests can therefore call client callbacks
 * directly and check how the fragment responds.
 */
package com.example.gmsh

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.HomeFragment
import unnamed.THAFragment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit creates a new instance per test, so every test starts from a freshly set-up activity;
     * the controller is kept so a test can recreate it.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * This is a var because recreate() yields a new activity instance that later lookups must use.
     */
    private var activity = controller.get()
    /**
     * This is a getter, not a stored value, so after recreation it finds the bar in the current
     * activity.
     */
    private val bar get() = activity.findViewById<CustomBottomNavigationView>(R.id.customBottomNavigationView)

    private fun choose(itemId: Int) {
        bar.selectedItemId = itemId
        // Selecting an item commits fragment transactions asynchronously; idling runs them before
        // the test inspects fragments.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Tabs are tagged with their menu position as a string, so Chat is "1"; the !! fails the test
     * at once if that tab was never opened.
     */
    private fun tab(index: Int): Fragment = activity.supportFragmentManager.findFragmentByTag(index.toString())!!
    private fun <T : View> view(index: Int, id: Int): T = tab(index).requireView().findViewById(id)
    /**
     * This is the most recent loadUrl argument recorded by the shadow, not the current history
     * entry.
     */
    private fun url(webView: WebView) = shadowOf(webView).lastLoadedUrl

    @Test
    fun startShowsHomeAboveBlueLabelledBar() {
        // Titles are read in menu order, so the assertion also fixes the tab order.
        val titles = (0 until bar.menu.size()).map { bar.menu.getItem(it).title.toString() }
        assertEquals(listOf("Home", "Chat", "VIP", "THA"), titles)
        assertEquals(LabelVisibilityMode.LABEL_VISIBILITY_LABELED, bar.labelVisibilityMode)
        assertEquals(Color.rgb(0x48, 0x94, 0xFE), (bar.background as ColorDrawable).color)
        assertEquals(Color.BLACK, bar.itemTextColor!!.getColorForState(intArrayOf(android.R.attr.state_checked), 0))
        // Home is opened at startup, so tag "0" exists without selecting it.
        assertEquals("https://portal.example/", url(view(0, R.id.webView)))
        println("MainActivity started: tabs $titles, Home shows ${url(view(0, R.id.webView))}")
    }

    @Test
    fun barOpensEachTabOnceAndShowsItAgain() {
        choose(R.id.navigation_chat)
        choose(R.id.navigation_vip)
        choose(R.id.navigation_tha)
        assertEquals("https://results.example/login", url(view(1, R.id.webView)))
        // Index 2 is reached from the VIP item and holds a THAFragment, while index 3, from the
        // THA item, shows a partner page in a web view.
        assertTrue(tab(2) is THAFragment)
        assertEquals("https://portal.example/pages/partner/", url(view(3, R.id.webView)))
        val chat = tab(1)
        choose(R.id.navigation_chat)
        // Reselecting returns the same instance, so tabs are shown again rather than rebuilt.
        assertSame(chat, tab(1))
        // Exactly one fragment is visible, and all four stay in the manager.
        fun assertShown(tag: String) = activity.supportFragmentManager.fragments.let { fragments ->
            assertEquals(listOf(tag), fragments.filter { !it.isHidden }.map { it.tag })
            assertEquals(4, fragments.size)
        }
        assertShown("1")
        // Recreation restores fragments and the selection from saved state. The idle lets
        // restoration finish before the test checks that Chat alone is visible and no duplicates
        // were added.
        activity = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertShown("1")
        assertEquals(R.id.navigation_chat, bar.selectedItemId)
        choose(R.id.navigation_home)
        assertShown("0")
    }

    @Test
    fun homeButtonsWalkHistoryAndProgressBarFollowsLoading() {
        val webView = view<WebView>(0, R.id.webView)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
        val web = shadowOf(webView)
        // With an empty history, both buttons must do nothing, so neither shadow counter moves.
        view<Button>(0, R.id.button5).performClick()
        view<Button>(0, R.id.button6).performClick()
        assertEquals(0, web.goBackInvocations + web.goForwardInvocations)
        web.pushEntryToHistory("https://portal.example/a")
        web.pushEntryToHistory("https://portal.example/b")
        // After pushing a and then b, the view sits at b, so going back to a is possible once.
        view<Button>(0, R.id.button5).performClick()
        assertEquals(1, web.goBackInvocations)
        view<Button>(0, R.id.button6).performClick()
        // From a, forward works once; the second click finds nothing ahead, so the counter stays
        // at 1.
        view<Button>(0, R.id.button6).performClick()
        assertEquals(1, web.goForwardInvocations)

        val progressBar = view<ProgressBar>(0, R.id.progressBar)
        // Calling the client directly shows that finishing a page hides the bar and starting one
        // shows it again.
        web.webViewClient.onPageFinished(webView, "https://portal.example/")
        assertEquals(View.GONE, progressBar.visibility)
        web.webViewClient.onPageStarted(webView, "https://portal.example/c", null)
        assertEquals(View.VISIBLE, progressBar.visibility)
    }

    @Test
    fun pickedImageReachesTheWaitingFileInput() {
        val home = tab(0) as HomeFragment
        val webView = view<WebView>(0, R.id.webView)
        val first = mutableListOf<Array<Uri>?>()
        val second = mutableListOf<Array<Uri>?>()
        // Reading nextStartedActivityForResult consumes that launch, so each pick() checks a
        // separate picker intent.
        fun pick(): Intent = shadowOf(activity).nextStartedActivityForResult.intent.also {
            assertEquals(Intent.ACTION_GET_CONTENT, it.action)
            assertEquals("image/*", it.type)
        }

        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { first += it }, null)
        // A second request while the first is pending resolves the first callback with null, so
        // only the newer one waits.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { second += it }, null)
        assertEquals(listOf<Array<Uri>?>(null), first)
        pick()
        // A cancelled result delivers null to the waiting callback.
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_CANCELED, null)
        assertEquals(listOf<Array<Uri>?>(null), second)

        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { first += it }, null)
        val image = Uri.parse("content://media/images/1")
        // On RESULT_OK, the intent's data URI reaches the waiting callback as a one-element array,
        // and the earlier callback is not called again.
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_OK, Intent().setData(image))
        assertArrayEquals(arrayOf(image), first.last())
        assertEquals(1, second.size)

        // The fragment itself is exposed to page scripts under the name Android, and
        // openImageChooser launches the same picker.
        assertSame(home, shadowOf(webView).getJavascriptInterface("Android"))
        home.openImageChooser()
        pick()
    }

    @Test
    fun vipSplitViewDrivesPartnerAndFollowsOnlyWebLinks() {
        choose(R.id.navigation_vip)
        val chat = view<WebView>(2, R.id.webView1)
        val partner = view<WebView>(2, R.id.webView2)
        assertEquals("https://chat-host.example/u3-chat", url(chat))
        assertEquals("https://partner.example/", url(partner))
        shadowOf(partner).pushEntryToHistory("https://partner.example/a")
        shadowOf(partner).pushEntryToHistory("https://partner.example/b")
        // The VIP buttons navigate only the partner view; the chat view gets no back calls.
        view<Button>(2, R.id.button5).performClick()
        view<Button>(2, R.id.button6).performClick()
        assertEquals(1, shadowOf(partner).goBackInvocations)
        assertEquals(1, shadowOf(partner).goForwardInvocations)
        assertEquals(0, shadowOf(chat).goBackInvocations)

        for (webView in listOf(chat, partner)) {
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
            val client = shadowOf(webView).webViewClient
            // The client claims every link, yet the tel and mailto links, checked after b, do not
            // replace b as the last loaded URL.
            for (link in listOf("http://a.example/", "https://b.example/", "tel:123", "mailto:a@b.example")) {
                assertTrue(client.shouldOverrideUrlLoading(webView, link))
            }
            assertEquals("https://b.example/", url(webView))
        }
    }
}
