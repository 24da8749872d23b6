/*
 * Callback for a tapped voucher, delivered to the implementer as a string.
 */
package com.obverix.dotit.carthageland.global;

public interface VoucherItemClickListener {
    void onItemClicked(String voucher);
}
