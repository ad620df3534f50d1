/*
 * Maps Android layout resource ids to the data-binding object that wraps an already inflated view
 * of that layout. A static table first turns each known layout id into a small type number from 1
 * to 52. getDataBinder looks that number up, checks the root view's tag, and hands off to one of
 * two private dispatch methods by blocks of 50. Each dispatch method builds the binding class
 * paired with that layout, but only if the tag string names the same layout. Layouts not in the
 * table fall through to null, and collectDependencies offers one more mapper for the caller to
 * try.
 */
package com.dratalor.syrotix;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.ChangePhoneBindingImpl;
import app.databinding.ChangePhoneOtpBindingImpl;
import app.databinding.ClimateControlBinding;
import app.databinding.DashboardBindingImpl;
import app.databinding.DeviceBindingImpl;
import app.databinding.DeviceCardBindingImpl;
import app.databinding.DeviceControlBinding;
import app.databinding.DeviceDetailsBinding;
import app.databinding.DeviceInfoBinding;
import app.databinding.DeviceListBindingImpl;
import app.databinding.AddDevicesBindingImpl;
import app.databinding.DeviceScreenBinding;
import app.databinding.DeviceSettingsBindingImpl;
import app.databinding.DevicesFragmentBindingImpl;
import app.databinding.FanControlsBindingImpl;
import app.databinding.FeedbackFragmentBindingImpl;
import app.databinding.FirmwareUpdateBinding;
import app.databinding.FirmwareUpdateBindingImpl;
import app.databinding.FragmentAddSerialBindingImpl;
import app.databinding.FragmentUserProfileBindingImpl;
import app.databinding.GettingStartedBindingImpl;
import app.databinding.GuestItemBindingImpl;
import app.databinding.InstallationFormBinding;
import app.databinding.InviteGuestBinding;
import app.databinding.LightControlBinding;
import app.databinding.LoginSuccessBindingImpl;
import app.databinding.ManageGuestBindingImpl;
import app.databinding.ModeControlsBindingImpl;
import app.databinding.ModeSelectorBindingImpl;
import app.databinding.NonScrollPlaceListBindingImpl;
import app.databinding.NotificationItemBindingImpl;
import app.databinding.NotificationsBindingImpl;
import app.databinding.OnboardingBindingImpl;
import app.databinding.AboutPageBindingImpl;
import app.databinding.AddDeviceSerialBinding;
import app.databinding.PhoneOtpBinding;
import app.databinding.LoginFragmentBinding;
import app.databinding.PlaceAddressBinding;
import app.databinding.AddPlaceFragmentBindingImpl;
import app.databinding.PlaceDetailsBinding;
import app.databinding.PlaceItemBindingImpl;
import app.databinding.RegisterFormBindingImpl;
import app.databinding.ScheduleRepairBindingImpl;
import app.databinding.SelectPlaceBindingImpl;
import app.databinding.ServiceOptionsBinding;
import app.databinding.SupportBinding;
import app.databinding.TalkToUsBindingImpl;
import app.databinding.TemperatureBinding;
import app.databinding.TitleSubtitleBindingImpl;
import app.databinding.UpgradeBinding;
import app.databinding.UserItemBinding;
import app.databinding.ViewPagerTabsBindingImpl;

