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
	 * The place is stored only when a row is selected.
	 */
	private void onAddressSelected(View view){
		if(adapter.getSelectedPlace()!=null){
			addressViewModel.storePlace(adapter.getSelectedPlace(),true);
		}
		// The transition runs whether or not a place was stored.
		listener.onRangeChanged(50000, BaseActivity.TRANSITION_DOWN);
	}

	private void initViewModel(FragmentActivity baseActivity) {
		// With no activity, addressViewModel stays null.
		if (baseActivity!=null) {
			AppViewModelFactory viewModelFactory = AppViewModelFactory.getInstance(baseActivity.getApplication());
			addressViewModel = ViewModelProviders.of(baseActivity, viewModelFactory).get(PlaceViewModel.class);
		}
	}

	private void setupRecycler() {
		RecyclerView recyclerView = binding.recyclerView;
		adapter = new AddressAdapter(w1(),addressViewModel);
		// Adapter content changes do not resize the RecyclerView.
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = SelectPlaceBinding.inflate(inflater, container, false);
		initViewModel(m());
		binding.setViewModel(addressViewModel);
		Toolbar toolbar = binding.y().findViewById(R.id.toolbar_simple);
		AppCompatActivity appCompatActivity = (AppCompatActivity) w1();
		appCompatActivity.setSupportActionBar(toolbar);
		if (appCompatActivity.E() != null) {
			Objects.requireNonNull(appCompatActivity.E()).y("Select Address");
			appCompatActivity.E().v(P().getDrawable(R.drawable.ic_close));
			Objects.requireNonNull(appCompatActivity.E()).s(true);
		}

		setupRecycler();
		setupAddClick();
		return binding.y();
	}

	@Override
	public void 	onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The add item is inflated before super, so super sees it in the menu.
		inflater.inflate(R.menu.menu_add, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void O0(Menu menu) {
		super.O0(menu);
	}

	@Override
	public boolean handleBackPress() {
		listener.onRangeChanged(50000, BaseActivity.TRANSITION_DOWN);
		return true;
	}

	@Override
	public void E0() {
		super.E0();
		listener = null;
	}

	@Override
	public boolean K0(MenuItem item) {
		int id = item.getItemId();
		if(id==android.R.id.home)
			handleBackPress();
		else if(id== R.id.addItem)
		{
			Intent intent = new Intent(u(), DrawerActivity.class);
			// 20001 is the same id AddressAdapter passes to onDataSelected().
			intent.putExtra("fragment_id", 20001);
			startActivityWithTransition(intent,BaseActivity.TRANSITION_UP);
		}
		// super is called even after the item is handled here.
		return super.K0(item);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof InstallationActivity) {
			// Assigned only when the context is an InstallationActivity. The value is taken from
			// m(), not from context.
			listener = (BaseFragment.DataCallback) m();
		}
	}

	@Override
	public void w0(Bundle savedInstanceState) {
		super.w0(savedInstanceState);
		H1(true);
	}

	private void setupAddClick() {
		binding.submitButton.setOnClickListener(this::onAddressSelected);
	}

}
