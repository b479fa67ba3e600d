/*
 * Posts a notification about a product or an offer. execute() downloads the image in
 * doInBackground, falling back to the bundled logo. onPostExecute then builds, on the main thread,
 * a notification whose tap opens HomeActivity with the item's details as extras. The constructors
 * only store fields, so type must match the model passed in: type 1 reads product, type 3 reads
 * offer, and any other type adds no extras.
 */
package com.app.utechtechnology.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.app.utechtechnology.R;
import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.models.Offer;
import com.app.utechtechnology.models.Product;
import com.app.utechtechnology.tools.State;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SendNotification extends AsyncTask<String, Void, Bitmap> {

    int id;
    Context ctx;
    String tilte;
    String text;
    String image;
    int type;
    /**
     * Stays 0 unless one of the variant constructors sets it; it only picks a builder branch in
     * init_intent.
     */
    int variant;
    Offer offer;
    Product product;
    Intent intent;

    public SendNotification(Context context, String title, String subTitle, String text, long when, int smallIcon, String image, Product product, int type) {
        this.ctx = context;
        this.tilte = title;
        this.text = text;
        this.id = smallIcon;
        this.image = image;
        this.product = product;
        this.type = type;
    }

    public SendNotification(Context context, String title, String subTitle, String text, long when, int smallIcon, String image, Product product, int type , int variant) {
        this.ctx = context;
        this.tilte = title;
        this.text = text;
        this.id = smallIcon;
        this.image = image;
        this.product = product;
        this.type = type;
        this.variant = variant;
    }

    public SendNotification(Context context, String title, String subTitle, String text, long when, int smallIcon, String image, Offer offer, int type) {
        this.ctx = context;
        this.tilte = title;
        this.text = text;
        this.id = smallIcon;
        this.image = image;
        this.offer = offer;
        this.type = type;
    }

    public SendNotification(Context context, String title, String subTitle, String text, long when, int smallIcon, String image, Offer offer, int type , int variant) {
        this.ctx = context;
        this.tilte = title;
        this.text = text;
        this.id = smallIcon;
        this.image = image;
        this.offer = offer;
        this.type = type;
        this.variant = variant;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        try {
            // Unlike NotificationHelper, image must be a complete URL; null or malformed values
            // throw and take the logo fallback.
            URL url = new URL(image);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                // decodeStream returns null for data it can't decode without throwing, so the logo
                // fallback doesn't apply then and a null bitmap reaches the builder.
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return BitmapFactory.decodeResource(ctx.getResources(), R.drawable.logo);
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Runs on the main thread once the download finishes, with either the downloaded bitmap or
        // the logo.
        init_intent(ctx, bitmap);

    }

    private void init_intent(Context context, Bitmap bitmap) {
        Intent intent = new Intent(ctx.getApplicationContext(), HomeActivity.class);
        Bundle bundle = new Bundle();
        if (type == 1) {
            // For a user of type 1 this price is later overwritten: the check below fails for type
            // 1, so the key ends with getW_app_price(); only type 2 users keep getR_app_price().
            if (State.getCurrentUser().getType() == 1) {
                bundle.putString("price", String.valueOf(product.getR_app_price()));
            }
            bundle.putInt("id", product.getProduct_id());
            bundle.putString("name", product.getName());
            bundle.putString("des", product.getDes());
            bundle.putString("image", product.getImage());
            if (State.getCurrentUser().getType() == 2)
                bundle.putString("price", String.valueOf(product.getR_app_price()));
            else
                bundle.putString("price", String.valueOf(product.getW_app_price()));
            // Marks these extras as a product; the offer branch writes offer under the same key.
            bundle.putString("open", "product");
            intent.putExtras(bundle);
        } else if (type == 3) {
            bundle.putInt("id", offer.getOffer_id());
            bundle.putString("price", String.valueOf(offer.getPrice()));
            bundle.putString("des", offer.getDes());
            bundle.putString("start", offer.getStart());
            bundle.putString("end", offer.getEnd());
            bundle.putString("visible", String.valueOf(offer.getVisible()));
            bundle.putString("open", "offer");
            intent.putExtras(bundle);
        }
        // With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity in the task is brought to the
        // top, clearing activities above it, and receives the intent in onNewIntent instead of
        // being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call share one PendingIntent for
        // HomeActivity, whose extras each new call replaces.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel "qqq" is separate from NotificationHelper's channels and is registered again
            // on every call; the description is what users see in the channel settings.
            NotificationChannel notificationChannel = new NotificationChannel("qqq", "abcd", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("lll");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // variant only selects between two builders that set the same fields, so both paths post
        // an identical notification.
        if (variant == 0) {
            Notification notification = new NotificationCompat.Builder(context, "qqq")
                    .setContentTitle(tilte)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(contentIntent)
                    .setLargeIcon(bitmap)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher).build();
            // Creating the helper also registers its two channels on API 26 and up; only its
            // cached manager is used to post.
            NotificationHelper helper = new NotificationHelper(context.getApplicationContext());
            // The fixed id 22 replaces any notification this class posted before, so only the
            // latest item stays shown.
            helper.getManger().notify(22, notification);
        } else {
            Notification notification = new NotificationCompat.Builder(context, "qqq")
                    .setContentTitle(tilte)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(contentIntent)
                    .setLargeIcon(bitmap)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher).build();
            NotificationHelper helper = new NotificationHelper(context.getApplicationContext());
            helper.getManger().notify(22, notification);
        }
    }
}
