/*
 * Callback for a tapped item, handing the implementer the chosen Parc.
 */
package com.obverix.dotit.carthageland.global;

import com.obverix.dotit.carthageland.models.Parc;

public interface ParcItemClickListener {
    void onItemClicked(Parc parc);
}
