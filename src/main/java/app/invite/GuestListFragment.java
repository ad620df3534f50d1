/*
 * Shows the selected place's guests in a RecyclerView and manages the READ_CONTACTS prompt that
 * lets guest rows show saved contact names. onCreateView gets activity-scoped view models,
 * refreshes the guests and attaches the adapter. The footer prompt is hidden once the permission
 * is held: this is checked at creation, again when the page becomes visible, and after a grant
 * through PermissionRequester. Hiding the prompt also rebinds every row so contact names are
 * looked up again.
 */
package app.invite;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseFragment;
import app.databinding.ManageGuestBinding;
import app.resources.AppViewModelFactory;
import app.syrotix.util.PermissionRequester;

import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

public class GuestListFragment extends BaseFragment {

  private ManageGuestBinding binding;
  private GuestListAdapter adapter;
  private PlaceViewModel guestViewModel;
  private UserAccountViewModel userViewModel;
  private PermissionRequester permissionRequester;

  @Override
  public boolean handleBackPress() {
    return false;
  }

  /**
   * Both view models come from the activity's store, so other fragments of that activity that use
   * the same factory get the same instances.
   */
  private void initViewModels(FragmentActivity activity) {
    if (activity != null) {
      AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());

      guestViewModel = ViewModelProviders.of(activity, factory).get(PlaceViewModel.class);

      // init user view model
      userViewModel = ViewModelProviders.of(activity, factory).get(UserAccountViewModel.class);
    }
  }

  /**
   * Needs adapter to be set first, which onCreateView does before calling this; rebinding reruns
   * the contact lookup in onBindViewHolder for each visible row.
   */
  private void hideContactsPrompt() {
    binding.layoutFooter.setVisibility(View.GONE);
    // update adapter to show contacts names
    adapter.notifyDataSetChanged();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setHasOptionsMenu(true);

    binding = ManageGuestBinding.inflate(inflater, container, false);

    initViewModels(getActivity());
    guestViewModel.refreshGuests(true);
    binding.setViewModel(guestViewModel);

    RecyclerView recyclerView = binding.rvGuests;
    // requireActivity gives the adapter an Activity context, which its remove dialog casts to.
    adapter = new GuestListAdapter(requireActivity(), userViewModel, guestViewModel);

    recyclerView.setHasFixedSize(true);

    recyclerView.setAdapter(adapter);

    // hide the prompt if the permission is already granted
    if (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
      hideContactsPrompt();
    } else {
      // show grant access UI
      binding.layoutFooter.setVisibility(View.VISIBLE);
      // A tap starts the permission flow through the requester built in onActivityCreated.
      binding.layoutFooter.setOnClickListener(this::onGrantClicked);
    }

    return binding.getRoot();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // isAdded guards requireActivity, which throws when the fragment is detached; the check runs
    // again each time the page is shown, because permission may have been granted while it was
    // hidden.
    if (isAdded() && isVisibleToUser) {
      if (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
        hideContactsPrompt();
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The grant callback hides the prompt and rebinds the rows. The requester also needs the
    // permission results that onRequestPermissionsResult forwards to it.
    permissionRequester = new PermissionRequester(
        GuestListFragment.this
        , android.Manifest.permission.READ_CONTACTS
        , () -> hideContactsPrompt()
    )
        .setRationaleMessage("Contacts Access", "Please allow Permission to Read Contacts to show saved Contact names.")
        .setRationaleNegative("Cancel", null)
        .setDeniedMessage("Location Permission Disabled", "Please enable Location Permission in Settings")
        .setDeniedNegative("Cancel", null);
  }

  private void onGrantClicked(View view) {
    permissionRequester.checkPermission();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Forwards results so the requester can decide whether to run its grant callback.
    permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
