import android.app.Activity
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.weldefen.SellarenIPSModule
import com.weldefen.SellarenIPSPackage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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

        val positioning = SellarenIPSPackage().createNativeModules(reactContext).single() as SellarenIPSModule
        println("JS -> ${positioning.name}.start(\"demo-key\", [\"map-1\"])")
        positioning.start("demo-key", JavaOnlyArray.of("map-1"), promise("start"))
        runMainLooper(3_000)
        println("JS -> ${positioning.name}.stop()")
        positioning.stop(promise("stop"))
        runMainLooper(200)
    }
}
