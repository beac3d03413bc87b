/*
 * Drives WebActivity under Robolectric by handing URLs straight to the inner WebView's client. It
 * then checks what was loaded, what was started next and whether the screen is finishing. open
 * builds the launch intent, page reaches the android.webkit.WebView inside YHWebView, visit stands
 * in for the page's own navigation, and loaded records a finished load. A test must call loaded
 * after every load it expects to go back past, because goBack and canGoBack see only the history
 * that loaded builds. Host supplies the application, launches activities and hands out the next
 * started intent.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.yanghao.YHWebView;
import com.yanghaofinancial.ybk.R;

import java.io.File;
import java.net.URLEncoder;

import net.alrinex.android.dhqq.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * WebActivity shows the url or bundle file it was opened with in YHWebView (X5, on its
 * system WebView fallback here); the page's native actions reach X5JSToNativeController through
 * YHWebView's client with WebActivity as the JSCallBack. Robolectric fires no page callbacks and
 * keeps no history by itself: a finished page load is pushEntryToHistory on the inner WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends AppTest {

    /**
     * Tests append an action name and then &param= or &callbackName= to this prefix; one test
     * swaps ?action= for ?param=1 to get a native URL that names no action.
     */
    private static final String NATIVE = "yanghao://native.mobile-app.example/?action=";

    /** Opens WebActivity with the extras the pages' newWebPage / outWeb put in. */
    private static WebActivity open(String url, String file) throws Exception {
        Intent intent = new Intent(Host.app(), WebActivity.class);
        // With a null url the intent carries no extras at all, which is the case
        // withoutExtrasNothingIsLoaded covers; otherwise file is put even when it is null or
        // empty.
        if (url != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("file", file);
            intent.putExtras(bundle);
        }
        return Host.<WebActivity>launch(intent).get();
    }

    private static WebView page(WebActivity activity) {
        YHWebView view = activity.findViewById(R.id.common_webview);
        // The cast to android.webkit.WebView holds only while YHWebView runs on the system WebView
        // fallback, and every shadowOf call in these tests needs that type.
        return (WebView) view.getWebView().getView();
    }

    /** The page asks for a URL, as a link or location change does. */
    private static boolean visit(WebView page, String url) {
        // Returns the client's answer: true means the WebView does not load the URL by itself, so
        // any load seen afterwards, as for news/1.html, was started by the client.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /** The page's last load finished: it is now in the back-forward list. */
    private static void loaded(WebView page) {
        // Appends only the last loaded URL, so it has to be called once per finished load;
        // skipping it leaves goBack with no earlier step to take.
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void webPageOpensAnotherAndGoesBackThenTheTitleLeaves() throws Exception {
        WebActivity first = open("", "index.html");
        WebView firstPage = page(first);
        String index = "file://" + new File(first.getFilesDir(), "YouBi/index.html").getAbsolutePath();
        assertEquals(index, shadowOf(firstPage).getLastLoadedUrl());
        loaded(firstPage);

        String param = URLEncoder.encode("{\"url\":\"http://www.app-host.example/news.html\"}", "utf-8");
        // outWeb with a JSON url param starts another WebActivity and leaves the first page on
        // index.html.
        assertTrue(visit(firstPage, NATIVE + "outWeb&param=" + param));
        Intent next = Host.nextActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(index, shadowOf(firstPage).getLastLoadedUrl());

        WebActivity second = Host.<WebActivity>launch(next).get();
        WebView news = page(second);
        assertEquals("http://www.app-host.example/news.html", shadowOf(news).getLastLoadedUrl());
        loaded(news);
        assertTrue(visit(news, "http://www.app-host.example/news/1.html"));
        assertEquals("http://www.app-host.example/news/1.html", shadowOf(news).getLastLoadedUrl());
        loaded(news);

        // With news.html and news/1.html in history, goBack steps back to news.html and keeps the
        // screen open; only the title's back button then finishes the second screen, and the first
        // stays open.
        assertTrue(visit(news, NATIVE + "goBack"));
        assertEquals("http://www.app-host.example/news.html", news.getUrl());
        assertFalse(second.isFinishing());

        second.findViewById(R.id.bn_title_back).performClick();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
    }

    @Test
    public void withoutExtrasNothingIsLoaded() throws Exception {
        WebActivity activity = open(null, null);
        // Without extras nothing is loaded, and the screen still stays open.
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    /** Opens a.html, then b.html from a link: the page has one step of history. */
    private static WebView twoPages(WebActivity activity) {
        WebView page = page(activity);
        loaded(page);
        // The answer is not checked here; loaded then records b.html, leaving a.html one step
        // back.
        visit(page, "http://www.app-host.example/b.html");
        loaded(page);
        return page;
    }

    @Test
    public void goBackGoesBackInThePageOrLeavesTheScreen() throws Exception {
        WebActivity activity = open("http://www.app-host.example/a.html", "");
        WebView page = twoPages(activity);

        assertTrue(visit(page, NATIVE + "goBack"));
        assertEquals("http://www.app-host.example/a.html", page.getUrl());
        assertFalse(activity.isFinishing());

        // Only a.html is left in history now, so goBack has nowhere to go and the activity
        // finishes instead.
        assertTrue(visit(page, NATIVE + "goBack"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void canGoBackStaysWithHistoryAndLeavesWithout() throws Exception {
        WebActivity activity = open("http://www.app-host.example/a.html", "");
        WebView page = twoPages(activity);

        // Unlike goBack, canGoBack with history does not move the page: it stays on b.html and the
        // screen stays open.
        assertTrue(visit(page, NATIVE + "canGoBack"));
        assertEquals("http://www.app-host.example/b.html", page.getUrl());
        assertFalse(activity.isFinishing());

        // After stepping back by hand no earlier entry is left, so canGoBack finishes the
        // activity.
        page.goBack();
        assertTrue(visit(page, NATIVE + "canGoBack"));
        assertEquals("http://www.app-host.example/a.html", page.getUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void actionsWithoutTheirParamOrACaptureDoNothing() throws Exception {
        WebView page = page(open("http://www.app-host.example/a.html", ""));
        // Each action lacks the param it needs, or, for the two sendScreen ones, gets an empty one
        // with no capture taken; none of them may start an activity or a service.
        for (String action : new String[] {"newWebPage", "sound", "outWeb", "xgRegister", "sendScreenToWX&param={}", "sendScreenToQQ&param={}"}) {
            assertTrue(action, visit(page, NATIVE + action));
            assertNull(action, Host.nextActivity());
            assertNull(action, shadowOf(Host.app()).getNextStartedService());
        }
    }

    @Test
    public void yanghaoUrlsThatAreNotNativeActionsNeitherRunNorLoad() throws Exception {
        WebActivity activity = open("http://www.app-host.example/a.html", "");
        WebView page = page(activity);
        loaded(page);

        // A yanghao URL on another host, and the native host with no action, are both taken by the
        // client (it returns true), yet neither loads a page nor closes the screen.
        assertTrue(visit(page, "yanghao://other.example/?action=goBack"));
        assertTrue(visit(page, NATIVE.replace("?action=", "?param=1")));
        assertEquals("http://www.app-host.example/a.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // answered by the controller, which still returns false: the page keeps its answer
        assertTrue(visit(page, NATIVE + "isBackground&callbackName=cb"));
        // The answer comes back as a javascript: URL that calls the function named by callbackName
        // in the request.
        assertEquals("javascript:cb('n')", shadowOf(page).getLastLoadedUrl());
    }
}
