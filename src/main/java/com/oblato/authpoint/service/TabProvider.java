/*
 * Maps a tab position to its RawData and its Fragment.
 */
package com.oblato.authpoint.service;

import androidx.fragment.app.Fragment;

import com.oblato.authpoint.model.RawData;

public interface TabProvider {
    RawData getTab(int position);

    Fragment getFragment(int position);
}
