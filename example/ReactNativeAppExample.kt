import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.sellaren.ips.internal.obfuscated.AndroidRequestClient
import com.weldefen.SellarenIPSModule
import com.weldefen.SellarenIPSPackage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import positioningbackend.PositioningBackend

/**
 * Does the part of a React Native app's host: makes the React context over an activity, takes the
 * native modules from their packages, calls them as JavaScript would, lets Android run, and prints
 * everything that reaches "JS". See README.md for the command that runs it.
 */
@RunWith(RobolectricTestRunner::class)
class ReactNativeAppExample {
    private val reactContext = ReactApplicationContext(Robolectric.buildActivity(Activity::class.java).setup().get())

    private fun promise(call: String) =
        PromiseImpl({ println("JS <- $call resolved: ${it.toList()}") }, { println("JS <- $call rejected: ${it.toList()}") })

    private fun runMainLooper(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun run() {
        reactContext.setJavaScriptReceiver { module, method, args -> println("JS <- $module.$method ${args.toList()}") }
        ShadowLog.stream = System.out // the app's log

        // The positioning backend stand-in, and the app's setting that points the SDK at it
        val backend = PositioningBackend.start(PositioningBackend.DATA)
        shadowOf(reactContext.packageManager).getInternalMutablePackageInfo(reactContext.packageName).applicationInfo
            .metaData = Bundle().apply { putString(AndroidRequestClient.BACKEND_URL, backend.url()) }

        val positioning = SellarenIPSPackage().createNativeModules(reactContext).single() as SellarenIPSModule
        println("JS -> ${positioning.name}.start(\"demo-key\", [\"map-1\", \"missing-map\"])")
        positioning.start("demo-key", JavaOnlyArray.of("map-1", "missing-map"), promise("start"))
        runMainLooper(3_000)
        println("JS -> ${positioning.name}.stop()")
        positioning.stop(promise("stop"))
        runMainLooper(200)
        backend.stop()
    }
}
