/*
 * RecyclerView adapter base over Data items; subclasses must implement replaceItems to swap the
 * whole list.
 */
package app.syrotix.util;

import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.model.Data;

import java.util.List;

public abstract class DataAdapter<T extends RecyclerView.ViewHolder, V extends Data> extends RecyclerView.Adapter<T> {
	public abstract void replaceItems(List<V> items);
}
