/*
 * Fills a navigation list with places and switches to a place when its row is tapped. getView
 * reuses rows through a holder kept in each row's tag and fills in the name, the address and a
 * guest marker. It also attaches a click listener that shows a snackbar and stores the chosen
 * place through PlaceViewModel. Count and items are read from the list reference given to the
 * constructor.
 */
package app.device.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.syrotix.util.AppUtils;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;

import java.util.List;

public class PlaceAdapter extends ArrayAdapter<Place> {

    private List<Place> places;
    private Context context;
    private PlaceViewModel viewModel;

    public PlaceAdapter(Context context, int resourceId, List<Place> places, PlaceViewModel viewModel) {
        super(context, resourceId, places);
        this.places = places;
        this.context = context;
        this.viewModel = viewModel;
    }

    /**
     * Returns the list size; an empty list gives 0.
     */
    @Override
    public int getCount() {
        if (!places.isEmpty())
            return places.size();
        else
            return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PlaceViewHolder holder;
        Place place = null;
        if (!places.isEmpty())
            place = places.get(position);
        // New rows are inflated without a parent. The holder is kept in the row's tag so that
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_nav_places, (ViewGroup) null);

            holder = new PlaceViewHolder();
            convertView.setTag(holder);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_place_name);
            holder.guestView = (TextView) convertView.findViewById(R.id.nav_is_guest);
            holder.selectedView = (View) convertView.findViewById(R.id.view_selected_place);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);

        } else {
            holder = (PlaceViewHolder) convertView.getTag();

        }
        if(place != null) {
            holder.nameView.setText(place.getName());
            holder.addressView.setText(place.getAddress());
            // User type "G" shows the guest label and any other type hides it. The hide is needed
            // because a recycled row may still show the label from an earlier place.
            if (place.getUserType().equals("G")) {
                holder.guestView.setVisibility(View.VISIBLE);
            } else {
                holder.guestView.setVisibility(View.GONE);
            }

        }

        final Place finalPlace = place;
        // The listener is set again on every bind so that a recycled row points at its current
        // place rather than an earlier one.
        convertView.setOnClickListener(view -> onItemSelected(finalPlace, view));
        return convertView;
    }

    /**
     * Shows which place is being switched to, then passes it to storePlace with true.
     */
    private void onItemSelected (Place item, View view){
        AppUtils.showSnackbar("Switching to: \"" + item.getName() + "\"");
        viewModel.storePlace(item, true);
    }

    private static class PlaceViewHolder {
        TextView nameView;
        TextView guestView;
        TextView addressView;
        View selectedView;
    }

}
