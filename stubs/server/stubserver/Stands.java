// Runs the app under Robolectric against the backend and push stand-ins: starts both once on
// 127.0.0.1, points the app's settings (washcar.baseUrl, washcar.pushHost/Port) at them before the
// app starts, loads the seed again before each test, and shares them with the sandboxed code.
package stubserver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.Map;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

public class Stands extends RobolectricTestRunner {
    public static PushServer push;
    public static Backend backend;

    public Stands(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (Stands.class) {
            if (backend != null) return;
            try {
                push = new PushServer().start();
                backend = new Backend(Paths.get("stubs/server/seed.json"), push).start();
            } catch (Exception e) {
                throw new InitializationError(e);
            }
            System.setProperty("washcar.baseUrl", backend.baseUrl());
            System.setProperty("washcar.pushHost", "127.0.0.1");
            System.setProperty("washcar.pushPort", String.valueOf(push.port()));
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        backend.reset();
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // FileProvider caches its roots, which are per-test folders here: drop them.
        Field cache = sandbox.getRobolectricClassLoader().loadClass("androidx.core.content.FileProvider").getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
