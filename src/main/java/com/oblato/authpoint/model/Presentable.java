package com.oblato.authpoint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.oblato.authpoint.contract.SnackbarHelper;
import com.oblato.authpoint.contract.ViewContract;

/**
 * Data to be presented to the user.
 */
public class Presentable implements Parcelable {

    public static final Creator<Presentable> CREATOR = new Creator<Presentable>() {
        @Override
        public Presentable createFromParcel(Parcel in) {
            return new Presentable(in);
        }

        @Override
        public Presentable[] newArray(int size) {
            return new Presentable[size];
        }
    };
    private String text;
    private int type;

    /**
     * Must read in the order writeToParcel writes: text, then type.
     */
    protected Presentable(Parcel in) {
        text = in.readString();
        type = in.readInt();
    }

    /**
     * Type codes are 0 heading, 1 option, 2 note. Use Factory rather than passing raw codes.
     */
    protected Presentable(int type, String text) {
        this.text = text;
        this.type = type;
    }

    public void bind(ViewContract contract) {
        // Any type other than 0, 1 or 2 shows nothing.
        switch (type) {
            case 0:
                // Heading and option get a click action that only dismisses the snackbar. A note
                // gets no action.
                contract.showActionSnackbar(text, view -> SnackbarHelper.dismiss());
                break;
            case 1:
                contract.showActionSnackbar(text, view -> SnackbarHelper.dismiss());
                break;
            case 2:
                contract.showSnackbar(text);
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(type);
    }

    /**
     * A factory for Presentable objects.
     */
    public static class Factory {
        /**
         * Create a presentable object of type Option.
         *
         * @param text String to be presented in the view.
         */
        public static Presentable createOption(String text) {
            return new Presentable(1, text);
        }

        /**
         * Create a presentable object of type Heading.
         *
         * @param text String to be presented in the view.
         */
        public static Presentable createHeading(String text) {
            return new Presentable(0, text);
        }

        /**
         * Create a presentable object of type Note.
         *
         * @param text String to be presented in the view.
         */
        public static Presentable createNote(String text) {
            return new Presentable(2, text);
        }
    }
}
