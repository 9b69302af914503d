package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.webview.JoypleWebViewActivity;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Waiting helpers shared by the tests: work posted to the main looper runs only when it is idled. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Waits until a callback has set the reference; gives what it set. */
    public static <T> T await(AtomicReference<T> result) {
        await(() -> result.get() != null);
        return result.get();
    }

    /** Points the code at the stand-in server and runs Init (game 77 on Google) from a new activity of the type. */
    public static <A extends Activity> A init(Class<A> type, LogLevel logLevel) {
        System.setProperty(JoypleHttpRequest.SERVER_PROPERTY, StandInServer.start());
        A activity = Robolectric.buildActivity(type).setup().get();
        Joyple.Common.Init(activity, "secret", 77, Market.GOOGLE, logLevel);
        return activity;
    }

    /** The Common tests' start as a rule: init from a plain activity at log level DEBUG before each test, the server setting cleared after it. */
    public static final class Init extends ExternalResource {
        public Activity activity;
        /** The stand-in server's address. */
        public String base;

        @Override
        protected void before() {
            activity = init(Activity.class, LogLevel.DEBUG);
            base = StandInServer.start();
        }

        @Override
        protected void after() {
            System.clearProperty(JoypleHttpRequest.SERVER_PROPERTY);
        }
    }

    /** The proxy activity that a call made from the activity starts, built as Android would once it is started. */
    public static JoypleProxyActivity proxy(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(JoypleProxyActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** A web page that a call made from an activity opens as Android would: the proxy activity, the intent it starts, the web view. */
    public static final class WebPage {
        public final JoypleProxyActivity proxy;
        public final Intent intent;
        public final JoypleWebViewActivity activity;

        public WebPage(Activity from) {
            proxy = proxy(from);
            intent = shadowOf(proxy).getNextStartedActivity();
            activity = Robolectric.buildActivity(JoypleWebViewActivity.class, intent).setup().get();
        }

        public WebView view() {
            return activity.findViewById(JR.id("joyple_webview_content"));
        }

        /** The page answers through its JoypleData bridge. */
        public void answers(String json) throws Exception {
            pageAnswers(view(), json);
            idle();
        }
    }

    /** A page's answer through the web view's JoypleData bridge, as the page's script gives it. */
    public static void pageAnswers(WebView view, String answer) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("JoypleData");
        Method response = bridge.getClass().getMethod("joypleResponse", String.class);
        response.setAccessible(true);
        response.invoke(bridge, answer);
    }

    /** The row of the i-th policy on the policy screen: its box to tick, then its title. */
    public static ViewGroup policyRow(AlertDialog policyScreen, int i) {
        return (ViewGroup) ((ViewGroup) shadowOf(policyScreen).getView()).getChildAt(i);
    }

    /** Asks the branch server for the service URLs; gives its answer. */
    public static JoypleResult<JSONObject> serviceUrls(Server server) {
        AtomicReference<JoypleResult<JSONObject>> urls = new AtomicReference<>();
        Joyple.Common.RequestJoypleServiceURL(server, urls::set);
        return await(urls);
    }
}
