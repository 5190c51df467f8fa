package com.oblato.authpoint.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

/**
 * The main list: a managed section over the tokens and a third-party section over the rest, each
 * under a header; drags move rows only inside their own section.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenListAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sectionsMapPositionsAndMovesStayInTheirSection() {
        Realm.init(context);
        ViewContract host = host(Realm.getDefaultInstance());
        TokenListAdapter adapter = new TokenListAdapter(host);
        adapter.setItems(new ArrayList<>(Arrays.asList(token("a"), token("b"))),
                new ArrayList<>(Arrays.asList(token("c"))));
        OblaToSection managed = new OblaToSection(host, adapter, null);
        ThirdPartySection thirdParty = new ThirdPartySection(host, adapter, null);
        adapter.addSection(Constants.TAG_SECTION_MANAGED, managed);
        adapter.addSection(Constants.TAG_SECTION_TP, thirdParty);

        // [managed header, a, b, third-party header, c]
        assertEquals(5, adapter.getItemCount());
        assertSame(managed, adapter.getSectionForPosition(2));
        assertEquals(1, adapter.getPositionInSection(2));
        assertSame(thirdParty, adapter.getSectionForPosition(3));
        assertEquals(-1, adapter.getPositionInSection(3));
        assertEquals(4, adapter.getPositionInAdapter(Constants.TAG_SECTION_TP, 0));
        assertTrue(managed.hasMigratableTokens());

        List<Integer> moved = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                moved.add(fromPosition);
            }
        });
        adapter.onItemMoved(2, 4);
        adapter.onItemMoved(0, 1);
        assertTrue(moved.isEmpty());
        adapter.onItemMoved(1, 2);
        assertEquals(Arrays.asList(1), moved);

        managed.setVisible(false);
        assertEquals(2, adapter.getItemCount());
        adapter.stop();
    }

    private static AccountConfig token(String name) {
        AccountConfig token = new AccountConfig();
        token.setAccountName(name);
        token.setDeviceId(name);
        return token;
    }

    private ViewContract host(Realm realm) {
        return new ViewContract() {
            @Override public Context getContext() { return context; }
            @Override public Activity getActivity() { return null; }
            @Override public Activity getHostActivity() { return null; }
            @Override public void showSnackbar(String message) { }
            @Override public void showMessage(String message) { }
            @Override public void showDialogWithAction(String title, View.OnClickListener listener) { }
            @Override public void showDialogFragment(DialogFragment fragment) { }
            @Override public void showError(String prompt, View.OnClickListener listener) { }
            @Override public void showActionSnackbar(String message, View.OnClickListener listener) { }
            @Override public Realm getRealm() { return realm; }
        };
    }
}
