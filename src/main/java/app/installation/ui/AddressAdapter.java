/*
 * Lists places with one radio button each and tracks one selected place by its adapter position.
 * replaceItems takes the initial selection from the view model's selectedPlace, and checking a
 * radio moves the selection and unchecks the previous one. getSelectedPlace returns the place at
 * that position, or null when none is chosen. A row's action button opens the installation screen
 * for its place when the context is an InstallationActivity.
 */
package app.installation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.PlaceItemBinding;
import app.syrotix.util.AppLog;
import app.syrotix.util.DataAdapter;
import app.ui.base.BaseActivity;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.installation.InstallationActivity;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;

import java.util.List;

public class AddressAdapter extends DataAdapter<AddressAdapter.AddressViewHolder, Place> {

	private List<Place> places;
	private CompoundButton selectedCheckBox = null;
	/**
	 * Adapter position of the checked place, or -1 when none is checked.
	 */
	private int selectedTag = -1;

	private CompoundButton.OnCheckedChangeListener checkedListener = this::onAddressChecked;
	private Context context;
	private PlaceViewModel viewModel;

	// keeps only one radio button checked at a time
	private void onAddressChecked(CompoundButton buttonView, boolean isChecked) {
		// Only a newly checked button changes the selection; unchecking is skipped.
		if(!isChecked)
			return;
		// The tag is the row position set in onBindViewHolder.
		int tag = (int) buttonView.getTag();
		if(selectedCheckBox==null)
			selectedCheckBox = buttonView;
		else if(tag!=(int)selectedCheckBox.getTag()){
			// This re-enters onAddressChecked for the old button. That call is an uncheck, so it
			// returns at once, and the outer call then sets the new button and tag.
			selectedCheckBox.setChecked(false);
			selectedCheckBox = buttonView;
		}
		selectedTag = tag;
	}

	AddressAdapter(Context context, PlaceViewModel viewModel) {
		this.context = context;
		this.viewModel = viewModel;
	}

	private void openInstallation(Place place, View view) {

		if(context==null)
			return;

		if(context instanceof InstallationActivity)
			((InstallationActivity)context).onDataSelected(place,20001,BaseActivity.TRANSITION_FORWARD);
	}

	@Override
	public int getItemCount() {
		return places!=null?places.size():0;
	}

	@Override
	public void replaceItems(List<Place> items) {
		AppLog.debug("TAG","Refresh Device List "+items);
		this.places = items;
		// indexOf gives -1 when selectedPlace is null or not in the list, matching "no selection";
		// a selected place equal to the third item gives 2.
		selectedTag = items!=null ? items.indexOf(viewModel.selectedPlace.get()) : -1;
		notifyDataSetChanged();
	}

	Place getSelectedPlace(){
		if(selectedTag==-1)
			return null;
		// Reads from the current list, so selectedTag must be an index within it.
		return places.get(selectedTag);
	}

	@Override
	public void onBindViewHolder(final AddressViewHolder holder, int position) {
		final Place place = places.get(position);
		// Rows of user type "G" are hidden; the listener, tag and click handler are set only on
		// visible rows.
		if(place.getUserType().equals("G")) {
			holder.binding.getRoot().setVisibility(View.GONE);
		}else{
			holder.binding.getRoot().setVisibility(View.VISIBLE);
			holder.binding.zipText.setText(place.getName());
			holder.binding.setPlace(place);
			holder.binding.defaultRadio.setOnCheckedChangeListener(checkedListener);
			holder.binding.defaultRadio.setTag(position);
			holder.binding.actionButton.setOnClickListener(view -> openInstallation(place,view));
		}
		// Checked state follows equality with the view model's selectedPlace, and checking a radio
		// with its listener attached also runs onAddressChecked.
		holder.binding.defaultRadio.setChecked(place.equals(viewModel.selectedPlace.get()));
	}

	@Override
	public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AddressViewHolder(DataBindingUtil.inflate(
				LayoutInflater.from(parent.getContext()), R.layout.list_address, parent, false));
	}

	class AddressViewHolder extends RecyclerView.ViewHolder {

		PlaceItemBinding binding;

		AddressViewHolder(ViewDataBinding view) {
			super(view.getRoot());
			this.binding = (PlaceItemBinding) view;
			view.executePendingBindings();
		}

	}

}
