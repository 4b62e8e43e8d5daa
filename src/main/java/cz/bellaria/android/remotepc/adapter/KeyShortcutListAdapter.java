/*
 * Binds stored KeyboardShortcut items to RecyclerView rows that show name, description and date. A
 * tap on a row goes to the OnItemClickListener with the row's current adapter position. The more
 * button opens a popup from menu_key_shortcut and passes the chosen menu item id to the
 * OnMoreButtonClickListener. Both listeners are optional and are read only when a click happens,
 * so they may be set after binding.
 */
package cz.bellaria.android.remotepc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.model.KeyboardShortcut;

import java.util.List;

/**
 * Stored keyboard shortcuts; a row's more button opens its detail and delete menu.
 */
public class KeyShortcutListAdapter extends RecyclerView.Adapter<KeyShortcutListAdapter.ViewHolder> {

    /**
     * Receives the tapped row view, its shortcut and its adapter position at the time of the
     * click.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, KeyboardShortcut obj, int position);
    }

    /**
     * menuItemId is the id of the item chosen in menu_key_shortcut, not a list position.
     */
    public interface OnMoreButtonClickListener {
        void onItemClick(View view, KeyboardShortcut obj, int menuItemId);
    }

    private final Context ctx;
    /**
     * The caller's list, read on every bind; after changing it the caller must notify this
     * adapter.
     */
    private final List<KeyboardShortcut> items;
    private OnItemClickListener onItemClickListener;
    private OnMoreButtonClickListener onMoreButtonClickListener;

    public KeyShortcutListAdapter(Context context, List<KeyboardShortcut> items) {
        this.ctx = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnMoreButtonClickListener(OnMoreButtonClickListener listener) {
        this.onMoreButtonClickListener = listener;
    }

    /**
     * Looks up the four child views once per row, so binding does not search for them again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;
        final TextView date;
        final View more;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            description = (TextView) view.findViewById(R.id.description);
            date = (TextView) view.findViewById(R.id.date);
            more = view.findViewById(R.id.btn_more);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.row_key_shortcut, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is captured at each bind, and a recycled holder gets new listeners on its next
        // bind, so a click always refers to the shortcut the row currently shows.
        final KeyboardShortcut item = items.get(position);
        holder.name.setText(item.getName());
        holder.description.setText(item.getDescription());
        holder.date.setText(item.getDate());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at click time rather than using the bind-time
                    // position, which goes stale after inserts or removals; during a layout change
                    // it can be NO_POSITION.
                    onItemClickListener.onItemClick(view, item, holder.getAdapterPosition());
                }
            }
        });
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A new popup is built on every press, anchored to the more button.
                PopupMenu popupMenu = new PopupMenu(ctx, view);
                popupMenu.inflate(R.menu.menu_key_shortcut);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (onMoreButtonClickListener != null) {
                            onMoreButtonClickListener.onItemClick(view, item, menuItem.getItemId());
                        }
                        // The menu click counts as handled even when no listener is set.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
