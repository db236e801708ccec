/*
 * Shows one web page in a WebView, with back and forward buttons, a loading spinner and an image
 * picker for the page's file inputs. newInstance stores the start URL in the arguments, and
 * onCreateView builds the view, configures the WebView and loads that URL. File requests come
 * either from a page file input through MyWebChromeClient or from JavaScript calling
 * Android.openImageChooser(). Both start the gallery intent, and onActivityResult hands the chosen
 * image back through the pending filePathCallback. MyWebViewClient keeps link navigation inside
 * the WebView and shows the progress bar while each page loads.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.example.gmsh.R

class HomeFragment : Fragment() {

    companion object {
        private const val REQUEST_CODE = 100
        private const val ARG_URL = "arg_url"
        fun newInstance(url: String): HomeFragment {
            val fragment = HomeFragment()
            val args = Bundle()
            args.putString(ARG_URL, url)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var webView: WebView
    /**
     * Pending callback from the page's file chooser, or null when none is waiting; it must be
     * answered once and then cleared.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private lateinit var prevButton: Button
    private lateinit var nextButton: Button
    private lateinit var progressBar: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        webView = view.findViewById(R.id.webView)
        prevButton = view.findViewById(R.id.button5)
        nextButton = view.findViewById(R.id.button6)
        progressBar = view.findViewById(R.id.progressBar)

        prevButton.setBackgroundColor(resources.getColor(android.R.color.darker_gray))
        nextButton.setBackgroundColor(resources.getColor(android.R.color.darker_gray))

        prevButton.setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            }
        }

        nextButton.setOnClickListener {
            if (webView.canGoForward()) {
                webView.goForward()
            }
        }

        // Turns on JavaScript and DOM storage, and stops HTTPS pages from loading HTTP
        // sub-resources.
        webView.settings?.javaScriptEnabled = true
        webView.settings?.domStorageEnabled = true
        webView.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        webView.webViewClient = MyWebViewClient()
        webView.webChromeClient = MyWebChromeClient()
        // Exposes this fragment's @JavascriptInterface methods to page scripts as the global
        // object "Android".
        webView.addJavascriptInterface(this, "Android")

        // Without a URL argument the WebView stays blank.
        val url = arguments?.getString(ARG_URL)
        if (url != null) {
            loadUrl(url)
        }

        return view
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    /**
     * Asks any app that handles ACTION_GET_CONTENT for one image; the result comes back to
     * onActivityResult under REQUEST_CODE.
     */
    private fun openGalleryForImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results for other request codes are ignored.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val uri = data.data
                if (uri != null) {
                    // Delivers the single chosen URI and clears the callback, so the null delivery
                    // below does nothing.
                    filePathCallback?.onReceiveValue(arrayOf(uri))
                    filePathCallback = null
                }
            }
            // A callback is still set here only when the user cancelled or no URI came back; null
            // tells WebView that no file was picked.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
    }

    inner class MyWebChromeClient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePath: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // A new chooser request replaces the older one, so the older callback is answered with
            // null first.
            if (filePathCallback != null) {
                filePathCallback?.onReceiveValue(null)
            }
            filePathCallback = filePath
            openGalleryForImage()
            // Returning true tells WebView that this code owns the request and will answer
            // filePath later.
            return true
        }
    }

    // Inner Class cho WebViewClient tùy chỉnh
    private inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            webView.loadUrl(url)
            return false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The spinner stays visible for the whole page load and is hidden again in
            // onPageFinished.
            progressBar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Loads the requested URL in the same view and returns true, so links open inside the
            // app rather than in another browser.
            view?.loadUrl(request?.url.toString())
            return true
        }
    }


    // Được gọi từ JavaScript để mở trình chọn ảnh
    @JavascriptInterface
    fun openImageChooser() {
        // When a page script calls this, no filePathCallback is set on this path, so a picked
        // image reaches the page only if an earlier chooser request is still pending.
        openGalleryForImage()
    }

}
