/*
 * Single-method callback that receives an overall item count and two position counts.
 */
package com.raltaren.superlistview.extended;

public interface OnMoreListener {
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
