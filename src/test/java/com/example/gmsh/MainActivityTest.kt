package com.example.gmsh

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.THAFragment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val bar = activity.findViewById<CustomBottomNavigationView>(R.id.customBottomNavigationView)

    private fun choose(itemId: Int) {
        bar.selectedItemId = itemId
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tab(index: Int): Fragment = activity.supportFragmentManager.findFragmentByTag(index.toString())!!
    private fun <T : View> view(index: Int, id: Int): T = tab(index).requireView().findViewById(id)
    private fun url(webView: WebView) = shadowOf(webView).lastLoadedUrl

    @Test
    fun startShowsHomeAboveBlueLabelledBar() {
        val titles = (0 until bar.menu.size()).map { bar.menu.getItem(it).title.toString() }
        assertEquals(listOf("Home", "Chat", "VIP", "THA"), titles)
        assertEquals(LabelVisibilityMode.LABEL_VISIBILITY_LABELED, bar.labelVisibilityMode)
        assertEquals(Color.rgb(0x48, 0x94, 0xFE), (bar.background as ColorDrawable).color)
        assertEquals(Color.BLACK, bar.itemTextColor!!.getColorForState(intArrayOf(android.R.attr.state_checked), 0))
        assertEquals("https://portal.example/", url(view(0, R.id.webView)))
        println("MainActivity started: tabs $titles, Home shows ${url(view(0, R.id.webView))}")
    }

    @Test
    fun barOpensEachTabOnceAndShowsItAgain() {
        choose(R.id.navigation_chat)
        choose(R.id.navigation_vip)
        choose(R.id.navigation_tha)
        assertEquals("https://results.example/login", url(view(1, R.id.webView)))
        assertTrue(tab(2) is THAFragment)
        assertEquals("https://portal.example/pages/partner/", url(view(3, R.id.webView)))
        val chat = tab(1)
        choose(R.id.navigation_chat)
        assertSame(chat, tab(1))
        val fragments = activity.supportFragmentManager.fragments
        assertEquals(listOf("1"), fragments.filter { !it.isHidden }.map { it.tag })
        assertEquals(4, fragments.size)
    }
}
