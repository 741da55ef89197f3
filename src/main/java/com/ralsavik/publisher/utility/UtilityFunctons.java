/*
 * Static helpers shared by the UI: reading asset property files, opening the PDF viewer screen,
 * formatting prices and PDF links, filtered logging, three alert dialogs, and in-app purchase
 * calls. The purchase calls all go through one LHTInAppPurchase instance obtained with the
 * public_key string resource. The only state is a static flag that throttles the downloading
 * alert; every other method works only on its arguments.
 */
package com.ralsavik.publisher.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralsavik.android.trivialdrivesample.LHTInAppPurchase;
import com.ralsavik.android.trivialdrivesample.util.Purchase;
import com.ralsavik.publisher.MuPDFViewerActivity;
import com.ralsavik.publisher.R;
import com.ralsavik.publisher.models.Collateral;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Common utility methods
 */
public class UtilityFunctons
{

    /**
     * Set when showDownloadingAlert displays a dialog, and cleared by a background thread about
     * ten seconds after a later call finds it set.
     */
    private static boolean alertShown; // alert box shown or not

    /**
     * This method will return properties of file
     *
     * @param filePath file path whose properties needed
     * @param context  to read the raw content of file
     * @return the properties object
     */
    public static Properties getPropertyFromFile(String filePath, Context context)
    {
        Properties prop = new Properties();
        String fileName = filePath;

        try
        {
            // The path is resolved inside the app's assets, not on the file system.
            InputStream fileStream = context.getAssets().open(fileName);

            prop.load(fileStream);
            fileStream.close();
        }
        catch (FileNotFoundException e)
        {
            // A missing file is logged and an empty Properties object is returned, so callers
            // never receive null.
            UtilityFunctons.LHTLogs("Ignoring missing property file " + filePath, true);
        }
        catch (IOException e)
        {
            UtilityFunctons.LHTLogs("IOException Occured" + e, true);
        }
        return prop;
    }

    /**
     * For viewing pdf in document reader
     *
     * @param context               application context
     * @param collateralDetail      colllatera lobj
     * @param isPreviewCollateral   whether this is preview or not
     */

    public static void openPDFViewer(Context context, Collateral collateralDetail,boolean isPreviewCollateral)
    {

        Intent mupdfActivity = new Intent(context,
                MuPDFViewerActivity.class);
        // The collateral is stored under Collateral's simple class name and the preview flag under
        // "preview".
        mupdfActivity.putExtra(Collateral.class.getSimpleName(), collateralDetail);
        mupdfActivity.putExtra("preview", isPreviewCollateral);
        context.startActivity(mupdfActivity);

    }

    /**
     * Prefixes the price coming from Play store with a dollar sign
     *
     * @param priceWithCurrency price string
     * @return price with dollar sign
     */
    public static String getPriceFromPlayStore(String priceWithCurrency)
    {
        String price = "";

        // Prefixes unconditionally: "4.99" becomes "$4.99", and a null input becomes "$null".
        price = "$"+priceWithCurrency;

        return price;
    }
    /**
     * Use to look logs on the device
     *
     * @param logMsg    message for logs
     * @param isLogShow is logs visible or not
     */
    public static void LHTLogs(String logMsg, boolean isLogShow)
    {

        // A message is written only when isLogShow is true, at error level under the error tag;
        // with false nothing is logged at all.
        if (isLogShow)
        {
            if (isLogShow)
            {
                Log.e("LHT Logs Errror", logMsg);
            }
            else
            {
                Log.v("LHT Logs", logMsg);
            }
        }
    }

    /**
     * Returns a pdf path which is ready to pass to client
     *
     * @param pdfName contain pdf name
     * @return complete pdf url
     */
    public static String getCompletePDFUrl(String pdfName)
    {
        // The name is appended as given with no encoding, so a name containing spaces stays
        // unescaped in the returned link.
        String completePdfUrl = "http://ppdigital.publisher.example/application/uploads/pdf/" + pdfName;
        return completePdfUrl;
    }

