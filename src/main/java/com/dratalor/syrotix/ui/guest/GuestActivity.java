/*
 * Shows two tabs in a ViewPager, invite on the first and the guest list on the second, and opens
 * on the tab given by the "tab_id" extra. onCreate sets things up in order: the user account view
 * model, then the toolbar with an up arrow, then the pager adapter and the two listeners that keep
 * the tab strip and the pager in step. The up arrow and the back key both end in
 * finishWithTransition. A static helper looks up a contact's display name for a phone number
 * through the contacts provider.
 */
package com.dratalor.syrotix.ui.guest;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import app.invite.GuestListFragment;
import app.invite.InviteGuestFragment;
import app.syrotix.util.AppLog;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import com.google.android.material.tabs.TabLayout;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Data;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

public class GuestActivity extends BaseActivity
        implements BaseFragment.DataCallback, BaseFragment.BackHandler {

    TabLayout tabLayout;
    ViewPager viewPager;
    private static final String TAG = GuestActivity.class.getSimpleName();
    private UserAccountViewModel viewModel;


    /**
     * Returns the display name of the first contact that matches the number. It returns "" when
     * READ_CONTACTS is not granted, when the query gives no cursor, or when no row matches. The
     * number is URI-encoded before it is appended to PhoneLookup's filter URI. If several contacts
     * share the number, only the first row's name is used.
     */
    public static String getContactNameByPhone(Context context, String phoneNumber) {
        AppLog.debug(TAG, "SEARCHING PHONE NUMBER"+phoneNumber);
        String name = "";
        int status = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        if (status == PackageManager.PERMISSION_GRANTED) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                // The cursor is closed whether or not a row was found, before the name is
                // returned.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            else {
                return "";
            }
        }
        return name;
    }
    private void initViewModel(FragmentActivity target) {
        if (target != null) {
            AppViewModelFactory appViewModelFactory =
                    AppViewModelFactory.getInstance(target.getApplication());
            viewModel = ViewModelProviders.of(target, appViewModelFactory).get(UserAccountViewModel.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest);
        // initViewModel skips the assignment only for a null target, so passing this ensures
        // viewModel is set before onStart is called on it.
        initViewModel(this);
        viewModel.onStart();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.users);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(adapter);
        tabLayout = findViewById(R.id.tabs);
        // The two listeners link both directions: swiping changes the selected tab, and tapping a
        // tab moves the pager. Without either one, the strip and the page would drift apart.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // A missing extra defaults to 0, the invite tab; 1 opens the guest list.
        int tabId = getIntent().getIntExtra("tab_id",0);
        selectTab(tabId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled on the action bar arrives as android.R.id.home and goes through the
        // same back handling as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void selectTab(int id){
        viewPager.setCurrentItem(id);
    }


    /**
     * Selections and screen changes reported by hosted fragments are ignored in this activity.
     */
    @Override
    public void onDataSelected(Data selectedData, int actionId, int position) {

    }

    @Override
    public void onScreenSelected(int position, int transitionDirection) {

    }

    /**
     * Registered fragments are discarded, so onBackPressed never gives a fragment the chance to
     * consume a back press.
     */
    @Override
    public void registerFragment(BaseFragment fragment) {

    }

    @Override
    public void onBackPressed() {
        // Ends the activity with the back transition instead of the default back behaviour, for
        // both the back key and the up arrow.
        finishWithTransition(TRANSITION_BACK);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Fragments are created only when the pager first needs a page. getCount limits positions
         * to 0 and 1, so the pager never reaches the null return.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new InviteGuestFragment();
            }
            else if (position == 1) {
                //guest list fragment
                return new GuestListFragment();
            }
            return null;
        }


        @Override
        public int getCount() {
            return 2;
        }
    }
}
