/*
 * Static helpers used across the app: Glide image loading, bitmap encoding and scaling, text and
 * date formatting, error-code layout, clipboard copying, a CRC-16 checksum, resource lookups and
 * small device and UI checks. Most methods stand alone, but the byte-level ones build on each
 * other. getResourcePngBytes, drawableToPngBytes and isIconToken all go through toPngBytes, so PNG
 * bytes from different sources compare equal only when they are encoded the same way. formatCode
 * and copyToClipboard work as a pair: the first inserts a space for display and the second strips
 * all whitespace before copying.
 */
package com.oblato.authpoint.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.oblato.authpoint.R;
import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ApiException;
import com.oblato.authpoint.service.ErrorReporter;

import org.apache.commons.lang3.math.NumberUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtils {

    /**
     * Null and empty items are skipped without leaving an extra delimiter, so join(",", {"a",
     * null, "", "b"}) gives "a,b", and an array holding only empty items gives "".
     */
    public static String join(String delim, String[] items) {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (item == null || item.length() == 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(delim);
            }
            builder.append(item);
        }
        return builder.toString();
    }

    /**
     * Applies centerInside with no crop or resize, and passes the rotation flag through to decide
     * caching.
     */
    public static void loadImage(Context context, ImageView view, Object model, boolean isRotationEnabled) {
        loadImageWithOptions(context, view, model, isRotationEnabled, true, false, false, 0, 0);
    }

    public static void loadImageDefault(Context context, ImageView view, Object model) {
        Glide.with(context).load(model).into(view);
    }

    public static void loadImageWithOptions(Context context, ImageView view, Object model, boolean isRotationEnabled, boolean useDefaultOptions, boolean applyCenterCrop, boolean resize, int width, int height) {
        RequestOptions options = new RequestOptions();
        if (useDefaultOptions) {
            options.centerInside();
        }
        // With rotation disabled, the memory cache is bypassed and Glide caches both source and
        // transformed data on disk.
        if (!isRotationEnabled) {
            options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        if (applyCenterCrop) {
            options.centerCrop();
        }
        // width and height are used only here and are ignored when resize is false.
        if (resize) {
            options.override(width, height);
        }
        RequestBuilder<Drawable> retval = Glide.with(context).load(model);
        retval.apply(options);
        retval.into(view);
    }

    public static void setAdaptiveTextSize(Context context, Button button) {
        // The dimensions come back in pixels, and dividing by scaledDensity turns them into sp.
        // The int casts truncate, so 14.7 sp becomes 14.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        float pxSmall= (context.getResources().getDimension(R.dimen.text_small) / scaledDensity);
        float pxVerySmall= (context.getResources().getDimension(R.dimen.text_very_small) / scaledDensity);

        // The button text auto-sizes between the very small and small sizes in 1 sp steps.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, (int)pxVerySmall, (int)pxSmall, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    public static Uri saveBitmapAsJpeg(Bitmap bitmap, File destination) throws IOException {
        // append is false, so any existing file at destination is overwritten.
        FileOutputStream fileOutputStream = new FileOutputStream(
                destination,
                false
        );
        try {
            // Quality 100 is the highest JPEG setting. The stream is closed in finally even if
            // compress or flush throws, and the exception then propagates to the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }
        return Uri.fromFile(destination);
    }

    /**
     * Bilinear filtering is off (last argument false), and a null bitmap gives null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap != null) {
            return Bitmap.createScaledBitmap(bitmap, width, height, false);
        } else {
            return null;
        }
    }

    /**
     * Inserts one space at the middle index, so "123456" becomes "123 456". With an odd length the
     * extra character lands on the right, so "12345" becomes "12 345". A null input throws.
     */
    public static String formatCode(String input) {
        char[] chars = input.toCharArray();
        StringBuilder retval = new StringBuilder(input);
        retval.insert(chars.length / 2, " ");
        return retval.toString();
    }

    /**
     * Only file Uris work here, because uri.getPath() is read as a file-system path.
     */
    public static Bitmap loadBitmapFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        return BitmapFactory.decodeFile(uri.getPath());
    }

    /**
     * Uses the application context, so the request is not tied to the caller's lifecycle. The
     * result arrives only through the listener, and with the memory cache skipped each call
     * decodes from the disk cache or the source.
     */
    public static void loadThumbnail(Context context, Uri resourceUri, int width, int height, RequestListener<Bitmap> target) {
        RequestBuilder<Bitmap> preload = Glide.with(context.getApplicationContext()).asBitmap();
        preload.load(resourceUri);
        preload.apply(new RequestOptions().override(width, height).fitCenter().downsample(DownsampleStrategy.CENTER_INSIDE).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true));
        preload.listener(target);
        preload.preload();
    }

    /**
     * Unlike loadThumbnail, the size goes to preload(width, height), only centerInside is applied
     * and default caching is kept.
     */
    public static void loadThumbnailFromBitmap(Context context, Bitmap src, int width, int height, RequestListener<Bitmap> target) {
        RequestBuilder<Bitmap> preload = Glide.with(context).asBitmap();
        preload.load(src);
        preload.apply(RequestOptions.centerInsideTransform());
        preload.listener(target);
        preload.preload(width, height);
    }

    /**
     * Returns null for a null bitmap; PNG is lossless, so the quality value has no effect on the
     * output.
     */
    public static byte[] toPngBytes(Bitmap imageBitmap) {
        if (imageBitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * The decoded bitmap is stretched to exactly upscaleWidth by upscaleHeight without keeping its
     * aspect ratio.
     */
    public static Bitmap decodeScaledBitmap(byte[] bytes, int upscaleWidth, int upscaleHeight) {
        if (bytes == null) {
            return null;
        }
        Bitmap src = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return Bitmap.createScaledBitmap(src, upscaleWidth, upscaleHeight, false);
    }

    /**
     * Returns false for any result other than SUCCESS. When the user can resolve the problem, it
     * first shows the Play Services error dialog with request code 9000.
     */
    public static boolean isPlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, 9000).show();
            }

            return false;
        }

        return true;
    }


    public static boolean copyToClipboard(String content, boolean isCopyCode, Context context) {
        // The system service name is read from the string resource wg95.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(AppUtils.getString(R.string.wg95));
        // The clip label depends on isCopyCode, and all whitespace is removed, so "123 456" from
        // formatCode is copied as "123456".
        ClipData clip = ClipData.newPlainText(
                isCopyCode ? context.getString(R.string.wg46) : context.getString(R.string.wg124),
                content.replaceAll("\\s","")
        );
        // The toast is shown and true is returned even when no clipboard service is found.
        if(clipboard != null){
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(context, R.string.copy_otp, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * CRC-16 checksum of the given bytes, starting from 0xFFFF.
     */
    public static int crc16(byte[] bytes) {
        int crc = 0x0000ffff;
        int ret = 0;
        int count = bytes.length;

        for (int i = 0; i < count; i++) {
            // Swaps the two bytes of the 16-bit value. Bits pushed above bit 15 are dropped later,
            // because crc is replaced by the masked ret.
            crc = crc >>> 8 | crc << 8;
            crc ^= bytes[i] & 0xff;
            // These lines fold the low byte back into the register through shifts by 4, 12 and 5,
            // masking to 16 bits after each widening shift.
            ret = crc ^ (crc & 0xff) >> 4;
            ret ^= ret << 12;
            ret &= 0xffff;
            ret ^= (ret & 0xff) << 5;
            ret &= 0xffff;
            crc = ret;
        }
        // An empty array skips the loop and returns 0xFFFF.
        return crc & 0x0000ffff;
    }

    /**
     * Uses the system display metrics instead of a Context, so at density 2.0 dpToPx(8) returns
     * 16; Math.round rounds 1.5 up to 2.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static Bitmap getBitmapResource(Context context, int resId) {
        if (context == null) {
            return null;
        }
        // resId must name a bitmap drawable; any other drawable type makes this cast throw
        // ClassCastException.
        android.graphics.drawable.BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(resId);
        if (bd == null) {
            return null;
        }
        return bd.getBitmap();
    }

    /**
     * Chains getBitmapResource and toPngBytes, returning null if the context is null or no bitmap
     * is found.
     */
    public static byte[] getResourcePngBytes(Context context, int resId) {
        if (context == null) {
            return null;
        }
        Bitmap src = getBitmapResource(context, resId);
        if(src == null) {
            return null;
        }
        return toPngBytes(src);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Follows the same cast rule as getBitmapResource: null input gives null, and a non-bitmap
        // drawable throws.
        android.graphics.drawable.BitmapDrawable bd = (BitmapDrawable) drawable;
        if (bd == null) {
            return null;
        }
        return bd.getBitmap();
    }

    public static byte[] drawableToPngBytes(Drawable drawable) {
        // Returns null for null input; otherwise the drawable's bitmap is encoded through
        // toPngBytes.
        android.graphics.drawable.BitmapDrawable bd = (BitmapDrawable) drawable;
        if (bd == null) {
            return null;
        }
        Bitmap src = bd.getBitmap();
        return toPngBytes(src);
    }

    /**
     * A 9-character code that passes NumberUtils.isDigits is shown as three groups of three, e.g. "123456789"
     * becomes 123, 456 and 789 joined by ERROR_SEPARATOR.
     */
    public static String formatErrorCode(Context context,String ERR, String errCode, Exception ex) {
        // The result always starts with BREAK_LINES and the error_code label, followed by the
        // formatted code.
        StringBuilder retval = new StringBuilder().append(Constants.BREAK_LINES)
                .append(context.getString(R.string.error_code));

        if (errCode.length() == 9 && NumberUtils.isDigits(errCode)) {
            for (int i = 0; i < 9; i += 3) {
                retval.append(errCode.substring(i, i + 3));

                if (i + 3 < 9) {
                    retval.append(Constants.ERROR_SEPARATOR);
                }
            }

        } else {
            // Otherwise the code is built as prefix + ERR + suffix, with suffix "902" unless the
            // exception is an ApiException, which supplies its status text.
            String prefix = context.getString(R.string.app_domain_error_code);
            String sufix = "902";
            if (ex instanceof ActivationException) {
                prefix = context.getString(R.string.sdk_domain_error_code);
            }
            else if (ex instanceof ApiException) {
                prefix = context.getString(R.string.http_domain_error_code);
                sufix = ((ApiException) ex).getStatusCodeText();
            }
            errCode = prefix + ERR + sufix;
            StringBuilder errorCodeBuilder = new StringBuilder();
            // The combined code is capped at 350 characters before the separators are inserted.
            errorCodeBuilder.append(errCode.substring(0,errCode.length() > 350 ? 350 : errCode.length()));
            // The second insert at index 7 counts the first separator. With a one-character
            // separator "-", "ABCDEFGH" becomes "ABC-DEF-GH".
            errorCodeBuilder.insert(3,Constants.ERROR_SEPARATOR);
            errorCodeBuilder.insert(7,Constants.ERROR_SEPARATOR);
            retval.append(errorCodeBuilder.toString());
        }
        return retval.toString();
    }

    public static String formatDateTime(Context context, long dateTime, int dateStyle, int timeStyle, TimeUnit timeUnit) {

        // Zero and negative timestamps yield Constants.EMPTY.
        if (dateTime <= 0) {
            return Constants.EMPTY;
        }

        // Only SECONDS is converted, so 90 seconds becomes 90000 ms; any other unit is passed on
        // unchanged as milliseconds.
        if (timeUnit.equals(TimeUnit.SECONDS)) {
            dateTime *= 1000; //millis
        }

        Locale locale = getLocale(context);

        // The styles are DateFormat constants such as SHORT or MEDIUM, applied in the first locale
        // of the configuration.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);

        return dateFormat.format(dateTime);
    }

    /**
     * Same as formatDateTime, with a MEDIUM date and a SHORT time.
     */
    public static String formatDateTimeDefault(Context context, long dateTime, TimeUnit timeUnit) {

        if (dateTime <= 0) {
            return Constants.EMPTY;
        }

        if (timeUnit.equals(TimeUnit.SECONDS)) {
            dateTime *= 1000L; //millis
        }

        Locale locale = getLocale(context);

        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);

        return dateFormat.format(dateTime);
    }

    /**
     * A null string is returned as it is. ("abcdef", 3) gives "abc", and strings at or under the
     * limit come back unchanged.
     */
    public static String truncate(String str , int maxCharacterLimit) {
        if (str != null && str.length() > maxCharacterLimit) {
            return str.substring(0, maxCharacterLimit);
        }
        else {
            return str;
        }
    }

    /**
     * An empty versionName and any failure, including a missing package, both give
     * Constants.NO_DATA; failures are also logged through ErrorReporter.
     */
    public static String getAppVersion(Context context) {
        String version;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName.isEmpty() ? Constants.NO_DATA : packageInfo.versionName;
        } catch (Exception ex) {
            version = Constants.NO_DATA;
            ErrorReporter.logThrowable(ex);
        }

        return version;
    }

    /**
     * Keeps the last five characters, upper-cased, after SERIAL_PREFIX, so "ab12cd34ef" yields
     * SERIAL_PREFIX + "D34EF". Serials shorter than five characters make substring throw.
     */
    public static String shortSerial(String tokenSerial) {
        return Constants.SERIAL_PREFIX + tokenSerial.substring(tokenSerial.length() - 5, tokenSerial.length()).toUpperCase();
    }

    /**
     * Returns the first locale of the current configuration, which is the user's top preference.
     */
    public static Locale getLocale(Context context) {
        return androidx.core.os.ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }

    /**
     * getString, getString2 and getStringResource all resolve the id the same way, through
     * WASApplication.a().
     */
    public static String getString(int id) {
        return WASApplication.a().getString(id);
    }

    public static String getString2(int id) {
        return WASApplication.a().getString(id);
    }

    public static String getStringResource(int id) {
        return WASApplication.a().getString(id);
    }

    /**
     * data fills the format argument of the string resource.
     */
    public static String getStringFormatted(int id, String data) {
        return WASApplication.a().getString(id, data);
    }

    public static String[] getStringArray(int id) {
        return WASApplication.a().getResources().getStringArray(id);
    }

    /**
     * Looks only at the first of this app's tasks and returns its top activity, or null when the
     * service or the task list is unavailable.
     */
    public static ComponentName getTopActivity(Context context) {

        if (context.getSystemService(Context.ACTIVITY_SERVICE) != null
                && context.getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManager) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager.getAppTasks() != null && !activityManager.getAppTasks().isEmpty()) {
                ActivityManager.AppTask task = activityManager.getAppTasks().get(0);
                ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                return taskInfo.topActivity;
            }
        }

        return null;
    }

    /**
     * Re-encodes the bundled icon_token drawable through toPngBytes and compares byte for byte, so
     * bytes match only when they equal that PNG encoding exactly.
     */
    public static boolean isIconToken(byte[] bytes, Context context) {
        Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_token);

        return Arrays.equals(bytes, AppUtils.toPngBytes(defaultIcon));
    }

    /**
     * Only ORIENTATION_PORTRAIT gives true; landscape and undefined orientations give false.
     */
    public static boolean isPortrait(Context context) {
        int o = context.getResources().getConfiguration().orientation;
        if (o == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        return o == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The time of each accepted click is stored in the button's tag_click_time tag. A click within
     * 1000 ms of the last accepted one returns false without updating the tag. For example, after
     * an accepted click at 0 ms, a click at 600 ms is rejected and one at 1100 ms is accepted.
     */
    public static boolean debounceClick(CompoundButton button) {
        Long now = System.currentTimeMillis();
        Object prevClickTag = button.getTag(R.id.tag_click_time);
        if (prevClickTag != null && prevClickTag instanceof Long) {
            Long prevClick = (Long)prevClickTag;
            if (now - prevClick < 1000L) {
                return false;
            }
        }
        button.setTag(R.id.tag_click_time, System.currentTimeMillis());
        return true;
    }

    public static boolean isApiAtLeast4(int apiLevel) {
        return apiLevel >= 4;
    }

    public static boolean isApiAtLeast8(int apiLevel) {
        return apiLevel >= 8;
    }

    public static boolean isApiAtLeast2(int apiLevel) {
        return apiLevel >= 2;
    }
}
