/*
 * Lists tokens in two sections and routes user actions to a TokenManagePresenter created in
 * onCreate. The presenter receives the intent, lifecycle calls, menu choices and activity results,
 * and calls back into this view to build the list, show tokens, show progress and open dialogs.
 * The list is one sectioned adapter holding a managed-token section and a third-party section.
 * Section visibility and the migrate-all menu item follow the lists passed to showTokens. Token
 * menu callbacks such as onEdit, onDelete and onMigrate are forwarded unchanged to the presenter,
 * and the overflow menu is a custom pop menu opened from the badge button.
 */
package com.oblato.authpoint.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblato.authpoint.R;
import com.oblato.authpoint.WASApplication;
import com.oblato.authpoint.component.Badge;
import com.oblato.authpoint.component.MenuItemAction;
import com.oblato.authpoint.component.PopMenu;
import com.oblato.authpoint.component.PopMenuItem;
import com.oblato.authpoint.contract.SnackbarHelper;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.OblaToSection;
import com.oblato.authpoint.adapter.ThirdPartySection;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.adapter.TokenItemTouchCallback;
import com.oblato.authpoint.adapter.TokenListAdapter;
import com.oblato.authpoint.adapter.TokenMenuListener;
import com.oblato.authpoint.adapter.TokenSection;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.Presentable;
import com.oblato.authpoint.presenter.TokenManagePresenter;
import com.oblato.authpoint.presenter.TokenView;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.Navigator;
import com.oblato.authpoint.view.component.RecyclerItemClickListener;
import com.oblato.authpoint.view.fragment.MigrateTokensAnimationFragment;
import com.oblato.authpoint.view.fragment.RegisterPinFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends LockActivity
    implements ViewContract.TokenListView, ViewContract.ActivationView, TokenMenuListener {
  /**
   * Sectioned adapter behind the RecyclerView. It is null until initView runs.
   */
  private TokenListAdapter tokenAdapter;

  /**
   * Managed-token section, registered under TAG_SECTION_WG. Its click listener asks the presenter
   * to check for a pending push.
   */
  private OblaToSection headerAdapter;
  /**
   * Third-party token section, registered under TAG_SECTION_TP.
   */
  private ThirdPartySection footerAdapter;
  private RecyclerView recyclerView;
  private TokenView menuController;
  /**
   * Found in the menu's action view in onCreateOptionsMenu. It is null before that, which
   * refreshStatus checks.
   */
  private Badge badge;
  private MenuItem badgeMenuItem;
  /**
   * Null until the options menu is created, so setMigrateAllEnabled ignores calls made before
   * then.
   */
  private MenuItem migrateAllMenuItem;

  /**
   * Looks up each item's stored value from the presenter by its menu id, so the value the
   * presenter keeps for that id is shown with the item.
   */
  private PopMenuItem createMenuItem(Integer id, Integer title, MenuItemAction listener) {
    return new PopMenuItem(id, getString(title), menuController.getStoredValue(id), false, null,
        listener);
  }

  /**
   * Attaches a touch helper whose callback works on the token adapter, so swipes act on the
   * adapter's items.
   */
  private void setupSwipeToDelete() {
    TokenItemTouchCallback tokenItemTouchCallback = new TokenItemTouchCallback(this.tokenAdapter);
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(tokenItemTouchCallback);
    itemTouchHelper.attachToRecyclerView(this.recyclerView);
  }


  /**
   * Reloads the adapter rather than any toolbar text.
   */
  @Override public void updateTitle() {
    tokenAdapter.load();
  }

  @Override public void onSync(AccountConfig tokenToSync) {
    menuController.syncToken(tokenToSync);
  }

  @Override public void showDeleteProgress() {
    showProgressDialog(R.string.deleting);
  }

  @Override public void onInfo(AccountConfig tokenToSync) {
    menuController.showTokenInfo(tokenToSync);
  }

  @Override public void pause() {
    tokenAdapter.stop();
  }

  @Override public void openDeviceInformation() {
    Intent intent = new Intent(this, DeviceInfoActivity.class);
    startActivity(intent);
  }

  @Override public void showProgress() {
    showProgressDialog(R.string.generating_qr_code);
  }

  @Override public void showSecurityScreen() {
    Intent intent = new Intent(this, SecurityActivity.class);
    startActivity(intent);
  }

  /**
   * Items are set on the calling thread, while section visibility and the menu item change on the
   * UI thread. A null or empty list counts as none. For example, with no managed tokens and two
   * third-party ones, the header hides, migrate-all is disabled and the footer shows.
   */
  @Override public void showTokens(List<AccountConfig> managedList,
      List<AccountConfig> thirdPartyList) {
    tokenAdapter.setItems(managedList, thirdPartyList);

    runOnUiThread(() -> {
      boolean hasTokens = managedList != null && !managedList.isEmpty();
      setHeaderVisible(hasTokens);
      setMigrateAllEnabled(hasTokens);
      boolean hasThirdPartyTokens = thirdPartyList != null && !thirdPartyList.isEmpty();
      setFooterVisible(hasThirdPartyTokens);
    });
  }

  @Override public void onEdit(AccountConfig tokenToEdit) {
    menuController.editToken(tokenToEdit);
  }

  @Override public void showLoading() {
    showProgressDialog(R.string.synchronizing);
  }

  /**
   * When WASApplication.isActive is false, the presentable is dropped and the screen finishes
   * instead of opening the welcome screen.
   */
  @Override public void displayPresentable(Presentable presentable) {
    if (WASApplication.isActive) {
      Navigator.openWelcome(this, presentable);
    } else {
      runOnUiThread(() -> finish());
    }
  }

  /**
   * Skipped until onCreateOptionsMenu has found the badge. The count update runs on the UI thread
   * with the presenter's current id.
   */
  @Override public void refreshStatus() {
    if (badge != null)
      runOnUiThread(() -> badge.updateCount(this.menuController.getCurrentId(), false, true));
  }

  /**
   * Sections are added before the adapter is attached, so the first layout sees both. The item
   * animator is removed, so range-changed notifications redraw rows without change animations.
   */
  @Override public void initView() {
    tokenAdapter = new TokenListAdapter(this);
    headerAdapter = new OblaToSection(this, tokenAdapter, this);
    headerAdapter.setClickListener(
      view -> this.menuController.checkPendingPush(true));
    footerAdapter = new ThirdPartySection(this, tokenAdapter, this);

    tokenAdapter.addSection(Constants.TAG_SECTION_WG, headerAdapter);
    tokenAdapter.addSection(Constants.TAG_SECTION_TP, footerAdapter);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    recyclerView = (RecyclerView) findViewById(R.id.rv_all_tokens);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(tokenAdapter);

    recyclerView.setItemAnimator(null);

    recyclerView.addOnItemTouchListener(
        new RecyclerItemClickListener(this, recyclerView, (view, position) -> {
          // Only positions inside the section's token range are verified
          TokenSection section = (TokenSection) tokenAdapter.getSectionForPosition(position);
          // Converts the adapter position into a position within the section that holds it.
          int itemPositionInsideSection = tokenAdapter.getPositionInSection(position);
          // For example, with a header count of 1 and a content total of 4, positions 1 to 3
          // inside the section reach verifyToken and position 0 is ignored.
          if (itemPositionInsideSection >= section.getHeaderCount() && itemPositionInsideSection < section
              .getContentItemsTotal()) {
            menuController.verifyToken(itemPositionInsideSection,
                (AccountConfig) section.getItems().get(itemPositionInsideSection));
          }
        }));
    setupSwipeToDelete();
  }

  @Override public void openAbout() {
    Navigator.openAbout(this);
  }

  public void onLink(String tokenToSync) {
    menuController.handleLink(tokenToSync);
  }

  @Override public void openSupport() {
    Navigator.showActivating(this);
  }

  @Override public void reportError(String message) {
    showError(message, null);
  }

  @Override public void openHelp() {
    Navigator.openHelp(this);
  }

  /**
   * Maps the token id and its position in the section to an adapter position. If that mapping or
   * the posting fails, the error is logged and the whole list is refreshed instead.
   */
  @Override public void onItemRangeChanged(int childPosition, int count,String tokenId) {
    try {
      int finalPosition = tokenAdapter.getPositionInAdapter(tokenId, childPosition);
      runOnUiThread(() -> tokenAdapter.notifyItemRangeChanged(finalPosition, count, false));
    } catch (Throwable t) {
      ErrorReporter.logThrowable(t);
      try {
        runOnUiThread(() -> tokenAdapter.notifyDataSetChanged());
      } catch (Throwable t1) {
        ErrorReporter.logThrowable(t1);
      }
    }
  }

  @Override public void onDelete(AccountConfig token) {
    menuController.deleteToken(token);
  }

  @Override public void openTips() {
    Intent intent = new Intent(this, TipsListActivity.class);
    startActivity(intent);
  }

  /**
   * The null check skips the refresh when initView has not yet created the adapter. The reload and
   * the full refresh run together on the UI thread.
   */
  @Override public void refreshTokenList() {
    runOnUiThread(() -> {
      if (tokenAdapter != null) {
        tokenAdapter.reloadAndSave();
        tokenAdapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * Uses request code 101. Its result reaches the presenter through onActivityResult.
   */
  @Override public void openBackup() {
    Navigator.openThirdPartyBackup(this, 101);
  }

  /**
   * The base class handles its own request code first. Every result, that one included, is then
   * passed to the presenter.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    menuController.onRequestResult(requestCode, resultCode, data);
  }

  /**
   * The toolbar shows the logo and no title. The presenter is created after setContentView and
   * given the launching intent and saved state.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    setupToolbarWithoutTitle();
    menuController = new TokenManagePresenter(this);
    menuController.onIntentReceived(getIntent(), savedInstanceState);
  }

  /**
   * The badge lives in the badge item's action view, and its button refreshes the count before
   * opening the custom pop menu.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);

    badgeMenuItem = menu.findItem(R.id.badge_menu);
    RelativeLayout view = (RelativeLayout) badgeMenuItem.getActionView();
    this.badge = view.findViewById(R.id.menu_badge);
    refreshStatus();

    final ImageButton btnMenu = view.findViewById(R.id.badge_menu_btn);
    btnMenu.setOnClickListener(v -> {
      refreshStatus();
      this.showMenuDialogInView(v);
    });

    this.migrateAllMenuItem = menu.findItem(R.id.action_migrate_all);
    // Reflects the current managed tokens when the menu is created. Later changes go through
    // showTokens.
    setMigrateAllEnabled(headerAdapter.hasMigratableTokens());

    return true;
  }

  /**
   * Clears any snackbars and unregisters the presenter's listener after the base class has closed
   * the Realm.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    SnackbarHelper.dismissAll();
    menuController.unregisterListener();
  }

  /**
   * Replacing the stored intent makes later getIntent calls return this newer one. BaseActivity
   * reads the presentable extra only in onCreate.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
  }

  /**
   * Returning false for the badge item leaves its click to the action view's button. Every other
   * id is decided by the presenter, so the base class's up-arrow handling is not reached from
   * here.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    if (id == R.id.badge_menu) return false;
    else return menuController.onMenuItemSelected(id);
  }

  @Override protected void onPause() {
    super.onPause();
    menuController.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
    menuController.onResume();
  }

  @Override public void showBanner() {
    tokenAdapter.refreshVisible();
  }

  /**
   * The icon is mutated before its alpha changes, so the change applies only to this item's
   * drawable and not to other users of the same drawable. An alpha of 255 is fully opaque and 130
   * dims it.
   */
  public void setMigrateAllEnabled(boolean enabled) {
    if (migrateAllMenuItem != null) {
      migrateAllMenuItem.setEnabled(enabled);
      migrateAllMenuItem.getIcon().mutate().setAlpha(enabled ? 255 : 130);
    }
  }

  @Override public void onMigrate(AccountConfig tokenToMigrate) {
    menuController.chooseMigration(tokenToMigrate);
  }

  @Override public void showRegisterPin(int requestId, AccountConfig tokenToProtect,
      TokenEventListener listener) {
    DialogFragment registerPinFragment = new RegisterPinFragment(requestId, tokenToProtect,
        listener);
    showDialogFragment(registerPinFragment);
  }

  public void setFooterVisible(boolean visible) {
    if (footerAdapter != null) footerAdapter.setVisible(visible);
  }

  public void setHeaderVisible(boolean visible) {
    if (headerAdapter != null) headerAdapter.setVisible(visible);
  }

  public void openAboutScreen() {
    Navigator.openAbout(this);
  }

  @Override public void openManualActivation() {
    Navigator.openManualActivation(this);
  }

  /**
   * Builds seven items in a fixed order, each routing its id to the presenter's
   * onMenuItemSelected. The pop menu is then shown on the UI thread, anchored to the tapped view.
   */
  public void showMenuDialogInView(View v) {
    ArrayList<PopMenuItem> items = new ArrayList<>();
    MenuItemAction listener = id -> menuController.onMenuItemSelected(id);
    items.add(createMenuItem(R.id.action_security, R.string.title_security, listener));
    items.add(createMenuItem(R.id.action_device_information, R.string.title_device_risk_info,
        listener));
    items.add(createMenuItem(R.id.action_manual_activation, R.string.title_manual_activation,
        listener));
    items.add(createMenuItem(R.id.action_token_backup, R.string.title_token_backup,
        listener));
    items.add(createMenuItem(R.id.action_tips, R.string.title_tips, listener));
    items.add(createMenuItem(R.id.action_help, R.string.title_help, listener));
    items.add(createMenuItem(R.id.action_about, R.string.title_about, listener));

    runOnUiThread(() -> {
      getActivity();
      PopMenu menu = new PopMenu(this);
      menu.show(v, items);
    });
  }

  /**
   * onDismiss is handed to the fragment, and managedOnly is passed through unchanged.
   */
  @Override
  public void showTrustDialog(boolean managedOnly, Runnable onDismiss) {
    new MigrateTokensAnimationFragment(managedOnly, onDismiss).show(getSupportFragmentManager(), Constants.EMPTY);
  }
}