/**
 * Stateless apart from the shared static table, which is filled once when the class loads and only
 * read afterwards, so every instance gives the same answers.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Keys are R.layout resource ids and values are local type numbers 1 to 52; the initial capacity
   * matches the 52 entries put in the static block, so the array never has to grow. A missing key
   * reads back as 0, which the lookups treat as "not handled here".
   */
  private static final SparseIntArray layoutIdToType = new SparseIntArray(52);

  static {
    // Type numbers run from 1 to 52 with no gaps and no repeats, and each one must match a case
    // label in bindFirstLayoutGroup or bindSecondLayoutGroup; renumbering an entry here without
    // changing the matching case would bind the wrong class or reach a null return.
    layoutIdToType.put(R.layout.app_bar_dashboard, 1);
    layoutIdToType.put(R.layout.comp_fan, 2);
    layoutIdToType.put(R.layout.comp_light_brightness, 3);
    layoutIdToType.put(R.layout.comp_light_temperature, 4);
    layoutIdToType.put(R.layout.content_dashboard, 5);
    layoutIdToType.put(R.layout.dashboard_item, 6);
    layoutIdToType.put(R.layout.device_screen_mode, 7);
    layoutIdToType.put(R.layout.dialog_association_progress, 8);
    layoutIdToType.put(R.layout.fragment_about_page, 9);
    layoutIdToType.put(R.layout.fragment_add_device_scan, 10);
    layoutIdToType.put(R.layout.fragment_add_devices, 11);
    layoutIdToType.put(R.layout.fragment_add_place, 12);
    layoutIdToType.put(R.layout.fragment_add_serial, 13);
    layoutIdToType.put(R.layout.fragment_change_phone, 14);
    layoutIdToType.put(R.layout.fragment_change_phone_otp, 15);
    layoutIdToType.put(R.layout.fragment_device_settings, 16);
    layoutIdToType.put(R.layout.fragment_fan, 17);
    layoutIdToType.put(R.layout.fragment_feedback, 18);
    layoutIdToType.put(R.layout.fragment_fota_confirmation, 19);
    layoutIdToType.put(R.layout.fragment_fota_device_list, 20);
    layoutIdToType.put(R.layout.fragment_fota_update, 21);
    layoutIdToType.put(R.layout.fragment_getting_started, 22);
    layoutIdToType.put(R.layout.fragment_installation, 23);
    layoutIdToType.put(R.layout.fragment_invite_user, 24);
    layoutIdToType.put(R.layout.fragment_light, 25);
    layoutIdToType.put(R.layout.fragment_light_fan, 26);
    layoutIdToType.put(R.layout.fragment_login_success, 27);
    layoutIdToType.put(R.layout.fragment_manage_guest, 28);
    layoutIdToType.put(R.layout.fragment_notifications, 29);
    layoutIdToType.put(R.layout.fragment_phone_otp, 30);
    layoutIdToType.put(R.layout.fragment_phone_verify, 31);
    layoutIdToType.put(R.layout.fragment_place_details, 32);
    layoutIdToType.put(R.layout.fragment_register, 33);
    layoutIdToType.put(R.layout.fragment_repair_request, 34);
    layoutIdToType.put(R.layout.fragment_select_place, 35);
    layoutIdToType.put(R.layout.fragment_service, 36);
    layoutIdToType.put(R.layout.fragment_talk_to_us, 37);
    layoutIdToType.put(R.layout.fragment_upgrade_request, 38);
    layoutIdToType.put(R.layout.fragment_user_profile, 39);
    layoutIdToType.put(R.layout.layout_device_info, 40);
    layoutIdToType.put(R.layout.layout_modes_light, 41);
    layoutIdToType.put(R.layout.list_address, 42);
    layoutIdToType.put(R.layout.list_installation_device, 43);
    layoutIdToType.put(R.layout.list_item_devices, 44);
    layoutIdToType.put(R.layout.list_item_fota_device, 45);
    layoutIdToType.put(R.layout.list_item_guests, 46);
    layoutIdToType.put(R.layout.list_item_info, 47);
    layoutIdToType.put(R.layout.list_nav_places, 48);
    layoutIdToType.put(R.layout.list_notifications, 49);
    layoutIdToType.put(R.layout.nav_header_dashboard, 50);
    // Type 51 is the first number past the first block of 50, so it and 52 are handled by
    // bindSecondLayoutGroup rather than bindFirstLayoutGroup.
    layoutIdToType.put(R.layout.nav_main_menu, 51);
    layoutIdToType.put(R.layout.nav_menu_places, 52);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 fits the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Offers the library's base-adapter mapper as a dependency so a caller can try it for layout
    // ids that this class's table does not contain.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns the binding for a single root view, throws if the view has no tag or if the tag names
   * a different layout, and returns null when the layout id is not in the table.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get gives 0 for an unknown id, and 0 is never used as a type number, so it
    // works as the "not found" marker.
    int localizedLayoutId = layoutIdToType.get(layoutId);
    // Only mapped layouts need a tag; for an unmapped id the method skips the tag check entirely
    // and returns null.
    if(localizedLayoutId > 0) {
      // The tag is read from the root view passed in and carries the layout name; it is compared
      // against a fixed string in the group methods.
      final Object tag = view.getTag();
      if(tag == null) {
        // A null tag is rejected here before dispatch, so the group methods can rely on having a
        // non-null tag to report in their error messages.
        throw new RuntimeException("view must have a tag");
      }
      // Layout types are handled in groups of 50
      switch((localizedLayoutId-1)/50) {
        // Worked example: type 1 gives (1-1)/50 = 0 and type 50 gives 49/50 = 0, so both land in
        // the first group; type 51 gives 50/50 = 1 and type 52 gives 51/50 = 1, landing in the
        // second. With 52 as the largest type, no other block number can arise.
        case 0: {
          return bindFirstLayoutGroup(component, view, localizedLayoutId, tag);
        }
        case 1: {
          return bindSecondLayoutGroup(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached for unmapped layout ids; a null result leaves the caller free to ask another mapper
    // such as the dependency from collectDependencies.
    return null;
  }

  /**
   * Handles a layout whose root is made of several views; it uses only the first view's tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always in bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    // The same lookup as the single-view overload: 0 means the layout id is not in the table.
    int localizedLayoutId = layoutIdToType.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      // As with a single view, a mapped layout whose first view has no tag throws instead of
      // returning.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // No type in this table has a multi-view case, so every path that does not throw ends here
    // with null, whether or not the layout was found.
    return null;
  }

  /**
   * Covers types 1 through 50; each case accepts exactly one tag string of the form
   * "layout/<name>_0" and otherwise throws an IllegalArgumentException naming the layout and the
   * tag it got.
   */
  private final ViewDataBinding bindFirstLayoutGroup(DataBindingComponent bindingComponent,
      View view, int localizedLayoutId, Object tag) {
    // Each case is a block that either returns or throws, so control never falls through from one
    // case into the next.
    switch(localizedLayoutId) {
      case  1: {
        // The literal is the receiver of equals, so a tag that is not a String simply compares
        // unequal and leads to the throw below rather than a ClassCastException.
        if ("layout/app_bar_dashboard_0".equals(tag)) {
          return new DashboardBindingImpl(bindingComponent, view);
        }
        // A mismatch here means the view was inflated from some other layout than the id passed
        // in; the message includes the received tag so the two can be compared.
        throw new IllegalArgumentException("The tag for app_bar_dashboard is invalid. Received: " + tag);
      }
      case  2: {
        if ("layout/comp_fan_0".equals(tag)) {
          return new FanControlsBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for comp_fan is invalid. Received: " + tag);
      }
      case  3: {
        if ("layout/comp_light_brightness_0".equals(tag)) {
          return new LightControlBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for comp_light_brightness is invalid. Received: " + tag);
      }
      case  4: {
        if ("layout/comp_light_temperature_0".equals(tag)) {
          return new TemperatureBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for comp_light_temperature is invalid. Received: " + tag);
      }
      case  5: {
        if ("layout/content_dashboard_0".equals(tag)) {
          return new DevicesFragmentBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for content_dashboard is invalid. Received: " + tag);
      }
      case  6: {
        if ("layout/dashboard_item_0".equals(tag)) {
          return new DeviceControlBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for dashboard_item is invalid. Received: " + tag);
      }
      case  7: {
        if ("layout/device_screen_mode_0".equals(tag)) {
          return new ModeSelectorBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for device_screen_mode is invalid. Received: " + tag);
      }
      case  8: {
        if ("layout/dialog_association_progress_0".equals(tag)) {
          return new OnboardingBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for dialog_association_progress is invalid. Received: " + tag);
      }
      case  9: {
        if ("layout/fragment_about_page_0".equals(tag)) {
          return new AboutPageBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_about_page is invalid. Received: " + tag);
      }
      // Type 10 pairs the scan layout with the AddDeviceSerialBinding class; the table entry and
      // this case must be changed together.
      case  10: {
        if ("layout/fragment_add_device_scan_0".equals(tag)) {
          return new AddDeviceSerialBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_add_device_scan is invalid. Received: " + tag);
      }
      case  11: {
        if ("layout/fragment_add_devices_0".equals(tag)) {
          return new AddDevicesBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_add_devices is invalid. Received: " + tag);
      }
      case  12: {
        if ("layout/fragment_add_place_0".equals(tag)) {
          return new AddPlaceFragmentBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_add_place is invalid. Received: " + tag);
      }
      case  13: {
        if ("layout/fragment_add_serial_0".equals(tag)) {
          return new FragmentAddSerialBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_add_serial is invalid. Received: " + tag);
      }
      case  14: {
        if ("layout/fragment_change_phone_0".equals(tag)) {
          return new ChangePhoneBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_change_phone is invalid. Received: " + tag);
      }
      case  15: {
        if ("layout/fragment_change_phone_otp_0".equals(tag)) {
          return new ChangePhoneOtpBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_change_phone_otp is invalid. Received: " + tag);
      }
      case  16: {
        if ("layout/fragment_device_settings_0".equals(tag)) {
          return new DeviceSettingsBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_device_settings is invalid. Received: " + tag);
      }
      case  17: {
        if ("layout/fragment_fan_0".equals(tag)) {
          return new DeviceScreenBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_fan is invalid. Received: " + tag);
      }
      case  18: {
        if ("layout/fragment_feedback_0".equals(tag)) {
          return new FeedbackFragmentBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_feedback is invalid. Received: " + tag);
      }
      case  19: {
        if ("layout/fragment_fota_confirmation_0".equals(tag)) {
          return new FirmwareUpdateBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_fota_confirmation is invalid. Received: " + tag);
      }
      case  20: {
        if ("layout/fragment_fota_device_list_0".equals(tag)) {
          return new DeviceListBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_fota_device_list is invalid. Received: " + tag);
      }
      case  21: {
        if ("layout/fragment_fota_update_0".equals(tag)) {
          return new FirmwareUpdateBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_fota_update is invalid. Received: " + tag);
      }
      case  22: {
        if ("layout/fragment_getting_started_0".equals(tag)) {
          return new GettingStartedBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_getting_started is invalid. Received: " + tag);
      }
      case  23: {
        if ("layout/fragment_installation_0".equals(tag)) {
          return new InstallationFormBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_installation is invalid. Received: " + tag);
      }
      case  24: {
        if ("layout/fragment_invite_user_0".equals(tag)) {
          return new InviteGuestBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_invite_user is invalid. Received: " + tag);
      }
      // Types are matched by number, not by name, so the binding class paired with each layout is
      // whatever this case constructs, independent of the class's own name.
      case  25: {
        if ("layout/fragment_light_0".equals(tag)) {
          return new ClimateControlBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_light is invalid. Received: " + tag);
      }
      case  26: {
        if ("layout/fragment_light_fan_0".equals(tag)) {
          return new ViewPagerTabsBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_light_fan is invalid. Received: " + tag);
      }
      case  27: {
        if ("layout/fragment_login_success_0".equals(tag)) {
          return new LoginSuccessBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_login_success is invalid. Received: " + tag);
      }
      case  28: {
        if ("layout/fragment_manage_guest_0".equals(tag)) {
          return new ManageGuestBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_manage_guest is invalid. Received: " + tag);
      }
      case  29: {
        if ("layout/fragment_notifications_0".equals(tag)) {
          return new NotificationsBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_notifications is invalid. Received: " + tag);
      }
      case  30: {
        if ("layout/fragment_phone_otp_0".equals(tag)) {
          return new PhoneOtpBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_phone_otp is invalid. Received: " + tag);
      }
      case  31: {
        if ("layout/fragment_phone_verify_0".equals(tag)) {
          return new LoginFragmentBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_phone_verify is invalid. Received: " + tag);
      }
      case  32: {
        if ("layout/fragment_place_details_0".equals(tag)) {
          return new PlaceDetailsBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_place_details is invalid. Received: " + tag);
      }
      case  33: {
        if ("layout/fragment_register_0".equals(tag)) {
          return new RegisterFormBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_register is invalid. Received: " + tag);
      }
      case  34: {
        if ("layout/fragment_repair_request_0".equals(tag)) {
          return new ScheduleRepairBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_repair_request is invalid. Received: " + tag);
      }
      case  35: {
        if ("layout/fragment_select_place_0".equals(tag)) {
          return new SelectPlaceBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_select_place is invalid. Received: " + tag);
      }
      case  36: {
        if ("layout/fragment_service_0".equals(tag)) {
          return new ServiceOptionsBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_service is invalid. Received: " + tag);
      }
      case  37: {
        if ("layout/fragment_talk_to_us_0".equals(tag)) {
          return new TalkToUsBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_talk_to_us is invalid. Received: " + tag);
      }
      case  38: {
        if ("layout/fragment_upgrade_request_0".equals(tag)) {
          return new UpgradeBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_upgrade_request is invalid. Received: " + tag);
      }
      case  39: {
        if ("layout/fragment_user_profile_0".equals(tag)) {
          return new FragmentUserProfileBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_user_profile is invalid. Received: " + tag);
      }
      // Same rule as every case: only the exact string "layout/layout_device_info_0" is accepted,
      // and the suffix must be "_0".
      case  40: {
        if ("layout/layout_device_info_0".equals(tag)) {
          return new DeviceBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for layout_device_info is invalid. Received: " + tag);
      }
      case  41: {
        if ("layout/layout_modes_light_0".equals(tag)) {
          return new ModeControlsBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for layout_modes_light is invalid. Received: " + tag);
      }
      case  42: {
        if ("layout/list_address_0".equals(tag)) {
          return new PlaceAddressBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_address is invalid. Received: " + tag);
      }
      case  43: {
        if ("layout/list_installation_device_0".equals(tag)) {
          return new DeviceDetailsBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_installation_device is invalid. Received: " + tag);
      }
      case  44: {
        if ("layout/list_item_devices_0".equals(tag)) {
          return new DeviceCardBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_devices is invalid. Received: " + tag);
      }
      case  45: {
        if ("layout/list_item_fota_device_0".equals(tag)) {
          return new DeviceInfoBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_fota_device is invalid. Received: " + tag);
      }
      case  46: {
        if ("layout/list_item_guests_0".equals(tag)) {
          return new GuestItemBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_guests is invalid. Received: " + tag);
      }
      case  47: {
        if ("layout/list_item_info_0".equals(tag)) {
          return new TitleSubtitleBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_item_info is invalid. Received: " + tag);
      }
      case  48: {
        if ("layout/list_nav_places_0".equals(tag)) {
          return new PlaceItemBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_nav_places is invalid. Received: " + tag);
      }
      case  49: {
        if ("layout/list_notifications_0".equals(tag)) {
          return new NotificationItemBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for list_notifications is invalid. Received: " + tag);
      }
      // Type 50 is the last number this method handles, because (50-1)/50 is 0; type 51 and above
      // go to bindSecondLayoutGroup.
      case  50: {
        if ("layout/nav_header_dashboard_0".equals(tag)) {
          return new UserItemBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for nav_header_dashboard is invalid. Received: " + tag);
      }
    }
    // Reached only for a type number without a case label here; getDataBinder passes only types 1
    // to 50 to this method, and each of them has a case.
    return null;
  }

  /**
   * Covers types 51 and 52, the ones whose (type-1)/50 equals 1; it follows the same
   * tag-check-then-construct rule as bindFirstLayoutGroup.
   */
  private final ViewDataBinding bindSecondLayoutGroup(DataBindingComponent bindingComponent,
      View view, int localizedLayoutId, Object tag) {
    switch(localizedLayoutId) {
      // Type 51 comes from nav_main_menu in the table; a tag naming any other layout throws.
      case  51: {
        if ("layout/nav_main_menu_0".equals(tag)) {
          return new SupportBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for nav_main_menu is invalid. Received: " + tag);
      }
      // Type 52 is the highest number in the table; adding a layout as type 53 would need a new
      // case here, and type 101 or higher would also need another block in getDataBinder.
      case  52: {
        if ("layout/nav_menu_places_0".equals(tag)) {
          return new NonScrollPlaceListBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for nav_menu_places is invalid. Received: " + tag);
      }
    }
    // Reached only for a type without a case label here, which getDataBinder does not send, since
    // only 51 and 52 map to this block.
    return null;
  }
}
