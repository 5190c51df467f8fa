package com.oblato.authpoint.infrastructure.realm;

/**
 * Told of changes to a token list: an item removed, or a range of items changed, in the section
 * that the tag names.
 */
public interface TokenListListener {
    void onItemRemoved(int position, int count, String section);

    void onItemRangeChanged(int position, int count, String section);
}
