/*
 * Turns incoming Firebase data messages into local notifications, chosen by the "type" entry of
 * the message data. onMessageReceived goes on only when a user is known, either from State or from
 * the "id" key of the "users" preferences. It then creates the channel, a tap intent and a
 * notification for types 1, 2, 3, 5 and 7; any other type posts nothing. Types 2, 3 and 5 also
 * advance a counter kept in the "count" preferences, publish it through State, reload the user
 * from "users" into State, and leave either a product or an offer flag in State. Notifications
 * with an image are posted from Glide callbacks, so they appear only once the image request
 * finishes or fails; type 7 goes through notifiy, which does the same under its own notification
 * id.
 */
package com.app.utechtechnology.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.app.utechtechnology.R;
import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.activities.SignIn;
import com.app.utechtechnology.models.Product;
import com.app.utechtechnology.models.User;
import com.app.utechtechnology.tools.State;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class NotificationsService extends FirebaseMessagingService {

    /**
     * Left empty, so when Firebase reports that pending messages were dropped, nothing is fetched
     * again and no notification is posted.
     */
    @Override
    public void onDeletedMessages() {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("NotificationService", "onMessageReceived: "+remoteMessage.getData());
        // The user held in State may be null; the id stored in preferences below is the fallback
        // check.
        User user=State.getCurrentUser();
        // This is the same "users" file that is read again below as shared.
        SharedPreferences preferences=getSharedPreferences("users",MODE_PRIVATE);
        // The default of "-1" for an absent key means that "-1" stands for no stored user.
        String id=preferences.getString("id","-1");
        // && binds tighter than ||, so this reads as (State user non-null with a non-empty id) OR
        // (stored id not "-1"). For example, a null State user with stored id "-1" skips the whole
        // method, while a null State user with stored id "7" goes on. Every message type below
        // sits inside this if.
        if (user!=null&&!user.getId().isEmpty()||!id.equals("-1")){
        // Opens the "users" file again through the application context; it is read below to
        // rebuild the current user.
        SharedPreferences shared= getApplicationContext().getSharedPreferences("users", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences = getSharedPreferences("count", Context.MODE_PRIVATE);
        // The editor and the reader both point at the "count" file, so a counter written through
        // the editor is what the next getInt returns.
        SharedPreferences.Editor editor=  getApplicationContext().getSharedPreferences("count", Context.MODE_PRIVATE).edit();
        // The counter starts from 0 when unset, so the first counted message stores and publishes
        // 1. Only types 2, 3 and 5 advance it; types 1 and 7 leave it alone.
        int count=sharedPreferences.getInt("counter",0);
        // "1".equals(...) is false for a null value, so a message without a "type" entry matches
        // no branch and posts nothing.
        if (("1").equals(remoteMessage.getData().get("type"))) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O; on older versions NotificationCompat ignores the
            // "qqq" id passed to the builder. Creating a channel that already exists keeps the
            // user's settings for it and only refreshes its name and description, so repeating
            // this on every message does not reset them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("qqq", "abcd", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("lll");
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            Intent signIn = new Intent(getApplicationContext(), SignIn.class);
            // CLEAR_TOP with SINGLE_TOP reuses a SignIn already at the top of the task instead of
            // stacking a new one.
            signIn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, signIn, 0);
            // Types 1, 2, 3 and 5 all post under id 22, so each one replaces whatever the previous
            // one showed, while type 7 uses 555 and can sit beside them. The content text is
            // empty, so only the title shows.
            notificationManager.notify(22, new NotificationCompat.Builder(getApplicationContext(), "qqq")
                    .setContentTitle("تم تعديل لائحة الأسعار").setContentText("").setAutoCancel(true).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_SOUND).setColor(getResources().getColor(R.color.bluedark)).setSmallIcon(R.drawable.ic_stat_name).build());

        }else  if (("2").equals(remoteMessage.getData().get("type"))) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("qqq", "abcd", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("lll");
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            // No numeric field is guarded. A missing or non-numeric value throws
            // (NumberFormatException from parseInt, NullPointerException or NumberFormatException
            // from parseDouble) and ends the call before the counter, State or the notification is
            // touched.
            int product_id =   Integer.parseInt(remoteMessage.getData().get("product_id"));
            String name =  remoteMessage.getData().get("name");
            String image =    remoteMessage.getData().get("image");
            int category =  Integer.parseInt(remoteMessage.getData().get("category"));
            double r_us =   Double.parseDouble(remoteMessage.getData().get("r_usd_price"));
            double r_sp =   Double.parseDouble(remoteMessage.getData().get("r_sp_price"));
            double r_app =    Double.parseDouble(remoteMessage.getData().get("r_app_price"));
            double w_us =    Double.parseDouble(remoteMessage.getData().get("w_usd_price"));
            double w_sp =    Double.parseDouble(remoteMessage.getData().get("w_sp_price"));
            double w_app =     Double.parseDouble(remoteMessage.getData().get("w_app_price"));
            String file_des =    remoteMessage.getData().get("file_des");
            int  amount =  Integer.parseInt(remoteMessage.getData().get("amount"));
            String   des = remoteMessage.getData().get("des");
            int  visible =  Integer.parseInt(remoteMessage.getData().get("visible"));





            // The two positions that type 5 fills from agent_sale and client_sale get -1 and -1
            // here, and file_des is passed as an extra last argument.
            Product product=new Product( product_id,  name,   des,  image,  category,  r_sp,  r_us,  visible,  amount,  r_app,  w_us,  w_sp,  w_app, -1,-1,file_des);
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Bundle bundle = new Bundle();

            // State.openProduct holds a single product, so a later type 2 or 5 message overwrites
            // it.
            State.openProduct=product;
            // The published value and the stored value are both the count read above plus one.
            // apply writes to disk in the background, but the in-memory value changes at once.
            State.notificationNumber.postValue(count+1);
            editor.putInt("counter",count+1);
            editor.apply();
            // Rebuilds the user from the "users" file rather than relying on State, so the type
            // check below works even when State had no user. Missing strings become "" and missing
            // ints become -1.
            User savedUser=new User
                    (shared.getString("name","")
                ,shared.getString("password","")
                ,shared.getString("address","")
                ,shared.getInt("is_verified",-1)
                ,shared.getInt("sms_verified",-1)
                ,shared.getInt("type",-1)
                ,shared.getString("phone","")
                ,shared.getString("created_at",""));

                savedUser.setId(shared.getString("id","-1"));
            State.setCurrentUser(savedUser);
            // A stored type of 2 gets the r_app price, and any other value, including the -1
            // default, gets the w_app price. For r_app_price "10" and w_app_price "8", a type 2
            // user gets the extra "10.0" and anyone else gets "8.0", because String.valueOf on a
            // double keeps a decimal part.
            if (State.getCurrentUser().getType() == 2) {
                bundle.putString("price", String.valueOf(product.getR_app_price()));
            } else {
                bundle.putString("price", String.valueOf(product.getW_app_price()));
            }
            intent.putExtras(bundle);
            // The one-element array lets the anonymous callback store the bitmap, because a local
            // captured by it must be effectively final.
            final Bitmap[] bitmap = {null};
                // Types 1, 2, 5 and 7 all use request code 1, and type 3 uses 2. Types 2 and 5
                // update the extras of the pending intent they share, so it carries the latest
                // price.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The notification is posted from the Glide callback, not here. Nothing is shown
                // until the image request reaches onResourceReady, onLoadFailed or onLoadCleared.
                Glide.with(getApplicationContext()).asBitmap().load("https://shop.example/KM/" + product.getImage()).into(new CustomTarget<Bitmap>() {
                    // Posts the notification with the downloaded image as its large icon. The
                    // request is tied to the application context, so it is not cancelled when
                    // onMessageReceived returns.
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        bitmap[0] = resource;
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "qqq").setContentTitle("تم إضافة منتج جديد").setContentText(" تم إضافة منتج  " + product.getName()).setAutoCancel(true).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_SOUND).setLargeIcon(bitmap[0]).setSmallIcon(R.drawable.ic_stat_name);

                        notificationManager.notify(22, builder.build());
                    }

                    // This posts the same notification without a large icon. It is used when the
                    // request is cleared before a bitmap is held, and when the image fails to load.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "qqq").setContentTitle("تم إضافة منتج جديد").setContentText(" تم إضافة منتج  " + product.getName()).setAutoCancel(true).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.ic_stat_name);
                        notificationManager.notify(22, builder.build());
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load takes the same path as a clear, so the notification is
                        // still posted, only without an image.
                        onLoadCleared(errorDrawable);
                    }
                });



        }else  if (("3").equals(remoteMessage.getData().get("type"))) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("qqq", "abcd", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("lll");
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            // Offers advance the same counter as product messages.
            editor.putInt("counter",count+1);
            State.notificationNumber.postValue(count+1);
            editor.apply();
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            Bundle bundle = new Bundle();
            // The bundle is empty, so this intent carries no extras; the offer is signalled only
            // through State.openOffer below.
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            State.openOffer=true;
            final Bitmap[] bitmap = {null};

            // This is the same user reload as in type 2, though nothing in this branch reads the
            // user's type.
            User savedUser=new User(shared.getString("name","")
                    ,shared.getString("password","")
                    ,shared.getString("address","")
                    ,shared.getInt("is_verified",-1)
                    ,shared.getInt("sms_verified",-1)
                    ,shared.getInt("type",-1)
                    ,shared.getString("phone","")
                    ,shared.getString("created_at",""));

            savedUser.setId(shared.getString("id","-1"));
            State.setCurrentUser(savedUser);
            // Request code 2 keeps this apart from the type 2 and 5 intents, which also target
            // HomeActivity with code 1. With flags 0, a matching live PendingIntent is returned
            // unchanged, which makes no difference here because the intent has no extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 2, intent, 0);
            // The image path comes straight from the message data rather than from a Product; the
            // offer name in the text is read from the data again inside each callback.
            Glide.with(getApplicationContext()).asBitmap().load("https://shop.example/KM/" + (remoteMessage.getData()).get("image")).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    bitmap[0] = resource;
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "qqq").setContentTitle("تم إضافة عرض جديد").setContentText(" تم إضافة عرض " + remoteMessage.getData().get("name")).setAutoCancel(true).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_SOUND).setLargeIcon(bitmap[0]).setSmallIcon(R.drawable.ic_stat_name);
                    notificationManager.notify(22, builder.build());
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // Unlike the success path, auto-cancel is off here, so the notification
                    // without an image stays after it is tapped.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "qqq").setContentTitle("تم إضافة عرض جديد").setContentText(" تم إضافة عرض  " + remoteMessage.getData().get("name")).setAutoCancel(false).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.ic_stat_name);

                    notificationManager.notify(22, builder.build());
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failure reuses the clear path, so the offer is still announced without an
                    // image.
                    onLoadCleared(errorDrawable);
                }
            });




        }
        else  if (("5").equals(remoteMessage.getData().get("type"))) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("qqq", "abcd", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("lll");
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            // This is the same unguarded parsing as type 2, plus agent_sale and client_sale; this
            // branch reads no file_des.
            int product_id =   Integer.parseInt(remoteMessage.getData().get("product_id"));
            String name =  remoteMessage.getData().get("name");
            String image =    remoteMessage.getData().get("image");
            int category =  Integer.parseInt(remoteMessage.getData().get("category"));
            double r_us =   Double.parseDouble(remoteMessage.getData().get("r_usd_price"));
            double r_sp =   Double.parseDouble(remoteMessage.getData().get("r_sp_price"));
            double r_app =    Double.parseDouble(remoteMessage.getData().get("r_app_price"));
            double w_us =    Double.parseDouble(remoteMessage.getData().get("w_usd_price"));
            double w_sp =    Double.parseDouble(remoteMessage.getData().get("w_sp_price"));
            double w_app =     Double.parseDouble(remoteMessage.getData().get("w_app_price"));
            double agent_sale =Double.parseDouble(remoteMessage.getData().get("agent_sale"));
            double client_sale = Double.parseDouble(remoteMessage.getData().get("client_sale"));

            int  amount =  Integer.parseInt(remoteMessage.getData().get("amount"));
            String   des = remoteMessage.getData().get("des");
            int  visible =  Integer.parseInt(remoteMessage.getData().get("visible"));





            // Uses the constructor call without file_des, and puts the two sale values where type
            // 2 passes -1 and -1.
            Product product=new Product( product_id,  name,   des,  image,  category,  r_sp,  r_us,  visible,  amount,  r_app,  w_us,  w_sp,  w_app, agent_sale,client_sale);
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Bundle bundle = new Bundle();

            State.openProduct=product;
            State.notificationNumber.postValue(count+1);
            editor.putInt("counter",count+1);
            editor.apply();
            User savedUser=new User(shared.getString("name","")
                    ,shared.getString("password","")
                    ,shared.getString("address","")
                    ,shared.getInt("is_verified",-1)
                    ,shared.getInt("sms_verified",-1)
                    ,shared.getInt("type",-1)
                    ,shared.getString("phone","")
                    ,shared.getString("created_at",""));

            savedUser.setId(shared.getString("id","-1"));
            State.setCurrentUser(savedUser);
            // Same price choice as type 2, so the tapped notification carries the price that
            // matches the stored user type.
            if (State.getCurrentUser().getType() == 2) {
                bundle.putString("price", String.valueOf(product.getR_app_price()));
            } else {
                bundle.putString("price", String.valueOf(product.getW_app_price()));
            }
            intent.putExtras(bundle);
            final Bitmap[] bitmap = {null};
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Glide.with(getApplicationContext()).asBitmap().load("https://shop.example/KM/" + product.getImage()).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    bitmap[0] = resource;
                    // Differs from type 2 only in its title and text; it still posts under id 22
                    // and so replaces a type 2 notification that is still showing.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "qqq").setContentTitle("تم تعديل سعر منتج").setContentText(" تم تعديل سعر منتج  " + product.getName()).setAutoCancel(true).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_SOUND).setLargeIcon(bitmap[0]).setSmallIcon(R.drawable.ic_stat_name);

                    notificationManager.notify(22, builder.build());
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "qqq").setContentTitle("تم تعديل سعر منتج").setContentText(" تم تعديل سعر منتج  " + product.getName()).setAutoCancel(true).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.ic_stat_name);
                    notificationManager.notify(22, builder.build());
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failure falls back to the notification without an image, just as in types
                    // 2 and 3.
                    onLoadCleared(errorDrawable);
                }
            });



        }else  if (("7").equals(remoteMessage.getData().get("type"))) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("qqq", "abcd", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("lll");
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            // No launch flags are set here, unlike type 1. Both target SignIn with request code 1
            // and flags 0, so they can resolve to the same PendingIntent.
            Intent signIn = new Intent(getApplicationContext(), SignIn.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, signIn, 0);
            // Each of these is null when its key is missing from the data; title and text are
            // passed on unchanged.
            String title= remoteMessage.getData().get("title");
            String text= remoteMessage.getData().get("text");
            String  url=remoteMessage.getData().get("url");
            notifiy(title,text,url,pendingIntent,notificationManager) ;
        }



    }}

    /**
     * Posts the free-form message under id 555. An empty url gives a plain notification at once.
     * Any other value is appended to the image base address, and the notification is posted from
     * the Glide callbacks, without a large icon when the image fails to load.
     */
    private void notifiy(String title, String text, String url, PendingIntent pendingIntent, NotificationManager notificationManager) {
        // A missing url key gives null here, and calling equals on it throws before anything is
        // posted.
        if (( url).equals("")){
            notificationManager.notify(555, new NotificationCompat.Builder(getApplicationContext(), "qqq").setContentTitle( title).setContentText(text).setAutoCancel(true).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.ic_stat_name).build());
        }else {
            final Bitmap[] bitmap = {null};
            Log.d("hhhh", "notifiy: ");
            // The url is a path appended to the same base address used for product and offer
            // images.
            Glide.with(getApplicationContext()).asBitmap().load("https://shop.example/KM/" + url).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    bitmap[0] = resource;
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "qqq").setContentTitle(title).setContentText(text).setAutoCancel(true).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_SOUND).setLargeIcon(bitmap[0]).setSmallIcon(R.drawable.ic_stat_name);
                    // Only this method uses id 555, so a free-form message never replaces a
                    // product or offer notification posted under 22.
                    notificationManager.notify(555, builder.build());
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "qqq").setContentTitle(title).setContentText(text).setAutoCancel(true).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.ic_stat_name);

                    // This is the same notification without a large icon, posted when the request
                    // is cleared before a bitmap arrives.
                    notificationManager.notify(555, builder.build());
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // Failure shares the clear path, so the message is still shown with its title
                    // and text.
                    onLoadCleared(errorDrawable);
                }
            });
        }
    }
}
