// Host side (stubs/): makes Retrofit pick its Android platform, as on a device.
package host;

/**
 * Retrofit 2.9 picks its platform once per class loader, from java.vm.name: "Dalvik" gives the
 * Android platform (callbacks posted to the main Looper); anything else gives the plain Java one
 * (callbacks run on OkHttp's dispatcher thread). Under Robolectric java.vm.name is the JVM's, so
 * this makes retrofit2.Platform initialise while the property says Dalvik, then restores it.
 * Must run in each sandbox before the first Retrofit.Builder; later calls do nothing.
 */
public final class RetrofitAndroidPlatform {
  private RetrofitAndroidPlatform() {}

  public static synchronized void force() {
    String vm = System.getProperty("java.vm.name");
    System.setProperty("java.vm.name", "Dalvik");
    try {
      Class.forName("retrofit2.Platform", true, RetrofitAndroidPlatform.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    } finally {
      System.setProperty("java.vm.name", vm);
    }
  }
}
