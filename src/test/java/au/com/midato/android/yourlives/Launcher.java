/*
 * Replays a script through the app as a single Robolectric test. It starts whatever activity the
 * manifest's launch intent names, with billing bound to the unpaid service. Then each line either
 * goes to the game's API or taps a dialog button, and the test reports what appeared. The latest
 * dialog is compared before and after each line to tell a new dialog from one already printed.
 */
package au.com.midato.android.yourlives;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs the app here: Android's part (the Play Store's billing stand-in, the launcher's start) and the
 * native game's part. Each line of the file named by -Dcommands that starts with { goes to
 * JniHelper.apiCall; any other line is the label of a button of the dialog on screen, which is
 * tapped. After each line it prints the dialogs and activities that appeared.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private static final int[] BUTTONS = {DialogInterface.BUTTON_POSITIVE,
            DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // Prints every Log call, so the messages the app logs appear among the output.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the activity is built, so the bind made during setup connects to this
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new UnpaidBillingService());
        // Null when the manifest declares no launcher activity, and the next line then throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("started " + launch);

        // Needs -Dcommands; if it is unset, Paths.get gets null and throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
            if (line.isBlank())
                continue;
            System.out.println("> " + line);
            // Taken before the line runs, so a dialog that is still the latest afterwards is not
            // printed again.
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            if (line.startsWith("{")) {
                System.out.println("answer: " + JniHelper.apiCall(line));
            } else {
                tap(shown, line);
            }
            // Runs the work the line posted, such as dialogs, ad callbacks and game messages,
            // before reporting it.
            shadowOf(Looper.getMainLooper()).idle();

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // When no dialog has ever been shown, both values are null and the check stops before
            // isShowing.
            if (dialog != shown && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n"
                        + shadowOf(dialog).getMessage());
                for (int which : BUTTONS) {
                    // A button that was never set has empty text and is skipped.
                    if (dialog.getButton(which).getText().length() > 0)
                        System.out.println("  button: " + dialog.getButton(which).getText());
                }
            }
            Intent started;
            // Draining the queue prints each started activity only once.
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("activity started: " + started.getAction() + " data="
                        + started.getDataString() + " type=" + started.getType() + " " + started.getExtras());
            }
        }
    }

    private static void tap(AlertDialog dialog, String label) {
        // A dialog that was dismissed, or none at all, gets no tap.
        if (dialog != null && dialog.isShowing()) {
            for (int which : BUTTONS) {
                Button button = dialog.getButton(which);
                // The label must match exactly, case included; buttons are tried positive, then
                // negative, then neutral.
                if (label.contentEquals(button.getText())) {
                    button.performClick();
                    return;
                }
            }
        }
        System.out.println("no button " + label + " on screen");
    }
}
