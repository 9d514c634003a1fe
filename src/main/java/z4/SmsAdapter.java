/*
 * Binds each PaymentRecord of items to a row inflated from item_sms, showing hour and minute as
 * HH:mm, the amount with two decimals and the sms text. setItems swaps the whole list and redraws
 * every row, and getItemCount reads items, so items must not be null.
 */
package z4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cu.laufer.pagoxmovil.pv.R;

import java.util.List;
import java.util.Locale;

import sms.PaymentRecord;

/**
 * Rows of the shown day's payments: time, amount and message text.
 */
public final class SmsAdapter extends RecyclerView.Adapter<SmsAdapter.Holder> {
    public final Context context;
    public List<PaymentRecord> items;

    public SmsAdapter(Context context, List<PaymentRecord> items) {
        this.context = context;
        this.items = items;
    }

    public final void setItems(List<PaymentRecord> items) {
        this.items = items;
        // Uses notifyDataSetChanged rather than item-level notifications, since the new list may
        // differ in any row.
        notifyDataSetChanged();
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_sms, parent, false));
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        PaymentRecord record = items.get(position);
        // Zero-padded: hour 9 and minute 5 show as 09:05.
        holder.time.setText(String.format(Locale.US, "%02d:%02d", record.hour, record.minute));
        // Locale.US keeps a point as the decimal separator, so 12.5 shows as $12.50.
        holder.amount.setText(String.format(Locale.US, "$%.2f", record.amount));
        holder.text.setText(record.sms);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView time;
        public final TextView amount;
        public final TextView text;

        public Holder(View view) {
            super(view);
            time = view.findViewById(R.id.tvHora);
            amount = view.findViewById(R.id.tvMonto);
            text = view.findViewById(R.id.tvMensaje);
        }
    }
}
