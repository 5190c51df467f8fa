package com.oblato.authpoint.presenter;

import android.text.SpannableStringBuilder;
import android.text.TextWatcher;

import androidx.fragment.app.FragmentActivity;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** PIN and PUK entry rules, as the PIN and PUK dialogs' presenters apply them to typed text. */
@RunWith(RobolectricTestRunner.class)
public class PinPukRulesTest {

    private final List<String> shown = new ArrayList<>();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** A dialog that records what the presenter shows on it. */
    private <T> T dialog(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getContext":
                case "getActivity":
                case "getHostActivity":
                    return activity;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    shown.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
            }
        }));
    }

    private static void type(TextWatcher field, String text) {
        field.afterTextChanged(new SpannableStringBuilder(text));
    }

    private String last() {
        return shown.get(shown.size() - 1);
    }

    @Test
    public void newPinNeedsFourDigitsAndTheSameConfirmation() {
        EnablePinPresenter presenter = new EnablePinPresenter(dialog(ViewContract.EnablePinView.class), 1006, null, null);

        type(presenter.getNewPinWatcher(), "123");
        assertEquals("showLengthError " + activity.getString(R.string.pin_size_alert), last());

        type(presenter.getNewPinWatcher(), "1234");
        type(presenter.getConfirmPinWatcher(), "1243");
        assertEquals("showPinError " + activity.getString(R.string.pin_does_not_match), last());

        type(presenter.getConfirmPinWatcher(), "1234");
        assertTrue(shown.contains("showValid"));
    }

    @Test
    public void pukNeedsEightDigitsBeforeItCanBeSent() {
        PukValidationPresenter presenter = new PukValidationPresenter(dialog(ViewContract.PukValidationContract.class), 1005, null, null);

        type(presenter.getPukWatcher(), "1234567");
        String notice = String.format(activity.getString(R.string.puk_size_alert), activity.getString(R.string.puk_policy_medium));
        assertEquals("showSnackbar " + notice, last());

        // A short PUK is not checked against the store and the dialog stays open.
        int before = shown.size();
        presenter.validatePuk("1234567");
        assertEquals("showSnackbar " + notice, shown.get(before));
        assertEquals(before + 1, shown.size());

        type(presenter.getPukWatcher(), "12345678");
        assertEquals("enableSubmit", last());
    }
}
