/*
 * Supplies a list of RawData items through a single getter.
 */
package com.oblato.authpoint.service;

import com.oblato.authpoint.model.RawData;

import java.util.List;

public interface ModelListProvider {
    List<RawData> getItems();
}
