package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.server.Server;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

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
