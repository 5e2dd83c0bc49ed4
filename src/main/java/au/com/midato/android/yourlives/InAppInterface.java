/*
 * Callback contract for reacting once an in-app purchase has completed.
 */
package au.com.midato.android.yourlives;

public interface InAppInterface {

    void purchaseCompleted();
}
