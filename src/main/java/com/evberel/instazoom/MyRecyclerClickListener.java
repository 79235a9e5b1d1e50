/*
 * Callback for a tap on a list item, handing over its Profile.
 */
package com.evberel.instazoom;

public interface MyRecyclerClickListener {
    void onItemClick(Profile item);
}
