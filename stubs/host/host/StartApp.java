// Host side (stubs/): the start harness (README: mvn -B test -Dtest=StartApp). It brings the
// backend stand-in up, launches MainActivity in Robolectric as the launcher does, follows the
// activities the app starts (on a first launch the user finishes the onboarding), lets the network
// settle, prints the texts of the screen and writes its picture to target/start-screen.png.
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ci.mtn.mobiletv.GradientBackgroundExampleActivity;
import ci.mtn.mobiletv.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.start();
        Activity activity = AppHost.launchStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
        if (activity instanceof GradientBackgroundExampleActivity) {
            AppHost.finishOnboarding(activity);
            activity = AppHost.launchStarted(activity);
        }
        AppHost.settle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== Screen of " + activity.getClass().getSimpleName() + " ==");
        printTexts(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture: target/start-screen.png ==");
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
