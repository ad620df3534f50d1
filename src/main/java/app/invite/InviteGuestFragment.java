/*
 * Collects a phone number, a name and a checkbox choice, and invites that person as a guest of the
 * selected place. Typing, a country change or a contact picked after a READ_CONTACTS grant all
 * update the number and fill the name from contacts. Invite validates the number with
 * libphonenumber, rejects the owner's own number and existing guests, then calls
 * PlaceViewModel.inviteGuest. The fragment watches the view model's inviting flag: true shows a
 * success tick and, half a second later, a dialog whose OK clears the form; false resets the
 * button.
 */
package app.invite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import app.ui.base.BaseFragment;
import app.databinding.InviteUserBinding;
import network.NetworkUtils;
import app.resources.AppViewModelFactory;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.syrotix.util.PermissionRequester;

import com.hbb20.CountryCodePicker;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.remote.requestpojo.InviteUserApi;
import com.dratalor.syrotix.model.Guest;
import com.dratalor.syrotix.ui.guest.GuestActivity;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.Objects;

public class InviteGuestFragment extends BaseFragment {

  private static final String TAG = "i";

  private InviteUserBinding binding;
  private UserAccountViewModel userViewModel;
  private PlaceViewModel guestViewModel;
  private PhoneNumberUtil phoneUtil;
  private String phoneNumber;
  CircularProgressButton inviteButton;
  private PermissionRequester permissionRequester;
  private CountDownTimer countDownTimer;
  private CountryCodePicker countryPicker;

  @Override
  public boolean handleBackPress() {
    return false;
  }

