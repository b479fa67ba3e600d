/*
 * Shows the contact screen by filling a set of TextViews from one Contact fetched asynchronously
 * through the Retrofit Api. onCreateView inflates the call_us layout, hides the host activity's
 * toolbar, starts the request and then looks up the views. The lookups still finish first, because
 * enqueue hands its result to the main thread later, after onCreateView has returned. When the
 * response arrives, each view gets its text, and any view whose value is empty is hidden with
 * GONE. The back button pops the fragment back stack.
 */
package com.app.utechtechnology.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.utechtechnology.R;
import com.app.utechtechnology.models.Contact;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactusFragment extends Fragment {

    /**
     * The TextViews are assigned in onCreateView and written only by the onResponse callback of
     * getContact.
     */
    TextView whats,address,insta,tel,email,about,website;

    TextView face;
    TextView mobile , phone ;

    ImageButton back;

    LinearLayout telelabel , facel , mobilelabel , phonelabel , aboutlabel , emaillabel , addlabel , weblabel , instalabel , whatslabel;
    public ContactusFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View layout = inflater.inflate(R.layout.call_us, container, false);

        // Removes whatever views the container currently holds before this layout is shown in it.
        if (container != null)
            container.removeAllViews();

        // The toolbar belongs to the host activity's layout, so it is found through getActivity()
        // and not through the inflated view; the activity must be attached here.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

         // This runs before the findViewById lines below, which is fine because the callback is
         // queued to a later turn of the main thread, when the fields are already set.
         getContact();


        address = layout.findViewById(R.id.address);
        mobile = layout.findViewById(R.id.mobile);
        whats = layout.findViewById(R.id.whats);
        face = layout.findViewById(R.id.face);
        insta = layout.findViewById(R.id.insta);
        tel = layout.findViewById(R.id.tel);
        email = layout.findViewById(R.id.email);
        about = layout.findViewById(R.id.about);
        website = layout.findViewById(R.id.website);
        phone = layout.findViewById(R.id.phone);
        back = layout.findViewById(R.id.back);

        // Popping the back stack returns to the previous fragment only if this one was added with
        // addToBackStack.
        back.setOnClickListener(view -> {
            if (getActivity() != null) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        return layout;
    }

    private void getContact() {
        // A new Api proxy is built from the shared client on each call; response.body() is the
        // parsed Contact, or null when the server reply has no usable body.
        ApiClient.getApiClient().create(Api.class).getContact().enqueue(new Callback<Contact>() {
            @Override
            public void onResponse(Call<Contact> call, Response<Contact> response) {
                Contact contact = response.body();
                // A null body leaves every view with the text and visibility the layout gave it.
                if (contact != null) {
                    mobile.setText(contact.getMobile());
                    insta.setText(contact.getInstagram());
                    tel.setText(contact.getTelegram());
                    email.setText(contact.getEmail());
                    about.setText(contact.getAbout());
                    whats.setText(contact.getWhatsapp());
                    address.setText(contact.getAddress());
                    tel.setText(contact.getTelegram());
                    // The phone value alone is trimmed of surrounding whitespace before it is
                    // shown.
                    phone.setText(contact.getPhone().trim());
                    email.setText(contact.getEmail());
                    face.setText(contact.getFacebook());
                    website.setText(contact.getWebsite());

                    // An empty value hides its TextView with GONE, so it takes no space; a
                    // non-empty value leaves the visibility the layout set.
                    if (contact.getAddress().isEmpty()) {
                        address.setVisibility(View.GONE);
                    }
                    if (contact.getWhatsapp().isEmpty()) {
                        whats.setVisibility(View.GONE);
                    }
                    if (contact.getTelegram().isEmpty()) {
                        tel.setVisibility(View.GONE);
                    }
                    if (contact.getInstagram().isEmpty()) {
                        insta.setVisibility(View.GONE);
                    }
                    if (contact.getAbout().isEmpty()) {
                        about.setVisibility(View.GONE);
                    }
                    if (contact.getFacebook().isEmpty()) {
                        face.setVisibility(View.GONE);
                    }

                    if (contact.getMobile().isEmpty()) {
                        mobile.setVisibility(View.GONE);
                    }
                    if (contact.getPhone().isEmpty()) {
                        phone.setVisibility(View.GONE);
                    }
                    if (contact.getAbout().isEmpty()) {
                    }
                    if (contact.getEmail().isEmpty()) {
                        email.setVisibility(View.GONE);
                    }

                    // Website is the one field also tested for null, so a missing website value
                    // hides its view as well.
                    if (contact.getWebsite() == null || contact.getWebsite().isEmpty()) {
                        website.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<Contact> call, Throwable t) {
                // getActivity() is null once the fragment is detached, so a failure that arrives
                // after leaving the screen shows no toast.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
