/*
 * Callback that receives a single Category when it is invoked.
 */
package com.app.utechtechnology.listeners;

import com.app.utechtechnology.models.Category;

public interface OnClickListener {
    void OnClick(Category category);
}
