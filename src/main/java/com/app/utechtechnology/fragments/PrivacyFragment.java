/*
 * Shows the privacy policy text fetched from the server, with the activity toolbar hidden and a
 * back button that pops the fragment back stack. onCreateView builds the view and starts the
 * request, and the callback fills the text view.
 */
package com.app.utechtechnology.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.utechtechnology.R;
import com.app.utechtechnology.models.Contact;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacyFragment extends Fragment {
    TextView policy;
    ImageButton back;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_policy, container, false);
        policy = view.findViewById(R.id.policy);
        // The toolbar belongs to the activity and is hidden while this screen is shown.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        // Clears whatever views the host container still holds before this fragment's view goes
        // into it.
        if (container != null) {
            container.removeAllViews();
        }
        // The request starts before the back button is wired; the text view is already found, so
        // the callback can fill it whenever the request returns.
        getContact();
        back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    if (getFragmentManager() != null) {
                        // Returns to the previous back-stack entry.
                        getFragmentManager().popBackStack();
                    }
                }

            }
        });

        return view;
    }
    private void getContact() {

        Api api = ApiClient.getApiClient().create(Api.class);

        api.getContact().enqueue(new Callback<Contact>() {
            @Override
            public void onResponse(Call<Contact> call, Response<Contact> response) {
                Contact myContact = response.body();
                // A null body leaves the text view empty.
                if (myContact != null) {
                    policy.setText(myContact.getPolicy());
                }

            }

            @Override
            public void onFailure(Call<Contact> call, Throwable t) {
                // Checked because the fragment may already be detached when the failure arrives.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
