/*
 * Feeds a RecyclerView one row per CustomSensor from a supplied list, showing its name, vendor and
 * accuracy. onCreateViewHolder inflates the row layout, and MyViewHolder caches the row's three
 * text views and passes row taps to a listener registered with setClickListener. onBindViewHolder
 * fills a row and maps the SensorManager accuracy constant to a label and colour. delete removes
 * an entry from the backing list and tells the RecyclerView to drop only that row.
 */
package com.telmeza.adapters;

import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmeza.sensors.CustomSensor;
import com.dalsatec.anglemeterpro.R;

import java.util.Collections;
import java.util.List;

public class SensorListAdapter extends RecyclerView.Adapter<SensorListAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's own list, so delete also removes entries
     * from that list.
     */
    private List<CustomSensor> data = Collections.emptyList();
    private OnRecyclerViewMeasureClickListener recyclerClickListener;
    /**
     * Text colours for medium and high accuracy; the other statuses use the Color constants
     * directly.
     */
    private int colorYellow = Color.rgb(253, 216, 53);
    private int colorGreen = Color.rgb(67, 160, 71);

    public SensorListAdapter(Context mContext, List<CustomSensor> data) {
        inflater = LayoutInflater.from(mContext);
        this.data = data;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CustomSensor currentObj = data.get(position);

        holder.tvSensorName.setText(currentObj.getName());
        holder.tvSensorVendor.setText(currentObj.getVendor());

        // Each of the five SensorManager status constants gets its own label and colour, running
        // from blue for no contact to green for high accuracy.
        switch (currentObj.getAccuracy()) {
            case SensorManager.SENSOR_STATUS_NO_CONTACT:
                holder.tvSensorAccuracy.setText(R.string.activity_info_sensor_no_contact);
                holder.tvSensorAccuracy.setTextColor(Color.BLUE);
                break;
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                holder.tvSensorAccuracy.setText(R.string.activity_info_sensor_unreliable);
                holder.tvSensorAccuracy.setTextColor(Color.BLACK);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                holder.tvSensorAccuracy.setText(R.string.activity_info_low);
                holder.tvSensorAccuracy.setTextColor(Color.RED);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                holder.tvSensorAccuracy.setText(R.string.activity_info_medium);
                holder.tvSensorAccuracy.setTextColor(colorYellow);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                holder.tvSensorAccuracy.setText(R.string.activity_info_high);
                holder.tvSensorAccuracy.setTextColor(colorGreen);
                break;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout parameters are built for it.
        View view = inflater.inflate(R.layout.custom_row_sensor_list, parent, false);
        return new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements

            View.OnClickListener {
        private TextView tvSensorName;
        private TextView tvSensorVendor;
        private TextView tvSensorAccuracy;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvSensorName = itemView.findViewById(R.id.tvSensorName);
            tvSensorVendor = itemView.findViewById(R.id.tvSensorVendor);
            tvSensorAccuracy = itemView.findViewById(R.id.tvSensorAccuracy);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until a listener is registered; getLayoutPosition gives the row's
            // position as currently laid out.
            if (recyclerClickListener != null) {
                recyclerClickListener.itemSensorClicked(v, getLayoutPosition());
                System.out.println("MyViewHolder onClick() ");
            }
        }
    }

    public void setClickListener(OnRecyclerViewMeasureClickListener recyclerClickListener) {
        this.recyclerClickListener = recyclerClickListener;
    }

    // public interface callbacks
    public interface OnRecyclerViewMeasureClickListener {
        /**
         * Receives the tapped row view and its position in the adapter's list.
         */
        void itemSensorClicked(View view, int position);
    }

    public void delete(int position) { //removes the row
        // position must lie inside the list, or List.remove throws IndexOutOfBoundsException;
        // notifyItemRemoved then removes only that row and later rows shift up.
        data.remove(position);
        notifyItemRemoved(position);
    }

}