  /**
   * Reacts only to the inviting property; any other observable passed in is ignored.
   */
  private Observable.OnPropertyChangedCallback viewModelObserver = new Observable.OnPropertyChangedCallback() {
    @Override
    public void onPropertyChanged(Observable observable, int propertyId) {

      if (observable == guestViewModel.inviting) {

        if (guestViewModel.inviting.get()) {

          inviteButton.showSuccess(ContextCompat.getColor(requireContext(), R.color.pink_primary), BitmapFactory.decodeResource(requireContext().getResources(), R.drawable.tick));

          // One-shot 500 ms timer: the interval equals the duration, so onTick does nothing and
          // onFinish fires once. Setting inviting to false in onFinish re-enters this callback
          // through its else branch, which resets the button before the success dialog opens.
          countDownTimer = new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millis) {
            }

            @Override
            public void onFinish() {
              guestViewModel.inviting.set(false);
              showInviteSuccess();
            }
          };
          countDownTimer.start();

        } else {
          // The label is restored only when resetButton runs its completion callback.
          inviteButton.resetButton(() -> {
            resetButtonText();
          });
        }
      }
    }

    private void resetButtonText() {
      inviteButton.setText(getString(R.string.bt_invite));
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    binding = InviteUserBinding.inflate(inflater, container, false);

    initViewModels(getActivity());
    binding.setViewModel(guestViewModel);

    countryPicker = binding.getRoot().findViewById(R.id.ccp);
    // Created once per view; isValidPhone uses it to parse numbers.
    phoneUtil = PhoneNumberUtil.createInstance(requireContext());

    binding.checkBox.setTypeface(androidx.core.content.res.ResourcesCompat.getFont(requireActivity(), R.font.rajdhani));

    // get invite button button
    inviteButton = binding.submitButton;
    setListeners();

    // Clearing the flag before registering keeps a true value left on the shared view model from
    // starting the success flow for this new view.
    guestViewModel.inviting.set(false);
    // The view model is scoped to the activity and outlives this fragment, so onDetach removes this
    // callback again.
    guestViewModel.inviting.addOnPropertyChangedCallback(viewModelObserver);
    return binding.getRoot();
  }

  private void setListeners() {

    // open contacts
    binding.contactButton.setOnClickListener(view -> onContactsButtonClicked(view));

    // to check picker
    countryPicker.setOnCountryChangeListener(() -> onCountryChanged());

    // on click of invite
    inviteButton.setOnClickListener(view -> onInviteClicked(view));

    binding.phoneInput.addTextChangedListener(new TextWatcher() {
        // Stops a nested afterTextChanged from running updatePhoneAndName again while one call is
        // still in progress.
        boolean processing = false;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
          if (processing)
            return;
          processing = true;
          updatePhoneAndName();
          processing = false;
        }
    });
  }

  private void updatePhoneAndName() {
    // Rebuilt on every edit from "+", the picker's code and the typed text as is, e.g. code 91 and
    // "9876543210" give "+919876543210".
    phoneNumber = "+" + countryPicker.getSelectedCountryCode()
        + binding.phoneInput.getText().toString();

    // The lookup starts at 10 typed characters; shorter input clears the name, so deleting digits
    // also removes a name filled in earlier.
    if (binding.phoneInput.getText().toString().length() >= 10) {
      AppLog.debug(TAG, "Selected Country Code "+ countryPicker.getSelectedCountryCode());
      String nameForPhone = GuestActivity.getContactNameByPhone(getContext(), phoneNumber);
      AppLog.debug(TAG, "NAME FROM CONTACTS " + nameForPhone);
      binding.nameInput.setText(nameForPhone);
    } else {
      binding.nameInput.setText("");
    }
  }

  private void onCountryChanged() {

    // clear the name and look it up again when the selected country code differs from the number's
    if (phoneNumber != null && phoneNumber.length() > 10) {
      if (!Objects.equals(AppUtils.getCountryCallingCode(phoneNumber), countryPicker.getSelectedCountryCode())) {
        binding.nameInput.setText("");
        updatePhoneAndName();
      }
    }

  }

  private void onInviteClicked(View view) {
    if (validateInput()) {

      if (NetworkUtils.isConnected) {
        // The inviting observer later replaces this loading state with the success tick or a
        // reset.
        inviteButton.startLoading();

        // The country code comes from the picker but the national number from phoneNumber, which a
        // picked contact may have set directly; a checked box selects type "M" over "G".
        InviteUserApi inviteUserApi = new InviteUserApi(
            "+" + countryPicker.getSelectedCountryCode(),
            AppUtils.getNationalNumber(phoneNumber),
            binding.nameInput.getText().toString(),
            binding.checkBox.isChecked() ? "M" : "G");

        // Requires a signed-in user and a selected place; if either get() returns null this line
        // throws.
        guestViewModel.inviteGuest(userViewModel.user.get().getId(),
            guestViewModel.selectedPlace.get().getPlaceId(),
            inviteUserApi);

      } else {
        AppUtils.showSnackbar(getString(R.string.no_internet));
      }
    }
  }

  private void clearForm() {
    binding.phoneInput.setText("");
    binding.nameInput.setText("");
    binding.checkBox.setChecked(false);
  }

  private void initViewModels(FragmentActivity activity) {

    if (activity != null) {
      AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());

      userViewModel = ViewModelProviders.of(activity, factory).get(UserAccountViewModel.class);

      // init guest view model
      guestViewModel = ViewModelProviders.of(activity, factory).get(PlaceViewModel.class);
    }
  }

  /**
   * hint to open contacts application
   */
  private void pickContact() {
    // onActivityResult checks for request code 1; picking from the phone content URI returns a row
    // that holds both the number and the display name.
    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
  }

  private void showInviteSuccess() {

    // Reads the form while it is still filled; clearForm runs only when OK is tapped. E.g. an
    // empty name and phone "9876543210" give "Invite to 9876543210 has been sent."
    String message = "";
    if (!binding.nameInput.getText().toString().isEmpty()) {
      message = "Invite to " + binding.nameInput.getText() + " (" + binding.phoneInput.getText() + ") " + "has been sent.";
    } else {
      message = "Invite to " + binding.phoneInput.getText() + " has been sent.";
    }

    AppUtils.createGenericDialog(
        requireActivity()
        , "SUCCESS"
        , message
        , false
        , getString(R.string.bt_ok)
        , () -> clearForm()
        , null
        , null
    ).show();
  }

  // validate input fields
  // used for invite
  private boolean validateInput() {
    // Works on phoneNumber, the full "+code" number. A null national number shows the
    // invalid-phone snackbar and returns false without marking the field.
    String phone = phoneNumber;
    String finalPhone = AppUtils.getNationalNumber(phone);
    if (finalPhone != null) {

      // Requires text that is not empty, matches Android's PHONE pattern, and has a national
      // number of at least 10 characters; isValidPhone must also parse it.
      boolean isValidPhone = !TextUtils.isEmpty(phone) && android.util.Patterns.PHONE.matcher(phone).matches()
                             && AppUtils.getNationalNumber(phone).length() >= 10;

      Drawable warnIcon = getResources().getDrawable(R.drawable.ic_warning_icon);
      warnIcon.setBounds(0, 0, warnIcon.getIntrinsicWidth(), warnIcon.getIntrinsicHeight());

      // isValidPhone may show its own snackbar. On success phone is rewritten as the calling code
      // plus the national number with no "+", e.g. "+919876543210" becomes "919876543210".
      if (!isValidPhone(phone)) {
        isValidPhone = false;
      } else {
        String countryCode = AppUtils.getCountryCallingCode(phone);
        phone = countryCode + AppUtils.getNationalNumber(phone);
      }

      // Rule failures are tracked apart from format. The owner test is a substring match: it fails
      // when the owner's stored phone contains the typed text.
      boolean isDataValid = true;

      // if valid phone number
      if (isValidPhone) {

        // dont allow to invite owner
        if (userViewModel.user.get() != null
            && userViewModel.user.get().getPhone().contains(binding.phoneInput.getText().toString())) {
          AppUtils.showSnackbar("Already owner of this Place");
          isDataValid = false;
        }

        // check if user already invited
        if (isDataValid) {
          // Scans the shared guest list; a guest matches only when both its national number and
          // its "+"-prefixed country code equal those of phone, and the first match stops the
          // scan.
          for (int i = 0; i < guestViewModel.guests.size(); i++) {
            Guest guestItem = guestViewModel.guests.get(i);
            if (guestItem.getPhone().equals(AppUtils.getNationalNumber(phone))
                && guestItem.getCountryCode().equals("+" + AppUtils.getCountryCallingCode(phone))) {
              AppUtils.showSnackbar("User Already Invited");
              isDataValid = false;
              break;
            }
          }
        }
      } else {
        // Only format failures mark the field; rule failures show a snackbar instead.
        binding.phoneInput.setError(getString(R.string.invalid_phone), warnIcon);
      }

      return isValidPhone && isDataValid;

    } else {
      AppUtils.showSnackbar(getString(R.string.invalid_phone));
    }

    return false;
  }

  private boolean isValidPhone(String phone) {
    boolean isValid;
    try {
      // "IN" is the default region, used only for numbers without a leading "+". A parse failure
      // is logged and returns false with no snackbar, unlike a number missing a code or national
      // part.
      Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, "IN");
      isValid = phoneNumber.hasCountryCode() && phoneNumber.hasNationalNumber();
      if (isValid) {
        AppLog.debug(TAG, "Formatted Number : " + String.valueOf(phoneNumber.getCountryCode()) + phoneNumber.getNationalNumber());
      } else {
        AppUtils.showSnackbar(getString(R.string.invalid_phone));
      }
    } catch (NumberParseException e) {
      AppLog.debug(TAG, e.getMessage());
      isValid = false;
    }
    return isValid;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled picks return here, so data is read only after RESULT_OK.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    if (requestCode == 1) {

      String name = null, number = null;

      //check whether user selected a contact
      Uri contactUri = data.getData();
      Cursor cursor = null;

      // A null URI leaves cursor null, which skips both blocks below.
      if (contactUri != null) {
        cursor = requireActivity().getContentResolver().query(contactUri, null, null, null, null);
      }

      if (cursor != null && cursor.moveToFirst()) {
        int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

        number = cursor.getString(numberColumn);
        name = cursor.getString(nameColumn);

        Drawable warnIcon = getResources().getDrawable(R.drawable.ic_warning_icon);
        warnIcon.setBounds(0, 0, warnIcon.getIntrinsicWidth(), warnIcon.getIntrinsicHeight());
        // Clears any earlier phone error before the fields are filled.
        binding.phoneInput.setError(null, warnIcon);
        // The name is filled even when the number then fails validation; in that case the phone
        // field is left as it was.
        binding.nameInput.setText(name);

        if (isValidPhone(number)) {
          phoneNumber = number;
          // The picker is set before the text. Setting the phone text fires the watcher, which
          // rebuilds phoneNumber from the picker and, at 10 or more characters, replaces this name
          // with a contacts lookup.
          countryPicker.setCountryForPhoneCode(Integer.valueOf(AppUtils.getCountryCallingCode(number)));
          binding.phoneInput.setText(AppUtils.getNationalNumber(number));
          // Moves the cursor to the end of the inserted number.
          binding.phoneInput.setSelection(binding.phoneInput.getText().length());
        }

        AppLog.debug("onActivityResult()", numberColumn + " " + number + " " + nameColumn + " " + name);

      }

      // Closed whether or not a row was read.
      if (cursor != null) {
        cursor.close();
      }
    }

  }

  private void onContactsButtonClicked(View view) {
    // pickContact runs only from the requester's grant callback.
    permissionRequester.checkPermission();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Null-checked because the view may never have been created.
    if (inviteButton != null) {
      inviteButton.dispose();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cancels a pending timer so onFinish cannot flip inviting or open a dialog after detach.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    if (guestViewModel != null) {
      guestViewModel.inviting.removeOnPropertyChangedCallback(viewModelObserver);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A grant opens the contact picker directly; results arrive through
    // onRequestPermissionsResult.
    permissionRequester = new PermissionRequester(
        InviteGuestFragment.this
        , android.Manifest.permission.READ_CONTACTS
        , () -> pickContact()
    )
        .setRationaleMessage("Contacts Access", "Please allow Permission to Read Contacts to add a Guest.")
        .setRationaleNegative("Cancel", null)
        .setDeniedMessage("Location Permission Disabled", "Please enable Location Permission in Settings")
        .setDeniedNegative("Cancel", null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

}
