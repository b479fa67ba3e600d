/*
 * Room DAO for the cart table. getAllCarts returns LiveData that Room refreshes after the table
 * changes. The insert, update, delete and deleteAll calls are blocking writes, which callers run
 * off the main thread.
 */
package com.app.utechtechnology.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.app.utechtechnology.data.entities.Cart;

import java.util.List;

@Dao
public interface CartDao {
    @Query("SELECT * FROM cart")
    LiveData<List<Cart>> getAllCarts();

    @Insert
    void insert(Cart cart);

    @Update
    void update(Cart cart);

    @Delete
    void delete(Cart cart);

    @Query("DELETE FROM cart")
    void deleteAll();
}
