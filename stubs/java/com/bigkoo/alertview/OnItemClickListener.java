/*
 * Stand-in for AlertView's OnItemClickListener (com.bigkoo:alertview is not served by any
 * registry reached here).
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object alertView, int position);
}
