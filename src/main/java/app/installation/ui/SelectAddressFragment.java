/*
 * Shows the user's places in an AddressAdapter on a "Select Address" screen and lets the user
 * confirm one. Submitting stores the adapter's selected place through the activity-scoped
 * PlaceViewModel, if one is chosen, then goes back through the activity callback, as the back key
 * and up arrow do. The add menu item starts DrawerActivity with fragment_id 20001.
 */
package app.installation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.SelectPlaceBinding;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.installation.InstallationActivity;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;

import java.util.Objects;

public class SelectAddressFragment extends BaseFragment {

	private SelectPlaceBinding 	binding;
	private BaseFragment.DataCallback 		listener;
	private PlaceViewModel 		addressViewModel;

	private AddressAdapter adapter;

	/**
	 * With nothing selected the screen still goes back, storing nothing.
	 */
	private void onAddressSelected(View view){
		if(adapter.getSelectedPlace()!=null){
			addressViewModel.storePlace(adapter.getSelectedPlace(),true);
		}
		listener.onScreenSelected(50000, BaseActivity.TRANSITION_DOWN);
	}

	private void initViewModel(FragmentActivity baseActivity) {
		// Without an activity the view model stays unset.
		if (baseActivity!=null) {
			AppViewModelFactory viewModelFactory = AppViewModelFactory.getInstance(baseActivity.getApplication());
			addressViewModel = ViewModelProviders.of(baseActivity, viewModelFactory).get(PlaceViewModel.class);
		}
	}

	private void setupRecycler() {
		RecyclerView recyclerView = binding.recyclerView;
		// The activity is passed as context so the adapter's InstallationActivity check can
		// succeed.
		adapter = new AddressAdapter(requireActivity(),addressViewModel);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = SelectPlaceBinding.inflate(inflater, container, false);
		initViewModel(getActivity());
		// The view model is set on the binding before the list is built.
		binding.setViewModel(addressViewModel);
		Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
		AppCompatActivity appCompatActivity = (AppCompatActivity) requireActivity();
		appCompatActivity.setSupportActionBar(toolbar);
		if (appCompatActivity.getSupportActionBar() != null) {
			Objects.requireNonNull(appCompatActivity.getSupportActionBar()).setTitle("Select Address");
			appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_close));
			Objects.requireNonNull(appCompatActivity.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		}

		setupRecycler();
		setupAddClick();
		return binding.getRoot();
	}

	@Override
	public void 	onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the menu_add items, whose addItem entry is handled in onOptionsItemSelected.
		inflater.inflate(R.menu.menu_add, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean handleBackPress() {
		// Returning true marks the back press as handled.
		listener.onScreenSelected(50000, BaseActivity.TRANSITION_DOWN);
		return true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so a detached fragment keeps no reference to the activity callback.
		listener = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow acts as a back press.
		if(id==android.R.id.home)
			handleBackPress();
		else if(id== R.id.addItem)
		{
			Intent intent = new Intent(getContext(), DrawerActivity.class);
			// The drawer activity reads which screen to show from the "fragment_id" extra.
			intent.putExtra("fragment_id", 20001);
			startActivityWithTransition(intent,BaseActivity.TRANSITION_UP);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof InstallationActivity) {
			// Assigned only when the context is an InstallationActivity. The value is taken from
			// getActivity(), not from context.
			listener = (BaseFragment.DataCallback) getActivity();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for the framework to call onCreateOptionsMenu and onOptionsItemSelected for
		// this fragment.
		setHasOptionsMenu(true);
	}

	private void setupAddClick() {
		// Submitting runs onAddressSelected, which stores and leaves.
		binding.submitButton.setOnClickListener(this::onAddressSelected);
	}

}
