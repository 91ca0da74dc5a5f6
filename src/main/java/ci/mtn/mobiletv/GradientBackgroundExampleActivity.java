/*
 * Shows a three-page introduction before the main screen. Each card gets a title, a description
 * and an image, a shared overlay background color, white titles and grey descriptions. The cards
 * are handed to the onboarding base activity together with the finish button text, the navigation
 * controls and a full background image. Pressing the finish button opens MainActivity and records
 * through AppUtils that the introduction has been shown.
 */
package ci.mtn.mobiletv;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import ci.mtn.mobiletv.utils.AppUtils;

import com.codemybrainsout.onboarder.AhoyOnboarderActivity;
import com.codemybrainsout.onboarder.AhoyOnboarderCard;

import java.util.ArrayList;
import java.util.List;

public class GradientBackgroundExampleActivity extends AhoyOnboarderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        AhoyOnboarderCard onBoard1 = new AhoyOnboarderCard("La Radio gratuite en  illimité ", " Retrouve tes radios préférées", R.drawable.logo_radio);
        AhoyOnboarderCard onBoard2 = new AhoyOnboarderCard("La TV dans ta poche", " Retrouve tes chaines préférées sur abonnement sans surcoût de data", R.drawable.logo_tv);
        AhoyOnboarderCard onBoard3 = new AhoyOnboarderCard("Tes séries et vidéos à la demande", "Novelas, Séries africaines, Gags, Jeunesse, etc.", R.drawable.logo_vod);

        onBoard1.setBackgroundColor(R.color.black_overlay);
        onBoard2.setBackgroundColor(R.color.black_overlay);
        onBoard3.setBackgroundColor(R.color.black_overlay);

        List<AhoyOnboarderCard> pages = new ArrayList<>();
        pages.add(onBoard1);
        pages.add(onBoard2);
        pages.add(onBoard3);

        for (AhoyOnboarderCard page : pages) {
            page.setTitleColor(R.color.white);
            page.setDescriptionColor(R.color.grey_200);
        }
        setFinishButtonTitle("Je découvre");
        showNavigationControls(true);

        setImageBackground(R.drawable.back_splash);

        // The rounded finish button drawable is applied only on API 16 (Jelly Bean) and above;
        // older devices keep the library's default button look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setFinishButtonDrawableStyle(ContextCompat.getDrawable(this, R.drawable.rounded_button));
        }

        // The cards are passed over only after the loop above has set their colors.
        setOnboardPages(pages);
    }

    @Override
    public void onFinishButtonPressed() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, so the user
        // lands on a single main screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        // Finishing removes the introduction from the back stack, so Back from MainActivity does
        // not return here.
        finish();

        // The application context is used because this activity is already finishing.
        AppUtils.Companion.setIntroductionIsLaunch(getApplicationContext());
    }
}
