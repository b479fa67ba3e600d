/*
 * Hosts the app's main screen: a right-side drawer of menu rows whose taps swap fragments into the
 * nav host container, plus a toolbar, a notification badge and an update check. onCreate sets up
 * Firebase messaging topics, binds the drawer rows through init_view, ties the badge to State's
 * LiveData and links the action bar to Navigation. It then shows HomeFragment, and may jump
 * straight to a product or offers screen requested through State. Fragment switches go through
 * replace plus addToBackStack, so onBackPressed can pop them one by one. get_app_version runs
 * asynchronously and, when the server reports a newer version, shows an update dialog whose button
 * opens a store link through downloadFromPlayStore.
 */
package com.app.utechtechnology.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.app.utechtechnology.R;
import com.app.utechtechnology.fragments.ContactusFragment;
import com.app.utechtechnology.fragments.HomeFragment;
import com.app.utechtechnology.fragments.MyPortifilio;
import com.app.utechtechnology.fragments.Myorders;
import com.app.utechtechnology.fragments.NotificationsFragments;
import com.app.utechtechnology.fragments.OffersFragment;
import com.app.utechtechnology.fragments.PrivacyFragment;
import com.app.utechtechnology.fragments.ProductView;
import com.app.utechtechnology.fragments.ShopsFragment;
import com.app.utechtechnology.fragments.SuggestFragment;
import com.app.utechtechnology.models.AppResponse;
import com.app.utechtechnology.models.Product;
import com.app.utechtechnology.models.User;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.Constants;
import com.app.utechtechnology.tools.State;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class HomeActivity extends AppCompatActivity {
    /**
     * Drawer menu rows; init_view binds each one to open a fragment, or to log out.
     */
    LinearLayout home, shop, order, notification, agents, contact_us, privacy, logout, suggest;
    public DrawerLayout drawer;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Static, so it is shared across instances; it holds the notification badge assigned in
     * onCreate, which the notificationNumber observer shows or hides.
     */
    public static TextView view;
    ImageView imageView;
    String destination;
    @Override
    protected void onNewIntent(Intent intent) {
        // Handles an intent delivered to the already running activity; only action "update" acts,
        // opening Myorders on the back stack. commitAllowingStateLoss lets the transaction go
        // ahead even if the activity state has already been saved, where commit would throw.
        if (intent.getStringExtra("action") != null) {
            if ("update".equals(intent.getStringExtra("action"))) {
                Myorders myorders = new Myorders();
                FragmentManager manager = getSupportFragmentManager();
                manager.beginTransaction().replace(
                        R.id.nav_host_fragment,
                        myorders)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        }
        super.onNewIntent(intent);

    }
    /**
     * Set from the update response path before the update dialog is shown.
     */
    String applink = "";


    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        drawer = findViewById(R.id.drawer_layout);
        imageView = findViewById(R.id.logo);

        // Firebase is initialized and crash collection enabled before the messaging calls below
        // use it.
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // Starts the asynchronous version check early; its dialog appears whenever the response
        // arrives.
        get_app_version();

        if (getActionBar() != null) {
            getActionBar().setTitle("");
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFragment(new HomeFragment());
            }
        });
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // The instance ID result is only checked for failure, which is logged; the token itself is
        // not used here.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("HomeTag", "getInstanceId failed", task.getException());
                            return;
                        }

                    }
                });
        FirebaseMessaging.getInstance().subscribeToTopic("your_topic");
        // Topic choice by user type: type 1 subscribes to "agents" and any other type to "users";
        // with no current user, neither topic is joined.
        if (State.getCurrentUser() != null) {
            if (State.getCurrentUser().getType() == 1) {
                FirebaseMessaging.getInstance().subscribeToTopic("agents");
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("users");
            }
        }
        // Binds every drawer row and its click listener; the rows are used only after this call.
        init_view();

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
        }
        LinearLayout slider_full = findViewById(R.id.slider_full);
        // Tapping the slider area closes the right-hand drawer.
        slider_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.RIGHT);
            }
        });
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        }
        view = findViewById(R.id.tx);
       SharedPreferences prfs = getApplicationContext().getSharedPreferences(
                "count", MODE_PRIVATE);
        // The badge count survives restarts through the "count" preferences. postValue delivers it
        // asynchronously, and the observer below, bound to this activity's lifecycle, receives it
        // once the activity is active. Example: a stored counter of 3 shows the badge with "3",
        // while 0 or less hides it.
        State.notifiy_counter = prfs.getInt("counter", 0);
        State.notificationNumber.postValue(State.notifiy_counter);
        State.notificationNumber.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer>0)
                {
                    view.setVisibility(View.VISIBLE);
                    view.setText(String.valueOf(integer));
                }else
                {
                    view.setVisibility(View.GONE);
                }

            }
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Stretches the slider view to the full screen width in pixels, e.g. 1080 on a display
        // 1080 pixels wide.
        findViewById(R.id.solder_id).getLayoutParams().width = width;
        // HomeFragment is shown first; the product or offer branch below may replace it, one step
        // further up the back stack.
        setupFragment(new HomeFragment());
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_orders, R.id.nav_shop, R.id.nav_call, R.id.privacy, R.id.nav_notifications, R.id.nav_portfilio)
                .setDrawerLayout(drawer)
                .build();
        // The top-level destination IDs listed above show no Up arrow; the nav controller links
        // the action bar to the nav host.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        // A pending product in State.openProduct takes precedence over a pending offer. The user
        // is rebuilt from the "users" preferences; an id of "-1", the default when none is stored,
        // leaves State's current user unchanged.
        if (State.openProduct != null) {
            SharedPreferences prefs = getSharedPreferences(
                    "users",
                    Context.MODE_PRIVATE);
            User user = new User(prefs.getString("name", ""),
                    prefs.getString("password", ""), prefs.getString("address", ""),
                    prefs.getInt("is_verified", -1),
                    prefs.getInt("sms_verified", -1),
                    prefs.getInt("type", -1),
                    prefs.getString("phone", ""),
                    prefs.getString("created_at", ""));
            user.setId(prefs.getString("id", "-1"));
            if (!user.getId().equals("-1")) {
                State.setCurrentUser(user);
            }
            // The product opens only when there is a current user; otherwise openProduct stays
            // set.
            if (State.getCurrentUser() != null) {
                Product product = State.openProduct;

                Bundle bundle = new Bundle();
                bundle.putString("price", String.valueOf(product.getR_app_price()));
                bundle.putInt("id", product.getProduct_id());
                bundle.putString("name", product.getName());
                bundle.putString("des", product.getDes());
                bundle.putString("image", product.getImage());
                // Overwrites the price key written above: type 2 users get getR_app_price and any
                // other type gets getW_app_price.
                if (State.getCurrentUser().getType() == 2) {
                    bundle.putString("price", String.valueOf(product.getR_app_price()));
                } else {
                    bundle.putString("price", String.valueOf(product.getW_app_price()));

                }
                bundle.putDouble("agent_sale", product.getAgent_sale());
                bundle.putDouble("client_sale", product.getClient_sale());
                bundle.putString("file", product.getFile_des());

                ProductView productView = new ProductView();
                productView.setArguments(bundle);
                FragmentManager manager = getSupportFragmentManager();
                manager.beginTransaction().replace(
                        R.id.nav_host_fragment,
                        productView)
                        .addToBackStack(null)
                        .commit();
                // Cleared so the product screen opens only once for this request.
                State.openProduct = null;
            }
        }else if (State.openOffer)
        {
            OffersFragment offersFragment = new OffersFragment();

            FragmentManager manager=getSupportFragmentManager();
            manager.beginTransaction().replace(R.id.nav_host_fragment,offersFragment).addToBackStack(null).commit();
            // Reset so the offers screen is not forced open again on a later create.
            State.openOffer=false;
        }

    }

    /**
     * Looks up the drawer rows and gives each a click listener. Every row but logout calls
     * setupFragment with a new fragment instance, so each tap pushes a fresh back stack entry.
     */
    private void init_view() {
        home = findViewById(R.id.home);
        shop = findViewById(R.id.shop);
        order = findViewById(R.id.order);
        notification = findViewById(R.id.notification);
        agents = findViewById(R.id.agents);
        contact_us = findViewById(R.id.contact_us);
        privacy = findViewById(R.id.privacy);
        logout = findViewById(R.id.logout);
        suggest = findViewById(R.id.suggest);
        // Logout wipes the stored user in "users", resets the stored badge counter to 0 and clears
        // State's current user. It then starts SignIn and finishes this activity, so pressing back
        // does not return here.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences(
                        "users",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();
                editor.clear().apply();
                State.notifiy_counter = getApplicationContext().getSharedPreferences(
                        "count", MODE_PRIVATE).getInt("counter", 0);
                SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences(
                        "count",MODE_PRIVATE).edit();

                edit.putInt("counter",0);
                edit.apply();


                editor.clear().apply();
                findViewById(R.id.progress).setVisibility(View.GONE);
                State.setCurrentUser(null);

                Intent intent = new Intent(getApplicationContext(), SignIn.class);
                startActivity(intent);
                finish();
                findViewById(R.id.progress).setVisibility(View.VISIBLE);

            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFragment(new HomeFragment());
            }
        });
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFragment(new ShopsFragment());
            }
        });
        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFragment(new Myorders());
            }
        });
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFragment(new NotificationsFragments());
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFragment(new PrivacyFragment());

            }
        });
        agents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFragment(new MyPortifilio());

            }
        });
        contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFragment(new ContactusFragment());
            }
        });
        suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFragment(new SuggestFragment());
            }
        });
    }


    private AppBarConfiguration mAppBarConfiguration;
    Toolbar toolbar;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // The nav controller handles Up first; if it cannot navigate up, the default behavior
        // runs.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's home button toggles the right-hand drawer open or closed.
            case android.R.id.home:
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
                return true;
            // Every other item is also reported as handled, because this branch returns true.
            default:
                return true;
        }
    }
    @Override
    public void onBackPressed() {

        // setupFragment and the other transactions put fragments on the back stack, so back pops
        // one of them. The activity's default back handling runs only when the stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();

        } else {
            super.onBackPressed();

        }
    }


    /**
     * Replaces whatever is in nav_host_fragment, records the step on the back stack and then
     * closes the drawer, so the new screen is visible after a tap on a drawer row.
     */
    public void setupFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.nav_host_fragment, fragment).addToBackStack(null).commit();
        drawer.closeDrawer(Gravity.RIGHT);


    }

    /**
     * Fetches the latest app info through Retrofit; the callback runs later on the main thread,
     * and a failed request is ignored.
     */
    private void get_app_version() {
        Api service = ApiClient.getApiClient().create(Api.class);
        service.getApp().enqueue(new Callback<AppResponse>() {
            @EverythingIsNonNull
            @Override
            public void onResponse(Call<AppResponse> call, Response<AppResponse> response) {
                if (response.body() != null) {
                    // The version field must parse as an integer. Only a version greater than 2
                    // triggers a dialog: "3" shows it, "2" does not.
                    if (2 < Integer.parseInt(response.body().getVersion())) {
                        // An optional value of 0 gives a dialog that back or an outside tap cannot
                        // dismiss and that has only the confirm button. Any other value gives a
                        // cancelable dialog with a second button that just closes it.
                        if (response.body().getOptional()==0)
                        {
                            applink = response.body().getPath();


                            AlertDialog.Builder builder =

                                    new AlertDialog.Builder(HomeActivity.this)
                                            .setTitle("تحديث التطبيق")
                                            .setMessage(response.body().getMessage())
                                            .setIcon(android.R.drawable.ic_dialog_info)
                                            .setCancelable(false)
                                            .setPositiveButton("موافق", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // Opens the play_sore link from the same response
                                                    // through downloadFromPlayStore.
                                                    downloadFromPlayStore(response.body().getPlay_sore());
                                                    dialog.cancel();
                                                }
                                            });

                            // show() builds and displays its own dialog, so the result of create()
                            // is not needed.
                            builder.create();
                            builder.show();
                        }else
                        {

                            applink = response.body().getPath();

                            AlertDialog.Builder builder =

                                    new AlertDialog.Builder(HomeActivity.this)
                                            .setTitle("تحديث التطبيق")
                                            .setMessage(response.body().getMessage())
                                            .setIcon(android.R.drawable.ic_dialog_info)
                                            .setCancelable(true)
                                            .setPositiveButton("موافق", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    downloadFromPlayStore(response.body().getPlay_sore());

                                                    dialog.cancel();
                                                }
                                            })
                                            .setNegativeButton("ليس الآن", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.cancel();
                                                }
                                            });
                            builder.create();
                            builder.show();
                        }
                    }
                }
            }

            @EverythingIsNonNull
            @Override
            public void onFailure(Call<AppResponse> call, Throwable t) {

            }
        });

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
        // When request code 111 comes back with the first permission granted, a DownloadManager
        // request saves Constants.file to the public Downloads folder as productname plus ".pdf".
        // Its notification stays visible after the download completes.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == 111) {
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse("https://downloads.example/KM/" + Constants.file));
            request.setDescription("Downloading " + Constants.productname);
            request.setTitle(Constants.productname);
            request.setAllowedOverMetered(true);
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    Constants.productname + ".pdf");
            DownloadManager manager =
                    (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            // The name and file are reset to empty, so a later grant does not repeat this
            // download.
            Constants.productname = "";
            Constants.file = "";
        }
    }
    protected void downloadFromPlayStore(String downloadPath) {
        // The URI goes straight to ACTION_VIEW; if no installed app handles it, startActivity
        // throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath)));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
