/*
 * Renders a list of ChatDetails in a ListView with one row layout for both directions. getView
 * changes only the bubble's gravity and colour, based on isFromMe, and hides the sender line when
 * the sender is null. The adapter keeps the list it was given, so after the caller changes that
 * list it must call notifyDataSetChanged.
 */
package cz.bellaria.android.remotepc.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.model.ChatDetails;

import java.util.List;

/**
 * Chat entries: the user's own on the right, received ones on the left with their sender.
 */
public class ChatDetailsListAdapter extends BaseAdapter {

    private final Context ctx;
    private final List<ChatDetails> items;

    public ChatDetailsListAdapter(Context context, List<ChatDetails> items) {
        this.ctx = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChatDetails getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The entry's own id serves as the row id.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row keeps the previous entry's gravity, colour and sender visibility, which
        // is why each of them is set again below.
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.row_chat_details, parent, false);
        }
        ChatDetails item = items.get(position);

        LinearLayout bubble = (LinearLayout) view.findViewById(R.id.bubble);
        bubble.setGravity(item.isFromMe() ? Gravity.END : Gravity.START);
        bubble.setBackgroundColor(ContextCompat.getColor(ctx, item.isFromMe() ? R.color.chat_me : R.color.chat_server));

        TextView sender = (TextView) view.findViewById(R.id.sender);
        sender.setText(item.getSender());
        // A null sender removes the line entirely, so no empty gap is left in its place.
        sender.setVisibility(item.getSender() == null ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.content)).setText(item.getContent());
        ((TextView) view.findViewById(R.id.date)).setText(item.getDate());
        return view;
    }
}
