/*
 * Hosts the Cocos2d-x game view and connects it to ads, in-app billing, dialogs and sharing.
 * Native game code reaches this class through JniHelper.apiCall, which calls the public methods
 * here. This class answers by sending JSON messages with a COMMAND key back through sendToCocos
 * and JniHelper. Ads are set up only when the stored "upgraded" flag is false: a bottom banner and
 * an interstitial are loaded, and the shared adListener keeps the loaded flag in step with the
 * interstitial. jniHelper is created in onCreate and must exist before any sendToCocos call.
 */
package au.com.midato.android.yourlives;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements
        InAppInterface {

    /**
     * Bottom banner; stays null when the app is already upgraded at launch.
     */
    private AdView adView;
    /**
     * One full-screen ad object reused for every showing; it is reloaded after each close and
     * stays null when the app is already upgraded at launch.
     */
    private InterstitialAd interstitial;
    /**
     * True only while an interstitial is ready to show. It is set on load, and cleared on
     * failure, on open, on close and after a purchase.
     */
    private boolean loaded = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the billing helper, with no filtering on requestCode.
        InAppBillingHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by the interstitial across all its loads; besides tracking readiness, it starts a new
     * load after each close.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            loaded = true;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            loaded = false;
        }

        @Override
        public void onAdOpened() {
            loaded = false;
        }

        @Override
        public void onAdClosed() {
            // Not ready again until the reload below has finished.
            loaded = false;
            // Requests the next ad at once, so a later showFullScreen can succeed after onAdLoaded
            // fires again.
            interstitial.loadAd(new AdRequest.Builder().build());
            interstitial.setAdListener(adListener);
            try {
                // Tells the game the ad was dismissed with {"COMMAND":"CLOSE_PRESSED"}; if
                // building the JSON fails, the error is swallowed and the game is not told.
                JSONObject jObject = new JSONObject();
                jObject.put("COMMAND", "CLOSE_PRESSED");
                sendToCocos(jObject.toString());
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdLeftApplication() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);

        // Created before the upgraded check so the native bridge works whether or not ads are
        // shown; it also sets the static activity that JniHelper.apiCall uses.
        jniHelper = new JniHelper(this);

        // A missing key reads as false, so a fresh install shows ads.
        boolean upgraded = PreferenceHelper.getInstance(this).getBoolean("upgraded");

        if (!upgraded) {
            // A full-screen vertical layout with bottom gravity is laid over the game view, so the
            // banner sits at the bottom edge.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.BOTTOM);

            // Billing is bound only in this branch, so an app already upgraded at launch does not
            // bind it here.
            InAppBillingHelper.getInstance().bindWithActivity(this);


            addContentView(layout, new ViewGroup.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            adView = new AdView(this);

            layout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // A smart banner sizes itself to the screen width.
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

            adView.loadAd(new AdRequest.Builder().build());

            adView.setBackgroundColor(Color.BLACK);
            // The later call wins, so the banner background ends up transparent.
            adView.setBackgroundColor(Color.TRANSPARENT);

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

            // Requests the first interstitial; loaded turns true only when onAdLoaded fires.
            interstitial.loadAd(new AdRequest.Builder().build());
            interstitial.setAdListener(adListener);
        }

    }

    JniHelper jniHelper;

    /**
     * Returns whether an interstitial was ready and a show was scheduled, not whether it appeared;
     * JniHelper sends this back as the SHOW_FULLSCREEN response. When ads were never set up,
     * loaded stays false and this returns false.
     */
    public boolean showFullScreen() {
        if (!loaded)
            return false;

        try {
            // show() is posted to the UI thread, so callers on other threads can use this method;
            // it returns before the ad is displayed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        interstitial.show();
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for RGB 565 colour, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * Hands data to native code on the GL render thread through queueEvent, not on the caller's
     * thread, so ad and dialog callbacks can call it from the UI thread.
     */
    public void sendToCocos(final String data) {


        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                jniHelper.invokeNativeCall(data);
            }

        });


    }

    /**
     * Shows a dialog that back and outside touches cannot dismiss; UPGRADE starts the purchase,
     * CLOSE only dismisses, and the game is not told which button was chosen.
     */
    public void upgradeCheck() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(AppActivity.this)
                        .setTitle("UPGRADE REQUIRED")
                        .setMessage(
                                "Only the past life reading\nis available for free.\n\n"
                                        + "Touch 'Past Life' to try it.\n\n"
                                        + "To unlock future life readings you will need to upgrade this app.  Upgrading will also remove\nall advertising.\n\n"
                                        + "Purchase at a very low price\nfrom within this App now!")
                        .setCancelable(false)
                        .setPositiveButton("UPGRADE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                upgradeNow();
                            }
                        })
                        .setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

    }

    private void upgradeNow() {

        InAppBillingHelper.getInstance().buyUpgrade(this);

    }

    /**
     * Clearing loaded makes every later showFullScreen return false, so no interstitial shows
     * after the purchase. The banner is hidden on the UI thread, and the game gets
     * {"COMMAND":"UPGRADE_COMPLETED"}. This method does not itself write the upgraded flag.
     */
    @Override
    public void purchaseCompleted() {

        loaded = false;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adView.setVisibility(View.INVISIBLE);

            }
        });

        try {
            JSONObject jObject = new JSONObject();
            jObject.put("COMMAND", "UPGRADE_COMPLETED");
            sendToCocos(jObject.toString());

        } catch (Exception e) {

        }
    }

    /**
     * "I Love It, Why Not?" and "Never" both write LoadCount, while "Maybe Later" leaves it
     * unchanged.
     */
    public void showRating() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(AppActivity.this).setTitle("Like This App?")
                        .setMessage("Why not rate it in the App Store?")
                        .setCancelable(false)
                        .setPositiveButton("I Love It, Why Not?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                increaseLoadCount();
                                // Tries the store app's market scheme first; if no activity
                                // handles it, falls back to the web page for the same package id.
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id="
                                                    + getPackageName())));
                                }
                            }

                        })
                        .setNegativeButton("Maybe Later", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        })
                        .setNeutralButton("Never", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                increaseLoadCount();
                                dialog.dismiss();
                            }

                        }).create().show();
            }
        });
    }

    /**
     * Sets LoadCount to the fixed value 1001, overwriting any earlier value rather than adding to
     * it; setInt stores it as the string "1001".
     */
    private void increaseLoadCount() {
        PreferenceHelper.getInstance(AppActivity.this).setInt("LoadCount",
                1001);
    }

    /**
     * Sends plain text without a chooser; for example, text "Try it" and link "L" give "Try it
     * Download here : L".
     */
    public void share(String link, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text + " Download here : " + link);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void openUrl(String link) {
        // Opens whatever URI the game passes in an app that handles ACTION_VIEW for it; if no app
        // handles it, startActivity throws.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(browserIntent);
    }
}
