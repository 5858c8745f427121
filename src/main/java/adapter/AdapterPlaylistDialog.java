/*
 * Shows the saved playlists as rows of names in a RecyclerView and hands a tapped row's position
 * to the ClickListenerPlayList given at construction. The adapter reads the list it was given on
 * every bind and count, so later changes the caller makes to that list show up once the rows are
 * rebound.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.phatgiao.kinhdiamaukhuyenngtuniem.R;

import java.util.ArrayList;

import interfaces.ClickListenerPlayList;
import items.ItemMyPlayList;

public class AdapterPlaylistDialog extends RecyclerView.Adapter<AdapterPlaylistDialog.MyViewHolder> {

    private final ArrayList<ItemMyPlayList> arrayList;
    private final ClickListenerPlayList clickListenerPlayList;

    public AdapterPlaylistDialog(ArrayList<ItemMyPlayList> arrayList, ClickListenerPlayList clickListenerPlayList) {
        this.arrayList = arrayList;
        this.clickListenerPlayList = clickListenerPlayList;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        MyViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_playlist_dialog);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself, while
        // passing parent still lets the row's layout params apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_playlist_dialog, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.textView.setText(arrayList.get(position).getName());
        // The position is read when the row is tapped, not captured at bind time, so a row that
        // has moved since binding reports where it is now. During removal this can be
        // RecyclerView.NO_POSITION.
        holder.textView.setOnClickListener(view -> clickListenerPlayList.onClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
