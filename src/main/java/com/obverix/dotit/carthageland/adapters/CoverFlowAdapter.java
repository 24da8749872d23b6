package com.obverix.dotit.carthageland.adapters;

/**
 * Only the type of unused fields of the ParcChoice fragments; it holds nothing.
 */
public class CoverFlowAdapter {
}
