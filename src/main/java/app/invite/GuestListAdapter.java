/*
 * Binds a list of Guest entries to RecyclerView rows through data binding. The row for the
 * signed-in user shows "You". Other rows get a name looked up in contacts by country code and
 * phone, plus a remove button that checks connectivity, asks for confirmation and then asks
 * PlaceViewModel to remove the guest. The list starts as the view model's guests and replaceItems
 * swaps it wholesale.
 */
package app.invite;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.GuestBinding;
import network.NetworkUtils;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.syrotix.util.DataAdapter;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Guest;
import com.dratalor.syrotix.ui.guest.GuestActivity;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import java.util.List;

public class GuestListAdapter extends DataAdapter<GuestListAdapter.GuestViewHolder, Guest> {

  private final UserAccountViewModel userViewModel;
  private List<Guest> guests;
  private Context context;
  private final PlaceViewModel guestViewModel;

  GuestListAdapter(Context context, UserAccountViewModel userViewModel, PlaceViewModel guestViewModel) {
    this.context = context;
    // Shares the view model's list reference until replaceItems assigns a new one.
    this.guests = guestViewModel.guests;
    this.guestViewModel = guestViewModel;
    this.userViewModel = userViewModel;
  }

  @Override
  public void replaceItems(List<Guest> itemList) {
    AppLog.debug("TAG", "Refresh Guest " + itemList);
    guests = itemList;

    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(GuestViewHolder holder, int position) {
    Guest guest = guests.get(position);

    // display name from contact
    if (guest.getUserId().equals(userViewModel.user.get().getId())) {
      // Binding writes the display name into the Guest model itself, so the name persists in the
      // shared list.
      guest.setName("You");
    } else {
      // The lookup key is the country code, a space, then the phone, e.g. "+91" and "9876543210"
      // give "+91 9876543210".
      String phoneNumber = guest.getCountryCode() + " " + guest.getPhone();
      String nameForPhone = GuestActivity.getContactNameByPhone(context, phoneNumber);
      guest.setName(nameForPhone);

      // on click of remove button
      holder.binding.removeButton.setOnClickListener(view -> confirmRemove(nameForPhone, phoneNumber, guest, view));
    }

    holder.binding.setMemberViewModel(guestViewModel);
    holder.binding.setSessionViewModel(userViewModel);

    // handle changes for each list item
    holder.binding.setGuest(guest);
  }

  private void confirmRemove(String name, String number, Guest guest, View view) {

    if (NetworkUtils.isConnected) {
      // The cast requires the adapter to be built with an Activity context, as GuestListFragment
      // does with requireActivity().
      Activity activity = (Activity) context;

      // Falls back to the number so that an empty contact name still gives readable dialog text.
      if (name.isEmpty()) {
        name = number;
      }

      // OK runs removeGuest; Cancel has no action and only dismisses.
      AppUtils.createGenericDialog(
          activity
          , "Remove User"
          , "Are you sure to remove " + name + " from the selected Place ?"
          , true
          , "OK"
          , () -> removeGuest(guest)
          , "Cancel"
          , null
      ).show();
    } else {
      // When offline only a snackbar is shown and no dialog opens.
      AppUtils.showSnackbar(context.getResources().getString(R.string.no_internet));
    }
  }

  private void removeGuest(Guest guest) {
    guestViewModel.removeGuest(guest);
  }


  @Override
  public int getItemCount() {
    return guests.size();
  }

  @Override
  public GuestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new GuestViewHolder(
        DataBindingUtil.inflate(
            LayoutInflater.from(parent.getContext()),
            R.layout.list_item_guests, parent, false)
    );
  }

  class GuestViewHolder extends RecyclerView.ViewHolder {
    GuestBinding binding;

    GuestViewHolder(ViewDataBinding binding) {
      super(binding.getRoot());
      // Casts because the inflated list_item_guests layout yields a GuestBinding; the guest and
      // view models are set later, in onBindViewHolder.
      this.binding = (GuestBinding) binding;
      this.binding.executePendingBindings();
    }
  }
}
