/*
 * Shows one product's details from the fragment arguments and lets the user add it to the local
 * cart, change its quantity, share a link to it and download its attached PDF. onCreateView reads
 * the arguments Bundle, fills the views, picks the price to charge (the list price or a sale price
 * chosen by user type) and sets up the click handlers. One observer on the cart repository copies
 * each emitted list into the carts field, and another drives the cart badge. The add, increase and
 * decrease handlers look this product up in carts, so they only find its row after the first
 * emission has arrived. The PDF download runs only while the write permission check passes;
 * otherwise it requests that permission with code 111.
 */
package com.app.utechtechnology.fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.app.utechtechnology.R;
import com.app.utechtechnology.activities.Profile;
import com.app.utechtechnology.data.CartRepository;
import com.app.utechtechnology.data.entities.Cart;
import com.app.utechtechnology.listeners.DBResponse;
import com.app.utechtechnology.tools.Constants;
import com.app.utechtechnology.tools.State;
import com.app.utechtechnology.viewModels.CartViewModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DBResponse with empty callbacks, and View.OnClickListener with an onClick that opens
 * a send URI carrying the share link.
 */
public class ProductView extends Fragment implements DBResponse , View.OnClickListener {

    TextView price ;
    /**
     * Product id taken from the arguments; getInt gives 0 when the key is absent, and the share
     * links embed this value.
     */
    int id ;
    DBResponse dbResponse;
    /**
     * Latest cart rows from the repository; it starts empty, so a click before the first emission
     * finds no row for this product.
     */
    List<Cart> carts=new ArrayList<>();
    /**
     * Stored in onAttach and later used by the PDF handler to reach the system DownloadManager.
     */
    Context context;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the quantity row when the fragment leaves its activity; in the shown code only the
        // add handler makes it visible again.
        ly_item_counter.setVisibility(View.GONE);
    }

    CartRepository cartRepository;
    CartViewModel cartViewModel;
    TextView notifiycount;
    ImageView add_cart,imageView,pdf;
    TextView name,des,new_price;
    ImageButton back,ib_add,ib_remove,drop_down_menu,cart;
    TextView tv_counter;
    ImageView share;
    /**
     * Copied into Constants when the PDF button is tapped, before the permission check.
     */
    String file , productname ;
    LinearLayout ly_item_counter,lyspec;
    /**
     * Price string written into a new cart row; it starts as the list price from the arguments and
     * is replaced by a sale price when one applies.
     */
    String pprice="";
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_view, null);
        if(container!=null){
            // Removes whatever views the container already holds, leaving only this fragment's
            // layout in it.
            container.removeAllViews();
        }
        new_price = view.findViewById(R.id.new_price);
        lyspec = view.findViewById(R.id.lyspec);
        ly_item_counter= view.findViewById(R.id.ly_item_counter);
        ib_add= view.findViewById(R.id.ib_add);
        ib_remove= view.findViewById(R.id.ib_remove);
        tv_counter= view.findViewById(R.id.tv_counter);
        back = view.findViewById(R.id.back);
        pdf=view.findViewById(R.id.pdf);
        // The ViewModel is scoped to this fragment; only the add handler uses it, while updates go
        // straight to cartRepository.
        cartViewModel= ViewModelProviders.of(this).get(CartViewModel.class);
        Toolbar toolbar;
        if (getActivity()!=null) {
            // Hides the activity toolbar, because this layout has its own back, menu, bell,
            // profile and cart buttons.
            toolbar = getActivity().findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
        }
        back.setOnClickListener(v -> {
            if (getActivity()!=null){
                if (getFragmentManager()!=null){
                getFragmentManager().popBackStack();
                }
            }
        });
        add_cart=view.findViewById(R.id.add);
        Bundle bundle=getArguments();
        drop_down_menu=view.findViewById(R.id.dropdown_menu);
        drop_down_menu.setOnClickListener(v -> {
            if (getFragmentManager()!=null){
                CategoryFragment categoryFragment = new CategoryFragment();
                // Added to the back stack so that Back returns to this product screen.
                getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, categoryFragment).addToBackStack(null).commit();
            }
        });
        cart=view.findViewById(R.id.cart);
        notifiycount=view.findViewById(R.id.notifiycount);
        cartRepository= new CartRepository(getActivity());
        // Keeps carts in step with the database, which the add, increase and decrease handlers
        // rely on for their lookups.
        cartRepository.getAllCarts().observe(getViewLifecycleOwner(), new Observer<List<Cart>>() {
            @Override
            public void onChanged(List<Cart> aList) {
                carts = aList;
            }
        });
        ib_remove.setOnClickListener(v -> {
        });
        cart.setOnClickListener(v -> {
            Intent intent = new Intent(getContext() ,com.app.utechtechnology.activities.Cart.class);
            startActivity(intent);
        });
        // The badge counts rows, not quantities: three different products show "3", and an empty
        // cart hides the badge.
        cartRepository.getAllCarts().observe(getViewLifecycleOwner(), new Observer<List<Cart>>() {
            @Override
            public void onChanged(List<Cart> carts) {
                if(carts.size() > 0){
                    notifiycount.setVisibility(View.VISIBLE);
                 notifiycount.setText(String.valueOf(carts.size()));
                }else{
                    notifiycount.setVisibility(View.GONE);
                }

            }
        });

        TextView notification_counter  = view.findViewById(R.id.notification_counter);
        if (getActivity()!=null){
            // Loads the saved notification counter from the "count" preferences, defaulting to 0,
            // into shared State before observing the badge value.
            State.notifiy_counter=getActivity().getSharedPreferences("count", Context.MODE_PRIVATE).getInt("counter",0);
            State.notificationNumber.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    if(integer > 0){
                        notification_counter.setVisibility(View.VISIBLE);
                        notification_counter.setText(String.valueOf(integer));
                    }else{
                        notification_counter.setVisibility(View.GONE);
                    }
                }
            });
        }

        dbResponse = this;
        add_cart = view.findViewById(R.id.add);
        name = view.findViewById(R.id.name);
        des= view.findViewById(R.id.des);
        price = view.findViewById(R.id.price);
        share = view.findViewById(R.id.share);
        ImageButton billbutton = view.findViewById(R.id.bell);
        ImageButton profile = view.findViewById(R.id.person);
        profile.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(),Profile.class);
            startActivity(intent);
        });
        billbutton.setOnClickListener(v -> {
            if(getActivity() != null & getFragmentManager() != null){
                NotificationsFragments notificationsFragments = new NotificationsFragments();
                getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment,notificationsFragments).addToBackStack(null).commit();
            }
        });
        share.setOnClickListener(v -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Sharing URL");
            // The link ends with the product id, so id 42 gives "...product_share.php?id=42".
            shareIntent.putExtra(Intent.EXTRA_TEXT,"https://store.example/product_share.php?id="+id);
            startActivity(Intent.createChooser(shareIntent,"Share product"));
        });
        imageView = view.findViewById(R.id.image);
        id = bundle.getInt("id");
        // Local copy of the id that the click handlers below capture.
        int product_id = id;
        String pname = bundle.getString("name");
        pprice = bundle.getString("price");
        // The price string is parsed and cut to a whole number, so "1500.75" is shown as 1500 plus
        // a fixed suffix; a missing or non-numeric value throws here.
        price.setText((int) Double.parseDouble(pprice)+" ل.س ");
        String pdes = bundle.getString("des");
        des.setText(pdes);
        productname=bundle.getString("name");
        file=bundle.getString("file");
        name.setText(bundle.getString("name"));
        String path = bundle.getString("image");
        // A sale price (client sale for type 2 users, agent sale otherwise) strikes through the list price and is used for the cart
        if(State.getCurrentUser().getType() == 2) {
            // -1 is the default for an absent key, so both a missing key and a stored -1 mean
            // there is no sale.
            if (bundle.getDouble("client_sale",-1) != -1){
                new_price.setVisibility(View.VISIBLE);
                price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                new_price.setText((int) bundle.getDouble("client_sale")+" ل.س ");
                // From here on, cart rows use the sale price; a client_sale of 1200.0 becomes
                // "1200.0", which parses back to 1200.0 at insert time.
                pprice = String.valueOf(bundle.getDouble("client_sale"));
            }
        } else {
            if (bundle.getDouble("agent_sale",-1) != -1){
                new_price.setVisibility(View.VISIBLE);
                price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                new_price.setText((int) bundle.getDouble("agent_sale")+" ل.س ");
                pprice = String.valueOf(bundle.getDouble("agent_sale"));
            }
        }
        // The image path from the arguments is appended to a fixed server base URL.
        Glide.with(getActivity()).load("https://store.example/KM/" + path).fitCenter().into(imageView);
        add_cart.setOnClickListener(v -> {
            boolean is_add=false;
            // Checks for duplicates in the observed carts list. If a row with this product id
            // already exists, nothing is inserted.
            for (int i =0 ; i < carts.size();i++){
                if (carts.get(i).getProducts_id() == product_id){
                    is_add=true;
                }
            }
            if (!is_add){
                // Shows the quantity controls once a new row is being inserted.
                ly_item_counter.setVisibility(View.VISIBLE);
                // A new row starts with quantity 1 at the price held in pprice when the click
                // happens.
                Cart cart=new Cart(product_id, Double.parseDouble(pprice),pname,1,path);
                 // Both callbacks are empty, so the result of the insert is not reported to the
                 // user.
                 cartViewModel.insert(cart, new DBResponse() {
                     @Override
                     public void onSuccess(String message) {

                     }

                     @Override
                     public void onError(String error) {

                     }
                 });
            }
        });

        // An absent or empty "file" argument leaves the PDF button and the spec row hidden.
        if (!bundle.getString("file" ,"").equals("")){
            pdf.setVisibility(View.VISIBLE);
            lyspec.setVisibility(View.VISIBLE);
        }

        ib_add.setOnClickListener(v -> {
            // The counter text must parse as an integer, or parseInt throws; the new value is
            // shown even when no cart row exists.
            int incr = Integer.parseInt(tv_counter.getText().toString())+1;
            tv_counter.setText(String.valueOf(incr));
            // The stored quantity changes only when this product already has a row; otherwise only
            // the on-screen number moves.
            Cart product = carts != null ? findProductInCart(carts,product_id) : null;
            if (product != null){
                product.setCount(incr);
                cartRepository.updateCart(product, new DBResponse() {
                    @Override
                    public void onSuccess(String message) {

                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }
        });
        ib_remove.setOnClickListener(v -> {
            // The counter stops at 0. From 1 it drops to 0, and the row's count is set to 0 while
            // the row itself stays in the cart.
            if (Integer.parseInt(tv_counter.getText().toString())>0) {
                int dncr = Integer.parseInt(tv_counter.getText().toString())-1;
                tv_counter.setText(String.valueOf(dncr));
                Cart product = carts != null ? findProductInCart(carts,product_id) : null;
                if (product != null) {
                    product.setCount(dncr);
                    cartRepository.updateCart(product, new DBResponse() {
                        @Override
                        public void onSuccess(String message) {

                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                }
            }

        });
        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.productname=productname;
                Constants.file=file;

                // While the check fails, tapping only asks for the permission; the download starts
                // on a later tap once the check passes.
                if (checkWritePremission()) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://store.example/KM/"+bundle.getString("file"))); // Here is the link of your file
                    request.setDescription("Downloading "+bundle.getString("name"));
                    request.setTitle(bundle.getString("name"));

                    request.setAllowedOverMetered(true);

                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

                    // Saves to the public Downloads folder as the product name plus ".pdf".
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, bundle.getString("name")+".pdf");

                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // The system download service then fetches the file and shows its progress
                    // notification.
                    dm.enqueue(request);
                } else {
                    if(getActivity()!=null){
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);

                    }
                }
            }
        });
        return view;
    }
    /**
     * Linear search returning the first row whose product id matches, or null when none does or
     * the list is empty.
     */
    private Cart findProductInCart(List<Cart> carts, int id) {
        for (Cart product : carts){
            if (product.getProducts_id() == id)
                return product;
        }
        return null;
    }
    @Override
    public void onError(String error) {

    }

    @Override
    public void onSuccess(String message) {

    }
    @Override
    public void onClick(View v) {
        // Opens a custom-scheme send URI whose text is this product's share link.
        Uri uri = Uri.parse("whatsapp://send?text="+"https://store.example/product_share.php?id="+id);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(sendIntent);
    }

    /**
     * Returns false without an activity. Below API 23 the permission is granted at install, so it
     * returns true; from API 23 on it checks the runtime grant.
     */
    private boolean checkWritePremission() {
            if(getActivity()!=null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                }
                return true;
            }


        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Only the first result is read, into a local variable, and the download is not
            // started from here.
            if (grantResults.length > 0) {
                int STORAGE_ALLOWED = grantResults[0];

            }
    }
}
