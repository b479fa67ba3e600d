/*
 * Wraps CartDao for screens. Reads share the DAO's LiveData, and every write goes through write(),
 * which queues it on a single background thread. Each write reports its success or failure back to
 * the caller.
 */
package com.app.utechtechnology.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.app.utechtechnology.data.entities.Cart;
import com.app.utechtechnology.listeners.DBResponse;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Writes run one at a time off the main thread; their DBResponse callbacks come back on the main
 * thread, since callers touch views in them.
 */
public class CartRepository {
    /**
     * Static, so every repository instance shares one queue and writes from different screens run
     * in the order they were submitted.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CartDao cartDao;
    private final LiveData<List<Cart>> carts;

    public CartRepository(Context context) {
        cartDao = CartDatabase.getInstance(context).cartDao();
        // The LiveData is fetched once per repository, and its observers receive the updated table
        // after each write lands.
        carts = cartDao.getAllCarts();
    }

    public LiveData<List<Cart>> getAllCarts() {
        return carts;
    }

    public void insertCart(int products_id, double price, String name, String image, DBResponse dbResponse) {
        // A new row always starts with count 1. Its id stays 0, so Room assigns one on insert.
        write(() -> cartDao.insert(new Cart(products_id, price, name, 1, image)), dbResponse);
    }

    public void updateCart(Cart cart, DBResponse dbResponse) {
        write(() -> cartDao.update(cart), dbResponse);
    }

    public void deleteCart(Cart cart, DBResponse dbResponse) {
        write(() -> cartDao.delete(cart), dbResponse);
    }

    public void deleteAll(DBResponse dbResponse) {
        write(cartDao::deleteAll, dbResponse);
    }

    private void write(Runnable runnable, DBResponse dbResponse) {
        executor.execute(() -> {
            try {
                runnable.run();
                // Success always reports the fixed text "done".
                handler.post(() -> dbResponse.onSuccess("done"));
            } catch (Exception e) {
                // Any exception thrown by the DAO is reported, not just database errors.
                // getMessage may be null.
                handler.post(() -> dbResponse.onError(e.getMessage()));
            }
        });
    }
}