    /**
     * Used to show alert with ok and cancel dialog
     *
     * @param alertMsg   Message which needs to be shown
     * @param title      title
     * @param context    where this needs to be shown
     * @param okHandler  set ok button click handler so that ok button work properly
     * @param cnlHandler set cancel button click handler so that cancel button works properly.
     */
    public static void showOkCancelAlert(Context context, String alertMsg, String title,
                                         DialogInterface.OnClickListener okHandler, DialogInterface.OnClickListener cnlHandler)
    {

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .create();


        // A null or empty title leaves the dialog without a title.
        if (title != null && ! title.equals(""))
        {
            alertDialog.setTitle(title);
        }

        alertDialog.setMessage(alertMsg);


        // OK sits in the neutral button slot with okHandler attached; cnlHandler is attached to
        // the second button below.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok_alert_text), okHandler);

        alertDialog.setButton2(context.getString(R.string.cancel_text), cnlHandler);
        // The message view exists only once the dialog is shown, so centring the text has to come
        // after show.
        alertDialog.show();
        //makes message text view in ccentre
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);

    }


    /**
     * Used to show alert with ok button only
     *
     * @param alertMsg Message which needs to be shown
     * @param title    title
     */
    public static void showAlert(Context context, String alertMsg, String title)
    {

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .create();

        // The title is set even when null or empty, unlike in showOkCancelAlert.
        alertDialog.setTitle(title);

        alertDialog.setMessage(alertMsg);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok_alert_text), new
                DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // If the context's window can no longer host a dialog, show throws BadTokenException and
        // the method returns before touching the message view.
        try
        {
            alertDialog.show();
        }
        catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
            return;
        }
        //makes message text view in ccentre
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);

    }

    /**
     * Show download in progress alert unless one was already shown; in that case
     * the shown flag is reset after 10 seconds
     *
     * @param context
     * @param alertMsg
     * @param title
     */

    public static void showDownloadingAlert(Context context, String alertMsg, String title)
    {

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .create();

        alertDialog.setTitle(title);

        alertDialog.setMessage(alertMsg);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok_alert_text), new
                DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        try
        {     //if alert is already shown then reset the flag after 10 seconds
            // The first call shows the dialog and sets the flag; a call while the flag is set
            // shows nothing and starts a thread that clears it after ten seconds. Example: shown
            // at 0 s, a call at 2 s is suppressed and clears the flag at 12 s, so a call at 13 s
            // shows again.
            if (alertShown == true)
            {  //Thread will wait for 10 seconds to set alert shown false
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(10000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {

                            // Cleared in finally, so an interrupted sleep still re-enables the
                            // alert, only earlier.
                            alertShown = false;
                        }
                    }
                }).start();
                // Returns before the centring code because no dialog was shown on this path.
                return;

            }
            else
            {       //Show the alert with message download is in progress.
                alertDialog.show();
                // Set only after show succeeds; when BadTokenException skips it, the next call
                // tries to show again.
                alertShown = true;


            }


        }
        catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
            return;
        }
        //makes message text view in ccentre
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }


    public static void consumeTestProduct(Context context)
    {

    }

    /**
     * This method will be used to consume a product which is purchased
     *
     * @param purchase Purchase
     * @param context  context
     */
    public static void consumeProduct(Purchase purchase, Context context)
    {
        // Consumption goes through the shared in-app purchase object, obtained with the public_key
        // resource and this context.
        LHTInAppPurchase.getSharedInstance(context.getString(R.string.public_key), context).consume(purchase);
    }


    /**
     * Purchase some collateral/series
     *
     * @param purchaseItemID collateral ID/series ID
     * @param context        context
     */
    public static void purchaseCollateral(String purchaseItemID, Context context,String type)
    {
        // When billing is not ready, this call only starts setup and buys nothing, so the caller
        // must call again once it is ready; otherwise the item ID and type are passed straight to
        // purchase.
        if (!LHTInAppPurchase.getSharedInstance(context.getString(R.string.public_key), context).isInAppPurchaseReady())
        {
            LHTInAppPurchase.getSharedInstance(context.getString(R.string.public_key), context).setUpInAppPurchase();
        }
        else
        {
            LHTInAppPurchase.getSharedInstance(context.getString(R.string.public_key), context).purchase(context, purchaseItemID,type);
        }
    }
}
