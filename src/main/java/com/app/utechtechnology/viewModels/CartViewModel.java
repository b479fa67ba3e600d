/*
 * Exposes the cart rows to the UI through a repository built from the application context. The
 * cart list is fetched once when the view model is created, and inserts are forwarded to the
 * repository along with a result callback.
 */
package com.app.utechtechnology.viewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.app.utechtechnology.data.CartRepository;
import com.app.utechtechnology.data.entities.Cart;
import com.app.utechtechnology.listeners.DBResponse;

import java.util.List;

public class CartViewModel extends AndroidViewModel {
    public CartRepository cartRepository;
    public LiveData<List<Cart>> carts;

    public CartViewModel(@NonNull Application application) {
        super(application);
        cartRepository = new CartRepository(application);
        // The same LiveData instance is kept for the view model's lifetime, so observers should
        // attach to this field rather than call the repository again.
        carts = cartRepository.getAllCarts();
    }

    public void insert(Cart cart, DBResponse dbResponse) {
        // Only these four values of the cart are passed on, and the outcome is reported through
        // the callback.
        cartRepository.insertCart(cart.getProducts_id(),
                cart.getPrice(),
                cart.getName(),
                cart.getImage(), dbResponse);
    }

}
