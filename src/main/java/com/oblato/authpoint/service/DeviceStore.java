/*
 * Declares persistence for account entries: their names, ids, order, enabled state and image
 * assets, with bitmaps also loadable as an Observable. DeviceSync reads getNames and getIds
 * together and pairs a name with an id by passing both to pickValue. ItemSyncer calls addDevice
 * once the server accepts an account.
 */
package com.oblato.authpoint.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import io.reactivex.Observable;

import com.oblato.authpoint.infrastructure.realm.TokenListListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.AuthStatus;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;

import java.util.List;

public interface DeviceStore {

    void setEnabled(String accountName, boolean isEnabled) throws ErrorCodeException, ActivationException;

    List<AccountConfig> getAllDevices();

    List<AccountConfig> getAll();

    List<AccountConfig> getActive();

    void addDevice(AccountConfig device);

    void updateName(String originalAccountName, String newAccountName, Context context);

    void loadImageInto(String stringAsset, String tag, Context context);

    Observable<Bitmap> loadBitmap(String stringAsset);

    Drawable loadIcon(Context context, String stringAsset) throws ErrorCodeException, ActivationException;

    void saveBytes(String stringAsset, byte[] imageIn, Context context);

    void saveImage(String assetName, Context context, Bitmap bitmap, boolean encrypt) throws ErrorCodeException, ActivationException;

    void saveDeviceImage(Context context, Bitmap b, AccountConfig deviceIcon) throws ErrorCodeException;

    boolean isEmpty();

    void removeDevice(String accountName) throws ErrorCodeException;

    /**
     * Takes the new list along with the moved item's old and new positions.
     */
    void reorder(List<AccountConfig> newList, int fromPosition, int toPosition);

    List<String> getNames();

    void putDevice(String newAccountName, AccountConfig card);

    AccountConfig getDevice(String accountName);

    AuthStatus getAccount(String accountName) throws ErrorCodeException, ActivationException;

    List<AccountConfig> findDevices(TokenListListener filter);

    List<AccountConfig> findByFilter(TokenListListener filter);

    void storeEncrypted(String assetId, Context ctx, byte[] inputBytes, String aliasId, String tag, boolean isEncrypted) throws ErrorCodeException, ActivationException;

    List<Long> getIds();
}
