/*
 * Shows a suggestion form and sends it to the server. onCreateView inflates the layout, clears the
 * host container and hides the activity's toolbar, which nothing in this fragment shows again. It
 * then wires two buttons: back pops the fragment back stack, and send posts the current user's id
 * with the trimmed text through Api.insertSuggest asynchronously. The send button stays disabled
 * while a request is in flight, and each Retrofit callback re-enables it before reporting the
 * outcome in a toast.
 */
package com.app.utechtechnology.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.utechtechnology.R;
import com.app.utechtechnology.models.SuggestResponse;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SuggestFragment extends Fragment {

    private Button send;
    private EditText text;
    private ImageButton back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggest, container, false);
        // Inflating with attachToRoot false keeps the new view out of container, so this only
        // removes the views the container already holds.
        if (container != null) container.removeAllViews();
        if (getActivity() != null) {
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
        }
        send = view.findViewById(R.id.send);
        text = view.findViewById(R.id.text);
        back = view.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Pops the latest back-stack entry; with an empty stack nothing happens and
                    // the screen stays.
                    if (getFragmentManager() != null)
                        getFragmentManager().popBackStack();
                }
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling first stops a second tap from queuing a duplicate suggestion before
                // the first reply arrives.
                send.setEnabled(false);
                Api api = ApiClient.getApiClient().create(Api.class);
                // State.getCurrentUser() must be non-null here; a blank field is still sent, as an
                // empty string after trim.
                api.insertSuggest(State.getCurrentUser().getId(), text.getText().toString().trim())
                        .enqueue(new Callback<SuggestResponse>() {
                            @Override
                            public void onResponse(Call<SuggestResponse> call, Response<SuggestResponse> response) {
                                send.setEnabled(true);
                                SuggestResponse body = response.body();
                                // A null body shows no message at all; only a positive code counts
                                // as success and clears the field. The messages take the button's
                                // context, which stays set after the user leaves this screen.
                                if (body != null) {
                                    if (body.getCode() > 0) {
                                        Toast.makeText(send.getContext(), "تم الإرسال بنجاح", Toast.LENGTH_SHORT).show();
                                        text.setText("");
                                    } else {
                                        Toast.makeText(send.getContext(),"فشلت العملية",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<SuggestResponse> call, Throwable t) {
                                // Network errors and replies that fail to convert end here and
                                // show the same failure message as a non-positive code.
                                Toast.makeText(send.getContext(),"فشلت العملية",Toast.LENGTH_SHORT).show();
                                send.setEnabled(true);
                            }
                        });
            }
        });
        return view;
    }

}
