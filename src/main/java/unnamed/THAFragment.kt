/*
 * Shows two WebViews at once: webView1 loads the URL passed to newInstance, and webView2 always
 * loads a fixed page. Both run JavaScript with DOM storage and block mixed content. Each has a
 * client that reloads http and https links in the same view and drops any other scheme. The back
 * and forward buttons drive only webView2's history.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.fragment.app.Fragment
import com.example.gmsh.R

class THAFragment : Fragment() {

    private lateinit var webView1: WebView
    private lateinit var webView2: WebView
    private lateinit var prevButton: Button
    private lateinit var nextButton: Button

    companion object {
        /**
         * Argument key read back in onCreateView to find webView1's start URL.
         */
        private const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(url: String): THAFragment {
            val fragment = THAFragment()
            val args = Bundle()
            args.putString(ARG_URL, url)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.vip_view, container, false)
        webView1 = view.findViewById(R.id.webView1)
        webView2 = view.findViewById(R.id.webView2)
        prevButton = view.findViewById(R.id.button5)
        nextButton = view.findViewById(R.id.button6)

        prevButton.setBackgroundColor(resources.getColor(android.R.color.darker_gray))
        nextButton.setBackgroundColor(resources.getColor(android.R.color.darker_gray))

        // The buttons move only through webView2's history; webView1 has no history controls.
        prevButton.setOnClickListener {
            if (webView2.canGoBack()) {
                webView2.goBack()
            }
        }

        nextButton.setOnClickListener {
            if (webView2.canGoForward()) {
                webView2.goForward()
            }
        }

        webView1.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        webView1.webViewClient = object : WebViewClient() {
            // Only http and https links are loaded in place; because every URL returns true, other
            // schemes such as tel: or mailto: go nowhere.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url.let {
                    if (it != null && (it.startsWith("http://") || it.startsWith("https://"))) {
                        view?.loadUrl(it)
                    }
                }
                return true
            }
        }

        webView2.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // If no URL argument was set, webView1 stays empty.
        arguments?.getString(ARG_URL)?.let { webView1.loadUrl(it) }
        // webView2's start page is fixed and is not taken from the arguments.
        webView2.loadUrl("https://partner.example/")
        webView2.webViewClient = object : WebViewClient() {
            // Same rule as webView1's client: links load in place only for http and https, and all
            // other URLs are consumed.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url.let {
                    if (it != null && (it.startsWith("http://") || it.startsWith("https://"))) {
                        view?.loadUrl(it)
                    }
                }
                return true
            }
        }


        return view
    }


}
