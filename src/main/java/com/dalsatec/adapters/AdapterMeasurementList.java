/*
 * Shows a list of saved measurements in a RecyclerView, using one row layout for the display mode
 * chosen at construction. onCreateViewHolder inflates the layout for that mode, MyViewHolder looks
 * up the TextViews that layout holds, and onBindViewHolder fills them from the Measurement at the
 * position, casting to the subclass the mode expects. Title, note and date are filled in every
 * mode. The date pattern is read from shared preferences once, in the constructor, while the
 * inch-fraction setting is read again on each bind. Row clicks go to the listener given to
 * setClickListener, and delete removes an item from the shared list and animates its removal.
 */
package com.dalsatec.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.libs.utils.ConversionUtils;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.config.Config;
import com.dalsatec.model.Measurement;
import com.dalsatec.model.MeasurementAnglemeter;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementRuler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AdapterMeasurementList extends RecyclerView.Adapter<AdapterMeasurementList.MyViewHolder> {

    /**
     * Placeholder so the field is never null; the constructor replaces it with the caller's list
     * itself, so the adapter and the caller see the same additions and removals.
     */
    private List<Measurement> data = Collections.emptyList();

    private OnRecyclerViewItemClickListener recyclerClickListener;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Selects the layout, the view lookups and the bind branch; it is fixed for the adapter's
     * lifetime, so every row uses the same layout and viewType is not consulted.
     */
    private int mode  = Config.MODE_ANGLE_METER_SINGLE;
    /**
     * Default pattern, used when the preference has no stored value.
     */
    private String dateFormat = "MM/dd/yy HH:mm:ss";

    private DecimalFormat decimalFormat;
    private SimpleDateFormat sdf;

    /**
     * Scratch buffers handed to ConversionUtils, which writes whole inches, numerator and
     * denominator into indices 0, 1 and 2; they are overwritten on each bind, so only the returned
     * string carries the result.
     */
    private int[] arrayLengthInch = new int[3];
    private int[] arrayWidthInch = new int[3];

    public AdapterMeasurementList(Context context, List<Measurement> data, int mode) {

        inflater = LayoutInflater.from(context);
        mContext = context;
        this.mode = mode;
        this.data = data;

        // At most one fractional digit, e.g. 12.34 displays as "12.3" and 5.0 as "5".
        decimalFormat = new DecimalFormat("###.#");

        // Read only here, so a format changed in settings shows only in adapters created
        // afterwards.
        dateFormat = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(mContext.getString(R.string.key_display_date_format), dateFormat);

        sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // A null item fails every instanceof test below, and the null check at the end then skips
        // the common fields.
        Measurement measurement = data.get(position);

        // The instanceof guards leave a row's mode fields untouched when the item is not the
        // subclass the mode expects.
        switch (mode) {
            case Config.MODE_ANGLE_METER_SINGLE:
                if (measurement instanceof MeasurementAnglemeter) {
                    MeasurementAnglemeter measurementAnglemeter = (MeasurementAnglemeter) measurement;
                    // The measurement's unit is appended with no space after the formatted number.
                    holder.tvAngle.setText(mContext.getString(R.string.measurement_angle) + ": " + decimalFormat.format(measurementAnglemeter.getAngleSingle()) + measurement.getUnit());
                }
                break;
            case Config.MODE_ANGLE_METER_DIFFERENCE:
                if (measurement instanceof MeasurementAnglemeter) {
                    MeasurementAnglemeter measurementAnglemeter = (MeasurementAnglemeter) measurement;
                    holder.tvAngle.setText(mContext.getString(R.string.measurement_angle1) + ": " + decimalFormat.format(measurementAnglemeter.getAngle1()) + measurement.getUnit());
                    holder.tvAngle2.setText(mContext.getString(R.string.measurement_angle2) + ": "  + decimalFormat.format(measurementAnglemeter.getAngle2()) + measurement.getUnit());
                    holder.tvAngleDiff.setText(mContext.getString(R.string.measurement_difference) + ": "
                            + decimalFormat.format(measurementAnglemeter.getAngleDiff()) + measurement.getUnit());
                }
                break;
            case Config.MODE_ANGLE_METER_BUBBLE_LEVEL:
                if (measurement instanceof MeasurementAnglemeter) {
                    MeasurementAnglemeter measurementAnglemeter = (MeasurementAnglemeter) measurement;
                    holder.tvAngleHorizontal.setText(mContext.getString(R.string.measurement_horizontal) + ": " + decimalFormat.format(measurementAnglemeter.getAngleHorizontal()) + measurement.getUnit());
                    holder.tvAngleVertical.setText(mContext.getString(R.string.measurement_vertical) + ": " + decimalFormat.format(measurementAnglemeter.getAngleVertical()) + measurement.getUnit());
                }
                break;
            case Config.MODE_LASER_LEVEL:
                if (measurement instanceof MeasurementLaser) {
                    MeasurementLaser measurementLaser = (MeasurementLaser) measurement;
                    double angle = measurementLaser.getAngle();
                    double azimuth = measurementLaser.getAzimuth();
                    double pitch = measurementLaser.getPitch();
                    double roll = measurementLaser.getRoll();
                    String bearing = measurementLaser.getBearing();
                    // Laser readings always get a degree sign rather than the measurement's unit.
                    holder.tvAngle.setText(mContext.getString(R.string.measurement_angle) + ": " + decimalFormat.format(angle) + "°");
                    holder.tvAzimuth.setText(mContext.getString(R.string.measurement_azimuth) + ": " + decimalFormat.format(azimuth) + "°");
                    holder.tvPitch.setText(mContext.getString(R.string.measurement_pitch) + ": " + decimalFormat.format(pitch) + "°");
                    holder.tvRoll.setText(mContext.getString(R.string.measurement_roll) + ": " + decimalFormat.format(roll) + "°");
                    holder.tvBearing.setText(mContext.getString(R.string.measurement_bearing) + " " + bearing);
                }
                break;
            case Config.MODE_RULER_LENGTH:
                if(measurement instanceof MeasurementRuler){

                    // Read on each bind, so toggling the setting takes effect at the next bind; it
                    // defaults to true when unset.
                    boolean isInchFraction = PreferenceManager.getDefaultSharedPreferences(mContext)
                            .getBoolean(mContext.getString(R.string.key_ruler_inch_fraction), true);

                    MeasurementRuler measurementRuler = (MeasurementRuler) measurement;
                    // With unit "inch" and fractions on, a length of 2.75 becomes 2 3/4"; other
                    // units print the raw float, a space and the unit.
                    String stringLength = ConversionUtils.getFormattedRulerString(measurementRuler.getUnit(),
                            isInchFraction, measurementRuler.getLength(), arrayLengthInch);

                    holder.tvLength.setText(mContext.getString(R.string.measurement_length) + ": " + stringLength);
                }
                break;
            case Config.MODE_RULER_AREA:
                if(measurement instanceof MeasurementRuler){

                    boolean isInchFraction = PreferenceManager.getDefaultSharedPreferences(mContext)
                            .getBoolean(mContext.getString(R.string.key_ruler_inch_fraction), true);

                    MeasurementRuler measurementRuler = (MeasurementRuler) measurement;
                    String stringLength = ConversionUtils.getFormattedRulerString(measurementRuler.getUnit(),
                            isInchFraction, measurementRuler.getLength(), arrayLengthInch);

                    // measurement and measurementRuler are the same object, so width and length
                    // share one unit.
                    String stringWidth = ConversionUtils.getFormattedRulerString(measurement.getUnit(),
                            isInchFraction, measurementRuler.getWidth(), arrayWidthInch);

                    holder.tvLength.setText(mContext.getString(R.string.measurement_length) + ": " + stringLength);
                    holder.tvWidth.setText(mContext.getString(R.string.measurement_width) + ": " + stringWidth);
                    // The area is concatenated without decimalFormat and followed by the unit and
                    // a literal "2" for squared.
                    holder.tvArea.setText(mContext.getString(R.string.measurement_area) + ": " + measurementRuler.getArea() + measurement.getUnit() + "2");
                }
                break;
        }

        // Common fields are filled after the mode-specific ones, whatever the mode.
        if (measurement != null) {
            holder.tvTitle.setText(measurement.getTitle());
            holder.tvNote.setText(measurement.getNote());
            holder.tvDate.setText(sdf.format(measurement.getDate()));
        }
    }

    @Override
    public AdapterMeasurementList.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // Must cover the same modes as the holder constructor and the bind switch; each layout has
        // to contain the view IDs the holder looks up for that mode.
        switch (mode) {
            case Config.MODE_ANGLE_METER_SINGLE:
                view = inflater.inflate(R.layout.custom_row_record_list_anglemeter_single, parent, false);
                break;
            case Config.MODE_ANGLE_METER_DIFFERENCE:
                view = inflater.inflate(R.layout.custom_row_record_list_anglemeter_diff, parent, false);
                break;
            case Config.MODE_ANGLE_METER_BUBBLE_LEVEL:
                view = inflater.inflate(R.layout.custom_row_record_list_anglemeter_bubble, parent, false);
                break;
            case Config.MODE_LASER_LEVEL:
                view = inflater.inflate(R.layout.custom_row_record_list_laser, parent, false);
                break;
            case Config.MODE_RULER_LENGTH:
                view = inflater.inflate(R.layout.custom_row_record_list_ruler_length, parent, false);
                break;
            case Config.MODE_RULER_AREA:
                view = inflater.inflate(R.layout.custom_row_record_list_ruler_area, parent, false);
                break;
        }
        return new MyViewHolder(view);
    }

    public void setClickListener(OnRecyclerViewItemClickListener clickListener) {
        this.recyclerClickListener = clickListener;
    }

    /**
     * Non-static, so it reads the adapter's mode when resolving views and the adapter's current
     * listener on click.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //All modes; tvAngle for single, diff, laser
        private TextView tvTitle, tvNote, tvDate, tvAngle;
        //Mode diff
        private TextView tvAngle2, tvAngleDiff;
        //Mode bubble
        private TextView tvAngleHorizontal, tvAngleVertical;
        //Mode laser
        private TextView tvAzimuth, tvPitch, tvRoll, tvBearing;
        //Mode ruler
        private TextView tvLength, tvWidth, tvArea;

        private MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvDisplayTitle);
            tvNote = itemView.findViewById(R.id.tvDisplayNote);
            tvDate = itemView.findViewById(R.id.tvDisplayDate);

            // Only the views of the active mode are resolved; the rest stay null, and bind never
            // touches them in that mode.
            switch (mode) {
                case Config.MODE_ANGLE_METER_SINGLE:
                    tvAngle = itemView.findViewById(R.id.tvDisplayAngle);
                    break;
                case Config.MODE_ANGLE_METER_DIFFERENCE:
                    tvAngle = itemView.findViewById(R.id.tvDisplayAngle1);
                    tvAngle2 = itemView.findViewById(R.id.tvDisplayAngle2);
                    tvAngleDiff = itemView.findViewById(R.id.tvDisplayAngleDiff);
                    break;
                case Config.MODE_ANGLE_METER_BUBBLE_LEVEL:
                    tvAngleHorizontal = itemView.findViewById(R.id.tvDisplayAngleHorizontal);
                    tvAngleVertical = itemView.findViewById(R.id.tvDisplayAngleVertical);
                    break;
                case Config.MODE_LASER_LEVEL:
                    tvAngle = itemView.findViewById(R.id.tvDisplayAngle);
                    tvAzimuth = itemView.findViewById(R.id.tvDisplayAzimuth);
                    tvPitch = itemView.findViewById(R.id.tvDisplayPitch);
                    tvRoll = itemView.findViewById(R.id.tvDisplayRoll);
                    tvBearing = itemView.findViewById(R.id.tvDisplayBearing);
                    break;
                case Config.MODE_RULER_LENGTH:
                    tvLength = itemView.findViewById(R.id.tvDisplayLength);
                    break;
                case Config.MODE_RULER_AREA:
                    tvLength = itemView.findViewById(R.id.tvDisplayLength);
                    tvWidth = itemView.findViewById(R.id.tvDisplayWidth);
                    tvArea = itemView.findViewById(R.id.tvDisplayArea);
                    break;
            }
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so setClickListener works whether called before
            // or after holders exist; with none set, clicks are ignored.
            if (recyclerClickListener != null) {
                // getLayoutPosition gives where the row currently sits on screen, which can lag
                // behind adapter changes not yet laid out.
                recyclerClickListener.onItemClicked(v, getLayoutPosition());
            }
        }


    }

    /**
     * position must be a valid index into data; notifyItemRemoved lets the RecyclerView animate
     * just that row and shift later rows up by one.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

}
