/*
 * Holds app-wide static state, meaning the current user and a product cache, and fetches that
 * user's notifications from the server. Each getNotification call sends the user's id, type and
 * creation date through Retrofit. If no in-memory user with an id exists, one is first rebuilt
 * from the "users" preferences and stored. The callback clears and refills notificationsList,
 * hands type 1 and 3 items to a notifier and every other type to notifiy. When any type 1 or 3
 * item came back, it shows a count on HomeActivity.view and adds that count to the stored
 * "counter". The two overloads differ only in the notifier they use: SendNotification or
 * notifynotification.
 */
package com.app.utechtechnology.tools;

import static android.content.Context.MODE_PRIVATE;
import static android.content.Context.NOTIFICATION_SERVICE;
import static com.app.utechtechnology.tools.Constants.imagepath;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.MutableLiveData;

import com.app.utechtechnology.R;
import com.app.utechtechnology.activities.HomeActivity;
import com.app.utechtechnology.activities.SignIn;
import com.app.utechtechnology.cache.ProductCache;
import com.app.utechtechnology.data.entities.Cart;
import com.app.utechtechnology.helpers.NotificationHelper;
import com.app.utechtechnology.helpers.SendNotification;
import com.app.utechtechnology.models.Notification;
import com.app.utechtechnology.models.Offer;
import com.app.utechtechnology.models.Product;
import com.app.utechtechnology.models.User;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class State {
    /**
     * Recomputed by each response: reset to 0, raised once per type 1 or 3 item, then replaced by
     * the full list size when that count is not zero.
     */
    public static int notifiy_counter = 0;

    /**
     * Cleared on every onResponse, even one whose body is null, then refilled with only the type 1
     * and 3 items, as new Notification objects built from their id, text, image and type.
     */
    static List<Notification> notificationsList = new ArrayList<>();
    public static List<Cart> carts = new ArrayList<>();
    public static Product openProduct=null;
    public static boolean openOffer = false;

    public static User getCurrentUser() {
        return currentUser;
    }

    /**
     * Held only in memory; getNotification sets it from saved preferences when it is null or has
     * an empty id.
     */
    private static User currentUser;
    /**
     * Starts null and changes only through setProductCache.
     */
    private static ProductCache productCache;

    public static ProductCache getProductCache() {
        return productCache;
    }

    public static void setProductCache(ProductCache productCache) {
        State.productCache = productCache;
    }

    public static void setCurrentUser(User currentUser) {
        State.currentUser = currentUser;
    }

    public static MutableLiveData<Integer> notificationNumber = new MutableLiveData<>(0);

    /**
     * Returns at once; the list, counter and badge change later, in the Retrofit callback, which
     * also reads preferences and posts notifications through the same context.
     */
    public static void getNotification(Context context) {

        // The checks run in order, so getId() is called only on a non-null user; an empty id is
        // treated like no user and sends control to the preferences branch.
        if (getCurrentUser() != null && !getCurrentUser().getId().isEmpty()) {

            // enqueue runs the request off the calling thread and, on Android, delivers onResponse
            // or onFailure on the main thread, which is why the callback can touch
            // HomeActivity.view directly.
            ApiClient.getApiClient().create(Api.class).getNotifiy(getCurrentUser().getId(), getCurrentUser().getType(), getCurrentUser().getCreated_at()).enqueue(new Callback<List<Notification>>() {
                @Override
                public void onResponse(Call<List<Notification>> call, Response<List<Notification>> response) {
                    // body() is null for a non-2xx response, in which case the list and counter
                    // are still reset below but nothing is posted, counted or stored.
                    List<Notification> notifyList = response.body();
                    notificationsList.clear();
                    notifiy_counter = 0;
                    if (notifyList != null) {

                        for (int i = 0; i < notifyList.size(); i++) {
                            // Only type 1 and 3 items are counted and kept in notificationsList;
                            // any other type gets a plain notification through notifiy and is
                            // neither counted nor stored.
                            if (notifyList.get(i).getType() == 1 || notifyList.get(i).getType() == 3) {
                                notifiy_counter++;
                                // Type 3 passes the item's offer to SendNotification and type 1
                                // its product; the image argument is the image base path followed
                                // by the item's image name.
                                if (notifyList.get(i).getType() == 3) {
                                    //offer
                                    new SendNotification(context, notifyList.get(i).getTitle(), "",
                                            notifyList.get(i).getText(), 555, 1, imagepath + notifyList.get(i).getImage(), notifyList.get(i).getOffer(), notifyList.get(i).getType()).execute();
                                } else {
                                    new SendNotification(context, notifyList.get(i).getTitle(), "",
                                            notifyList.get(i).getText(), 555, 1, imagepath + notifyList.get(i).getImage(), notifyList.get(i).getProduct(), notifyList.get(i).getType()).execute();
                                }

                                notificationsList.add(new Notification(notifyList.get(i).getNotifiy_id(), notifyList.get(i).getText(), notifyList.get(i).getImage(), notifyList.get(i).getType()));

                            } else {
                                notifiy(context, "", notifyList.get(i).getText());
                            }
                        }
                            // The badge and stored total change only when at least one type 1 or 3
                            // item arrived; a list holding only other types leaves both as they
                            // were.
                            if (notifiy_counter != 0) {
                                // The counter is replaced by the size of the whole list, other
                                // types included. Example: 5 items, 2 of them type 1 or 3, give a
                                // loop count of 2 and a shown count of 5.
                                notifiy_counter = response.body().size();

                                // HomeActivity.view is a static view reached directly, so
                                // HomeActivity must have set it before a response with type 1 or 3
                                // items arrives.
                                HomeActivity.view.setVisibility(View.VISIBLE);
                                HomeActivity.view.setText(String.valueOf(notifiy_counter));
                                // The stored counter is a running total across calls: the shown
                                // count is added to the value read back, which defaults to 0.
                                // Continuing the example, a stored 3 becomes 8; apply() writes it
                                // asynchronously.
                                SharedPreferences.Editor editor = context.getSharedPreferences("count", MODE_PRIVATE).edit();
                                int temp = context.getSharedPreferences("count", MODE_PRIVATE).getInt("counter", 0);
                                editor.putInt("counter", (notifiy_counter + temp));

                                editor.apply();
                            }
                    }
                }

                // A failed request changes nothing: list, counter, badge and stored total keep
                // their last values.
                @Override
                public void onFailure(Call<List<Notification>> call, Throwable t) {

                }
            });
        } else {
            // Rebuilds the user from the "users" preferences; absent keys give empty strings for
            // the text fields and -1 for the int fields.
            SharedPreferences sh = context.getSharedPreferences("users", MODE_PRIVATE);
            User user = new User(sh.getString("name", ""), sh.getString("password", ""), sh.getString("address", ""), sh.getInt("is_verified", -1), sh.getInt("sms_verified", -1), sh.getInt("type", -1), sh.getString("phone", ""), sh.getString("created_at", ""));
            user.setId(sh.getString("id", "-1"));
            // Because the id defaults to "-1" rather than an empty string, the next call takes the
            // first branch unless the saved id itself is empty.
            setCurrentUser(user);
            // Same request and handling as the first branch, except that SendNotification receives
            // the application context and the list size is read only after a null check on the
            // body.
            ApiClient.getApiClient().create(Api.class).getNotifiy(user.getId(), user.getType(), user.getCreated_at()).enqueue(new Callback<List<Notification>>() {
                @Override
                public void onResponse(Call<List<Notification>> call, Response<List<Notification>> response) {
                    List<Notification> notifyList = response.body();
                    notificationsList.clear();
                    notifiy_counter = 0;
                    if (notifyList != null) {

                        for (int i = 0; i < notifyList.size(); i++) {
                            if (notifyList.get(i).getType() == 1 || notifyList.get(i).getType() == 3) {
                                notifiy_counter++;
                                if (notifyList.get(i).getType() == 3) {

                                    new SendNotification(context.getApplicationContext(), notifyList.get(i).getTitle(), "", notifyList.get(i).getText(), 555, 1, imagepath + notifyList.get(i).getImage(), notifyList.get(i).getOffer(), notifyList.get(i).getType()).execute();
                                } else {
                                    new SendNotification(context.getApplicationContext(), notifyList.get(i).getTitle(), "", notifyList.get(i).getText(), 555, 1, imagepath + notifyList.get(i).getImage(), notifyList.get(i).getProduct(), notifyList.get(i).getType()).execute();
                                }

                                notificationsList.add(new Notification(notifyList.get(i).getNotifiy_id(), notifyList.get(i).getText(), notifyList.get(i).getImage(), notifyList.get(i).getType()));
                            } else {

                                notifiy(context, "", notifyList.get(i).getText());
                            }
                        }
                            if (notifiy_counter != 0) {

                                if (response.body() != null) {
                                    notifiy_counter = response.body().size();

                                    HomeActivity.view.setVisibility(View.VISIBLE);
                                    HomeActivity.view.setText(String.valueOf(notifiy_counter));
                                    SharedPreferences.Editor editor = context.getSharedPreferences("count", MODE_PRIVATE).edit();
                                    int temp = context.getSharedPreferences("count", MODE_PRIVATE).getInt("counter", 0);
                                    editor.putInt("counter", (notifiy_counter + temp));
                                    editor.apply();
                                }

                            }
                    }
                }

                @Override
                public void onFailure(Call<List<Notification>> call, Throwable t) {

                }

            });
        }
    }


    /**
     * Posts a plain notification with id 22 that opens SignIn and disappears when tapped because
     * of setAutoCancel. A later post with id 22 on this manager replaces the shown one, so only
     * the latest such message stays visible.
     */
    private static void notifiy(Context context, String title, String message) {
        // CLEAR_TOP with SINGLE_TOP reuses a SignIn instance already in the task, delivering the
        // intent to it and removing activities above it, instead of stacking a new instance.
        Intent intent = new Intent(context.getApplicationContext(), SignIn.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 1, intent, 0);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; older versions ignore the builder's channel id.
        // Creating a channel whose id already exists does not add a second one, so this can run on
        // every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("qqq", "abcd", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("lll");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // The builder uses the same channel id as the channel created above, so on O and later the
        // notification goes into that channel.
        notificationManager.notify(22, new NotificationCompat.Builder(context, "qqq")
                .setContentTitle(title)
                .setContentText(message).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX)


                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build());
    }

    /**
     * Same flow as the one-argument overload, including the user fallback and the counter rules,
     * but type 1 and 3 items are posted directly through notifynotification instead of
     * SendNotification.
     */
    public static void getNotification(Context context, int numNot) {
        if (getCurrentUser() != null && !getCurrentUser().getId().isEmpty()) {

            ApiClient.getApiClient().create(Api.class).getNotifiy(getCurrentUser().getId(), getCurrentUser().getType(), getCurrentUser().getCreated_at()).enqueue(new Callback<List<Notification>>() {
                @Override
                public void onResponse(Call<List<Notification>> call, Response<List<Notification>> response) {
                    List<Notification> notifyList = response.body();
                    notificationsList.clear();
                    notifiy_counter = 0;
                    if (notifyList != null) {
                        for (int i = 0; i < notifyList.size(); i++) {
                            if (notifyList.get(i).getType() == 1 || notifyList.get(i).getType() == 3) {
                                notifiy_counter++;
                                // Both calls pass the item's product and offer. The number
                                // argument, 3 or 1, decides which of the two notifynotification
                                // reads: 1 selects the product, any other value the offer.
                                if (notifyList.get(i).getType() == 3) {

                                    //offer
                                    notifynotification(context, notifyList.get(i).getTitle(), notifyList.get(i).getText(), notifyList.get(i).getProduct(), 3, notifyList.get(i).getOffer());
                                } else {
                                    notifynotification(context, notifyList.get(i).getTitle(), notifyList.get(i).getText(), notifyList.get(i).getProduct(), 1, notifyList.get(i).getOffer());
                                }

                                notificationsList.add(new Notification(notifyList.get(i).getNotifiy_id(), notifyList.get(i).getText(), notifyList.get(i).getImage(), notifyList.get(i).getType()));
                            } else {
                                notifiy(context, "", notifyList.get(i).getText());
                            }
                        }
                            if (notifiy_counter != 0) {
                                notifiy_counter = response.body().size();

                                HomeActivity.view.setVisibility(View.VISIBLE);
                                HomeActivity.view.setText(String.valueOf(notifiy_counter));
                                SharedPreferences.Editor editor = context.getSharedPreferences("count", MODE_PRIVATE).edit();
                                int temp = context.getSharedPreferences("count", MODE_PRIVATE).getInt("counter", 0);
                                editor.putInt("counter", (notifiy_counter + temp));

                                editor.apply();
                            }
                    }
                }

                @Override
                public void onFailure(Call<List<Notification>> call, Throwable t) {

                }
            });
        } else {
            // Rebuilds and stores the user from preferences exactly as the one-argument overload
            // does.
            SharedPreferences sh = context.getSharedPreferences("users", MODE_PRIVATE);
            User user = new User(sh.getString("name", ""), sh.getString("password", ""), sh.getString("address", ""), sh.getInt("is_verified", -1), sh.getInt("sms_verified", -1), sh.getInt("type", -1), sh.getString("phone", ""), sh.getString("created_at", ""));
            user.setId(sh.getString("id", "-1"));
            setCurrentUser(user);
            ApiClient.getApiClient().create(Api.class).getNotifiy(user.getId(), user.getType(), user.getCreated_at()).enqueue(new Callback<List<Notification>>() {
                @Override
                public void onResponse(Call<List<Notification>> call, Response<List<Notification>> response) {
                    List<Notification> notifyList = response.body();
                    notificationsList.clear();
                    notifiy_counter = 0;
                    if (notifyList != null) {
                        for (int i = 0; i < notifyList.size(); i++) {
                            if (notifyList.get(i).getType() == 1 || notifyList.get(i).getType() == 3) {
                                notifiy_counter++;
                                if (notifyList.get(i).getType() == 3) {

                                    notifynotification(context, notifyList.get(i).getTitle(), notifyList.get(i).getText(), notifyList.get(i).getProduct(), 3, notifyList.get(i).getOffer());
                                } else {
                                    notifynotification(context, notifyList.get(i).getTitle(), notifyList.get(i).getText(), notifyList.get(i).getProduct(), 1, notifyList.get(i).getOffer());
                                }

                                notificationsList.add(new Notification(notifyList.get(i).getNotifiy_id(), notifyList.get(i).getText(), notifyList.get(i).getImage(), notifyList.get(i).getType()));
                            } else {
                                notifiy(context, "", notifyList.get(i).getText());
                            }
                        }
                            if (notifiy_counter != 0 && response.body() != null) {
                                notifiy_counter = response.body().size();

                                HomeActivity.view.setVisibility(View.VISIBLE);
                                HomeActivity.view.setText(String.valueOf(notifiy_counter));
                                SharedPreferences.Editor editor = context.getSharedPreferences("count", MODE_PRIVATE).edit();
                                int temp = context.getSharedPreferences("count", MODE_PRIVATE).getInt("counter", 0);
                                editor.putInt("counter", (notifiy_counter + temp));
                                editor.apply();
                            }
                    }
                }

                @Override
                public void onFailure(Call<List<Notification>> call, Throwable t) {

                }

            });
        }

    }

    /**
     * Builds the tap target for one product or offer notification. When num is 1, the bundle is
     * filled from product; any other value fills it from offer. The "open" key tells HomeActivity
     * which kind the bundle holds. It reads getCurrentUser(), which getNotification sets before
     * making its request. The same content is then posted twice under id 22.
     */
    public static void notifynotification(Context context, String title, String message, Product product, int num, Offer offer) {
        Intent intent = new Intent(context.getApplicationContext(), HomeActivity.class);


        Bundle bundle = new Bundle();
        if (num == 1) {
            //product
            if (getCurrentUser().getType() == 1)
                bundle.putString("price", String.valueOf(product.getR_app_price()));
            // Keys id, name, des and image copy the product fields; price depends on the user
            // type.
            bundle.putInt("id", product.getProduct_id());
            bundle.putString("name", product.getName());
            bundle.putString("des", product.getDes());
            bundle.putString("image", product.getImage());
            // This put sets the price HomeActivity receives. User type 2 gets the R_app price and
            // every other type the W_app price. It replaces any price put earlier, since a Bundle
            // keeps one value per key.
            if (getCurrentUser().getType() == 2)
                bundle.putString("price", String.valueOf(product.getR_app_price()));
            else
                bundle.putString("price", String.valueOf(product.getW_app_price()));


            bundle.putString("open", "product");
            intent.putExtras(bundle);
        } else {
            // Offer keys: price and visible are stored as strings, while start and end are passed
            // through as the offer returns them.
            bundle.putInt("id", offer.getOffer_id());
            bundle.putString("price", String.valueOf(offer.getPrice()));
            bundle.putString("des", offer.getDes());
            bundle.putString("start", offer.getStart());
            bundle.putString("end", offer.getEnd());
            bundle.putString("visible", String.valueOf(offer.getVisible()));

            bundle.putString("open", "offer");
            intent.putExtras(bundle);
        }
        // Same flags as in notifiy, so an existing HomeActivity receives the intent instead of a
        // new instance being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent but replaces
        // its extras, because extras are ignored when matching. The notification therefore opens
        // with the latest bundle.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("qqq", "abcd", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("lll");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Built here for NotificationHelper; a second builder below produces matching content for
        // the system manager.
        android.app.Notification notification = new NotificationCompat.Builder(context, "qqq")
                .setContentTitle(title)
                .setContentText(message).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX)

                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();

        // Posted with id 22 through the helper's manager; the post below reuses that id.
        NotificationHelper notificationHelper =new NotificationHelper(context.getApplicationContext());
        notificationHelper.getManger().notify(22, notification);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent1 = PendingIntent.getActivity(context.getApplicationContext(), 1, intent, 0);


        // Repeats the channel setup; an existing channel with this id is kept rather than
        // duplicated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("qqq", "abcd", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("lll");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Posts again with id 22 and the pendingIntent built with request code 0. On this manager
        // it therefore replaces any notification with that id, including one posted by notifiy.
        notificationManager.notify(22, new NotificationCompat.Builder(context, "qqq")
                .setContentTitle(title)
                .setContentText(message).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX)


                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build());

    }
}
