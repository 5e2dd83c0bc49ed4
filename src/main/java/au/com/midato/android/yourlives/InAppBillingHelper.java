/*
 * Sells one product through Play's in-app billing service. bindWithActivity remembers the activity
 * and binds the service, and the connection callbacks set or clear the service handle. buyUpgrade
 * asks that handle for a buy intent and launches it for a result, and the activity hands the
 * result to onActivityResult. The calls must come in this order: buyUpgrade does nothing until the
 * connection arrives, and onActivityResult writes through the remembered activity.
 */
package au.com.midato.android.yourlives;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Sells the upgrade through Play's in-app billing service (API 3). A paid purchase stores
 * "upgraded" and is reported to the bound activity's InAppInterface.
 */
public class InAppBillingHelper {

    static final String UPGRADE_SKU = "upgrade";
    static final int REQUEST_CODE = 10001;

    private static InAppBillingHelper instance = null;

    private Activity activity;

    private IInAppBillingService service;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Arrives asynchronously after bindService returns, so a buy made straight after
            // binding still finds null.
            service = IInAppBillingService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static InAppBillingHelper getInstance() {
        if (instance == null) {
            instance = new InAppBillingHelper();
        }
        return instance;
    }

    /**
     * The activity must implement InAppInterface.
     */
    public void bindWithActivity(Activity _activity) {
        activity = _activity;
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if it is not running, and setPackage keeps the bind
        // to the Play Store package.
        activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Without a connected billing service nothing happens.
     */
    public void buyUpgrade(Activity _activity) {
        if (service == null)
            return;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, _activity.getPackageName(), UPGRADE_SKU,
                    "inapp", "");
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            // Only 0 goes on to the buy screen; any other code, such as 1, is logged and dropped.
            if (responseCode != 0) {
                Log.w("billing", "No purchase, RESPONSE_CODE " + responseCode);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The result returns to the activity under REQUEST_CODE, which onActivityResult checks
            // for.
            _activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE,
                    new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // A RemoteException, or a null bundle or intent, ends here and is only printed.
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing RESPONSE_CODE counts as 1, so only an OK result that carries 0 stores
        // anything.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null
                || data.getIntExtra("RESPONSE_CODE", 1) != 0)
            return;
        // Uses the activity from bindWithActivity, not the one that bought, and the cast below
        // throws if that activity does not implement InAppInterface.
        PreferenceHelper.getInstance(activity).setBoolean("upgraded", true);
        ((InAppInterface) activity).purchaseCompleted();
    }
}
