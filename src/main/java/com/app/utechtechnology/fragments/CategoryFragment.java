/*
 * Browsing screen that reuses a single RecyclerView. It first shows categories in a two-column
 * grid. Tapping a category switches the view to a one-column product list for that category, and
 * tapping a product opens ProductView with the product's details in a Bundle. Both lists come from
 * Retrofit calls that send the current user's type. The activity toolbar is hidden, and the
 * screen's own back button pops the back stack.
 */
package com.app.utechtechnology.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utechtechnology.R;
import com.app.utechtechnology.adapters.CategoryAdapter;
import com.app.utechtechnology.adapters.ProductsAdapter;
import com.app.utechtechnology.listeners.OnClickListener;
import com.app.utechtechnology.listeners.OnProductListener;
import com.app.utechtechnology.models.Category;
import com.app.utechtechnology.models.Product;
import com.app.utechtechnology.network.Api;
import com.app.utechtechnology.network.ApiClient;
import com.app.utechtechnology.tools.State;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends Fragment implements OnClickListener, OnProductListener {

    Button back;
    TextView title;
    RecyclerView recyclerView;
    CategoryAdapter categoryAdapter;
    /**
     * Built in onCreateView but attached to the RecyclerView only once a category's products
     * arrive.
     */
    ProductsAdapter productsAdapter;

    public CategoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_category, container, false);
        // Clears any views still in the container before this layout takes its place.
        if (container != null)
            container.removeAllViews();

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // Hidden because this layout supplies its own back button and title.
        toolbar.setVisibility(View.GONE);

        back = layout.findViewById(R.id.back);
        title = layout.findViewById(R.id.title);
        recyclerView = layout.findViewById(R.id.res);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        categoryAdapter = new CategoryAdapter();
        categoryAdapter.setOnClickListener(this);
        recyclerView.setAdapter(categoryAdapter);
        productsAdapter = new ProductsAdapter(getContext());
        productsAdapter.setOnProductListener(this);

        // Called after the category adapter is attached, so the response can fill the grid
        // directly.
        getCategories();

        back.setOnClickListener(v -> {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });
        return layout;
    }

    private void getCategories() {
        // Sends the user's type and "0"; this needs a signed-in user in State.
        ApiClient.getApiClient().create(Api.class).getCategories(State.getCurrentUser().getType(), "0").enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // A response without a body, such as an error status, leaves the grid unchanged
                // and shows no message.
                if (response.body() != null) {
                    categoryAdapter.submitList(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                // The response can arrive after the fragment has detached; the toast is shown only
                // while it is still attached.
                if (getContext() != null)
                    Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void OnClick(Category category) {
        // Requests the tapped category's products, again keyed by the user's type.
        ApiClient.getApiClient().create(Api.class).getCategoryProduct(category.getCat_id(), State.getCurrentUser().getType()).enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                if (response.body() != null) {
                    // The title, layout manager and adapter change only when a body arrives; on
                    // failure the category grid stays in place.
                    title.setText(category.getName());
                    // Switches from the two-column grid to a single-column list for products.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(productsAdapter);
                    productsAdapter.submitList(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                if (getContext() != null)
                    Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onProductClick(Product product) {
        if(getFragmentManager()!=null){
            ProductView productView = new ProductView();
            Bundle bundle = new Bundle();
            bundle.putInt("id",product.getProduct_id());
            bundle.putString("name",product.getName());
            bundle.putString("des",product.getDes());
            // The price choice matches ProductsAdapter, but here the value is passed as
            // String.valueOf of the double, so 1500 arrives as "1500.0" rather than being
            // truncated.
            if(State.getCurrentUser().getType()==2) {
                bundle.putString("price",String.valueOf(product.getR_app_price()));
            }else {
                bundle.putString("price",String.valueOf(product.getW_app_price()));
            }
            bundle.putString("image",product.getImage());
            bundle.putString("file",product.getFile_des());
            bundle.putDouble("agent_sale", product.getAgent_sale());
            bundle.putDouble("client_sale", product.getClient_sale());
            productView.setArguments(bundle);
            // Replaces the nav host's fragment and adds the transaction to the back stack, so
            // pressing back returns to this screen.
            getFragmentManager().beginTransaction().addToBackStack("name").replace(R.id.nav_host_fragment, productView).commit();
        }
    }
}
