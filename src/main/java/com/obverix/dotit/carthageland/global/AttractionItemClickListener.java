/*
 * Callback for a tapped item, handing the implementer the item's POI.
 */
package com.obverix.dotit.carthageland.global;

import com.obverix.dotit.carthageland.models.POI;

public interface AttractionItemClickListener {
    void onItemClicked(POI poi);
}
