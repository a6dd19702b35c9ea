/*
 * Runs ExampleGame under Robolectric against a local AIFNET file and prints the dialog and ad
 * container the player would see. run points the aifnet.url property at that file unless it is
 * already set. start then registers a started HelperService for binding, launches the activity and
 * steps the main looper until a new dialog shows or an ad appears. print walks the resulting view
 * trees.
 */
package uk.co.zalnovik.example;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.zalnovik.onlinepromo.HelperService;

/**
 * Starts ExampleGame in Robolectric, the host here, and prints what the player then sees:
 * mvn -q test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    /**
     * The host's part: starts HelperService and hands its binder to bindService (Robolectric
     * starts no service), launches the game and runs the main looper until start-up settles: a
     * new dialog shows or the ad container holds an ad.
     */
    public static <T extends ExampleGame> T start(Class<T> gameClass) throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) runs onStartCommand so the service is started as well as created. Its
        // onBind binder is what the game's bindService receives for that component.
        HelperService service = Robolectric.buildService(HelperService.class).create().startCommand(0, 1).get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, HelperService.class), service.onBind(null));

        // The dialog present before launch, so the loop only stops on a dialog the game itself
        // opens.
        Dialog earlier = ShadowDialog.getLatestDialog();
        T game = Robolectric.buildActivity(gameClass).setup().get();
        ViewGroup adContainer = game.findViewById(game.Get_AdContainerID());
        // At most 100 rounds of 50 ms looper time, 5000 ms in all, half of AIFBase_Core's 10000 ms
        // consent wait. The real 20 ms sleep gives the AIFNET thread, which the looper does not
        // drive, time to finish and post its message.
        for (int step = 0; step < 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if ((dialog != earlier && dialog.isShowing()) || adContainer.getChildCount() > 0) {
                break;
            }
            Thread.sleep(20);
        }
        return game;
    }

    @Test
    public void run() throws InterruptedException {
        // A URL given with -Daifnet.url is kept. Otherwise the stub file, resolved against the
        // working directory, becomes a file: URL, which HelperService prefers over its start
        // intent's URL.
        if (System.getProperty("aifnet.url") == null) {
            System.setProperty("aifnet.url", new File("stubs/aifnet/AIFNET.txt").toURI().toString());
        }
        ExampleGame game = start(ExampleGame.class);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog showing:");
            print(dialog.getWindow().getDecorView());
        } else {
            System.out.println("No dialog showing.");
        }
        ViewGroup adContainer = game.findViewById(game.Get_AdContainerID());
        System.out.println("Ad container holds:" + (adContainer.getChildCount() == 0 ? " nothing" : ""));
        print(adContainer);
    }

    private static void print(View view) {
        // TextView is tested first, so Buttons print their text under the name Button. ImageViews
        // print only when visible, by the resource entry their drawable was created from.
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof ImageView && view.getVisibility() == View.VISIBLE) {
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("  ImageView: " + view.getResources().getResourceEntryName(image));
        }
    }
}
