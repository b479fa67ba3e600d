/*
 * Lists portfolio items in a two-column grid. When created, it hides the activity toolbar and
 * requests the list through the Api. When the list arrives, either the tv_empty message replaces
 * the list or the items go into a PortfilioAdapter that is then set on the RecyclerView. The back
 * button pops the back stack.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.adapters.PortfilioAdapter;
import com.app.utechtechnology.models.Portfilio;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPortifilio extends Fragment {

    ImageButton back;
    RecyclerView recyclerView;
    PortfilioAdapter portfolioAdapter;
    TextView tv_empty;

    public MyPortifilio()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_portifilio, container, false);

        recyclerView = layout.findViewById(R.id.res);
        tv_empty = layout.findViewById(R.id.tv_empty);
        back = layout.findViewById(R.id.back);
        // Span count 2 puts items side by side in pairs; for example, five items fill three rows,
        // the last holding one.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        if (container != null)
            container.removeAllViews();

        // The toolbar is looked up in the host activity, so getActivity() must be non-null at this
        // point.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        getPortFilio();

        back.setOnClickListener(v -> {
            if (getActivity() != null) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        return layout;


    }

    private void getPortFilio() {
        // The adapter is created before the request but only attached to the RecyclerView when the
        // list is non-empty.
        portfolioAdapter = new PortfilioAdapter();
        ApiClient.getApiClient().create(Api.class).get_portfolio().enqueue(new Callback<List<Portfilio>>() {
            @Override
            public void onResponse(Call<List<Portfilio>> call, Response<List<Portfilio>> response) {
                // A null body changes nothing, so the RecyclerView stays without an adapter and
                // tv_empty keeps its layout visibility.
                if (response.body() != null) {
                    // A zero-length list swaps the grid for the tv_empty message.
                    if (response.body().size() == 0) {
                        tv_empty.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        // The list is submitted before the adapter is attached, so the grid
                        // receives its items as soon as it is connected.
                        portfolioAdapter.submitList(response.body());
                        recyclerView.setAdapter(portfolioAdapter);

                    }


                }
            }

            @Override
            public void onFailure(Call<List<Portfilio>> call, Throwable t) {
                // The check uses getContext(), which is null after detachment, so no toast is
                // shown once the fragment has left.
                if (getContext() != null)
                    Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();

            }
        });
    }
    }
