/*
 * Drives AppActivity under Robolectric the way the native game would. Each test starts the
 * activity, sends JSON commands through JniHelper.apiCall, taps buttons on the latest alert
 * dialog, and reads the activity's messages to the game from log lines tagged debug. After every
 * call or tap the main looper is idled, so posted work such as ad callbacks and queued game events
 * has run before anything is asserted. Billing is faked by registering a binder for the Play
 * Store's billing component before the activity starts and binds.
 */
package au.com.midato.android.yourlives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;
import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Its shadow records service bindings and started activities, and fakes package lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private AppActivity start() {
        // setup() runs create, start, resume and visible, so the content view and the billing bind
        // exist when it returns.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task already posted to the main looper; without this, posted work stays
        // pending, as messagesReachTheGameOnlyOnItsThread relies on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the game's JSON, written with ' for ", and answers with " written as '. */
    private static String call(String json) {
        // For example, {'KEY':'lives'} goes out as real JSON with double quotes, and an empty
        // answer stays empty.
        String answer = JniHelper.apiCall(json.replace('\'', '"'));
        idle();
        return answer.replace('"', '\'');
    }

    private static void tap(int button) {
        // Uses the most recent dialog from any call, so each tap must follow the call that opened
        // its dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static List<String> sentToGame() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("debug")) {
            // Quotes are swapped as in call's answers, so expected messages can be written with '.
            messages.add(item.msg.replace('"', '\''));
        }
        return messages;
    }

    private void billWith(IBinder service) {
        // Must run before start(): the activity binds during setup, and the shadow hands this
        // binder to the connection once start() idles the looper.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), service);
    }

    /** The banner, or null where the activity shows none. */
    private static View banner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 is the GL view and child 1 the overlay that holds the banner, so content with a
        // single child means no banner.
        return content.getChildCount() > 1 ? ((ViewGroup) content.getChildAt(1)).getChildAt(0) : null;
    }

    @Test
    public void startShowsGlViewWithBannerAtTheBottomAndBindsBilling() {
        AppActivity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        LinearLayout overlay = (LinearLayout) content.getChildAt(1);
        // The mask keeps only the vertical part, so a horizontal gravity combined with BOTTOM
        // still passes.
        assertEquals(Gravity.BOTTOM, overlay.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertTrue(overlay.getChildAt(0) instanceof AdView);
        // One connection is expected, the billing bind made during start.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void savedValuesReadBackAndBadInputAnswersEmpty() {
        start();
        call("{'COMMAND':'SAVE_INT','KEY':'lives','VALUE':7}");
        // An int saved with SAVE_INT reads back from GET_INT as a JSON number, not text.
        assertEquals("{'RESPONSE':7}", call("{'COMMAND':'GET_INT','KEY':'lives'}"));
        // ints are kept as text
        assertEquals("{'RESPONSE':'7'}", call("{'COMMAND':'GET_STRING','KEY':'lives'}"));
        call("{'COMMAND':'SAVE_FLOAT','KEY':'age','VALUE':'2.5'}");
        // The float is sent as the string '2.5' and still reads back through GET_FLOAT.
        assertEquals("{'RESPONSE':'2.5'}", call("{'COMMAND':'GET_FLOAT','KEY':'age'}"));
        // floats are kept natively, so they are no strings
        assertEquals("{'RESPONSE':''}", call("{'COMMAND':'GET_STRING','KEY':'age'}"));
        call("{'COMMAND':'SAVE_BOOLEAN','KEY':'sound','VALUE':true}");
        assertEquals("{'RESPONSE':true}", call("{'COMMAND':'GET_BOOLEAN','KEY':'sound'}"));
        call("{'COMMAND':'SAVE_STRING','KEY':'name','VALUE':'Ann'}");
        assertEquals("{'RESPONSE':'Ann'}", call("{'COMMAND':'GET_STRING','KEY':'name'}"));

        // A read of the wrong type, or an unknown command, answers an empty string rather than
        // JSON.
        assertEquals("", call("{'COMMAND':'GET_INT','KEY':'name'}"));
        assertEquals("", call("{'COMMAND':'NO_SUCH'}"));
    }

    @Test
    public void otherPreferenceCallsKeepValues() {
        AppActivity activity = start();
        PreferenceHelper preferences = PreferenceHelper.getInstance(activity);
        // 5000000000 is larger than the int maximum of 2147483647, so this checks that a long
        // keeps all 64 bits.
        preferences.setLong("big", 5000000000L);
        preferences.setDouble("ratio", 0.25);
        assertEquals(5000000000L, preferences.getLong("big"));
        assertEquals(0.25, preferences.getDouble("ratio"), 0);
        // A double that was never saved reads as 0.0.
        assertEquals(0.0, preferences.getDouble("missing"), 0);
        PreferenceHelper.getInstance(app).setStringWC("wc", "kept");
        // An instance got from the application and one got from the activity read and write the
        // same values.
        assertEquals("kept", PreferenceHelper.getInstance(activity).getString("wc"));
        // getStringWC gives back the long saved above as its decimal text.
        assertEquals("5000000000", PreferenceHelper.getInstance(app).getStringWC("big"));
    }

    @Test
    public void fullScreenAdShowsAndTellsTheGameItClosed() {
        start();
        assertEquals("{'RESPONSE':true}", call("{'COMMAND':'SHOW_FULLSCREEN'}"));
        // The stub's show() opens and closes at once, so the close message is already sent when
        // the call returns.
        assertEquals(List.of("{'COMMAND':'CLOSE_PRESSED'}"), sentToGame());
        // call() idled after the first show, so the reload's onAdLoaded has run and the ad is
        // ready again.
        assertEquals("{'RESPONSE':true}", call("{'COMMAND':'SHOW_FULLSCREEN'}"));

        // asked again right after a close, before the reload has finished
        JniHelper.apiCall("{\"COMMAND\":\"SHOW_FULLSCREEN\"}");
        // The raw apiCall above showed the ad and left its reload pending, so this call answers
        // false before its own idle, and that idle finishes the reload for the next line.
        assertEquals("{'RESPONSE':false}", call("{'COMMAND':'SHOW_FULLSCREEN'}"));
        assertEquals("{'RESPONSE':true}", call("{'COMMAND':'SHOW_FULLSCREEN'}"));
    }

    @Test
    public void messagesReachTheGameOnlyOnItsThread() {
        AppActivity activity = start();
        // The message is queued on the GL view, which the stub posts to the main looper, so
        // nothing arrives until the idle below.
        activity.sendToCocos("{'COMMAND':'PING'}");
        assertTrue(sentToGame().isEmpty());
        idle();
        assertEquals(List.of("{'COMMAND':'PING'}"), sentToGame());
    }

    @Test
    public void upgradeDialogClosesAndAnUnpaidPurchaseChangesNothing() {
        // This service answers RESPONSE_CODE 1, so buyUpgrade stops before it starts any activity.
        billWith(new UnpaidBillingService());
        AppActivity activity = start();
        call("{'COMMAND':'CHECK_UPGRADE'}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("UPGRADE REQUIRED", shadowOf(dialog).getTitle());
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());

        call("{'COMMAND':'CHECK_UPGRADE'}");
        // The positive button asks to buy; with code 1 no buy screen starts, upgraded stays false,
        // the banner stays visible and the game hears nothing.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("{'RESPONSE':false}", call("{'COMMAND':'GET_BOOLEAN','KEY':'upgraded'}"));
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        assertTrue(sentToGame().isEmpty());
    }

    @Test
    public void paidUpgradeRemovesAdsNowAndOnTheNextStart() {
        Intent purchase = new Intent("purchase");
        // An in-process Stub, so asInterface finds it through queryLocalInterface and calls it
        // directly.
        billWith(new IInAppBillingService.Stub() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putParcelable("BUY_INTENT",
                        PendingIntent.getActivity(app, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }
        });
        AppActivity activity = start();
        call("{'COMMAND':'CHECK_UPGRADE'}");
        tap(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("purchase", buy.intent.getAction());
        // Delivers the result to the activity with the request code it started with; RESULT_OK
        // plus RESPONSE_CODE 0 is the only result InAppBillingHelper accepts.
        shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0));
        idle();

        // After the purchase the banner is hidden but stays in the layout, full-screen ads answer
        // false, and the game hears UPGRADE_COMPLETED.
        assertEquals(View.INVISIBLE, banner(activity).getVisibility());
        assertEquals("{'RESPONSE':false}", call("{'COMMAND':'SHOW_FULLSCREEN'}"));
        assertEquals(List.of("{'COMMAND':'UPGRADE_COMPLETED'}"), sentToGame());

        AppActivity next = start();
        // The next start reads the stored flag and adds no banner overlay at all.
        assertNull(banner(next));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals("{'RESPONSE':false}", call("{'COMMAND':'SHOW_FULLSCREEN'}"));
    }

    @Test
    public void shareSendsTextWithTheLink() {
        AppActivity activity = start();
        call("{'COMMAND':'SHARE','LINK':'http://x.example','TEXT':'Try it'}");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The shared text is TEXT, then " Download here : ", then LINK.
        assertEquals("Try it Download here : http://x.example", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openUrlViewsTheLink() {
        AppActivity activity = start();
        call("{'COMMAND':'OPEN_URL','LINK':'http://x.example/a'}");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("http://x.example/a", sent.getDataString());
    }

    @Test
    public void ratingDialogStoresLoadCountAndOpensTheStore() {
        AppActivity activity = start();
        String loadCount = "{'COMMAND':'GET_INT','KEY':'LoadCount'}";
        call("{'COMMAND':'SHOW_RATING'}");
        assertEquals("Like This App?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        tap(DialogInterface.BUTTON_NEGATIVE);
        // The negative button leaves LoadCount unsaved, and a missing int reads as 0.
        assertEquals("{'RESPONSE':0}", call(loadCount));
        assertNull(shadowOf(activity).getNextStartedActivity());

        call("{'COMMAND':'SHOW_RATING'}");
        tap(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button sets LoadCount to 1001 and opens nothing.
        assertEquals("{'RESPONSE':1001}", call(loadCount));
        assertNull(shadowOf(activity).getNextStartedActivity());

        call("{'COMMAND':'SAVE_INT','KEY':'LoadCount','VALUE':3}");
        call("{'COMMAND':'SHOW_RATING'}");
        tap(DialogInterface.BUTTON_POSITIVE);
        // The positive button also sets LoadCount to 1001, whatever it held (3 here), and opens
        // the market URI.
        assertEquals("{'RESPONSE':1001}", call(loadCount));
        assertEquals("market://details?id=au.com.midato.android.yourlives",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // with no store app, the web page opens
        String web = "http://play.google.com/store/apps/details?id=au.com.midato.android.yourlives";
        // With checks on, startActivity fails for an intent that nothing resolves, so the market
        // URI fails and only the web URL, which has a browser registered, opens.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        call("{'COMMAND':'SHOW_RATING'}");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
