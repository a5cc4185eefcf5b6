/*
 * Binds each stored run to a row view. It shows the begin and end seconds as local date and time,
 * distance and duration with their units, and the status code as its label. A tap on a row hands
 * that run to the listener, if one is set.
 */
package app.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hongqingting.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.model.RunRecord;
import app.run.RunPageHost;

/** The run list's rows: begin, end, distance, time and upload status; a tap opens the run. */
public final class RunRecordAdapter extends RecyclerView.Adapter<RunRecordAdapter.Holder> {
    // Status values as RunUploadTask sets them.
    public static final String[] STATUS_TEXT = {"未上传", "已上传", "距离不达标", "速度过快", "速度过慢"};
    /**
     * Holds RunRecord objects; each is cast when bound. A null list shows no rows.
     */
    public ArrayList records;
    public LayoutInflater inflater;
    public RunPageHost listener;

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView begin, end, distance, time, status;

        public Holder(View itemView) {
            super(itemView);
            begin = itemView.findViewById(R.id.item_begin);
            end = itemView.findViewById(R.id.item_end);
            distance = itemView.findViewById(R.id.item_distance);
            time = itemView.findViewById(R.id.item_time);
            status = itemView.findViewById(R.id.item_status);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_run_record, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The record is captured by the click lambda below, so a tap always reports the run bound
        // to that row.
        RunRecord record = (RunRecord) records.get(position);
        holder.begin.setText(formatTime(record.beginTime));
        holder.end.setText(formatTime(record.endTime));
        holder.distance.setText(record.distance + "公里");
        holder.time.setText(record.time + "秒");
        String status = record.status;
        // Only a single digit 0 to 4 indexes STATUS_TEXT; for example "2" shows the third label.
        // Other text is shown as it is, and a null status shows "null".
        holder.status.setText(status != null && status.matches("[0-4]") ? STATUS_TEXT[Integer.parseInt(status)] : String.valueOf(status));
        // The listener is read when the tap happens, so a listener set after binding still
        // receives it.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(record);
        });
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    // Epoch seconds as local date and time; other text unchanged.
    public static String formatTime(String seconds) {
        // The value is whole seconds, so "60" becomes 60000 ms. Text that is not a number,
        // including null, throws NumberFormatException and is shown through String.valueOf. The
        // pattern uses the device's default time zone.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(seconds) * 1000L));
        } catch (NumberFormatException e) {
            return String.valueOf(seconds);
        }
    }
}
