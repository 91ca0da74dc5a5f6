// Host side (stubs/): Robolectric's runner for this app's tests and start harness. The backend
// stand-in (host.backend) is loaded once, outside every sandbox, so one server serves them all.
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // a class name of its own gives each test a sandbox of its own: a fresh app process
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("host.backend")
                .doNotAcquireClass("fresh.process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
