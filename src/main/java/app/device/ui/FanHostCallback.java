/*
 * Fragment that hosts a ViewPager with one page for each peripheral of the device selected in the
 * activity-scoped DeviceViewModel, plus the toolbar, tabs and options menu around it. onAttach
 * must run before onCreateView, because onCreateView reads the view model that onAttach sets. The
 * device and the page list are read once per view creation, and the menu and back handling then
 * reuse that device. Navigation goes out through the activity's DataCallback, which is held only
 * between onAttach and onDetach.
 */
package app.device.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.PeripheralData;
import com.dratalor.syrotix.model.PeripheralType;
import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;

import java.util.ArrayList;
import java.util.List;

import app.databinding.PagerScreenBinding;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

/**
 * The device screen (Dashboard 20004): one tab per peripheral of the selected device, each page
 * the fragment its command converter gives for that peripheral (fan, light). The pages reach this
 * host through getParentFragment() to colour the bars; the menu opens the device settings (20003).
 */
public class FanHostCallback extends BaseFragment {

    private static final int MENU_SETTINGS = 1;

    /**
     * Null until onCreateView runs, which is why setThemeColor checks it.
     */
    private PagerScreenBinding binding;
    private DeviceViewModel viewModel;
    /**
     * Stays null when the activity does not implement DataCallback, and then the settings item and
     * back navigation send nothing.
     */
    private DataCallback callback;
    /**
     * Taken once in onCreateView, so a later change of selectedDevice shows up only after the view
     * is created again.
     */
    private Device device;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DataCallback) {
            callback = (DataCallback) context;
        }
        // Scoped to the activity, so this is the same DeviceViewModel that other fragments of the
        // activity get, and the selected device is shared with them.
        viewModel = ViewModelProviders.of(requireActivity(),
                AppViewModelFactory.getInstance(requireActivity().getApplication())).get(DeviceViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_light_fan, container, false);
        // May be null. The title is then empty, no page is built and the menu's settings action
        // does nothing.
        device = viewModel.selectedDevice.get();

        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(binding.toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setTitle(device != null ? device.getName() : "");
        }

        final List<Fragment> pages = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        if (device != null && device.getCommandConverter() != null) {
            for (PeripheralData peripheral : Device.getPeripheralList(device)) {
                PeripheralType type = PeripheralType.getPeripheralType(peripheral.getPeripheralTypeId());
                Fragment page = device.getCommandConverter().getPeripheralFragment(type);
                // A peripheral without a screen of its own gets no tab.
                if (page != null) {
                    pages.add(page);
                    // Added together with pages, so both lists keep matching indices for getItem
                    // and getPageTitle.
                    titles.add(peripheral.getPeripheralName() != null ? peripheral.getPeripheralName() : type.name());
                }
            }
        }
        // The pages are child fragments, so getParentFragment() in each page is this host. This
        // adapter behaviour also hands setUserVisibleHint to the pages.
        binding.pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Positions come from the pager and run from 0 to pages.size() - 1.
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        binding.tabLayout.setupWithViewPager(binding.pager);
        // A single peripheral needs no tabs.
        binding.tabLayout.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
        return binding.getRoot();
    }

    /**
     * Colours the app bar, toolbar and tabs with the colour of the visible page's mode.
     */
    public void setThemeColor(int colorRes) {
        // Pages may call this before the view exists or after this fragment is removed, and
        // requireContext would throw if it is not added.
        if (binding == null || !isAdded()) return;
        int color = ContextCompat.getColor(requireContext(), colorRes);
        binding.appBar.setBackgroundColor(color);
        binding.toolbar.setBackgroundColor(color);
        binding.tabLayout.setBackgroundColor(color);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Drops items already in the menu, so Settings is the only item this fragment shows.
        menu.clear();
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow works like the back button.
            return handleBackPress();
        } else if (item.getItemId() == MENU_SETTINGS && callback != null && device != null) {
            // The device is passed with the screen code 20003, so settings open for the device
            // shown here.
            callback.onDataSelected(device, 20003, BaseActivity.TRANSITION_FORWARD);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public boolean handleBackPress() {
        // Back returns to the device list.
        if (callback != null) {
            callback.onDataSelected(null, 20000, BaseActivity.TRANSITION_BACK);
        }
        // Returns true even without a callback, so the back press is always consumed here.
        return true;
    }
}
